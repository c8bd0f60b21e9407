package com.selnenix.core.paymentgateway.request;

/**
 * Request of the PayPoint card validation. No caller builds one and the code reads and sets none of
 * its values, so it holds none.
 */
public class PayPointValidateCardRequest {
}
