/*
 * Stand-in for the Zopim (Zendesk) chat SDK, which no package registry serves here. It is not the
 * real SDK: it keeps what it is given, and its chat screen says that chat is not available.
 */
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(32, 32, 32, 32);
        textView.setText("Chat is not available in this build.");
        setContentView(textView);
    }
}
