/*
 * Stand-in for the Zopim (Zendesk) chat SDK, which no package registry serves here. It is not the
 * real SDK: it keeps what it is given, and its chat screen says that chat is not available.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static String accountKey;
    private static VisitorInfo visitorInfo;

    public static void init(String accountKey) {
        ZopimChat.accountKey = accountKey;
    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }
}
