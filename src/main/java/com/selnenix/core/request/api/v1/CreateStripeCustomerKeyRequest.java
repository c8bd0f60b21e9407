package com.selnenix.core.request.api.v1;

/**
 * Body of the request for a Stripe ephemeral key. No caller builds one and the code reads and sets
 * none of its values, so it holds none.
 */
public class CreateStripeCustomerKeyRequest {
}
