/*
 * Robolectric tests of the task screen for store PK001 and of the dialog-answered services: OOS
 * check (1), tester form (13), SOH (15) and VIS (12). Each test taps a row or finish-all and picks
 * or types an answer. It then waits until BackendServer holds the record and the DataManager copy
 * reports sync status 1. Rows are found by their shown text and tapped only if the adapter enables
 * them. uploaded idles the main looper in half-second steps so the fragments' delayed submits run.
 * Several tests switch tab right after finish-all to show the queued upload still goes out.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;
import com.talmedor.mercz.merchandising.system.task.TaskTabServiceSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Task screen and the services answered in dialogs: OOS check, tester form, SOH and VIS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // every row of the stand-in's lists on screen
public class ServicesATest {

    /**
     * Looks up DataManager through the application context, so the test reads the database the app
     * writes.
     */
    private static DataManager db() {
        return DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A view of the service fragment the task screen shows. */
    private static <T extends View> T shown(TaskActivity task, int id) {
        // Searches inside the fragment currently in task_content, so right after openService the
        // view comes from the service just opened.
        return task.getSupportFragmentManager().findFragmentById(R.id.task_content).getView().findViewById(id);
    }

    /** The row showing the text, all groups expanded. */
    private static View row(AbsListView list, String text) {
        // Expandable lists get every group expanded, and the looper is idled so the child rows are
        // laid out. Only rows currently attached to the list are searched, which is why the class
        // asks for a tall screen. On failure the message lists all the list's text.
        if (list instanceof ExpandableListView) {
            ExpandableListView groups = (ExpandableListView) list;
            for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) groups.expandGroup(g);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + " in\n" + texts(list));
    }

    /** Taps the row as a finger does: a row its adapter disables does not click. */
    private static void tapRow(AbsListView list, String text) {
        // Uses the row's adapter position for both the enabled check and the click. A disabled row
        // is skipped without failing, so callers check afterwards that no dialog appeared.
        View row = row(list, text);
        int position = list.getPositionForView(row);
        if (list.getAdapter().isEnabled(position)) list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches a substring ignoring case, so the loop clicks only the first
        // view whose text equals the target exactly. For example, "3 - Out of stock" would not
        // match a longer label that contains it.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + " in\n" + texts(root));
    }

    /**
     * Depth-first walk that adds every EditText in child order and returns the same list. In the
     * SOH dialog the tests use index 0 for stock, 1 for facing and 2 for the expiry month.
     */
    private static List<EditText> editTexts(View view, List<EditText> into) {
        if (view instanceof EditText) into.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Lets the fragments' submit delays pass until the stand-in holds that many records of the kind. */
    private static List<Map<String, String>> uploaded(String kind, int count) {
        // Each poll first advances the main looper by 500 ms so delayed submits come due. The
        // method returns every received record of the kind, which may be more than count.
        waitFor(count + " " + kind + " record(s)", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return BackendServer.received(kind).size() >= count;
        });
        return BackendServer.received(kind);
    }

    /**
     * Joins the chosen fields with single spaces, and a missing key appears as "null". For
     * example, channel, store and answer give "PK PK001 3".
     */
    private static String values(Map<String, String> record, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(out.length() == 0 ? "" : " ").append(record.get(key));
        return out.toString();
    }

    /**
     * Finds the locally saved OOS row from the uploaded record's own sheet, channel, store, item,
     * name and dates. The user id is fixed at 101, as in the uploaded records.
     */
    private static OOSCheckData savedOOS(Map<String, String> r) {
        return db().getOOSCheckData(r.get("sheet_name"), r.get("channel_code"), r.get("store_code"), r.get("item_code"),
                r.get("item_name"), 101, r.get("start_date"), r.get("end_date"));
    }

    /**
     * Tapping I002 shows three numbered choices. Choosing "3 - Out of stock" uploads one record
     * with channel, store, user 101, item, name and answer 3. The saved row then becomes synced,
     * and the row's answer field shows 3.
     */
    @Test public void oosAnswerFromTheLoginSettingIsUploadedAndSaved() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 1);
        ExpandableListView list = shown(task, R.id.oos_check_list);
        tapRow(list, "I002");
        View choices = ShadowDialog.getLatestDialog().findViewById(R.id.cusddatelin);
        assertEquals("1 - In stock\n2 - Low stock\n3 - Out of stock\n", texts(choices));
        clickText(choices, "3 - Out of stock");

        Map<String, String> r = uploaded("oos_check", 1).get(0);
        assertEquals("PK PK001 101 I002 Darlie Double Action 200g 3", values(r, "channel_code", "store_code", "user_id", "item_code", "item_name", "answer"));
        waitFor("answer saved as synced", () -> savedOOS(r).getSyncStatus() == 1);
        assertEquals("3", savedOOS(r).getAnswer());
        assertEquals("3", ((TextView) row(list, "I002").findViewById(R.id.oossp)).getText().toString());
    }

    /**
     * After I002 is answered 3, finish-all is confirmed and the tab changes at once. Two records
     * must still arrive, and both saved rows must become synced.
     */
    @Test public void oosFinishAllGivesUnansweredRowsTheDefaultThoughTheUserLeavesAtOnce() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 1);
        ExpandableListView list = shown(task, R.id.oos_check_list);
        tapRow(list, "I002");
        clickText(ShadowDialog.getLatestDialog().findViewById(R.id.cusddatelin), "3 - Out of stock");
        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openService(task, 13); // leaves before the finish-all submits, a second later

        List<Map<String, String>> records = uploaded("oos_check", 2);
        assertEquals(2, records.size());
        for (Map<String, String> r : records) {
            // The expected answer is picked per record: "3" for the item answered by hand and "1"
            // for the row filled in by finish-all.
            assertEquals(r.get("item_code").equals("I002") ? "3" : "1", r.get("answer"));
            waitFor(r.get("item_code") + " saved as synced", () -> savedOOS(r).getSyncStatus() == 1);
        }
    }

    /**
     * Tester-form rows offer four lettered choices. Picking B uploads one record for I001 with
     * answer B, marks the saved row synced and shows B in the row.
     */
    @Test public void testerFormAnswerIsUploadedAndSaved() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 13);
        ExpandableListView list = shown(task, R.id.testerform_list);
        tapRow(list, "I001");
        View choices = ShadowDialog.getLatestDialog().findViewById(R.id.cusddatelin);
        assertEquals("A - 有貨\nB - testerform\nC - 冇此貨賣\nD - 少貨\n", texts(choices));
        clickText(choices, "B - testerform");

        Map<String, String> r = uploaded("testerform", 1).get(0);
        assertEquals("PK PK001 101 I001 B", values(r, "channel_code", "store_code", "user_id", "item_code", "answer"));
        waitFor("answer saved as synced", () -> db().gettesterformData(r.get("sheet_name"), "PK", "PK001", "I001",
                r.get("item_name"), 101, r.get("start_date"), r.get("end_date")).getSyncStatus() == 1);
        assertEquals("B", ((TextView) row(list, "I001").findViewById(R.id.testerformsp)).getText().toString());
    }

    /**
     * Finish-all on the tester form with no answer given still uploads I001 with answer C, even
     * though the user moved to the SOH tab.
     */
    @Test public void testerFormFinishAllIsUploadedThoughTheUserLeavesTheTab() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 13);
        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openService(task, 15); // within the second the queue waits
        assertEquals("I001 C", values(uploaded("testerform", 1).get(0), "item_code", "answer"));
    }

    /**
     * The SOH dialog's first two fields take stock and facing as typed numbers. The third opens a
     * month-and-year picker set to next year, so the chosen expiry lies ahead. Month 7 comes back
     * as "07-" plus the year, and saving uploads all three values, which the row then shows.
     */
    @Test public void sohStockFacingAndExpiryMonthAreUploadedAndSaved() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 15);
        ExpandableListView list = shown(task, R.id.oos_check_list);
        tapRow(list, "I001");
        Dialog form = ShadowDialog.getLatestDialog();
        List<EditText> fields = editTexts(form.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("12");
        fields.get(1).setText("3");
        fields.get(2).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(year);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-" + year, fields.get(2).getText().toString());
        clickText(form.getWindow().getDecorView(), "save");

        Map<String, String> r = uploaded("soh", 1).get(0);
        assertEquals("PK001 101 I001 12 3 07-" + year, values(r, "store_code", "user_id", "item_code", "soh", "facing", "expiredate"));
        waitFor("answer saved as synced", () -> db().getSOHData(r.get("sheet_name"), "PK", "PK001", "I001",
                r.get("item_name"), 101, r.get("start_date"), r.get("end_date")).getSyncStatus() == 1);
        // texts joins visible text with newlines, so the row must show stock, facing and expiry in
        // that order, for example "12\n3\n07-" plus the year.
        assertTrue(texts(row(list, "I001")).contains("12\n3\n07-" + year));
    }

    /**
     * Saving only a stock figure, then finishing all and changing tab, still uploads I001 with soh
     * 12.
     */
    @Test public void sohFinishAllUploadsThoughTheUserLeavesTheTab() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 15);
        tapRow(shown(task, R.id.oos_check_list), "I001");
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        editTexts(form, new ArrayList<>()).get(0).setText("12");
        clickText(form, "save");
        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openService(task, 13); // within the second the queue waits
        assertEquals("I001 12", values(uploaded("soh", 1).get(0), "item_code", "soh"));
    }

    /**
     * The VIS row's edit field opens an input dialog. Entering 40 uploads a record with the row's
     * name, type SHELF, weighting 50 and darlie 40. The saved row is then synced, keeps the item
     * name and shows 40 in the row.
     */
    @Test public void visShareFigureIsUploadedAndSaved() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 12);
        AbsListView list = shown(task, R.id.vis_list);
        row(list, "Toothpaste shelf").findViewById(R.id.darlieeditt).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        editTexts(input.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("40");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Map<String, String> r = uploaded("vis", 1).get(0);
        assertEquals("PK PK001 101 Toothpaste shelf SHELF 50 40", values(r, "channel_code", "store_code", "user_id", "item_name", "vtype", "weighting", "darlie"));
        waitFor("figures saved as synced", () -> db().getVISData(r.get("sheet_name"), "PK", "PK001", "Toothpaste shelf",
                101, r.get("start_date"), r.get("end_date"), "SHELF").getSyncStatus() == 1);
        assertEquals("Toothpaste shelf", db().getVISData(r.get("sheet_name"), "PK", "PK001", "Toothpaste shelf",
                101, r.get("start_date"), r.get("end_date"), "SHELF").getItemName());
        assertEquals("40", ((TextView) row(list, "Toothpaste shelf").findViewById(R.id.darlieeditt)).getText().toString());
    }

    /**
     * Finish-all on VIS followed by an immediate tab change still uploads exactly one record, the
     * one for PK001's channel.
     */
    @Test public void visFinishAllStillUploadsWhenTheUserLeavesAtOnce() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 12);
        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openService(task, 1); // leaves before the finish-all submits, a second later
        List<Map<String, String>> records = uploaded("vis", 1);
        assertEquals("PK PK001 101 Toothpaste shelf", values(records.get(0), "channel_code", "store_code", "user_id", "item_name"));
        assertEquals(1, records.size()); // the one VIS row of the store's channel, the WT row is not this store's
    }

    /**
     * Reads the service id of each tab section in header order and joins them with spaces; a store
     * with services 1, 10 and 15 gives "1 10 15".
     */
    private static String tabs(TaskActivity task) {
        ViewGroup block = task.findViewById(R.id.task_tab_header_section_block);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < block.getChildCount(); i++) {
            ids.append(i == 0 ? "" : " ").append(((TaskTabServiceSection) block.getChildAt(i)).getServiceId());
        }
        return ids.toString();
    }

    /**
     * For alice at PK001 the header shows ten service tabs in the order checked. Typing "darlie"
     * in the search box keeps I002 in the OOS list and drops I001, and the back button finishes
     * the task screen. A second login as carol on "Team p" gives CR001 only services 1, 10 and 15.
     */
    @Test public void tabsFollowTheClientsServicesAndSearchFiltersTheList() throws Exception {
        StoreActivity stores = loginAsAlice();
        TaskActivity task = openStore(stores, "PK001");
        assertEquals("1 3 4 5 8 10 11 12 13 15", tabs(task));
        ExpandableListView list = shown(task, R.id.oos_check_list);
        row(list, "I001"); // listed before the search
        ((EditText) task.findViewById(R.id.task_tab_header_search_text)).setText("darlie");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("I002"));
        assertFalse(texts(list).contains("I001"));
        task.findViewById(R.id.task_header_btn_back).performClick();
        assertTrue(task.isFinishing());

        serve();
        assertEquals("1 10 15", tabs(openStore(openStoreList(submitLogin(openLogin(), "Team p", "carol", "carol123")), "CR001")));
    }

    /**
     * A preview login for today opens PK001. In the OOS, tester-form and SOH tabs, tapping I001
     * and pressing finish-all must open no new dialog. After five more seconds the server must
     * have received nothing of those three kinds.
     */
    @Test public void previewOpensNoEditorAndUploadsNothing() throws Exception {
        serve();
        LoginActivity login = openLogin();
        pressPreview(login).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // today
        waitFor("preview login", login::isFinishing);
        TaskActivity task = openStore(openStoreList(started(login, StoreActivity.class)), "PK001");

        // Keeps the latest dialog from before the loop so assertSame can show that no tap or
        // finish-all put up a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        int[][] services = {{1, R.id.oos_check_list}, {13, R.id.testerform_list}, {15, R.id.oos_check_list}};
        for (int[] service : services) {
            openService(task, service[0]);
            tapRow(shown(task, service[1]), "I001");
            task.findViewById(R.id.task_tab_header_finish_all).performClick();
            assertSame("service " + service[0] + " opened a dialog", before, ShadowDialog.getLatestDialog());
        }
        // Idles the main looper for five seconds, longer than the submit delays the other tests
        // wait out, before checking that nothing reached the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (String kind : new String[]{"oos_check", "testerform", "soh"}) assertTrue(BackendServer.received(kind).isEmpty());
    }
}
