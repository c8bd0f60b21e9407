/*
 * Holds the company, branch and customer for a password e-mail plus one locale; no order or cart
 * is involved, the class has no password field of its own, and each field is a reference that
 * stays null until set.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;

import java.util.Locale;

/**
 * Body of the password e-mail to a customer, written in the given locale.
 */
public class SendPasswordDTO {

    private Company company;
    private Branch branch;
    private Customer customer;
    private Locale locale;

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

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
