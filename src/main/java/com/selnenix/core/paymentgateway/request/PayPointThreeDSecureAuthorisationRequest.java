/*
 * Mutable holder for the five string values of a 3-D Secure authorisation request; it is filled
 * through its setters after the no-argument constructor and read back through its getters, and no
 * value is checked.
 */
package com.selnenix.core.paymentgateway.request;

public class PayPointThreeDSecureAuthorisationRequest {
    
    private String MD;
    
    private String PaRes;
    
    private String options;
    
    private String merchant;
    
    private String transactionId;

    /**
     * Creates an empty request in which every field is null until its setter is called.
     */
    public PayPointThreeDSecureAuthorisationRequest() {
    }

    public String getMD() {
        return MD;
    }

    public void setMD(String MD) {
        this.MD = MD;
    }

    public String getPaRes() {
        return PaRes;
    }

    public void setPaRes(String PaRes) {
        this.PaRes = PaRes;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
