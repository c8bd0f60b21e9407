/*
 * Stand-in for the OneSignal push SDK, which no package registry serves here. It is not the real
 * SDK: it keeps a plain device-local subscription state and sends nothing anywhere.
 */
package com.onesignal;

import java.util.UUID;

public class OSSubscriptionState {

    /**
     * Unlike OneSignal, never null before the device registers.
     */
    private String userId = UUID.randomUUID().toString();
    private boolean subscribed = true;

    OSSubscriptionState() {
    }

    public String getUserId() {
        return userId;
    }

    public boolean getSubscribed() {
        return subscribed;
    }
}
