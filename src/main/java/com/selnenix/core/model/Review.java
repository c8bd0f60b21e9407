/*
 * Holds one customer review as a bean: three BigDecimal scores, a free-text comment, a status
 * string, and the ids tying it to an order, a customer, a company and a branch. The display fields
 * nameCustomer and orderDate are plain strings next to those ids, and nothing here keeps them in
 * step with the customer or order they describe. Equality and hashing use only the Persistable id.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A customer's review of an order: three scores, a comment and a moderation status. nameCustomer
 * and orderDate are filled in by the client for display.
 */
public class Review extends Persistable {

    /**
     * The scores are BigDecimal, so fractional values fit. No range is enforced here, and any of
     * the three may be null.
     */
    private BigDecimal valueForMoney;
    private BigDecimal deliveryService;
    private BigDecimal foodQuality;
    private String comment;
    /**
     * A free-form status string; this class defines no set of allowed values.
     */
    private String status;
    /**
     * The links are held as ids only, so a review names its order, customer, company and branch
     * without loading them.
     */
    private Integer customerOrderId;
    private Integer customerId;
    private Integer companyId;
    private Integer branchId;
    private String nameCustomer;
    /**
     * Kept as text, so no date parsing or time zone applies in this class.
     */
    private String orderDate;

    public BigDecimal getValueForMoney() {
        return valueForMoney;
    }

    public void setValueForMoney(BigDecimal valueForMoney) {
        this.valueForMoney = valueForMoney;
    }

    public BigDecimal getDeliveryService() {
        return deliveryService;
    }

    public void setDeliveryService(BigDecimal deliveryService) {
        this.deliveryService = deliveryService;
    }

    public BigDecimal getFoodQuality() {
        return foodQuality;
    }

    public void setFoodQuality(BigDecimal foodQuality) {
        this.foodQuality = foodQuality;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCustomerOrderId() {
        return customerOrderId;
    }

    public void setCustomerOrderId(Integer customerOrderId) {
        this.customerOrderId = customerOrderId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public String getNameCustomer() {
        return nameCustomer;
    }

    public void setNameCustomer(String nameCustomer) {
        this.nameCustomer = nameCustomer;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Review && getId() != null && getId().equals(((Review) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
