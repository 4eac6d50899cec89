/*
 * Robolectric tests of the OSD tab (index 5) with its reason dialogs, row photos and PDF guides,
 * the MI check tab (8) and the planogram tab (11). The tests use the real dialogs, spinners and
 * Robolectric's camera, then wait for BackendServer to record "osd", "photo" or "mi_check"
 * uploads. Where it matters, they also check the rows DataManager saved on the device. The helpers
 * find an OSD row by expanding every brand group and scanning the children the list has laid out,
 * and wait for a new AlertDialog that is not a progress dialog. Several tests leave a tab within a
 * second of saving or finishing, to show that the waiting upload still goes out and the app keeps
 * running.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.osd.OSDCellView;
import com.talmedor.mercz.merchandising.system.osd.OSDListData;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

/** OSD, MI check and planogram. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the default screen leaves the task list no height under a tab header with a camera
public class ServicesCTest {

    /**
     * There are three reason kinds. DISPLAY offers two single-choice items, and picking index 1
     * gives D2. FLOOR allows at most two of several, joined as "F1,F2". REMARK takes free text and
     * is tried in the second store, WT001. The expected strings show brand id 1 for Colgate and 2
     * for Darlie.
     */
    @Test public void osdReasonsOfEachKindAreSavedAndUploaded() throws Exception {
        StoreActivity stores = loginAsAlice();
        TaskActivity task = openStore(stores, "PK001");
        openService(task, 5);
        ExpandableListView list = task.findViewById(R.id.osd_list);
        assertEquals("Colgate\nDarlie\n", texts(list)); // one group per brand

        AlertDialog single = reasons(list, "Colgate end display"); // DISPLAY: one code
        assertEquals(2, single.getListView().getCount());
        shadowOf(single).clickOnItem(1);
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog multi = reasons(list, "Darlie floor display"); // FLOOR: at most 2 codes
        // The third tap goes over FLOOR's limit and brings the toast, so only the first two codes
        // stay chosen.
        for (int i = 0; i < 3; i++) shadowOf(multi).clickOnItem(i);
        assertEquals("Can only choose 2 options.", ShadowToast.getTextOfLatestToast());
        multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("OSD uploads", () -> BackendServer.received("osd").size() == 2);
        assertEquals("PK001|101|1|DISPLAY|D2", osd("Colgate end display"));
        assertEquals("PK001|101|2|FLOOR|F1,F2", osd("Darlie floor display"));
        assertTrue(texts(cell(list, "Darlie floor display")).contains("F1,F2"));
        assertEquals("D2", saved(task, "PK001", "Colgate end display").getReasonCode());
        // Reopening the dialog shows the saved code at position 1, so the dialog reads back the
        // local row.
        assertEquals(1, reasons(list, "Colgate end display").getListView().getCheckedItemPosition()); // shown ticked again

        // The same store list is reused to open a second store, so the upload count keeps growing
        // across stores: three records after this one.
        task = openStore(stores, "WT001");
        openService(task, 5);
        AlertDialog free = reasons(task.findViewById(R.id.osd_list), "Darlie shelf talker"); // REMARK: free text
        ((EditText) shadowOf(free).getView()).setText("Talker torn");
        free.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("free text upload", () -> BackendServer.received("osd").size() == 3);
        assertEquals("WT001|101|2|REMARK|Talker torn", osd("Darlie shelf talker"));
    }

    /**
     * One photo on a row gives a photo upload tagged with store, task and brand, then an OSD
     * upload with no_of_photo 1. The local row also counts 1 and points at a file that exists, and
     * the row button now shows the picture.
     */
    @Test public void osdRowPhotoCountsAndUploads() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 5);
        ExpandableListView list = task.findViewById(R.id.osd_list);
        OSDCellView cell = cell(list, "Colgate end display");
        cell.getPhotoButton().performClick();
        shoot();

        waitFor("photo upload", () -> BackendServer.received("photo").size() == 1);
        Map<String, String> photo = BackendServer.received("photo").get(0);
        assertEquals("PK001|Colgate end display|Colgate", photo.get("store_code") + "|" + photo.get("task_content") + "|" + photo.get("brand"));
        assertTrue(BackendServer.photoBytes().get(0).length > 0);
        waitFor("OSD upload", () -> BackendServer.received("osd").size() == 1);
        assertEquals("1", BackendServer.received("osd").get(0).get("no_of_photo"));
        OSDListData saved = saved(task, "PK001", "Colgate end display");
        assertEquals(1, saved.getNoOfPhoto());
        assertTrue(new File(saved.getFilePath()).exists());
        assertTrue(cell.getPhotoButton().getDrawable() instanceof BitmapDrawable);
    }

    @Test public void viewPdfOpensTheChannelGuideAndDownloadsAMissingOneAgain() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 5);
        // The guide is checked only once no get-update is running and no PDF download is pending,
        // so the first view doesn't race a download.
        waitFor("guide downloaded after the updates", () -> pdfsDownloaded(task));
        // The guide's local copy is osd_pdf/osd_guide_PK.pdf under the app's files directory;
        // deleting it makes the next view fetch it again.
        File guide = new File(task.getFilesDir(), "osd_pdf/osd_guide_PK.pdf");
        assertPdfOpened(task, viewPdf(task), guide);

        guide.delete();
        assertPdfOpened(task, viewPdf(task), guide); // downloaded again

        guide.delete();
        // With the server stopped, the download fails: no view intent is started and the failure
        // toast shows. The finally block restarts the server for the tests that follow.
        BackendServer.stop();
        try {
            assertNull(viewPdf(task));
            assertEquals(task.getString(R.string.OSD_PDF_DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start();
        }
    }

    /**
     * Besides the upload, the date picker month is zero-based: month 0 of 2030, day 15, is shown
     * and uploaded as "2030-1-15", with the month plus one and no zero padding.
     */
    @Test public void miCheckAddDialogSavesUploadsAndListsTheRecordWithItsPhoto() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 8);
        task.findViewById(R.id.addmibtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.brandspin), "Brand A");
        pick(dialog.findViewById(R.id.durationspin), "2 weeks");
        pick(dialog.findViewById(R.id.pcategoryspin), "Multi-buy");
        ((EditText) dialog.findViewById(R.id.detailedit)).setText("Buy 2 get 1");
        TextView end = dialog.findViewById(R.id.enddatetxt);
        end.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-1-15", end.getText().toString());

        dialog.findViewById(R.id.capimg).performClick();
        shoot();
        // The photo is taken and uploaded before Save, and its item_name is later matched to the
        // record's micode.
        waitFor("photo upload", () -> BackendServer.received("photo").size() == 1);
        dialog.findViewById(R.id.savebtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog queues the record for a second
        waitFor("MI upload", () -> BackendServer.received("mi_check").size() == 1);

        Map<String, String> mi = BackendServer.received("mi_check").get(0);
        assertEquals("PK|PK001|101|Brand A|2 weeks|Multi-buy|Buy 2 get 1|2030-1-15", mi.get("channel") + "|" + mi.get("store") + "|"
                + mi.get("user_id") + "|" + mi.get("brand") + "|" + mi.get("duration") + "|" + mi.get("pcategory") + "|"
                + mi.get("details") + "|" + mi.get("end_date"));
        Map<String, String> photo = BackendServer.received("photo").get(0);
        // The photo carries the MI record's micode as its item name, which is what ties the two
        // uploads together.
        assertEquals(mi.get("micode") + "|Brand A", photo.get("item_name") + "|" + photo.get("brand"));
        assertTrue(BackendServer.photoBytes().get(0).length > 0);
        ListView records = task.findViewById(R.id.milin);
        // The record list fills in later, so the test waits for one entry and idles again so the
        // row is laid out before its text is read.
        waitFor("MI list", () -> records.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(records).contains("Brand A"));
    }

    /**
     * The dialog's second-long wait is cut short by a tab switch, and the record must still be
     * uploaded. The edit dialog then fills each spinner with the team's options and preselects the
     * saved value; Gondola End comes up for the display category, which this test never picked.
     */
    @Test public void miCheckSavedJustBeforeLeavingIsUploadedAndEditsWithTheTeamsLists() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 8);
        task.findViewById(R.id.addmibtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.durationspin), "1 month");
        pick(dialog.findViewById(R.id.mechanicsspin), "Others");
        dialog.findViewById(R.id.savebtn).performClick();
        openService(task, 5); // leaves before the dialog's second is up
        waitFor("MI upload", () -> {
            // Each poll moves the looper half a second forward so the dialog's waiting record can
            // be sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return BackendServer.received("mi_check").size() == 1;
        });
        Map<String, String> mi = BackendServer.received("mi_check").get(0);
        assertEquals("1 month|Others", mi.get("duration") + "|" + mi.get("promotionmechanics"));

        openService(task, 8);
        ListView records = task.findViewById(R.id.milin);
        waitFor("MI list", () -> records.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        records.performItemClick(records.getChildAt(0), 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1 week,2 weeks,1 month|1 month", choices(edit.findViewById(R.id.durationspin)));
        assertEquals("Discount,Buy X Get Y,Others|Others", choices(edit.findViewById(R.id.mechanicsspin)));
        assertEquals("Gondola End,Island,Others|Gondola End", choices(edit.findViewById(R.id.dcategoryspin)));
    }

    /**
     * The uploaded photo name begins with the picked category in the form "Gondola_End_"; the
     * brand and description go up empty.
     */
    @Test public void planogramPhotoOfThePickedCategoryIsShownSavedAndUploaded() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 11);
        pick(task.findViewById(R.id.plancat), "Gondola End");
        ImageView capture = task.findViewById(R.id.plancap);
        capture.performClick();
        shoot();

        waitFor("photo upload", () -> BackendServer.received("photo").size() == 1);
        Map<String, String> photo = BackendServer.received("photo").get(0);
        assertTrue(photo.get("item_name"), photo.get("item_name").startsWith("Gondola_End_"));
        assertEquals("PK001|101||", photo.get("store_code") + "|" + photo.get("user_id") + "|" + photo.get("brand") + "|" + photo.get("pdesc"));
        assertTrue(BackendServer.photoBytes().get(0).length > 0);
        // The test waits for the local row's sync status to become 1, meaning the photo row is
        // marked as uploaded.
        waitFor("photo synced", () -> photoRows(task).endsWith("|1"));
        // SQLite's || gives NULL if any part is NULL, so this exact text also shows that brand and
        // description were stored as empty strings, not as NULL.
        assertEquals(photo.get("item_name") + "|ADHOC|||1", photoRows(task)); // saved though it has no brand or description
        assertTrue(capture.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Passes if, after finish all and a quick tab switch, two seconds of looper time still leave
     * the OSD list showing both brands.
     */
    @Test public void planogramFinishAllThenLeavingTheTabKeepsTheApp() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 11);
        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openService(task, 5); // within the second of the finish
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Colgate\nDarlie\n", texts(task.findViewById(R.id.osd_list)));
    }

    /** The tab header camera (Robolectric's camera device) focuses and shoots. */
    private static void shoot() {
        Camera camera = AppManager.getCameraInstance();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
    }

    private static void pick(Spinner spinner, String value) {
        // Selects the position whose text matches; if two match, the last one wins. If none
        // matches, the assert fails, showing what stayed selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        assertEquals(value, spinner.getSelectedItem().toString());
    }

    /** The spinner's choices, comma separated, then |the one selected. */
    private static String choices(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        // For example, choices "1 week", "2 weeks", "1 month" with "1 month" selected give "1
        // week,2 weeks,1 month|1 month".
        for (int i = 0; i < spinner.getCount(); i++) out.append(i == 0 ? "" : ",").append(spinner.getItemAtPosition(i));
        return out + "|" + spinner.getSelectedItem();
    }

    /** The OSD row of the task, every brand group expanded. */
    private static OSDCellView cell(ExpandableListView list, String task) {
        // Expanding and idling lays out the child rows. Only laid-out children are searched, which
        // is why the class asks for a tall screen.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof OSDCellView && texts(list.getChildAt(i)).contains(task)) return (OSDCellView) list.getChildAt(i);
        }
        throw new AssertionError("no OSD row " + task + " in\n" + texts(list));
    }

    /** Taps the OSD row and returns the reason dialog it opens. */
    private static AlertDialog reasons(ExpandableListView list, String task) {
        OSDCellView row = cell(list, task);
        // performItemClick is given the row itself and its flat position, as a real tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return nextDialog("reasons of " + task);
    }

    private static AlertDialog nextDialog(String what) {
        // The dialog showing before the tap is remembered so only a new one counts. Progress
        // dialogs are skipped because ProgressDialog extends AlertDialog and can show first.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The uploaded OSD record of the task: store|user|brand id|category|reason code. */
    private static String osd(String task) {
        // Returns the first record for the task, or null if none arrived.
        for (Map<String, String> r : BackendServer.received("osd")) {
            if (task.equals(r.get("task"))) {
                return r.get("store_code") + "|" + r.get("user_id") + "|" + r.get("brand_id") + "|" + r.get("reason_category") + "|" + r.get("reason_code");
            }
        }
        return null;
    }

    private static OSDListData saved(TaskActivity task, String store, String osdTask) {
        // Reads the rows DataManager holds for user 101, channel PK, the given store and the
        // viewing date; a missing task fails the test.
        for (OSDListData row : DataManager.getInstance(task).getOSDListDatas(101, "PK", store, AppManager.getInstance(task).getViewingDate())) {
            if (osdTask.equals(row.getTask())) return row;
        }
        throw new AssertionError(osdTask + " not saved");
    }

    /** No get-update is on its way (each one asks for its PDFs again) and every PDF is on the device. */
    private static boolean pdfsDownloaded(TaskActivity task) {
        try {
            // mUpdating is private to AppManager, so it is read through reflection; a renamed
            // field ends the test with an AssertionError.
            Field updating = AppManager.class.getDeclaredField("mUpdating");
            updating.setAccessible(true);
            return !updating.getBoolean(AppManager.getInstance(task))
                    && DataManager.getInstance(task).getPendingDownloadOSDPdfs().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses "view PDF", keeps the first guide offered; returns the view intent the screen started, or null. */
    private static Intent viewPdf(TaskActivity task) {
        // Earlier toasts are cleared so the wait below can't be satisfied by a toast from a
        // previous view.
        ShadowToast.reset();
        task.findViewById(R.id.task_tab_header_view_pdf).performClick();
        AlertDialog choice = nextDialog("PDF list");
        assertEquals("osd_guide_PK.pdf", choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait: an activity started means the PDF opened, a toast means it
        // was refused.
        waitFor("PDF opened or refused", () -> shadowOf(task).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent chooser = shadowOf(task).getNextStartedActivity();
        // The started intent carries the real view intent in EXTRA_INTENT, as a chooser does; null
        // means nothing was started.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertPdfOpened(TaskActivity task, Intent view, File guide) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        // The URI uses the app's provider authority, not a file path, so other apps get the PDF
        // through a content URI.
        assertEquals("content://com.talmedor.mercz.merchandising.system.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(guide.exists());
        try (InputStream in = task.getContentResolver().openInputStream(uri)) {
            // Reading the first four bytes through the content resolver proves the provider
            // actually serves the file.
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }
    }

    /** The photo table: item name|task content|brand|description|sync status per row. */
    private static String photoRows(TaskActivity task) {
        DataManager data = DataManager.getInstance(task);
        // Locking the DataManager instance for the whole open, query and close sequence keeps any
        // code that synchronizes on the same instance from running in between.
        synchronized (data) {
            data.open();
            try (Cursor cursor = data.getReadableDatabase().rawQuery(
                    "SELECT item_name || '|' || task_content || '|' || brand || '|' || pdesc || '|' || sync_status FROM photo", null)) {
                StringBuilder rows = new StringBuilder();
                while (cursor.moveToNext()) rows.append(rows.length() > 0 ? "\n" : "").append(cursor.getString(0));
                return rows.toString();
            } finally {
                data.close();
            }
        }
    }
}
