/*
 * Holds one placed customer order as a plain bean: who placed it, when and how it was paid, the
 * status strings that later steps update, the money figures, and the linked address, taxes, review
 * and items. Each field has its own accessor, and no accessor checks or converts its value, so
 * totals, statuses and dates carry whatever the caller stored. The items collection is the parent
 * side of a two-way link with OrderItem, which lets Jackson write items inside the order without
 * looping back. Equality and hashing rest only on the inherited getId.
 */
package com.selnenix.core.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Collection;

public class CustomerOrder extends Persistable {

    /**
     * Address the order was placed from, kept as the raw string given; no format is checked here.
     */
    private String ipAddress;
    /**
     * Transaction id is held as a string, so any letters or leading zeros the caller supplies are
     * kept unchanged.
     */
    private String transId;
    /**
     * Date and time of the order are separate unparsed strings, so sorting or comparing them
     * depends on the format the caller used.
     */
    private String orderDate;
    private String specialInstructions;
    private String customerPhone;
    private String customerFirstName;
    private String customerLastName;
    /**
     * Promo code text only; the matching discount amount is stored separately in promoCodeDiscount
     * and is not derived from this code.
     */
    private String promoCode;
    private String orderType;
    private String orderTime;
    private String paymentType;
    private String customerType;
    private String sitePreference;
    private String paymentGateway;
    private String paymentGatewayReference;
    /**
     * Confirmation status and its message are set one at a time by callers; neither setter touches
     * the other.
     */
    private String orderConfirmationStatus;
    private String orderConfirmationStatusMessage;
    /**
     * The primitive booleans default to false, so an order built without setting them reads as not
     * a first order, with no phone, fax or SMS notice and not pre-ordered.
     */
    private boolean firstCustomerOrder;
    /**
     * The four status fields are free strings; this class enforces no allowed values and no order
     * of transitions.
     */
    private String orderStatus;
    private String billingStatus;
    private String printingStatus;
    private String creditStatus;
    private boolean phoneNotify;
    private boolean sendFax;
    private boolean sendSms;
    private boolean preOrdered;
    /**
     * Money figures use BigDecimal for exact decimals and stay null until set; nothing here adds
     * charges or subtracts discounts to reach amount, so callers must keep amount consistent with
     * the parts.
     */
    private BigDecimal deliveryCharge;
    private BigDecimal surCharge;
    private BigDecimal amount;
    private BigDecimal subTotal;
    private BigDecimal orderDiscount;
    private BigDecimal promoCodeDiscount;
    private BigDecimal orderCredit;
    /**
     * Review attached to this order, or null when none has been set.
     */
    private Review review;
    /**
     * Owner and branch are held as plain ids rather than loaded objects, so reading them never
     * pulls in a customer or branch.
     */
    private Integer customerId;
    private Integer branchId;

    /**
     * Delivery address and per-tax lines; each setter stores the reference it is given, so later
     * changes the caller makes to that collection show through here.
     */
    private CustomerOrderAddress customerOrderAddress;
    private Collection<CustomerOrderTax> customerOrderTaxes;

    @ApiModelProperty(value = "transaction Id value of customer order")
    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    @ApiModelProperty(value = "ip address from where order has been placed")
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @ApiModelProperty(value = "date of order placed")
	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

    @ApiModelProperty(value = "special instruction related to order")
	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

    @ApiModelProperty(value = "customer phone number")
	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

    @ApiModelProperty(value = "first name of the customer")
	public String getCustomerFirstName() {
		return customerFirstName;
	}

	public void setCustomerFirstName(String customerFirstName) {
		this.customerFirstName = customerFirstName;
	}

    @ApiModelProperty(value = "last name of the customer")
	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

    @ApiModelProperty(value = "status of the customer order")
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

    @ApiModelProperty(value = "billing status of the customer order")
	public String getBillingStatus() {
		return billingStatus;
	}

	public void setBillingStatus(String billingStatus) {
		this.billingStatus = billingStatus;
	}

    @ApiModelProperty(value = "printing status of the customer order")
	public String getPrintingStatus() {
		return printingStatus;
	}

	public void setPrintingStatus(String printingStatus) {
		this.printingStatus = printingStatus;
	}

    @ApiModelProperty(value = "credit status of the customer order")
	public String getCreditStatus() {
		return creditStatus;
	}

	public void setCreditStatus(String creditStatus) {
		this.creditStatus = creditStatus;
	}

    /**
     * Uses a get prefix rather than is for a boolean; Jackson still maps it to the property
     * phoneNotify.
     */
    @ApiModelProperty(value = "If customer want to receive notification on phone then true else false")
    public boolean getPhoneNotify() {
        return phoneNotify;
    }

    public void setPhoneNotify(boolean phoneNotify) {
        this.phoneNotify = phoneNotify;
    }

    @ApiModelProperty(value = "If customer want to receive fax then true else false")
    public boolean getSendFax() {
        return sendFax;
    }

    public void setSendFax(boolean sendFax) {
        this.sendFax = sendFax;
    }

    @ApiModelProperty(value = "If customer want to receive sms then true else false")
    public boolean getSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }

    @ApiModelProperty(value = "type of customer order")
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

    @ApiModelProperty(value = "type of payment")
	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

    @ApiModelProperty(value = "time when order placed")
	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

    @ApiModelProperty(value = "If promo code used then value of promo code")
    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    @ApiModelProperty(value = "site preference of the customer order")
    public String getSitePreference() {
        return sitePreference;
    }

    public void setSitePreference(String sitePreference) {
        this.sitePreference = sitePreference;
    }

    @ApiModelProperty(value = "payment gateway used for order payment")
    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    @ApiModelProperty(value = "payment gateway reference of payment gateway used for order payment")
    public String getPaymentGatewayReference() {
        return paymentGatewayReference;
    }

    public void setPaymentGatewayReference(String paymentGatewayReference) {
        this.paymentGatewayReference = paymentGatewayReference;
    }

    @ApiModelProperty(value = "order confirmation status used for order confirmation")
	public String getOrderConfirmationStatus() {
		return orderConfirmationStatus;
	}

	public void setOrderConfirmationStatus(String orderConfirmationStatus) {
		this.orderConfirmationStatus = orderConfirmationStatus;
	}

    @ApiModelProperty(value = "order confirmation status message used for order confirmation")
	public String getOrderConfirmationStatusMessage() {
		return orderConfirmationStatusMessage;
	}

	public void setOrderConfirmationStatusMessage(String orderConfirmationStatusMessage) {
		this.orderConfirmationStatusMessage = orderConfirmationStatusMessage;
	}

    @ApiModelProperty(value = "charge of delivery for order")
	public BigDecimal getDeliveryCharge() {
		return deliveryCharge;
	}

	public void setDeliveryCharge(BigDecimal deliveryCharge) {
		this.deliveryCharge = deliveryCharge;
	}

    @ApiModelProperty(value = "surcharge on order")
	public BigDecimal getSurCharge() {
		return surCharge;
	}

	public void setSurCharge(BigDecimal surCharge) {
		this.surCharge = surCharge;
	}

    @ApiModelProperty(value = "amount of order")
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

    @ApiModelProperty(value = "subtotal of the order")
    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    @ApiModelProperty(value = "discount on order")
    public BigDecimal getOrderDiscount() {
        return orderDiscount;
    }

    public void setOrderDiscount(BigDecimal orderDiscount) {
        this.orderDiscount = orderDiscount;
    }

    @ApiModelProperty(value = "promo code discount on order")
    public BigDecimal getPromoCodeDiscount() {
        return promoCodeDiscount;
    }

    public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) {
        this.promoCodeDiscount = promoCodeDiscount;
    }

    @ApiModelProperty(value = "order credit value")
    public BigDecimal getOrderCredit() {
        return orderCredit;
    }

    public void setOrderCredit(BigDecimal orderCredit) {
        this.orderCredit = orderCredit;
    }

    @ApiModelProperty(value = "review for order placed")
	public Review getReview() {
		return review;
	}

	public void setReview(Review review) {
		this.review = review;
	}

    @ApiModelProperty(value = "address for order placed")
	public CustomerOrderAddress getCustomerOrderAddress() {
		return customerOrderAddress;
	}

	public void setCustomerOrderAddress(CustomerOrderAddress customerOrderAddress) {
		this.customerOrderAddress = customerOrderAddress;
	}

	/**
	 * Unlike its neighbours this getter has no ApiModelProperty, so the generated API model shows
	 * the taxes without a description.
	 */
	public Collection<CustomerOrderTax> getCustomerOrderTaxes() {
		return customerOrderTaxes;
	}

	public void setCustomerOrderTaxes(Collection<CustomerOrderTax> customerOrderTaxes) {
		this.customerOrderTaxes = customerOrderTaxes;
	}

    @ApiModelProperty(value = "customer Id value for which order belongs to")
	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

    @ApiModelProperty(value = "branch Id value for which customer belongs to")
	public Integer getBranchId() {
		return branchId;
	}

	public void setBranchId(Integer branchId) {
		this.branchId = branchId;
	}

    @ApiModelProperty(value = "Is this first order of customer? provide true or false")
	public boolean isFirstCustomerOrder() {
		return firstCustomerOrder;
	}

	public void setFirstCustomerOrder(boolean firstCustomerOrder) {
		this.firstCustomerOrder = firstCustomerOrder;
	}
	/**
	 * True only when the instructions hold some non-whitespace text: null, empty or "   " give
	 * false, while " no onions " gives true, since trim only strips the ends.
	 */
	public boolean hasSpecialInstructions() {
        return specialInstructions != null && specialInstructions.trim().length() != 0;
    }    
    
    public boolean isPreOrdered() {
        return preOrdered;
    }

    public void setPreOrdered(boolean preOrdered) {
        this.preOrdered = preOrdered;
    }
    
	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
    /**
     * Managed side of the order-item link: Jackson writes these items normally and, when reading,
     * sets each item's back reference to this order, while the back reference in OrderItem is left
     * out when writing, which stops order and item from serializing each other in a loop.
     */
    @JsonManagedReference
    private Collection<OrderItem> orderItems;

    @ApiModelProperty(value = "list of items detail ordered by customer")
    public Collection<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Stores the collection as given and does not set each item's customerOrder, so code that
     * builds an order by hand must link the items back itself.
     */
    public void setOrderItems( Collection<OrderItem> orderItems ) {
        this.orderItems = orderItems;
    }

    /**
     * Equal only when this order has a non-null id and the other is a CustomerOrder with the same
     * id; an order whose id is null equals no object.
     */
    @Override
    public boolean equals( Object other ) {
        return other instanceof CustomerOrder && getId() != null && getId().equals( ((CustomerOrder) other).getId() );
    }

    /**
     * For saved orders the hash is the class hash plus the id hash, so equal ids give equal
     * hashes; while the id is null it falls back to the superclass hash, so the result changes
     * once an id is assigned.
     */
    @Override
    public int hashCode() {
        return ( getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode() );
    }


}
