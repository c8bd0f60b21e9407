/*
 * Stand-in for the OneSignal push SDK, which no package registry serves here. It is not the real
 * SDK: it keeps a plain device-local subscription state and sends nothing anywhere.
 */
package com.onesignal;

public class OSPermissionSubscriptionState {

    private OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
