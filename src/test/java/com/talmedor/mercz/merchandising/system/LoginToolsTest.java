/*
 * Robolectric tests of the login screen's tool buttons (upload pending data, clear app data,
 * update the app) and of the request queue inside NetworkManager. The AppDriver helpers start or
 * stop BackendServer and reach screens. What the server got is read through
 * BackendServer.received, and system services are inspected through Robolectric shadows.
 * Asynchronous work is awaited with waitFor, and dialog buttons are pressed through confirm, which
 * then drains the main looper.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.manager.NetworkManager;
import com.talmedor.mercz.merchandising.system.manager.TaskManager;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginToolsTest {

    /**
     * With the server stopped, an OOS answer and a tester-form answer are made in PK001; both
     * uploads fail and each stays as one pending record. Once the server runs again, the confirmed
     * upload button on the login screen sends both and empties the pending lists. The server gets
     * each record with store, item and chosen answer, and the login log reports two successes.
     */
    @Test public void uploadDataSendsWhatStayedPendingWhileTheServerWasDown() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        BackendServer.stop();
        openService(task, 1);
        answerFirstRow(task, R.id.oos_check_list, 2); // "3 - Out of stock"
        openService(task, 13);
        answerFirstRow(task, R.id.testerform_list, 1); // "B"
        DataManager data = DataManager.getInstance(task);
        // texts collects the log's visible text. Waiting for "Failed: 2" makes sure both attempts
        // have ended before the pending counts are read.
        waitFor("both uploads failed", () -> texts(task.findViewById(R.id.task_process_log)).contains("Failed: 2"));
        assertEquals(1, data.getPendingOOSData().size());
        assertEquals(1, data.getPendingtesterformData().size());

        BackendServer.start();
        LoginActivity login = openLogin();
        login.findViewById(R.id.uploaddata).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("pending records synced", () -> data.getPendingOOSData().isEmpty() && data.getPendingtesterformData().isEmpty());
        assertEquals("PK001|I001|3", record("oos_check"));
        assertEquals("PK001|I001|B", record("testerform"));
        assertTrue(texts(login.findViewById(R.id.task_process_login)).contains("Succeeded: 2"));
    }

    /**
     * The negative button leaves the data alone. Only the positive button makes ActivityManager's
     * shadow report that user data was cleared.
     */
    @Test public void clearDataClearsTheAppsDataOnlyWhenConfirmed() throws Exception {
        serve();
        LoginActivity login = openLogin();
        ActivityManager activities = (ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE);
        login.findViewById(R.id.clear_data).performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shadowOf(activities).isApplicationUserDataCleared());
        login.findViewById(R.id.clear_data).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activities).isApplicationUserDataCleared());
    }

    /**
     * The update button must enqueue exactly one DownloadManager request, which saves into the
     * public Downloads directory under "merchapp", 14 digits and ".apk". A completed-download
     * broadcast must then start exactly one ACTION_VIEW intent. That intent has the
     * package-archive MIME type and points at the same file through the app's file provider
     * authority.
     */
    @Test public void updateAppDownloadsThePackageAndOffersToInstallIt() throws Exception {
        serve();
        LoginActivity login = openLogin();
        login.findViewById(R.id.update_app).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("download enqueued", () -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://nas.backend.example/ota/files/androidmer.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
        assertTrue(apk.getName(), apk.getName().matches("merchapp\\d{14}\\.apk"));

        // The broadcast carries download id 0. Idling the main looper delivers it to the app's
        // receiver before the started activities are read.
        login.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = null;
        int offers = 0;
        // Drains every started activity and counts only ACTION_VIEW intents. Other intents started
        // along the way do not change the count, while a second install offer would.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
                offers++;
            }
        }
        assertEquals("installer offers", 1, offers);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talmedor.mercz.merchandising.system.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("/Download/" + apk.getName()));
    }

    /**
     * NetworkManager's private TaskManager is fetched by reflection so the test can stop, pause
     * and resume the queue directly. answers[i] counts the replies to request i: "[1, 1, 1, 0]"
     * means the first three each succeeded once and the fourth was held back. A failure would add
     * 100 and a duplicate reply would show 2.
     */
    @Test public void queuedRequestsGoOutOnceAndWaitWhileTheQueueIsPaused() throws Exception {
        serve();
        LoginActivity login = openLogin();
        selectTeam(login, "Team m");
        pressPreview(login); // keeps the team's server for the requests
        NetworkManager network = NetworkManager.getInstance(login);
        Field queue = NetworkManager.class.getDeclaredField("mTaskManager");
        queue.setAccessible(true);
        TaskManager tasks = (TaskManager) queue.get(network);
        String pdf = "__file__/osd/osd_guide_PK.pdf";
        int[] answers = new int[4];

        // stopped while the first is on its way, then given another: each goes out once
        network.downloadOSDPdf(pdf, counted(answers, 0));
        tasks.stop();
        network.downloadOSDPdf(pdf, counted(answers, 1));
        waitFor("second answered", () -> answers[1] > 0);
        // paused while one is on its way: the one queued behind it waits for resume
        network.downloadOSDPdf(pdf, counted(answers, 2));
        network.downloadOSDPdf(pdf, counted(answers, 3));
        tasks.pause();
        waitFor("third answered", () -> answers[2] > 0);
        // After the third answer arrives, the test waits one more second. A wrongly released
        // fourth request or a repeated reply would have time to land before the counts are
        // compared.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("time for a stray answer", () -> System.currentTimeMillis() > settled);
        assertEquals("[1, 1, 1, 0]", Arrays.toString(answers));
        // Resuming the queue must release the held fourth request, which is then answered exactly
        // once.
        tasks.resume();
        waitFor("fourth answered", () -> answers[3] > 0);
        assertEquals("[1, 1, 1, 1]", Arrays.toString(answers));
    }

    /** Counts the answers to request i (a failure counts 100). */
    private static AsyncHttpResponseHandler counted(int[] answers, int i) {
        // Each handler writes only its own slot of the shared array. Success adds 1 and failure
        // adds 100, so a single number shows both how many replies came and whether any failed;
        // for example, 101 would be one success and one failure.
        return new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int status, Header[] headers, byte[] body) {
                answers[i]++;
            }
            @Override public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
                answers[i] += 100;
            }
        };
    }

    /** Taps the first row of the service's list and picks the answer at that place in the dialog. */
    private static void answerFirstRow(TaskActivity task, int listId, int answer) {
        ExpandableListView list = task.findViewById(listId);
        // Group 0 is expanded first so its first child has a flat list position. The click passes
        // the adapter's child view with that position, which opens the answer dialog whose choice
        // row is then clicked by index.
        list.expandGroup(0);
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.cusddatelin)).getChildAt(answer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the answer is sent 2.5 s later
    }

    /**
     * Presses the given button on the latest alert dialog, then idles the main looper so the work
     * the click posted runs before the test goes on.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** store|item|answer of the one record of that kind the server received. */
    private static String record(String kind) {
        // Fails unless exactly one record of that kind was received. A missing field would appear
        // as "null" in the joined string.
        assertEquals(1, BackendServer.received(kind).size());
        Map<String, String> record = BackendServer.received(kind).get(0);
        return record.get("store_code") + "|" + record.get("item_code") + "|" + record.get("answer");
    }
}
