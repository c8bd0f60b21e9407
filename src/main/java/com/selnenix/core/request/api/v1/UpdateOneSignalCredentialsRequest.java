/*
 * Same shape as CreateOneSignalCredentialsRequest, but kept as its own type for the update call;
 * the setter keeps the caller's object, and the getter returns it or null.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.OneSignalCredentials;

/**
 * Body of the update of a customer's push id.
 */
public class UpdateOneSignalCredentialsRequest {

    private OneSignalCredentials oneSignalCredentials;

    public OneSignalCredentials getOneSignalCredentials() {
        return oneSignalCredentials;
    }

    public void setOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {
        this.oneSignalCredentials = oneSignalCredentials;
    }
}
