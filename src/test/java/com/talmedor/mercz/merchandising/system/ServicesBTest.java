/*
 * Robolectric tests of three service tabs of a store's task screen: the PSP price survey, the CRP
 * answer dialog with its row photo, and the item price list. Each test logs in through the
 * AppDriver helpers, opens store PK001 and switches to a tab by index. It then taps list rows,
 * dialog keys and checkboxes, and polls BackendServer.received until the uploads of a given kind
 * arrive, comparing their fields with what the list rows show. The main looper is idled by hand,
 * because the answer dialogs are fragments that appear only after posted work runs and some
 * uploads wait a second before they are sent. The private helpers find a row by item code in an
 * ExpandableListAdapter and flatten views to text.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.talmedor.mercz.merchandising.system.crp.CRPAnswerView;
import com.talmedor.mercz.merchandising.system.crp.CRPCellView;
import com.talmedor.mercz.merchandising.system.item_price.ItemPriceCellView;
import com.talmedor.mercz.merchandising.system.item_price.ItemPriceListGroup;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4AnswerView;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4ListData;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

/**
 * Robolectric simulates the activities, dialogs, camera and main looper in the JVM; there is no
 * shared setup here, so each test starts from its own AppDriver call (loginAsAlice or serve).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesBTest {

    /**
     * Covers cancel, keypad entry, the ODS checkbox and finish all. The 15.50 expected for I002 at
     * the end is never typed in this test, so finish all must send a price the app already holds
     * for that item.
     */
    @Test public void pspAnswerUploadsItsRecordAndFinishAllSendsSuggestedPricesThoughTheUserLeaves() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 3);
        ExpandableListView list = task.findViewById(R.id.psp_4_list);

        PSP4AnswerView answer = openAnswer(task, list, "I001");
        answer.getPriceEditText().setText("9.90");
        answer.findViewById(R.id.psp_4_answer_cancel).performClick();
        // Idling three seconds gives any delayed send time to run, so the empty check below shows
        // that cancel queued nothing at all, not just that nothing was sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(BackendServer.received("psp_4").isEmpty());
        assertFalse(rowTexts(list, "I001").contains("$9.90"));

        answer = openAnswer(task, list, "I001");
        // The keypad builds the price one key at a time: 1, 3, dot, 5 gives "13.5". It is uploaded
        // as typed, without padding, unlike the "14.00" set directly as text below.
        for (int key : new int[]{R.id.keyboard_1, R.id.keyboard_3, R.id.keyboard_dot, R.id.keyboard_5}) {
            answer.findViewById(key).performClick();
        }
        answer.getRemarkEditText().setText("Promo");
        answer.findViewById(R.id.psp_4_answer_ok).performClick();
        // The second answer is opened before any idling, so both answers are pending together; the
        // three-second idle then lets both go, and the wait expects exactly two psp_4 records.
        answer = openAnswer(task, list, "I002");
        answer.getPriceEditText().setText("14.00");
        answer.findViewById(R.id.psp_4_answer_ods_checkbox).performClick();
        answer.findViewById(R.id.psp_4_answer_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("PSP uploads", () -> BackendServer.received("psp_4").size() == 2);
        // Records are matched by item and by which figure they carry, because one item can be
        // uploaded more than once: I002 gets an ods_price record here and a price record after
        // finish all.
        Map<String, String> price = record("I001", "price");
        assertEquals("13.5", price.get("price"));
        assertEquals("Promo", price.get("remark"));
        assertEquals("PK001", price.get("store_code"));
        assertEquals("101", price.get("user_id"));
        assertEquals("14.00", record("I002", "ods_price").get("ods_price"));
        String row = rowTexts(list, "I001");
        // The trailing newline makes "$13.5" the whole price text, so a longer figure such as
        // "$13.50" would fail the check.
        assertTrue(row, row.contains("$13.5\n") && row.contains("Promo"));
        assertTrue(rowTexts(list, "I002").contains("ODS: $14.00"));

        task.findViewById(R.id.task_tab_header_finish_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switching tabs right after confirming checks that leaving the PSP tab doesn't drop the
        // send that is still waiting.
        openService(task, 4); // leaves within the second the queue waits
        waitFor("finish all", () -> { // the AsyncTask lands, then the queue is sent a second later
            // Each poll moves the looper one second forward so the waiting send can fire; the loop
            // ends once a price record for I002 exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return record("I002", "price") != null;
        });
        assertEquals("15.50", record("I002", "price").get("price"));
    }

    /**
     * Drives PSP4AnswerView alone on the application context. The cases show that the last ticked
     * box decides the target (ODS then FDS leaves only FDS set) and that an empty price changes
     * nothing.
     */
    @Test public void answerViewPutsThePriceOnTheTickedDisplay() throws Exception {
        serve();
        AppManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("price 12.90||", answer("12.90"));
        assertEquals("ods |11.90|", answer("11.90", R.id.psp_4_answer_ods_checkbox));
        assertEquals("fds ||10.90", answer("10.90", R.id.psp_4_answer_fds_checkbox));
        assertEquals("fds ||10.90", answer("10.90", R.id.psp_4_answer_ods_checkbox, R.id.psp_4_answer_fds_checkbox));
        assertEquals("unchanged", answer(""));
    }

    /**
     * The first CRP row is I002. The keyboard key switches the soft keyboard to suit whichever
     * field has focus, and the photo button on the row saves a file that is uploaded byte for
     * byte.
     */
    @Test public void crpAnswerAndRowPhotoAreUploaded() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        openService(task, 4);
        ListView list = task.findViewById(R.id.crp_list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The CRP dialog is looked up under the "psp_4_answer" tag, the same tag openAnswer uses
        // for the PSP dialog.
        CRPAnswerView answer = (CRPAnswerView) task.getFragmentManager().findFragmentByTag("psp_4_answer").getView();
        answer.getPriceEditText().setText("14.90");
        answer.getRemarkEditText().setText("Wrong tag");
        answer.getPriceEditText().requestFocus();
        answer.findViewById(R.id.keyboard_keyboard).performClick(); // the soft keyboard, for a price
        // Only the class bits are compared, since the input type can also carry variation and flag
        // bits.
        assertEquals(InputType.TYPE_CLASS_NUMBER, answer.getPriceEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        answer.getRemarkEditText().requestFocus();
        answer.findViewById(R.id.keyboard_keyboard).performClick(); // and for a remark
        assertEquals(InputType.TYPE_CLASS_TEXT, answer.getRemarkEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        answer.findViewById(R.id.crp_answer_ok).performClick();
        waitFor("CRP upload", () -> BackendServer.received("crp").size() == 1);
        Map<String, String> crp = BackendServer.received("crp").get(0);
        assertEquals("I002", crp.get("item_code"));
        assertEquals("PK001", crp.get("store_code"));
        assertEquals("14.90", crp.get("price"));
        assertEquals("Wrong tag", crp.get("input_remark"));

        ((CRPCellView) list.getChildAt(0)).getPhotoButton().performClick();
        // Reporting a successful autofocus on Robolectric's camera is what makes the photo get
        // taken.
        Camera camera = AppManager.getCameraInstance();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitFor("photo upload", () -> BackendServer.received("photo").size() == 1);
        Map<String, String> photo = BackendServer.received("photo").get(0);
        assertEquals("Darlie Double Action 200g", photo.get("item_name"));
        assertEquals("PK001", photo.get("store_code"));
        // The saved path comes from the locally stored CRP rows for user 101, channel PK, store
        // PK001 and the viewing date; comparing bytes proves the uploaded photo is that file.
        String saved = DataManager.getInstance(task).getCRPListDatas(101, "PK", "PK001",
                AppManager.getInstance(task).getViewingDate()).get(0).getFilePath();
        assertArrayEquals(Files.readAllBytes(Paths.get(saved)), BackendServer.photoBytes().get(0));
    }

    @Test public void itemPriceTabListsTheChannelsLastPricesByBrand() throws Exception {
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        // only the tab's own fetch can bring the prices back
        DataManager.getInstance(task).getWritableDatabase().delete("item_price", null, null);
        openService(task, 10);
        ExpandableListView list = task.findViewById(R.id.item_price_list);
        // The brands come in two groups, Colgate then Darlie. Only I002 has a visible remark ("2
        // for 28"), so it is the only row with a third field.
        assertEquals("Colgate: I001 $12.90 | Darlie: I002 $15.50 2 for 28", prices(list));
        ((EditText) task.findViewById(R.id.task_tab_header_search_text)).setText("darlie");
        // The lower-case keyword still matches the "Darlie" group, so the tab's filter ignores
        // case.
        assertEquals("Darlie: I002 $15.50 2 for 28", prices(list));
    }

    /** Groups and rows of the item price list as shown: "brand: code price remark | ...". */
    private static String prices(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The " | " separator goes before every group except the first, followed by the brand
            // name and a colon.
            out.append(g > 0 ? " | " : "").append(((ItemPriceListGroup) adapter.getGroup(g)).getName()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Passing a null convertView makes the adapter build a new cell each time, so the
                // text comes from the adapter's data, whatever the list has laid out on screen.
                ItemPriceCellView cell = (ItemPriceCellView) adapter.getChildView(g, c, false, null, list);
                out.append(' ').append(cell.getItemCodeTextView().getText()).append(' ').append(cell.getPriceTextView().getText());
                // A hidden remark adds nothing, so rows without one end at the price.
                if (cell.getRemarkTextView().getVisibility() == View.VISIBLE) out.append(' ').append(cell.getRemarkTextView().getText());
            }
        }
        return out.toString();
    }

    /** Answers a fresh row in the PSP dialog view; tells which change flags are set and price|ods|fds. */
    private static String answer(String price, int... ticks) {
        // A new PSP4ListData starts with no price set, so every flag the result reports comes from
        // this call alone.
        PSP4ListData psp = new PSP4ListData();
        PSP4AnswerView view = new PSP4AnswerView(RuntimeEnvironment.getApplication());
        view.parseData(psp);
        view.getPriceEditText().setText(price);
        for (int tick : ticks) view.findViewById(tick).performClick();
        // The flags and prices are then read from psp itself, so this relies on the view writing
        // its changes into the object it was given to parse.
        if (view.getUpdatedData() == null) return "unchanged";
        return (psp.isPriceChanged() ? "price " : "") + (psp.isOdsPriceChanged() ? "ods " : "") + (psp.isFdsPriceChanged() ? "fds " : "")
                + psp.getPrice() + "|" + psp.getOdsPrice() + "|" + psp.getFdsPrice();
    }

    /** The uploaded PSP record of the item that carries that figure, or null. */
    private static Map<String, String> record(String itemCode, String figure) {
        // Returns the first match; null while no such record has arrived, which is the case the
        // finish-all wait polls on.
        for (Map<String, String> r : BackendServer.received("psp_4")) {
            if (itemCode.equals(r.get("item_code")) && r.containsKey(figure)) return r;
        }
        return null;
    }

    private static PSP4AnswerView openAnswer(Activity task, ExpandableListView list, String itemCode) {
        int[] at = rowOf(list, itemCode);
        // The group is expanded first, because a flat list position exists only for children of
        // expanded groups.
        list.expandGroup(at[0]);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1])), 0);
        // The dialog is a fragment, so the looper must run its transaction before
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return (PSP4AnswerView) task.getFragmentManager().findFragmentByTag("psp_4_answer").getView();
    }

    /** All texts of the item's row as the PSP list shows it. */
    private static String rowTexts(ExpandableListView list, String itemCode) {
        int[] at = rowOf(list, itemCode);
        // As in prices, the child view is built fresh from the adapter, so the text reflects the
        // latest data.
        return texts(list.getExpandableListAdapter().getChildView(at[0], at[1], false, null, list));
    }

    /** Group and child index of the item's row in the PSP list. */
    private static int[] rowOf(ExpandableListView list, String itemCode) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (itemCode.equals(((PSP4ListData) adapter.getChild(g, c)).getItemCode())) return new int[]{g, c};
            }
        }
        // A listed item is always found; if it is absent, the test fails with its code in the
        // message.
        throw new AssertionError(itemCode + " not listed");
    }
}
