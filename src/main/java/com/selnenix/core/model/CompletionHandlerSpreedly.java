/*
 * Bundles one purchase call's outcome into an object set only by its constructor, so its fields
 * cannot be reassigned after a caller receives it.
 */
package com.selnenix.core.model;

import org.json.JSONObject;

/**
 * The outcome of a Spreedly purchase call: the transaction JSON (null on failure), whether the call
 * succeeded, the error caught (null if none) and a message.
 */
public class CompletionHandlerSpreedly {

    /**
     * Held as given, not copied, so changes made to the same JSONObject elsewhere show through
     * getResponse; check for null before reading it.
     */
    private JSONObject response;
    private boolean success;
    private Error error;
    private String message;

    public CompletionHandlerSpreedly(JSONObject response, boolean success, Error error, String message) {
        this.response = response;
        this.success = success;
        this.error = error;
        this.message = message;
    }

    public JSONObject getResponse() {
        return response;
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
