/*
 * Holds the two passwords as plain strings together with the customer id; none of the setters
 * checks its value, so an empty or null password is passed on exactly as given.
 */
package com.selnenix.core.request.api.v1;

/**
 * Body of the password change of a customer: the current password and the new one.
 */
public class UpdateCustomerPasswordRequest {

    private String oldPassword;
    private String newPassword;
    /**
     * An Integer, so an id that was never set is null rather than 0.
     */
    private Integer customerId;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
}
