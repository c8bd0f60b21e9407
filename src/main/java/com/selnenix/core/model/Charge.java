/*
 * Carries a charge outcome as two plain strings; nothing checks that status holds one of the three
 * named values, and either field may be null.
 */
package com.selnenix.core.model;

/**
 * The result of a card charge: status (succeeded, pending or failed) and the failure message.
 */
public class Charge {

    private String status;
    private String failureMessage;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }
}
