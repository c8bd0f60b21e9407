/*
 * Holds the cart, order, company, branch and customer for the customer's confirmation, but, unlike
 * the other order bodies, no payment method and no last order date. Both locales are kept, as in
 * the general notification body, so the two may differ; every field starts as null and is stored
 * by reference.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

/**
 * Body of the order confirmation e-mail to the customer, with the customer's and the company's
 * locales.
 */
public class SendOrderToCustomerDTO {

    private ShoppingCart shoppingCart;
    private Company company;
    private Branch branch;
    private Customer customer;
    private CustomerOrder customerOrder;
    /**
     * The customer locale comes first here, the reverse of the general order body; both are plain
     * Locale references, and neither falls back to the other when null.
     */
    private Locale customerLocale;
    private Locale companyLocale;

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
