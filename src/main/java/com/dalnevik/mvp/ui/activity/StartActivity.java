/*
 * Launch entry that forwards up to four string extras to WelcomeActivity and then finishes itself,
 * so it does not stay in the back stack.
 */
package com.dalnevik.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.g.e.O000000o.O00000Oo_2;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        O00000Oo_2.O000000o(this);

        // Passes the launch extras on to the welcome screen.
        Intent launchIntent = new Intent(this, WelcomeActivity.class);

        // Each extra is copied only when the launch intent has extras and that key holds a
        // non-null string.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("Store") != null) {
            launchIntent.putExtra("Store",
                    getIntent().getExtras().getString(
                            "Store"));
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("OBJ_ID") != null) {
            launchIntent.putExtra("OBJ_ID",
                    getIntent().getExtras().getString(
                            "OBJ_ID"));
        }

        // The value arrives as "img_url" but is passed on as "BG_URL".
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("img_url") != null) {
            launchIntent.putExtra("BG_URL",
                    getIntent().getExtras().getString(
                            "img_url"));
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("NAME") != null) {
            launchIntent.putExtra("NAME",
                    getIntent().getExtras().getString(
                            "NAME"));
        }

        // Finishing right after the start leaves WelcomeActivity on top.
        startActivity(launchIntent);
        finish();
    }
}
