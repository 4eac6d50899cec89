/*
 * Robolectric tests of the store list screen: stores grouped by area, channel logos downloaded
 * once and then loaded from local copies, the keyword filter, and the process log counts. The
 * tests also cover location update requests, logout with confirmation, and forced logout when the
 * server refuses the access token. The helpers flatten the visible list into one row string, read
 * the process log as one line, and call the get_update endpoint directly over HTTP to see whether
 * a token is still accepted. storeListOfAlice keeps its ActivityController so a test can pause and
 * resume the list and so set off the get-update that runs on resume.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;
import com.talmedor.mercz.merchandising.system.store.StoreCellView;
import com.talmedor.mercz.merchandising.system.store.StoreGroupView;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the whole store list
public class StoreTest {

    /** What the list shows, row by row: "area: n stores" for a group, "store code+logo" for a store. */
    private static String rows(ExpandableListView list) {
        // Only the rows the list has laid out are read, so groups must be expanded and the screen
        // tall enough for every store.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof StoreGroupView) {
                StoreGroupView group = (StoreGroupView) row;
                rows.append(group.getAreaNameTextView().getText()).append(": ").append(group.getNoOfStoreTextView().getText());
            } else {
                StoreCellView cell = (StoreCellView) row;
                // "+logo" is added only when the channel image has a drawable, that is, once the
                // logo has loaded.
                rows.append(cell.getStoreCodeTextView().getText()).append(cell.getChannelImageView().getDrawable() == null ? "" : "+logo");
            }
            rows.append('|');
        }
        return rows.toString();
    }

    private static void expandAll(ExpandableListView list) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
    }

    private static String processLog(StoreActivity store) {
        // Newlines become spaces and the ends are trimmed, so the whole log can be compared as a
        // single line.
        return texts(store.findViewById(R.id.store_process_log)).replace('\n', ' ').trim();
    }

    /** The status the stand-in answers to a get-update with that token. */
    private static int updateStatus(String token) {
        try {
            // Asks for an update as user 101 with the given token; the tests read status 1 as
            // accepted and -1 as refused.
            URL url = new URL("http://127.0.0.1/api/1/get_update/?user_id=101&date=2024-01-01&access_token=" + token);
            return new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * setup() takes the list through create, start and resume, so the resume's get-update starts
     * right away.
     */
    private static ActivityController<StoreActivity> storeListOfAlice() throws Exception {
        serve();
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class,
                submitLogin(openLogin(), "Team m", "alice", "alice123")).setup();
        // the login's get-update was download 1; resuming the list runs the second
        waitFor("store list and its update", () -> storeCodes(controller.get()).length() > 0
                && processLog(controller.get()).contains("Download: 2"));
        return controller;
    }

    @Test public void listGroupsStoresByAreaWithLogosAndFiltersByKeyword() throws Exception {
        StoreActivity store = loginAsAlice();
        ExpandableListView list = store.findViewById(R.id.store_list);
        expandAll(list);
        // Three loaded logos split the row string into four parts, because text follows each
        // "logo", so the wait ends when all three stores show one.
        waitFor("channel logos", () -> rows(list).split("logo").length == 4);
        String whole = "Hong Kong Island: 2 stores|PK001+logo|WT001+logo|Kowloon: 1 stores|PK002+logo|";
        assertEquals(whole, rows(list));
        // Each logo URL maps to a file under the app's channel folder, which must exist after the
        // first load.
        for (String logo : new String[]{"__file__/channel/PK.png", "__file__/channel/WT.png"}) {
            assertTrue(logo, new File(AppManager.getChannelLocalPath(store, logo)).isFile());
        }
        // the log showed download 1 when the list resumed; the resume's get-update reaches it by broadcast
        waitFor("second download", () -> processLog(store).contains("Download: 2"));
        assertEquals("Download: 2 Upload: 0 Succeeded: 0 Failed: 0", processLog(store));

        EditText search = store.findViewById(R.id.store_search);
        search.setText("kowloon");
        waitFor("filtered list", () -> rows(list).startsWith("Kowloon"));
        // The filter keeps stores whose area matches the keyword: "kowloon" leaves only PK002.
        assertEquals("PK002", storeCodes(store));
        assertEquals("Kowloon: 1 stores|PK002+logo|", rows(list));
        search.setText("");
        waitFor("whole list", () -> storeCodes(store).equals("PK001,WT001,PK002"));

        // a later list takes the logos from the local copies: the server is not asked again
        BackendServer.stop();
        try {
            // A new list with the server down can only show the logos from the saved files.
            StoreActivity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
            ExpandableListView againList = again.findViewById(R.id.store_list);
            waitFor("list again", () -> storeCodes(again).length() > 0);
            expandAll(againList);
            waitFor("local logos", () -> rows(againList).equals(whole));
        } finally {
            BackendServer.start();
        }
    }

    @Test public void locationFixesAreAskedForThisAppOnly() throws Exception {
        // Permission is granted first, so the screens register location requests instead of
        // skipping them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TaskActivity task = openStore(loginAsAlice(), "PK001"); // the login screen, the tapped store and the task screen ask
        List<PendingIntent> fixes = shadowOf((LocationManager) task.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdatePendingIntents();
        assertFalse(fixes.isEmpty());
        // Each request's intent names the app's package, so the location broadcasts go only to
        // this app.
        for (PendingIntent fix : fixes) assertEquals(task.getPackageName(), shadowOf(fix).getSavedIntent().getPackage());
    }

    @Test public void logoutAsksFirstThenEndsTheSessionOnTheServer() throws Exception {
        StoreActivity store = loginAsAlice();
        // The token is read from the shared preferences named after the package.
        String token = store.getSharedPreferences(store.getPackageName(), Context.MODE_PRIVATE).getString("access_token", "");
        assertEquals(1, updateStatus(token));

        store.findViewById(R.id.store_header_btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(store.getString(R.string.COMMON_CONFIRM_LOGOUT), shadowOf(confirm).getMessage().toString());
        // Cancelling keeps everything: the list stays open, no login screen starts, the app stays
        // logged in and the server still accepts the token.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("dialog closed", () -> !confirm.isShowing());
        assertFalse(store.isFinishing());
        assertNull(started(store, LoginActivity.class));
        assertTrue(AppManager.getInstance(store).isLoggedIn());
        assertEquals(1, updateStatus(token));

        store.findViewById(R.id.store_header_btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("back to login", store::isFinishing);
        assertNotNull(started(store, LoginActivity.class));
        assertFalse(AppManager.getInstance(store).isLoggedIn());
        // The server session ends after the screen has already changed, so the refused status is
        // waited for.
        waitFor("token refused", () -> updateStatus(token) == -1);
    }

    @Test public void refusedTokenOnUpdateSendsListAndTaskScreenToLogin() throws Exception {
        // the store list on screen: resuming it runs a get-update, which the server refuses
        ActivityController<StoreActivity> controller = storeListOfAlice();
        StoreActivity store = controller.get();
        // The server forgets every token, so the get-update on the next resume is refused.
        BackendServer.forgetTokens();
        // Pausing and resuming runs onResume, which sends the get-update that now fails.
        controller.pause().resume();
        waitFor("back to login", store::isFinishing);
        assertNotNull(started(store, LoginActivity.class));
        assertFalse(AppManager.getInstance(store).isLoggedIn());

        // a store's task screen on top of the list when the refusal lands
        controller = storeListOfAlice();
        StoreActivity list = controller.get();
        TaskActivity task = openStore(list, "PK001");
        // The list is paused while the task screen is on top.
        controller.pause();
        BackendServer.forgetTokens();
        // the get-update the list runs on resuming (what StoreActivity.onResume calls), answered once the task is on top
        AppManager.getInstance(list).handleOnResume();
        waitFor("task closed", task::isFinishing);
        // The task screen closes with the forced-logout result code instead of opening login
        // itself.
        assertEquals(TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT, shadowOf(task).getResultCode());
        assertFalse(AppManager.getInstance(list).isLoggedIn());
        assertFalse(list.isFinishing());
        // Robolectric doesn't pass the result back on its own, so it is delivered by hand; the
        // list then finishes and starts the login screen.
        shadowOf(list).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), null);
        assertTrue(list.isFinishing());
        assertNotNull(started(list, LoginActivity.class));
    }
}
