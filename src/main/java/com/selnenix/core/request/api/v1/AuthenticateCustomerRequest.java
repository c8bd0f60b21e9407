/*
 * All three values are stored and returned as given, with no trimming, checks or hashing.
 * companyId is an Integer, so it stays null until set instead of defaulting to 0.
 */
package com.selnenix.core.request.api.v1;

/**
 * Body of the customer login: user name and password within one company.
 */
public class AuthenticateCustomerRequest {

    private String userName;
    private String password;
    private Integer companyId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }
}
