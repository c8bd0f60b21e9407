package com.selnenix.core.paymentgateway.request;

/**
 * Request for a new idempotency key. No caller builds one and the code reads and sets none of its
 * values, so it holds none.
 */
public class IdempotencyKeyRequest {
}
