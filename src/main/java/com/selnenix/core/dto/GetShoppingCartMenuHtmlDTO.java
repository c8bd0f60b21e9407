/*
 * Third body with the order-id and two-locale shape of the order and item HTML requests, kept as
 * its own type for the cart; the id is a boxed Integer, and every field reads null until set.
 */
package com.selnenix.core.dto;

import java.util.Locale;

/**
 * Body of the request for an order's shopping cart as HTML, written for the customer's and the
 * company's locales.
 */
public class GetShoppingCartMenuHtmlDTO {

    private Integer customerOrderId;
    private Locale customerLocale;
    private Locale companyLocale;

    public Integer getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(Integer customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public Locale getCustomerLocale() {
        return customerLocale;
    }

    public void setCustomerLocale(Locale customerLocale) {
        this.customerLocale = customerLocale;
    }

    public Locale getCompanyLocale() {
        return companyLocale;
    }

    public void setCompanyLocale(Locale companyLocale) {
        this.companyLocale = companyLocale;
    }
}
