package com.talmedor.mercz.merchandising.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;
import com.talmedor.mercz.merchandising.system.store.StoreListData;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;
import com.talmedor.mercz.merchandising.system.task.TaskTabHeader;

import com.talmedor.mercz.merchandising.system.common_model.ProcessLog;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.manager.NetworkManager;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Drives the real screens the way a user does, for the job tests. */
public final class AppDriver {
    private AppDriver() {}

    /** Runs the main looper (network answers, AsyncTask results, broadcasts) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, not looper time. Network answers come back on real
        // threads, so the loop sleeps 20 ms between rounds to give them time to post to the main
        // looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so work already queued counts before the condition is
            // tested.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, so a caller never carries on past a timeout.
        fail("timed out waiting for " + what);
    }

    /** Starts the backend stand-in with no record received yet, for a freshly installed app. */
    public static void serve() throws Exception {
        BackendServer.start();
        // Reset runs after start, so records left from an earlier test in the same JVM are gone
        // before this test sends anything.
        BackendServer.reset();
        freshApp();
    }

    /**
     * Each test is a fresh install, but the app's singletons outlive a test in the JVM: drop them, and build the
     * new ones at once on this test's application, so that work still running from an earlier test (an AsyncTask)
     * cannot bring back its own context, session and database. FileProvider caches its roots (the earlier data dir) too.
     */
    public static void freshApp() throws Exception {
        // requests still on their way answer to the app that sent them: let them land first
        waitFor("earlier requests", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))));
        // This field has no release method, so it is set to null by reflection. The next
        // getInstance then builds a new one.
        setStatic(AppManager.class, "mAppManager", null);
        // An empty map makes FileProvider read its roots again, from this test's data dir.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        AppManager.releaseCameraInstance();
        DataManager.releaseInstance();
        NetworkManager.releaseInstance();
        ProcessLog.releaseInstance();
        // The singletons are built here at once rather than on first use. A late caller from an
        // earlier test then finds them already bound to this application.
        AppManager.getInstance(RuntimeEnvironment.getApplication());
        DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The field is found by name, so renaming it fails here with NoSuchFieldException.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Picks the team, types the credentials and presses login; returns the store list it started, or null. */
    public static Intent submitLogin(LoginActivity login, String team, String user, String password) {
        selectTeam(login, team);
        ((EditText) login.findViewById(R.id.login_username_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_text)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // Success finishes the login screen and failure shows a toast. Either ends the wait.
        waitFor("login answer", () -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Null when the login stayed on its screen.
        return started(login, StoreActivity.class);
    }

    /** Types alice's credentials, presses preview and returns the date picker it shows. */
    public static DatePickerDialog pressPreview(LoginActivity login) {
        ((EditText) login.findViewById(R.id.login_username_text)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password_text)).setText("alice123");
        login.findViewById(R.id.login_preview).performClick();
        // Null when no dialog was shown, and a ClassCastException when the latest dialog is of
        // another kind.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** The last activity of that class the screen started, or null. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns. Draining the queue means a second
        // call for the same start finds nothing.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped. When several match, the last one wins.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    public static void selectTeam(LoginActivity login, String team) {
        Spinner teams = login.findViewById(R.id.clientspin);
        for (int i = 0; i < teams.getCount(); i++) {
            // There is no break, so the last item with that text is the one selected.
            if (team.equals(teams.getItemAtPosition(i).toString())) teams.setSelection(i);
        }
        // A spinner with no items gives null here, which throws a NullPointerException.
        assertEquals(team, teams.getSelectedItem().toString());
    }

    /** Logs in as alice (Team m) and returns the store list she lands on, loaded. */
    public static StoreActivity loginAsAlice() throws Exception {
        serve();
        Intent next = submitLogin(openLogin(), "Team m", "alice", "alice123");
        assertNotNull("login did not open the store list", next);
        return openStoreList(next);
    }

    public static StoreActivity openStoreList(Intent intent) {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // Waits for at least one store, so a user with no stores times out here.
        waitFor("store list", () -> storeCodes(store).length() > 0);
        return store;
    }

    /** The store codes the list shows, comma separated, in order. */
    public static String storeCodes(StoreActivity store) {
        ExpandableListView list = store.findViewById(R.id.store_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder codes = new StringBuilder();
        // A list with no adapter yet gives an empty string, which is what openStoreList waits
        // past.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (codes.length() > 0) codes.append(',');
                codes.append(((StoreListData) adapter.getChild(g, c)).getStoreCode());
            }
        }
        return codes.toString();
    }

    /** Taps the store in the list and returns the task screen it opens. */
    public static TaskActivity openStore(StoreActivity store, String storeCode) {
        ExpandableListView list = store.findViewById(R.id.store_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (storeCode.equals(((StoreListData) adapter.getChild(g, c)).getStoreCode())) {
                    // A child of a collapsed group has no flat list position, so its group is
                    // expanded first.
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    Intent intent = started(store, TaskActivity.class);
                    TaskActivity task = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
                    // Lets the work the task screen posted during setup run before the screen is
                    // returned.
                    shadowOf(Looper.getMainLooper()).idle();
                    return task;
                }
            }
        }
        throw new AssertionError("store " + storeCode + " not listed");
    }

    /** Presses the tab of the service and waits until its list has loaded. */
    public static void openService(TaskActivity task, int serviceId) {
        TaskTabHeader header = task.findViewById(R.id.task_tab_header);
        // Waiting first means the wait after the click is for this service's load, not for one
        // already running.
        waitFor("previous tab loaded", () -> !loading(header));
        // Tabs are tagged with the service id as a string. A missing tab gives null and a
        // NullPointerException.
        header.findViewWithTag(Integer.toString(serviceId)).performClick();
        waitFor("service " + serviceId + " loaded", () -> !loading(header));
    }

    private static boolean loading(TaskTabHeader header) {
        try {
            // Reads a private field by name. Renaming it makes every wait fail with
            // AssertionError.
            Field loading = TaskTabHeader.class.getDeclaredField("mSectionLoading");
            loading.setAccessible(true);
            return loading.getBoolean(header);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** All texts shown under the view, for assertions on what a screen shows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Buttons and edit fields are TextViews, so their texts are included too. Hidden views are
        // not skipped, and texts come depth first, one per line.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
