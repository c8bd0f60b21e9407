/*
 * Pairs a push notification player id string with the numeric id of a customer, as a bean whose
 * setters store the values unchanged. equals and hashCode use only the Persistable id, never
 * playerID or customerID, so two records for the same player count as different unless their ids
 * match.
 */
package com.selnenix.core.model;

/**
 * A push notification player id registered for a customer.
 */
public class OneSignalCredentials extends Persistable {

    private String playerID;
    private Integer customerID;

    public String getPlayerID() {
        return playerID;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public Integer getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Integer customerID) {
        this.customerID = customerID;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OneSignalCredentials && getId() != null && getId().equals(((OneSignalCredentials) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
