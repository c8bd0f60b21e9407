/*
 * Stand-in for the OneSignal push SDK, which no package registry serves here. It is not the real
 * SDK: it keeps a plain device-local subscription state and sends nothing anywhere.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    private static OSPermissionSubscriptionState permissionSubscriptionState;

    /**
     * The context is ignored, and each call gives a fresh Builder whose options are never read.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * The stand-in has no server to sync with, so the email is not kept.
     */
    public static void syncHashedEmail(String email) {
    }

    /**
     * One state per process: a user id made on first use, always subscribed.
     */
    public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
        if (permissionSubscriptionState == null) {
            permissionSubscriptionState = new OSPermissionSubscriptionState(new OSSubscriptionState());
        }
        return permissionSubscriptionState;
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /**
         * Only creates the shared state; unlike OneSignal, registers nothing.
         */
        public void init() {
            getPermissionSubscriptionState();
        }
    }
}
