/*
 * A launch screen that shows its layout, asks AppManager to prepare the startup state and reads
 * the login status. After 1500 ms it opens the store screen if the user is logged in, running
 * login preparation first. Otherwise it opens the login screen. It then finishes itself.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;

public class SplashActivity extends NoActionBarAndPortraitActivity {
    private final String DEBUG_TAG = "SplashActivity";
    /**
     * The delay in milliseconds before the Runnable below chooses and starts the next screen.
     */
    private final int SPLASH_TIME_OUT = 1500;
    /**
     * Read once in onCreate, so a login change during the delay is not seen.
     */
    private boolean mAppLogin = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // call to AppManager to handle status check of the last state
        AppManager.getInstance(this).appStartPreparation();

        // determine the login status
        mAppLogin = AppManager.getInstance(this).isLoggedIn();

        // open next activity
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                Log.d(DEBUG_TAG, "Splash END");
                Intent intent;
                // launch the Store page if it's login already
                if (mAppLogin) {
                    // Login preparation runs only on the logged-in path, right before the store
                    // screen starts.
                    AppManager.getInstance(SplashActivity.this).appLoginPreparation();
                    intent = new Intent(SplashActivity.this, StoreActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

}
