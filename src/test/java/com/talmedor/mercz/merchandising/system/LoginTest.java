/*
 * Robolectric tests drive the app from the splash screen through the login screen. They use the
 * AppDriver helpers (serve, openLogin, submitLogin, loginAsAlice, freshApp) to reach screens and
 * sign in. The tests check where the splash screen leads, which runtime permissions the login asks
 * for, which credentials it accepts, what the preview date picker opens, and which local records
 * start-up deletes. The splash screen's route is read by advancing the main looper past its delay
 * and taking the next activity it started. Store lists are compared as comma-joined store codes
 * from storeCodes.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.talmedor.mercz.merchandising.system.common.SplashActivity;
import com.talmedor.mercz.merchandising.system.common_model.Photo;
import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.mi.MICheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Builds and sets up the splash activity, then advances the paused main looper by 1.6 s so its
     * delayed hand-off runs. The splash must be finishing by then; if its delay grew past 1.6 s
     * this assertion would fail. The intent it started is returned so each caller can check the
     * target screen.
     */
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

    /**
     * After a real login and a restart through freshApp, the splash skips the login and opens the
     * store list with the same three routed stores. A login screen opened afterwards still
     * prefills the user name from the kept session.
     */
    @Test public void keptSessionStartsAtStoreList() throws Exception {
        loginAsAlice();
        freshApp(); // the app process ends; its saved session stays
        Intent next = startThroughSplash();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PK001,WT001,PK002", storeCodes(openStoreList(next)));
        assertEquals("alice", ((EditText) openLogin().findViewById(R.id.login_username_text)).getText().toString());
    }

    /**
     * Camera and fine location are granted before the login opens, so its first request names only
     * the two storage permissions. Submitting with team "FCD" then requests coarse location alone,
     * and the login stays open rather than finishing.
     */
    @Test public void loginAsksOnlyForThePermissionsStillMissing() throws Exception {
        serve();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = openLogin();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(login).getLastRequestedPermission().requestedPermissions);
        selectTeam(login, "FCD");
        login.findViewById(R.id.login_submit).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertFalse(login.isFinishing());
    }

    @Test public void loginOpensRoutedStoresAndRefusesBadCredentials() throws Exception {
        serve();
        // The pairs are a wrong password, an empty password and an empty user name. The toast
        // shadow is reset each round so the LOGIN_FAILED text must come from that attempt, and a
        // null from submitLogin means no next screen was started.
        for (String[] bad : new String[][]{{"alice", "wrong"}, {"alice", ""}, {"", "alice123"}}) {
            ShadowToast.reset();
            LoginActivity login = openLogin();
            assertNull(submitLogin(login, "Team m", bad[0], bad[1]));
            assertEquals(login.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        ShadowToast.reset();
        LoginActivity login = openLogin();
        // The right password starts the store list and finishes the login screen. It also leaves
        // AppManager reporting a logged-in session.
        Intent next = submitLogin(login, "Team m", "alice", "alice123");
        assertNotNull(next);
        assertTrue(login.isFinishing());
        assertEquals("PK001,WT001,PK002", storeCodes(openStoreList(next)));
        assertTrue(AppManager.getInstance(login).isLoggedIn());
    }

    @Test public void previewShowsThePickedDaysStores() throws Exception {
        serve();
        LoginActivity login = openLogin();
        // pressPreview returns the date picker. updateDate takes a zero-based month, so month
        // argument 5 shows up as "06" in the viewing date read back below.
        DatePickerDialog picker = pressPreview(login);
        picker.updateDate(2020, 5, 5); // 5 June 2020: WT003 was routed to alice in 2020 only
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The preview login finishes asynchronously, so the test polls until the login activity is
        // finishing before reading AppManager.
        waitFor("preview login", login::isFinishing);

        AppManager app = AppManager.getInstance(login);
        assertTrue(app.isPreview());
        assertEquals("2020-06-05", app.getViewingDate());
        // The preview list holds one store more than the normal list, WT003, placed between WT001
        // and PK002.
        assertEquals("PK001,WT001,WT003,PK002", storeCodes(openStoreList(started(login, StoreActivity.class))));
    }

    /**
     * Formats a moment the given number of days before now in the "yyyy-MM-dd HH:mm:ss" form of
     * last_update_time; for example, daysAgo(100) is old enough to be cleared.
     */
    private static String daysAgo(int days) {
        return LocalDateTime.now().minusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Seeds a photo file with a synced record 100 days old, three OOS answers (old synced, old
     * pending, recent synced) and one synced MI check 8 days old, then runs the splash start-up.
     * Synced rows past 90 days and synced MI checks past 7 days must go, and so must the old
     * photo's file on disk. Only the pending old answer and the 10-day-old synced one may stay.
     */
    @Test public void startClearsSyncedPhotosAndAnswersNotUpdatedFor90DaysAndMIChecksFor7Days() throws Exception {
        freshApp();
        Context context = RuntimeEnvironment.getApplication();
        DataManager data = DataManager.getInstance(context);
        File oldPhoto = new File(context.getFilesDir(), "old.jpg");
        assertTrue(oldPhoto.createNewFile());
        data.savePhoto(new Photo(new JSONObject().put("file_path", oldPhoto.getPath()).put("sync_status", 1)
                .put("last_update_time", daysAgo(100))));
        String[][] answers = {{"OLD-SYNCED", "1", daysAgo(100)}, {"OLD-PENDING", "0", daysAgo(100)}, {"NEW-SYNCED", "1", daysAgo(10)}};
        for (String[] answer : answers) {
            data.saveOOSCheckData(new OOSCheckData(new JSONObject().put("item_code", answer[0])
                    .put("sync_status", Integer.parseInt(answer[1])).put("last_update_time", answer[2])));
        }
        data.saveMICheckData(new MICheckData(new JSONObject().put("micode", "OLD-MI").put("sync_status", 1)
                .put("last_update_time", daysAgo(8))));

        startThroughSplash();

        assertFalse(oldPhoto.exists());
        StringBuilder left = new StringBuilder();
        // One UNION ALL query over the three tables collects every remaining item code, photo path
        // and MI code in sorted order. Any leftover row of any kind therefore shows up in the
        // compared string.
        try (Cursor cursor = data.getReadableDatabase().rawQuery(
                "SELECT item_code FROM oos_check_data UNION ALL SELECT file_path FROM photo"
                + " UNION ALL SELECT micode FROM mi_check_data ORDER BY 1", null)) {
            while (cursor.moveToNext()) left.append(cursor.getString(0)).append(' ');
        }
        assertEquals("NEW-SYNCED OLD-PENDING ", left.toString());
    }
}
