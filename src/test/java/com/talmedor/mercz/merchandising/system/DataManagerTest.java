/*
 * Checks the local database through DataManager's own save and read methods. Each test starts from
 * a fresh app, and fill saves one area, channel and store plus one March 2024 routing for user
 * 101. The tests then read rows back through the getters: store listing bounded by the routing
 * period and user, a re-sent key replacing its row, MI masters kept apart from OOS masters, and a
 * save that fails on a null field still leaving the database to a save on another thread.
 */
package com.talmedor.mercz.merchandising.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.common_model.Area;
import com.talmedor.mercz.merchandising.system.common_model.Channel;
import com.talmedor.mercz.merchandising.system.common_model.Client;
import com.talmedor.mercz.merchandising.system.common_model.Routing;
import com.talmedor.mercz.merchandising.system.common_model.User;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.mi.MI;
import com.talmedor.mercz.merchandising.system.mi.MICheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheck;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.mercz.merchandising.system.store.Store;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The local database as the asset script builds it, filled through DataManager's own save methods. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    /**
     * Taken in fill after freshApp, so it belongs to this test's application and database.
     */
    private DataManager mData;

    /**
     * A mutable ArrayList, since the save methods take ArrayList arguments.
     */
    private static <T> ArrayList<T> one(T row) {
        return new ArrayList<>(Collections.singletonList(row));
    }

    /**
     * Channel PK and store PK001 are fixed so every routing joins to the store saved in fill; only
     * the user, the period and the visible flag vary.
     */
    private static Routing routing(int userId, String start, String end, int visible) throws Exception {
        return new Routing(new JSONObject().put("channel_code", "PK").put("store_code", "PK001").put("user_id", userId)
                .put("start_date", start).put("end_date", end).put("visible", visible));
    }

    /** "store code, area name, thumbnail" of each store listed for the user on that date. */
    private String listed(int userId, String date) {
        // Stores are appended with no separator; the tests expect either exactly one store or
        // none.
        StringBuilder out = new StringBuilder();
        for (StoreListData store : mData.getStores(userId, date)) {
            out.append(store.getStoreCode()).append(", ").append(store.getAreaName()).append(", ").append(store.getThumbnail());
        }
        return out.toString();
    }

    @Before public void fill() throws Exception {
        // freshApp runs first, so getInstance below binds to this test's application and an empty
        // database.
        AppDriver.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        mData = DataManager.getInstance(context);
        mData.saveAreas(one(new Area(new JSONObject("{area_code:'A1', area_name:'Hong Kong Island', visible:1}"))));
        mData.saveChannels(one(new Channel(new JSONObject("{channel_code:'PK', thumbnail:'__file__/channel/PK.png', visible:1}"))));
        mData.saveStores(one(new Store(new JSONObject("{store_code:'PK001', channel_code:'PK', area_code:'A1', visible:1}"))));
        // The period runs from 1 to 31 March.
        mData.saveRoutings(one(routing(101, "2024-03-01", "2024-03-31", 1)));
    }

    @Test public void storeListedForItsUserOnlyInsideTheRoutingPeriod() {
        String pk001 = "PK001, Hong Kong Island, __file__/channel/PK.png";
        // Both ends of the period are inclusive: the 1st and the 31st list the store, while 29
        // February and 1 April below do not.
        assertEquals(pk001, listed(101, "2024-03-01"));
        assertEquals(pk001, listed(101, "2024-03-15"));
        assertEquals(pk001, listed(101, "2024-03-31"));
        assertEquals("", listed(101, "2024-02-29"));
        assertEquals("", listed(101, "2024-04-01"));
        // Another user on a date inside the period sees nothing, because the routing is for user
        // 101 only.
        assertEquals("", listed(102, "2024-03-15"));
    }

    @Test public void savingARowAgainReplacesIt() throws Exception {
        // the server hides the routing: the same key sent again with visible 0
        mData.saveRoutings(one(routing(101, "2024-03-01", "2024-03-31", 0)));
        // The replaced row has visible 0, so the store drops out of the listing.
        assertEquals("", listed(101, "2024-03-15"));

        // an answer saved pending, then again once uploaded, is no longer pending
        JSONObject answer = new JSONObject("{sheet_name:'OOS', channel_code:'PK', store_code:'PK001', user_id:101,"
                + " item_code:'I001', item_name:'Colgate Total 150g', start_date:'2024-03-01', end_date:'2024-03-31',"
                + " answer:'1', sync_status:0, visible:1}");
        mData.saveOOSCheckData(new OOSCheckData(answer));
        assertEquals(1, mData.getPendingOOSData().size());
        // put changes the same JSONObject and returns it, so this answer differs from the first
        // only in sync_status.
        mData.saveOOSCheckData(new OOSCheckData(answer.put("sync_status", 1)));
        assertEquals(0, mData.getPendingOOSData().size());
    }

    @Test public void miMastersAreSavedInTheirOwnTableAndLeaveTheOOSMastersAlone() throws Exception {
        // the same sheet, item and period on the OOS and the MI sheets
        JSONObject row = new JSONObject("{sheet_name:'March', channel_code:'PK', item_code:'I001', item_name:'Colgate Total 150g',"
                + " start_date:'2024-03-01', end_date:'2024-03-31', sort_index:2, visible:1, last_update_time:'2024-03-01 08:00:00'}");
        // The row is copied through toString, so adding plan here does not reach the JSON the MI
        // is built from.
        mData.saveOOSChecks(one(new OOSCheck(new JSONObject(row.toString()).put("plan", "A"))));
        assertTrue(mData.saveMIChecks(one(new MI(row))));

        // One OOS row with plan A and sort index 2 shows that the MI save did not overwrite or
        // duplicate the OOS master.
        ArrayList<OOSCheckListData> oos = mData.getOOSCheckListDatas(101, "PK", "PK001", "2024-03-15");
        assertEquals(1, oos.size());
        assertEquals("A|2", oos.get(0).getPlan() + "|" + oos.get(0).getSortIndex());
        // no DataManager getter reads the MI masters: the model reads its own row
        Cursor cursor = mData.getReadableDatabase().rawQuery("SELECT * FROM " + MI.TABLE_NAME, null);
        assertTrue(cursor.moveToFirst());
        MI mi = new MI(cursor);
        cursor.close();
        // isVisible reads true for the stored visible value 1.
        assertEquals("March|I001|2|true|2024-03-01 08:00:00",
                mi.getSheetName() + "|" + mi.getItemCode() + "|" + mi.getSortIndex() + "|" + mi.isVisible() + "|" + mi.getLastUpdateTime());
    }

    @Test public void aSaveThatFailsOnANullFieldLeavesTheDatabaseToTheNextOperation() throws Exception {
        Client client = new Client(new JSONObject("{client_id:1, client_name:'Team m', visible:1}"));
        client.setClientName(null);
        // The save reports false rather than throwing once a field it writes is null.
        assertFalse(mData.saveClients(one(client)));
        assertNextSaveGoesThrough();

        User user = new User(new JSONObject("{client_id:1, user_id:101, username:'alice', visible:1}"));
        user.setPhone(null);
        // The same check for users, with the phone set to null.
        assertFalse(mData.saveUsers(one(user)));
        assertNextSaveGoesThrough();

        OOSCheckData answer = new OOSCheckData(new JSONObject("{sheet_name:'OOS', channel_code:'PK', store_code:'PK001', user_id:101,"
                + " item_code:'I001', item_name:'Colgate Total 150g', answer:'1', visible:1}"));
        answer.setLat(null);
        // The same check for OOS answers, with the latitude set to null.
        assertFalse(mData.saveOOSCheckData(answer));
        assertNextSaveGoesThrough();

        MICheckData mi = new MICheckData(new JSONObject("{micode:'101PK001PK', channel:'PK', store:'PK001', user_id:101, visible:1}"));
        mi.setremarks(null);
        // The same check for MI answers, with the remarks set to null.
        assertFalse(mData.saveMICheckData(mi));
        assertNextSaveGoesThrough();
    }

    /** The screens load and save on background threads too: a save there still gets the database within 10 s. */
    private void assertNextSaveGoesThrough() throws Exception {
        // Each call saves the same April routing, so the repeats replace one row rather than add
        // rows.
        FutureTask<Boolean> save = new FutureTask<>(() -> mData.saveRoutings(one(routing(101, "2024-04-01", "2024-04-30", 1))));
        Thread thread = new Thread(save);
        // A daemon thread, so one stuck on the database does not keep the JVM alive after the test
        // fails.
        thread.setDaemon(true);
        thread.start();
        // If the failed save had kept hold of the database, get throws a TimeoutException after 10
        // s; a false result fails the assert.
        assertTrue(save.get(10, TimeUnit.SECONDS));
    }
}
