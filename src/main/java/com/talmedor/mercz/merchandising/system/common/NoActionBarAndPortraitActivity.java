/*
 * A base activity that removes the window title and locks the screen to portrait; subclasses get
 * both by calling super.onCreate before setContentView.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

public class NoActionBarAndPortraitActivity extends FragmentActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
