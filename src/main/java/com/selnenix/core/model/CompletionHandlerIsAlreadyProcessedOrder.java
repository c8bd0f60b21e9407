/*
 * Packs the results of one look-up into an object fixed at construction; with no setters, what a
 * caller reads never changes after it is built.
 */
package com.selnenix.core.model;

/**
 * The outcome of the Spreedly look-up of an earlier transaction: status 0 (not processed), 1
 * (processed and succeeded) or 2 (processed and failed), null when an error was caught; whether
 * the call succeeded, the error caught (null if none) and a message.
 */
public class CompletionHandlerIsAlreadyProcessedOrder {

    /**
     * Boxed so that null can mark the caught-error case beside 0, 1 and 2.
     */
    private Integer status;
    private boolean success;
    private Error error;
    private String message;

    public CompletionHandlerIsAlreadyProcessedOrder(Integer status, boolean success, Error error, String message) {
        this.status = status;
        this.success = success;
        this.error = error;
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean getSuccess() {
        return success;
    }

    public Error getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
