/*
 * Plain holder of four strings read from the PayPal payment check; every field stays null until
 * set, and nothing here converts or checks them.
 */
package com.selnenix.core.response;

/**
 * Result of the PayPal payment check: the payment state, its total as text, its currency code and
 * the state of its sale.
 */
public class PayPalPaymentResponse {

    private String state;
    /**
     * The amount stays text, for example "12.50", so comparing it with a BigDecimal total needs
     * new BigDecimal(total) first, and it may be null if never set.
     */
    private String total;
    private String currency;
    private String saleState;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSaleState() {
        return saleState;
    }

    public void setSaleState(String saleState) {
        this.saleState = saleState;
    }
}
