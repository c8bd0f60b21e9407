/*
 * Gathers everything one order notification needs into a single mutable object: the cart, the
 * order, the company, branch, customer and payment method behind it, the customer's last order
 * date and two locales. Each field is a plain reference stored by its setter, so nothing here
 * checks that the order belongs to the given customer or branch; callers must keep these objects
 * consistent with each other.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

/**
 * Body of the order notification: the cart, the order with its company, branch, customer and payment
 * method, the customer's last order date and both locales.
 */
public class SendOrderDTO {

    private ShoppingCart shoppingCart;
    private Company company;
    private Branch branch;
    private Customer customer;
    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;
    /**
     * Held as a String rather than a date type, so whatever format the caller chose is kept, and
     * nothing here parses or checks it.
     */
    private String lastOrderDate;
    /**
     * The company and customer locales are kept apart, so text for the two sides may use different
     * languages; both are null until set, and neither falls back to the other.
     */
    private Locale companyLocale;
    private Locale customerLocale;

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(String lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public Locale getCompanyLocale() {
        return companyLocale;
    }

    public void setCompanyLocale(Locale companyLocale) {
        this.companyLocale = companyLocale;
    }

    public Locale getCustomerLocale() {
        return customerLocale;
    }

    public void setCustomerLocale(Locale customerLocale) {
        this.customerLocale = customerLocale;
    }
}
