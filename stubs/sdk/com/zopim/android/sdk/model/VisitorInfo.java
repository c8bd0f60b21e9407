/*
 * Stand-in for the Zopim (Zendesk) chat SDK, which no package registry serves here. It is not the
 * real SDK: it keeps what it is given, and its chat screen says that chat is not available.
 */
package com.zopim.android.sdk.model;

public class VisitorInfo {

    private String name;
    private String email;
    private String phoneNumber;

    private VisitorInfo(Builder builder) {
        this.name = builder.name;
        this.email = builder.email;
        this.phoneNumber = builder.phoneNumber;
    }

    public static class Builder {
        private String name;
        private String email;
        private String phoneNumber;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
