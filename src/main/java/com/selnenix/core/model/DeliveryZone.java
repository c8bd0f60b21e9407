/*
 * Describes where a branch delivers and what it charges there: a zone is matched either by
 * postcode fields or by city and area, and carries the fee and minimum amounts. All fields are
 * optional and unchecked, and the class itself holds no matching or pricing logic. Identity is by
 * id only.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

/**
 * A delivery zone of a branch: by postcode (zipCode, or first and second part of it) or by city
 * and area, with its delivery fee and minimum amounts.
 */
public class DeliveryZone extends Persistable {

    private String name;
    /**
     * zipCode holds a whole postcode and the two part fields hold it split; nothing keeps the
     * parts consistent with zipCode.
     */
    private String zipCode;
    private String firstPartZipCode;
    private String secondPartZipCode;
    /**
     * Plain strings with no link to City or Area objects, so a renamed city or area is not
     * reflected here.
     */
    private String city;
    private String area;
    /**
     * Money values as BigDecimal for exact decimals; any of them may be null, so callers must
     * check before arithmetic or compareTo.
     */
    private BigDecimal deliveryFee;
    private BigDecimal minimumDelivery;
    private BigDecimal minimumFreeDelivery;
    /**
     * No rule here ties this charge to minimumFreeDelivery or minimumDelivery; each is stored on
     * its own.
     */
    private BigDecimal lessThanFreeDeliveryCharge;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getFirstPartZipCode() {
        return firstPartZipCode;
    }

    public void setFirstPartZipCode(String firstPartZipCode) {
        this.firstPartZipCode = firstPartZipCode;
    }

    public String getSecondPartZipCode() {
        return secondPartZipCode;
    }

    public void setSecondPartZipCode(String secondPartZipCode) {
        this.secondPartZipCode = secondPartZipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(BigDecimal deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public BigDecimal getMinimumDelivery() {
        return minimumDelivery;
    }

    public void setMinimumDelivery(BigDecimal minimumDelivery) {
        this.minimumDelivery = minimumDelivery;
    }

    public BigDecimal getMinimumFreeDelivery() {
        return minimumFreeDelivery;
    }

    public void setMinimumFreeDelivery(BigDecimal minimumFreeDelivery) {
        this.minimumFreeDelivery = minimumFreeDelivery;
    }

    public BigDecimal getLessThanFreeDeliveryCharge() {
        return lessThanFreeDeliveryCharge;
    }

    public void setLessThanFreeDeliveryCharge(BigDecimal lessThanFreeDeliveryCharge) {
        this.lessThanFreeDeliveryCharge = lessThanFreeDeliveryCharge;
    }

    @Override
    public boolean equals(Object other) {
        // Zones with the same id are equal even when their fees or areas differ; a null id gives
        // false.
        return other instanceof DeliveryZone && getId() != null && getId().equals(((DeliveryZone) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
