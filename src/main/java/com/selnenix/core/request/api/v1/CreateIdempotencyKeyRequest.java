/*
 * Wraps an IdempotencyKeyRequest from the payment gateway request types, so that gateway payload
 * travels inside an api v1 body; the field is null until the setter is called.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.paymentgateway.request.IdempotencyKeyRequest;

/**
 * Body of the idempotency key creation.
 */
public class CreateIdempotencyKeyRequest {

    private IdempotencyKeyRequest idempotencyKeyRequest;

    public IdempotencyKeyRequest getIdempotencyKeyRequest() {
        return idempotencyKeyRequest;
    }

    public void setIdempotencyKeyRequest(IdempotencyKeyRequest idempotencyKeyRequest) {
        this.idempotencyKeyRequest = idempotencyKeyRequest;
    }
}
