package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talmedor.mercz.merchandising.system.common.SplashActivity;
import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static Intent startThroughSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test public void freshStartOpensLoginThroughSplash() throws Exception {
        serve();
        assertEquals(LoginActivity.class.getName(), startThroughSplash().getComponent().getClassName());
    }

    @Test public void keptSessionStartsAtStoreList() throws Exception {
        loginAsAlice();
        freshApp(); // the app process ends; its saved session stays
        Intent next = startThroughSplash();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PK001,WT001,PK002", storeCodes(openStoreList(next)));
        assertEquals("alice", ((EditText) openLogin().findViewById(R.id.login_username_text)).getText().toString());
    }

    @Test public void loginOpensRoutedStoresAndRefusesBadCredentials() throws Exception {
        serve();
        for (String[] bad : new String[][]{{"alice", "wrong"}, {"alice", ""}, {"", "alice123"}}) {
            ShadowToast.reset();
            LoginActivity login = openLogin();
            assertNull(submitLogin(login, "Team m", bad[0], bad[1]));
            assertEquals(login.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        ShadowToast.reset();
        LoginActivity login = openLogin();
        Intent next = submitLogin(login, "Team m", "alice", "alice123");
        assertNotNull(next);
        assertTrue(login.isFinishing());
        assertEquals("PK001,WT001,PK002", storeCodes(openStoreList(next)));
        assertTrue(AppManager.getInstance(login).isLoggedIn());
    }

    @Test public void previewShowsThePickedDaysStores() throws Exception {
        serve();
        LoginActivity login = openLogin();
        DatePickerDialog picker = pressPreview(login);
        picker.updateDate(2020, 5, 5); // 5 June 2020: WT003 was routed to alice in 2020 only
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("preview login", login::isFinishing);

        AppManager app = AppManager.getInstance(login);
        assertTrue(app.isPreview());
        assertEquals("2020-06-05", app.getViewingDate());
        assertEquals("PK001,WT001,WT003,PK002", storeCodes(openStoreList(started(login, StoreActivity.class))));
    }
}
