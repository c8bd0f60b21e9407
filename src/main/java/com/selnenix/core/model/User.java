/*
 * Holds a back-office user's name and password strings, stored and returned exactly as set, with
 * no hashing or checks in this class. Equality uses only the Persistable id, not the username.
 */
package com.selnenix.core.model;

/**
 * A back-office user account.
 */
public class User extends Persistable {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && getId() != null && getId().equals(((User) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
