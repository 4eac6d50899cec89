/*
 * Keeps the app's local SQLite store for one client: it builds and upgrades the schema from text
 * scripts, writes downloaded master lists and in-store answers, reads them back filtered by user,
 * channel, store and date, and purges old synced rows. A single shared instance holds one database
 * handle that open() and close() reference-count, so each method that touches the database
 * brackets its work with that pair and the file stays open while any such call is running. Writes
 * go through compiled statements inside a transaction and report success as true or false. Reads
 * walk a Cursor and wrap each row in a model object built from it. Captured answers carry a
 * sync_status: rows at 0 are returned by the pending readers, and rows at 1 are the ones the
 * age-based purges may delete.
 */
package com.talmedor.mercz.merchandising.system.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talmedor.mercz.merchandising.system.common_model.Area;
import com.talmedor.mercz.merchandising.system.common_model.Brand;
import com.talmedor.mercz.merchandising.system.common_model.Channel;
import com.talmedor.mercz.merchandising.system.common_model.Client;
import com.talmedor.mercz.merchandising.system.common_model.Item;
import com.talmedor.mercz.merchandising.system.common_model.Photo;
import com.talmedor.mercz.merchandising.system.common_model.RegisteredService;
import com.talmedor.mercz.merchandising.system.common_model.Routing;
import com.talmedor.mercz.merchandising.system.common_model.User;
import com.talmedor.mercz.merchandising.system.crp.CRP;
import com.talmedor.mercz.merchandising.system.crp.CRPData;
import com.talmedor.mercz.merchandising.system.crp.CRPListData;
import com.talmedor.mercz.merchandising.system.item_price.ItemPrice;
import com.talmedor.mercz.merchandising.system.item_price.ItemPriceListData;
import com.talmedor.mercz.merchandising.system.mi.MI;
import com.talmedor.mercz.merchandising.system.mi.MICheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheck;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.mercz.merchandising.system.osd.OSD;
import com.talmedor.mercz.merchandising.system.osd.OSDData;
import com.talmedor.mercz.merchandising.system.osd.OSDListData;
import com.talmedor.mercz.merchandising.system.osd.OSDPdf;
import com.talmedor.mercz.merchandising.system.osd.OSDReason;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4FdsData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4ListData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4OdsData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4PriceData;
import com.talmedor.mercz.merchandising.system.soh.SOHData;
import com.talmedor.mercz.merchandising.system.soh.SOHListData;
import com.talmedor.mercz.merchandising.system.store.Store;
import com.talmedor.mercz.merchandising.system.store.StoreListData;
import com.talmedor.mercz.merchandising.system.testerform.testerformData;
import com.talmedor.mercz.merchandising.system.testerform.testerformListData;
import com.talmedor.mercz.merchandising.system.vis.VIS;
import com.talmedor.mercz.merchandising.system.vis.VISData;
import com.talmedor.mercz.merchandising.system.vis.VISListData;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends SQLiteOpenHelper, so the framework runs onCreate or onUpgrade the first time
 * getWritableDatabase opens a file whose stored version differs from DATABASE_VERSION. The
 * constructor is private, so instances come only from getInstance.
 */
public class DataManager extends SQLiteOpenHelper {
    /**
     * The one shared helper. It is null until the first getInstance call, and again after
     * releaseInstance.
     */
    private static DataManager mDataManager;

    private final String DEBUG_TAG = "DataManager.";

    /**
     * Schema version handed to the framework. Raising it makes the next open run onUpgrade once
     * for each version between the stored one and this value; a file at version 9 would run steps
     * 10 and 11.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * Static but not final, and read only in the constructor, where the stored client prefix is
     * put in front of it.
     */
    private static String DATABASE_NAME = "beyondzmerchandising3.sqlite";
    /**
     * Pattern that String.format turns into a script file name, with the schema version as its
     * argument. The constructor overwrites it before any script is read.
     */
    private static String DATABASE_SCRIPT = "com.talmedor.mercz.merchandising.system.sqltest";

    /**
     * Number of open() calls not yet matched by close(). The handle is acquired when the count
     * goes from 0 to 1 and released when it goes from 1 back to 0.
     */
    private AtomicInteger mDBConnectionCount = new AtomicInteger(0);

    /**
     * Writable handle shared by every query and save in this class. It is assigned by the first
     * open(), so no method may use it before calling open().
     */
    private SQLiteDatabase mDatabase;

    /**
     * Used to read the "client" shared preferences and passed to AppManager when a schema script
     * is loaded.
     */
    private Context mContext;

    /**
     * Builds the helper lazily. Because the method is synchronized on the class, two threads
     * making the first call at the same moment still end up sharing one instance. The context
     * passed on later calls is ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (mDataManager == null) {
            mDataManager = new DataManager(context);
        }

        return mDataManager;
    }

    /**
     * Drops the shared reference without closing the database. The next getInstance builds a fresh
     * helper, which reads the stored client name again and so can point at a different file.
     * Unlike getInstance, this method is not synchronized.
     */
    public static void releaseInstance() {
        mDataManager = null;
    }

    /**
     * Only configures the helper. No file is opened here, because SQLiteOpenHelper waits for the
     * first getWritableDatabase call, which open() makes later.
     */
    private DataManager(Context context) {
        // Each client gets its own database file, prefixed with the stored client name
        super(context, context.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client","") + DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
        mContext.getSharedPreferences("client", Context.MODE_PRIVATE);

        // This assignment runs before any open() can happen, so onCreate and onUpgrade always
        // format this pattern rather than the field's initial value.
        DATABASE_SCRIPT =   "com.talmedor.merchandising.system.sql";
    }

    /**
     * Runs once, when the file is first created, inside the framework's own transaction. It loads
     * the script for version 1 and executes it statement by statement, so a failing statement
     * aborts the whole creation.
     */
    public void onCreate(SQLiteDatabase db) {
        // If the pattern contains no format specifier, String.format returns it unchanged and
        // ignores the version argument.
        String fileName = String.format(Locale.getDefault(), DATABASE_SCRIPT, 1);
        String script = readDatabaseScript(fileName);
        Log.d(DEBUG_TAG, "Create Script:\n" + script);
        // execSQL runs one statement per call, which is why the script is split. A semicolon
        // inside a string literal or trigger body in the script would also be split on and break
        // that statement.
        String[] sqls = script.split(";");
        for (String s: sqls) {
            db.execSQL(s);
        }
    }

    /**
     * Applies each intermediate version's script in order, from oldVersion + 1 up to newVersion
     * inclusive. With oldVersion 10 and newVersion 11 the loop body runs once, for i = 11. The
     * framework wraps the call in a transaction, so an exception from any step undoes every step.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            Log.i("dsajdasdas", "upgrade" + oldVersion + "new" + newVersion);
            // The file name comes from the same pattern onCreate uses, with the step number i as
            // the argument.
            String fileName = String.format(Locale.getDefault(), DATABASE_SCRIPT, i);
            String script = readDatabaseScript(fileName);
            Log.d(DEBUG_TAG, "Upgrade Script (v" + i + "):\n" + script);
            String[] sqls = script.split(";");


            // The upgrade script recreates these tables
            db.execSQL("drop table if exists oos_check_data;");
            db.execSQL("drop table if exists mi_check_data;");

            // These statements run after the two drops, so on every step they see oos_check_data
            // and mi_check_data absent, and any rows captured in those tables are lost by the
            // upgrade.
            for (String s : sqls) {
                db.execSQL(s);
            }



        }
    }

    /**
     * Reference-counted open. Only the first caller pays for getWritableDatabase, which may also
     * trigger onCreate or onUpgrade; nested callers reuse mDatabase. Being synchronized keeps the
     * count check and the handle assignment together.
     */
    public synchronized void open() throws SQLiteException {
        if (mDBConnectionCount.incrementAndGet() == 1) {
            mDatabase = getWritableDatabase();
        }
    }

    /**
     * Overrides the helper's close. The real close happens only when the last outstanding open()
     * is matched, so a method that opens twice, such as saveRegisteredServices through
     * removeAllRegisterServices, must also close twice.
     */
    public synchronized void close() {
        if (mDBConnectionCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    // A failed save ends as a successful one does: statement closed, transaction ended (rolled back), connection released
    private boolean endFailedTransaction(SQLiteStatement stmt) {
        // stmt is still null when compileStatement itself threw, for example on an unknown column
        // name, so only a compiled statement is closed.
        if (stmt != null) {
            stmt.close();
        }
        // No setTransactionSuccessful was reached on this path, so endTransaction rolls back every
        // row the batch executed.
        mDatabase.endTransaction();
        close();
        // Returns false so each catch block can exit with a single return
        // endFailedTransaction(stmt).
        return false;
    }

    /**
     * Reads an integer column, by name, from the cursor's current row. The column must be in the
     * result set, because getColumnIndex returns -1 for a name it does not find.
     */
    public static int getInt(Cursor cursor, String colName) {
        int idx = cursor.getColumnIndex(colName);
        return cursor.getInt(idx);
    }

    /**
     * Same lookup by name, but a NULL column comes back as "". This also keeps the value usable
     * with bindString, which rejects null when the model is saved again.
     */
    public static String getString(Cursor cursor, String colName) {
        int idx = cursor.getColumnIndex(colName);
        String result = cursor.getString(idx);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Delegates to AppManager.loadTextStringFromFile with the formatted file name. onCreate and
     * onUpgrade split whatever text comes back on semicolons.
     */
    private String readDatabaseScript(String fileName) {
        return AppManager.getInstance(mContext).loadTextStringFromFile(fileName);
    }

    /**
     * Deletes every row from six master tables and leaves captured answers, users, schedules and
     * pdf records in place. No transaction wraps the loop, so each delete commits on its own.
     */
    public void clearAllData(){

        open();
        String[] tables = new String[]{ "area","channel","client","photo","store","vis"};

        for(String table:tables){
            mDatabase.delete(table,null,null);
        }
        close();

    }

    /**
     * Purges rows that are both synced (sync_status = 1) and older than a cutoff computed in local
     * time: 7 days for mi_check_data and 90 days for the other tables. A synced mi_check_data row
     * last updated 8 days ago is deleted, while a crp_data row of the same age is kept. Rows at
     * sync_status 0 are kept whatever their age.
     */
    public void clearOutDatedData(){

        open();
     // DATETIME yields text in the form YYYY-MM-DD HH:MM:SS, and <= compares text.
     // last_update_time must therefore be stored in that same layout for the cutoff to select the
     // right rows.
     String[] queries = new String[]{"DELETE FROM oos_check_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM mi_check_data WHERE last_update_time <= DATETIME('now', '-7 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_price_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_ods_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM psp_4_fds_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM crp_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM osd_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
                "DELETE FROM testerform_data WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1",
        "DELETE FROM photo WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1"};

        // Plain execSQL with no transaction. A failing statement throws and stops the loop, while
        // the deletes before it stay committed.
        for(String query:queries){

            mDatabase.execSQL(query);

        }

        close();

    }


    /**
     * Broader wipe than clearAllData. It empties the master, schedule, pdf, reason and
     * captured-answer tables named in the list. user, soh_data and vis_data are not listed, so
     * their rows remain.
     */
    public void cleardata(){

        open();
        String[] tables = new String[]{ "area","brand","channel","client","crp","item","item_price","oos_check","mi",
                "osd","osd_pdf","osd_reason","psp_4","photo","registered_service","routing","testerform","vis","store",
                "oos_check_data","mi_check_data","psp_4_price_data","psp_4_ods_data","psp_4_fds_data",
                "crp_data","osd_data","testerform_data","photo"
                };

        for(String table:tables){
            mDatabase.delete(table,null,null);
        }
        close();

    }


    /**
     * Upserts downloaded clients in one transaction, rebinding a single compiled statement for
     * each element, so either the whole list lands or none of it does. Returns true after the
     * commit and false after a rollback. An empty list commits nothing and returns true.
     */
    public synchronized boolean saveClients(ArrayList<Client> clients) {
        open();
        // The transaction starts after open() so it runs on the handle open() guarantees, and
        // every exit path below ends it before close().
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO client(client_id, client_name, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5)";
            // The SQL is compiled once, outside the loop; each element then costs only binds and
            // one execute.
            stmt = mDatabase.compileStatement(sql);
            for (Client cls : clients) {
                stmt.bindLong(1, cls.getClientId());
                // bindString rejects null, so a client with a null name or timestamp throws here
                // and the whole list rolls back.
                stmt.bindString(2, cls.getClientName());
                // Booleans are stored as 1 or 0, matching the visible = 1 filters in the readers.
                stmt.bindLong(3, cls.isVisible() ? 1 : 0);
                stmt.bindString(4, cls.getCreationTime());
                stmt.bindString(5, cls.getLastUpdateTime());

                stmt.execute();
                // Resets every parameter to NULL before the next element rebinds them all.
                stmt.clearBindings();
            }

            // Marks the batch for commit; the endTransaction call after the try block then commits
            // it instead of rolling it back.
            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        // Reached only on the success path, where stmt is assigned. The failure path closes it
        // inside endFailedTransaction.
        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts users of any client in one transaction. The client id, user id and access level are
     * bound as integers, the rest as text, and the visible flag as 1 or 0. A null text field in
     * any user aborts the whole batch and returns false.
     */
    public synchronized boolean saveUsers(ArrayList<User> users) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO user(client_id, user_id, username, password, access_level, visible, phone, email, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
            stmt = mDatabase.compileStatement(sql);
            for (User user : users) {
                stmt.bindLong(1, user.getClientId());
                stmt.bindLong(2, user.getUserId());
                stmt.bindString(3, user.getUsername());
                stmt.bindString(4, user.getPassword());
                stmt.bindLong(5, user.getAccessLevel());
                stmt.bindLong(6, user.isVisible() ? 1 : 0);
                stmt.bindString(7, user.getPhone());
                stmt.bindString(8, user.getEmail());
                stmt.bindString(9, user.getCreationTime());
                stmt.bindString(10, user.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Empties registered_service without a transaction and returns true; a database error surfaces
     * as an exception, not as false.
     */
    public synchronized boolean removeAllRegisterServices() {
        open();
        mDatabase.delete("registered_service",null,null);
        close();
        return true;
    }

    /**
     * Upserts tester-form sheet lines (sheet, channel, item, validity window and sort order) in
     * one transaction. start_date and end_date are stored as text, and gettesterformListDatas
     * compares them against the day string.
     */
    public synchronized boolean savetesterforms(ArrayList<com.talmedor.mercz.merchandising.system.testerform.testerform> testerforms) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO testerform(sheet_name, channel_code, item_code, item_name, start_date, end_date, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
            stmt = mDatabase.compileStatement(sql);
            for (com.talmedor.mercz.merchandising.system.testerform.testerform testerform : testerforms) {
                stmt.bindString(1, testerform.getSheetName());
                stmt.bindString(2, testerform.getChannelCode());
                stmt.bindString(3, testerform.getItemCode());
                stmt.bindString(4, testerform.getItemName());
                stmt.bindString(5, testerform.getStartDate());
                stmt.bindString(6, testerform.getEndDate());
                stmt.bindLong(7, testerform.getSortIndex());
                stmt.bindLong(8, testerform.isVisible() ? 1 : 0);
                stmt.bindString(9, testerform.getCreationTime());
                stmt.bindString(10, testerform.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Returns the visible tester-form rows for one user, channel and store that are active on
     * thisDay, both by the sheet's own window and by the routing window in testerform_view. Both
     * bounds are inclusive text comparisons, so a thisDay equal to start_date or end_date is
     * included. Results are sorted by sheet, then sort_index.
     */
    public synchronized ArrayList<testerformListData> gettesterformListDatas(int userId, String channelCode,String storeCode, String thisDay) {
        ArrayList<testerformListData> testerforms = new ArrayList<>();
        open();

        // userId is formatted into the SQL as a decimal integer, while the string filters go
        // through ? placeholders. The six arguments must keep the placeholder order: the day four
        // times, then channel, then store.
        String query = String.format(Locale.getDefault(), "SELECT * FROM testerform_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                userId);


        Cursor cursor = mDatabase.rawQuery(query, new String[]{thisDay, thisDay, thisDay, thisDay, channelCode, storeCode});

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            testerformListData testerform = new testerformListData(cursor);

            testerforms.add(testerform);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return testerforms;
    }

    /**
     * Looks up the saved answer for one exact combination of sheet, channel, store, item, user and
     * window. It returns the first match, or null when none exists. All eight values must equal
     * what savetesterformData stored, including the date strings character for character.
     */
    public synchronized testerformData gettesterformData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        testerformData testerformDataData = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM testerform_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Only the first row is read: the break makes the loop act as an if, so any further
            // matching rows are ignored.
            testerformDataData = new testerformData(cursor);
            break;
        }

        cursor.close();

        close();

        return testerformDataData;
    }

    /**
     * Writes one tester-form answer with its sync_status. With INSERT OR REPLACE, any existing row
     * that conflicts on the table's primary or unique key is deleted before the new row goes in.
     */
    public synchronized boolean savetesterformData(testerformData testerformData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO testerform_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, answer, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, testerformData.getSheetName());
            stmt.bindString(2, testerformData.getChannelCode());
            stmt.bindString(3, testerformData.getStoreCode());
            stmt.bindLong(4, testerformData.getUserId());
            stmt.bindString(5, testerformData.getItemCode());
            stmt.bindString(6, testerformData.getItemName());
            stmt.bindString(7, testerformData.getStartDate());
            stmt.bindString(8, testerformData.getEndDate());
            // The answer is stored as the text given. A null answer makes bindString throw, and
            // the method returns false.
            stmt.bindString(9, testerformData.getAnswer());
            // The caller's sync_status is stored unchanged. A 0 is picked up by
            // getPendingtesterformData; a 1 makes the row eligible for the 90-day purge in
            // clearOutDatedData.
            stmt.bindLong(10, testerformData.getSyncStatus());
            stmt.bindLong(11, testerformData.isVisible() ? 1 : 0);
            stmt.bindString(12, testerformData.getCreationTime());
            stmt.bindString(13, testerformData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every tester-form answer still at sync_status 0, across all users, stores and
     * dates, in the order SQLite returns them.
     */
    public synchronized ArrayList<testerformData> getPendingtesterformData() {
        ArrayList<testerformData> testerforms = new ArrayList<>();
        open();

        String sql = "SELECT * FROM testerform_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            testerformData testerform = new testerformData(cursor);

            testerforms.add(testerform);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return testerforms;
    }

    /**
     * Replaces the registered_service table with the given list: the old rows are deleted first,
     * then the new ones are inserted in a transaction. The delete has already committed through
     * removeAllRegisterServices, so a failed insert leaves the table empty and returns false. This
     * method is not synchronized itself; only the delete step and the open and close calls lock
     * the instance.
     */
    public boolean saveRegisteredServices(ArrayList<RegisteredService> registeredServices) {
        // Called before open() because it performs its own open and close pair, which has already
        // returned the counter to its earlier value by the time this method raises it.
        removeAllRegisterServices();
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO registered_service(service_id, client_id, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5)";
            stmt = mDatabase.compileStatement(sql);
            for (RegisteredService service : registeredServices) {
                stmt.bindLong(1, service.getServiceId());
                stmt.bindLong(2, service.getClientId());
                stmt.bindLong(3, service.isVisible() ? 1 : 0);
                stmt.bindString(4, service.getCreationTime());
                stmt.bindString(5, service.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Lists the visible service registrations for one client id. The id is formatted into the SQL
     * as a decimal integer, and an unknown id yields an empty list.
     */
    public synchronized ArrayList<RegisteredService> getRegisteredServicesWithClientId(int clientId) {

        Log.i("dsadsadastest","incheck");
        ArrayList<RegisteredService> registeredServices = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM registered_service WHERE client_id = %d AND visible = 1", clientId);

        Log.i("dsadsadastest",query);

        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            RegisteredService service = new RegisteredService(cursor);
            registeredServices.add(service);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return registeredServices;
    }

    /**
     * Upserts area codes and names in one transaction. The compiled statement is reused for every
     * element, so a long list does not recompile the SQL for each row.
     */
    public synchronized boolean saveAreas(ArrayList<Area> areas) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO area(area_code, area_name, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5)";
            stmt = mDatabase.compileStatement(sql);
            for (Area area : areas) {
                stmt.bindString(1, area.getAreaCode());
                stmt.bindString(2, area.getAreaName());
                stmt.bindLong(3, area.isVisible() ? 1 : 0);
                stmt.bindString(4, area.getCreationTime());
                stmt.bindString(5, area.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts channels with their thumbnail text. A channel whose thumbnail is null aborts the
     * batch, because bindString does not accept null.
     */
    public synchronized boolean saveChannels(ArrayList<Channel> channels) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO channel(channel_code, channel_name, thumbnail, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";
            stmt = mDatabase.compileStatement(sql);
            for (Channel channel : channels) {
                stmt.bindString(1, channel.getChannelCode());
                stmt.bindString(2, channel.getChannelName());
                stmt.bindString(3, channel.getThumbnail());
                stmt.bindLong(4, channel.isVisible() ? 1 : 0);
                stmt.bindString(5, channel.getCreationTime());
                stmt.bindString(6, channel.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts store master rows (channel, plan, address, phone, area and opening hours) in one
     * transaction. getStores later reads these through store_view, filtered by user and date.
     */
    public synchronized boolean saveStores(ArrayList<Store> stores) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO store(store_code, channel_code, plan, address, phone, area_code, opening_hour, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
            stmt = mDatabase.compileStatement(sql);
            for (Store store : stores) {
                stmt.bindString(1, store.getStoreCode());
                stmt.bindString(2, store.getChannelCode());
                stmt.bindString(3, store.getPlan());
                stmt.bindString(4, store.getAddress());
                stmt.bindString(5, store.getPhone());
                stmt.bindString(6, store.getAreaCode());
                stmt.bindString(7, store.getOpeningHour());
                stmt.bindLong(8, store.isVisible() ? 1 : 0);
                stmt.bindString(9, store.getCreationTime());
                stmt.bindString(10, store.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Returns the visible stores routed to userId on date, one per channel and store pair, ordered
     * by channel. GROUP BY collapses several matching rows for the same store into one; for
     * columns outside the grouping, SQLite takes the values of one of those rows.
     */
    public synchronized ArrayList<StoreListData> getStores(int userId, String date) {
        ArrayList<StoreListData> storeListDatas = new ArrayList<>();
        open();

        // Only the start_date and end_date bounds are checked here. The argument array therefore
        // holds date twice, once for each bound.
        String query = String.format(Locale.getDefault(), "SELECT * FROM store_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? GROUP BY channel_code, store_code ORDER BY channel_code",
                userId);

        Log.i("checkinternet", query+" :1");
        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            StoreListData storeListData = new StoreListData(cursor);
            storeListDatas.add(storeListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        Log.i("checkinternet", storeListDatas.size()+" :2");

        return storeListDatas;
    }

    /**
     * Upserts schedule rows that tie a user id to a channel and store for a start and end window,
     * all in one transaction.
     */
    public synchronized boolean saveRoutings(ArrayList<Routing> routings) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO routing(channel_code, store_code, user_id, start_date, end_date, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
            stmt = mDatabase.compileStatement(sql);
            for (Routing routing : routings) {
                stmt.bindString(1, routing.getChannelCode());
                stmt.bindString(2, routing.getStoreCode());
                stmt.bindLong(3, routing.getUserId());
                stmt.bindString(4, routing.getStartDate());
                stmt.bindString(5, routing.getEndDate());
                stmt.bindLong(6, routing.isVisible() ? 1 : 0);
                stmt.bindString(7, routing.getCreationTime());
                stmt.bindString(8, routing.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts brand ids and names. brand_id is bound as an integer, the same way saveItems and
     * saveOSDs store it.
     */
    public synchronized boolean saveBrands(ArrayList<Brand> brands) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO brand(brand_id, brand_name, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5)";
            stmt = mDatabase.compileStatement(sql);
            for (Brand brand : brands) {
                stmt.bindLong(1, brand.getBrandId());
                stmt.bindString(2, brand.getBrandName());
                stmt.bindLong(3, brand.isVisible() ? 1 : 0);
                stmt.bindString(4, brand.getCreationTime());
                stmt.bindString(5, brand.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts items per channel and brand in one transaction. Item code and name are text; the
     * brand id and visible flag are integers.
     */
    public synchronized boolean saveItems(ArrayList<Item> items) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO item(channel_code, brand_id, item_code, item_name, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
            stmt = mDatabase.compileStatement(sql);
            for (Item item : items) {
                stmt.bindString(1, item.getChannelCode());
                stmt.bindLong(2, item.getBrandId());
                stmt.bindString(3, item.getItemCode());
                stmt.bindString(4, item.getItemName());
                stmt.bindLong(5, item.isVisible() ? 1 : 0);
                stmt.bindString(6, item.getCreationTime());
                stmt.bindString(7, item.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Upserts channel price lines. price and remark are bound as text, exactly as the model
     * returns them, so no numeric conversion or rounding happens here.
     */
    public synchronized boolean saveItemPrices(ArrayList<ItemPrice> itemPrices) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO item_price(channel_code, brand_id, item_code, item_name, price, remark, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
            stmt = mDatabase.compileStatement(sql);
            for (ItemPrice itemPrice : itemPrices) {
                stmt.bindString(1, itemPrice.getChannelCode());
                stmt.bindLong(2, itemPrice.getBrandId());
                stmt.bindString(3, itemPrice.getItemCode());
                stmt.bindString(4, itemPrice.getItemName());
                stmt.bindString(5, itemPrice.getPrice());
                stmt.bindString(6, itemPrice.getRemark());
                stmt.bindLong(7, itemPrice.isVisible() ? 1 : 0);
                stmt.bindString(8, itemPrice.getCreationTime());
                stmt.bindString(9, itemPrice.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Reads the visible price list of one channel from item_price_view, sorted by brand name and
     * then item name. No user or date filter applies.
     */
    public synchronized ArrayList<ItemPriceListData> getItemPriceListData(String channelCode) {
        ArrayList<ItemPriceListData> itemPriceListDatas = new ArrayList<>();
        open();

        String query = "SELECT * FROM item_price_view WHERE visible = 1 AND channel_code = ? ORDER BY brand_name, item_name ASC";

        Log.d(DEBUG_TAG, query);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{channelCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ItemPriceListData itemPrice = new ItemPriceListData(cursor);

            itemPriceListDatas.add(itemPrice);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return itemPriceListDatas;
    }

    /**
     * Upserts VIS sheet lines. weighting and vtype are bound as text and, together with sheet and
     * item name, serve as join keys when getVISListDatas matches saved answers.
     */
    public synchronized boolean saveVISs(ArrayList<VIS> viss) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO vis(sheet_name, channel_code, item_name, start_date, end_date, weighting, vtype, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";
            stmt = mDatabase.compileStatement(sql);
            for (VIS vis : viss) {
                stmt.bindString(1, vis.getSheetName());
                stmt.bindString(2, vis.getChannelCode());
                stmt.bindString(3, vis.getItemName());
                stmt.bindString(4, vis.getStartDate());
                stmt.bindString(5, vis.getEndDate());
                stmt.bindString(6, vis.getweighting());
                stmt.bindString(7, vis.getvtype());
                stmt.bindLong(8, vis.getSortIndex());
                stmt.bindLong(9, vis.isVisible() ? 1 : 0);
                stmt.bindString(10, vis.getCreationTime());
                stmt.bindString(11, vis.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Builds the VIS form for one store: every vis line of the channel that is active on date,
     * left-joined to this user's saved answer for the same store. Lines with no answer still
     * appear, with null brand columns. store_code and user_id are selected as constants, so every
     * row carries them even where no vis_data row matched.
     */
    public synchronized ArrayList<VISListData> getVISListDatas(int userId, String channelCode,  String date ,String storecode) {
        ArrayList<VISListData> visListDatas = new ArrayList<>();

        Log.i("checkstart", "ddd");

        open();

        // The placeholders are positional. The first ? fills the selected store_code; the next two
        // fill the join's channel and store; then come the WHERE channel and the two date bounds,
        // matching the six-element array. userId is inserted twice through %d: once as the
        // constant and once in the join.
        String query = String.format(Locale.getDefault(), "SELECT a.*, ? AS store_code, e.darlie, e.colgate, e.sensodyne, e.oralb, e.others, e.brand6, %d AS user_id FROM vis AS a LEFT JOIN vis_data AS e ON a.sheet_name = e.sheet_name AND a.vtype=e.vtype AND a.weighting=e.weighting AND a.item_name=e.item_name AND e.user_id=%d and e.channel_code=? AND e.store_code=? WHERE a.channel_code = ? AND a.start_date <= ? AND a.end_date>= ? ORDER BY vtype, item_name ASC",
                userId, userId);

        Log.i("checkstart",query);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{storecode, channelCode, storecode, channelCode, date, date});


        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // VISListData reads the joined row, including the six brand columns that come from
            // vis_data.
            VISListData visListData = new VISListData(cursor);

            Log.i("checkstart",visListData.getStartDate()+ "dd");

            visListDatas.add(visListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return visListDatas;
    }

    /**
     * Returns the saved VIS answer for one exact sheet, channel, store, item, user, window and
     * vtype, or null when none exists. The seven string arguments follow the placeholder order,
     * and userId is formatted in.
     */
    public synchronized VISData getVISData(String sheetName, String channelCode, String storeCode, String itemName, int userId, String startDate, String endDate,String vtype) {
        VISData visData = null;
        open();

        String query = String.format(Locale.getDefault(),
                "SELECT * FROM vis_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? " +
                        " AND vtype = ? ",
                userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemName, startDate, endDate, vtype});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            visData = new VISData(cursor);
            break;
        }

        cursor.close();

        close();

        return visData;
    }

    /**
     * Stores one VIS answer: the sheet keys, six brand values as text, the user and the
     * sync_status. Bind positions follow the SQL column list, where vtype is second and user_id
     * fifteenth, so a new column needs its placeholder and its bind index changed together.
     */
    public synchronized boolean saveVISData(VISData visData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO vis_data(sheet_name, vtype, channel_code, store_code, weighting, item_name, start_date, end_date, darlie, colgate, sensodyne, oralb, others, brand6, user_id, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, visData.getSheetName());
            stmt.bindString(2, visData.getvtype());
            stmt.bindString(3, visData.getChannelCode());
            stmt.bindString(4, visData.getStoreCode());
            stmt.bindString(5, visData.getweighting());
            stmt.bindString(6, visData.getItemName());
            stmt.bindString(7, visData.getStartDate());
            stmt.bindString(8, visData.getEndDate());
            stmt.bindString(9, visData.getdarlie());
            stmt.bindString(10, visData.getcolgate());
            stmt.bindString(11, visData.getsensodyne());
            stmt.bindString(12,visData.getoralb());
            stmt.bindString(13,visData.getothers());
            stmt.bindString(14,visData.getbrand6());
            stmt.bindLong(15, visData.getUserId());
            stmt.bindLong(16, visData.getSyncStatus());
            stmt.bindLong(17, visData.isVisible() ? 1 : 0);
            stmt.bindString(18, visData.getCreationTime());
            stmt.bindString(19, visData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every VIS answer still at sync_status 0, of every user and store. Note that
     * clearOutDatedData does not prune vis_data.
     */
    public synchronized ArrayList<VISData> getPendingVISData() {
        ArrayList<VISData> visDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM vis_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            VISData visData = new VISData(cursor);

            visDatas.add(visData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return visDatas;
    }


    /**
     * Upserts OOS sheet items, each with a plan text and sort_index, in one transaction. The
     * sheet, channel, item and window values must stay consistent with what the OOS answers later
     * store, because getOOSCheckData matches on them.
     */
    public synchronized boolean saveOOSChecks(ArrayList<OOSCheck> oosChecks) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO oos_check(sheet_name, channel_code, item_code, item_name, start_date, end_date, plan, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";
            stmt = mDatabase.compileStatement(sql);
            for (OOSCheck oosCheck : oosChecks) {
                stmt.bindString(1, oosCheck.getSheetName());
                stmt.bindString(2, oosCheck.getChannelCode());
                stmt.bindString(3, oosCheck.getItemCode());
                stmt.bindString(4, oosCheck.getItemName());
                stmt.bindString(5, oosCheck.getStartDate());
                stmt.bindString(6, oosCheck.getEndDate());
                stmt.bindString(7, oosCheck.getPlan());
                stmt.bindLong(8, oosCheck.getSortIndex());
                stmt.bindLong(9, oosCheck.isVisible() ? 1 : 0);
                stmt.bindString(10, oosCheck.getCreationTime());
                stmt.bindString(11, oosCheck.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Reads SOH sheet items for a user, channel and store that are active on date, by both the
     * item window and the routing window in soh_view, ordered by sheet and sort_index.
     */
    public synchronized ArrayList<SOHListData> getSOHListDatas(int userId, String channelCode, String storeCode, String date) {
        ArrayList<SOHListData> sohListDatas = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM soh_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC ",
                userId);


        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date, date, date, channelCode, storeCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String row = "";

            // Concatenates every column of the current row for the debug log before the row is
            // wrapped. A NULL column reads as null, and string concatenation prints it as the word
            // null.
            for(int i=0;i<cursor.getColumnCount();i++){
                row += cursor.getString(i)+ " ";
            }

            Log.i("hfksdahfkdsfd",row);

            SOHListData sohListData = new SOHListData(cursor);

            sohListDatas.add(sohListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return sohListDatas;
    }

    /**
     * Reads OOS sheet items for a user, channel and store that are active on date, by both the
     * item window and the routing window in oos_check_view. Rows are ordered by sheet and
     * sort_index.
     */
    public synchronized ArrayList<OOSCheckListData> getOOSCheckListDatas(int userId, String channelCode, String storeCode, String date) {
        ArrayList<OOSCheckListData> oosCheckListDatas = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM oos_check_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC ",
                userId);


        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date, date, date, channelCode, storeCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OOSCheckListData oosCheckListData = new OOSCheckListData(cursor);

            oosCheckListDatas.add(oosCheckListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return oosCheckListDatas;
    }

    /**
     * Returns the first OOS answer that matches all eight keys exactly, or null when the item has
     * not been answered for that store and window.
     */
    public synchronized OOSCheckData getOOSCheckData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        OOSCheckData oosCheckDataData = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM oos_check_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            oosCheckDataData = new OOSCheckData(cursor);
            break;
        }

        cursor.close();

        close();

        return oosCheckDataData;
    }

    /**
     * Same exact-key lookup on soh_data. It tests moveToFirst before the loop, which gives the
     * same outcome as its sibling methods: null when nothing matches, otherwise the first row.
     */
    public synchronized SOHData getSOHData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        SOHData SOHDataData = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM soh_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SOHDataData = new SOHData(cursor);
                break;
            }
        }
        cursor.close();

        close();

        return SOHDataData;
    }

    /**
     * Stores one OOS answer with latitude and longitude bound as text, exactly as the model
     * formats them. Conflicting rows are replaced, and a null field rolls the save back and
     * returns false.
     */
    public synchronized boolean saveOOSCheckData(OOSCheckData oosCheckData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO oos_check_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, answer, latitude, longitude, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, oosCheckData.getSheetName());
            stmt.bindString(2, oosCheckData.getChannelCode());
            stmt.bindString(3, oosCheckData.getStoreCode());
            stmt.bindLong(4, oosCheckData.getUserId());
            stmt.bindString(5, oosCheckData.getItemCode());
            stmt.bindString(6, oosCheckData.getItemName());
            stmt.bindString(7, oosCheckData.getStartDate());
            stmt.bindString(8, oosCheckData.getEndDate());
            stmt.bindString(9, oosCheckData.getAnswer());
            stmt.bindString(10, oosCheckData.getLat());
            stmt.bindString(11, oosCheckData.getLong());
            stmt.bindLong(12, oosCheckData.getSyncStatus());
            stmt.bindLong(13, oosCheckData.isVisible() ? 1 : 0);
            stmt.bindString(14, oosCheckData.getCreationTime());
            stmt.bindString(15, oosCheckData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Stores stock-on-hand, facing and expiry values as text, together with the location and
     * sync_status. getSOHData and getPendingSOHData read these rows back.
     */
    public synchronized boolean saveSOHData(SOHData sohData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO soh_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, soh, facing, expiredate, latitude, longitude, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, sohData.getSheetName());
            stmt.bindString(2, sohData.getChannelCode());
            stmt.bindString(3, sohData.getStoreCode());
            stmt.bindLong(4, sohData.getUserId());
            stmt.bindString(5, sohData.getItemCode());
            stmt.bindString(6, sohData.getItemName());
            stmt.bindString(7, sohData.getStartDate());
            stmt.bindString(8, sohData.getEndDate());
            stmt.bindString(9, sohData.getsoh());
            stmt.bindString(10, sohData.getfacing());
            stmt.bindString(11, sohData.getexpiredate());
            stmt.bindString(12, sohData.getLat());
            stmt.bindString(13, sohData.getLong());
            stmt.bindLong(14, sohData.getSyncStatus());
            stmt.bindLong(15, sohData.isVisible() ? 1 : 0);
            stmt.bindString(16, sohData.getCreationTime());
            stmt.bindString(17, sohData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every OOS answer still at sync_status 0, of every user and store, in the order
     * SQLite returns them.
     */
    public synchronized ArrayList<OOSCheckData> getPendingOOSData() {
        ArrayList<OOSCheckData> oosChecks = new ArrayList<>();
        open();

        String sql = "SELECT * FROM oos_check_data WHERE sync_status = 0 ";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OOSCheckData oosCheck = new OOSCheckData(cursor);

            oosChecks.add(oosCheck);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return oosChecks;
    }

    /**
     * Collects every SOH answer still at sync_status 0. clearOutDatedData does not touch soh_data,
     * so synced SOH rows remain until cleared some other way.
     */
    public synchronized ArrayList<SOHData> getPendingSOHData() {
        ArrayList<SOHData> sohDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM soh_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SOHData sohData = new SOHData(cursor);

            sohDatas.add(sohData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return sohDatas;
    }

    /**
     * Finds the latest last_update_time recorded for a channel and store across eight capture
     * tables, or "" when none has a row. UNION merges the per-table times and drops duplicates,
     * and the final ORDER BY sorts the whole union, so the first row is the latest time. For
     * example, 09:00 in photo and 14:00 in osd_data on the same day yield the 14:00 value.
     */
    public synchronized String getvisited(String channel, String store){
        open();

        // mi_check_data names its columns channel and store, which is why the last clause differs.
        // The sixteen arguments are the channel and store pair repeated once for each table.
        Cursor cursor = mDatabase.rawQuery("select last_update_time from oos_check_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from psp_4_price_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from psp_4_fds_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from psp_4_ods_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from osd_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from soh_data where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from photo where channel_code=? and store_code=? " +
                "union " +
                "select last_update_time from mi_check_data where channel=? and store=? order by last_update_time desc",
                new String[]{channel, store, channel, store, channel, store, channel, store,
                        channel, store, channel, store, channel, store, channel, store});

        Log.i("dsadasda",cursor.getCount()+"d");
        String lastVisit = "";

        if(cursor.moveToFirst()) {
            lastVisit = cursor.getString(0);
        }

        cursor.close();
        close();

        return lastVisit;

    }


    /**
     * Counts the oos_check_data rows for the channel and store, of any user, date or sync status.
     */
    public synchronized int getosdjobdone(String channel, String store){
        open();

        Cursor cursor = mDatabase.rawQuery("select * from oos_check_data where channel_code=? and store_code=?", new String[]{channel, store});

        cursor.moveToFirst();

        Log.i("dsadasda",cursor.getCount()+"d");



        cursor.close();
        close();

        return cursor.getCount();

    }


    /**
     * Upserts MI sheet items with their validity window and sort order in one transaction. A null
     * text field in any element rolls the whole list back and returns false.
     */
    public synchronized boolean saveMIChecks(ArrayList<MI> miChecks) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO mi(sheet_name, channel_code, item_code, item_name, start_date, end_date, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
            stmt = mDatabase.compileStatement(sql);
            for (MI miCheck : miChecks) {
                stmt.bindString(1, miCheck.getSheetName());
                stmt.bindString(2, miCheck.getChannelCode());
                stmt.bindString(3, miCheck.getItemCode());
                stmt.bindString(4, miCheck.getItemName());
                stmt.bindString(5, miCheck.getStartDate());
                stmt.bindString(6, miCheck.getEndDate());
                stmt.bindLong(7, miCheck.getSortIndex());
                stmt.bindLong(8, miCheck.isVisible() ? 1 : 0);
                stmt.bindString(9, miCheck.getCreationTime());
                stmt.bindString(10, miCheck.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Returns this user's MI entries for a channel whose creation_time equals date exactly. date
     * must therefore match the stored creation_time string character for character, including any
     * time part.
     */
    public synchronized ArrayList<MICheckData> MICheckData(int userId, String channelCode, String storeCode, String date) {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM mi_check_data WHERE channel = ? " +
                        " AND user_id = %d " +
                        " AND creation_time = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{channelCode, date});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MICheckData miCheck = new MICheckData(cursor);

            miChecks.add(miCheck);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return miChecks;
    }

    /**
     * Returns every MI entry of a user and channel, with no date filter. Whether a store filter is
     * added depends on the client name stored in shared preferences.
     */
    public synchronized ArrayList<MICheckData> MICheckDataall(int userId, String channelCode, String storeCode) {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();

        String query = "";
        String[] args;

                // These clients filter MI data by store as well
                if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("friso") || mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("friesland")) {
                    query = String.format(Locale.getDefault(), "SELECT * FROM mi_check_data WHERE channel = ? " +
                                    " AND user_id = %d " +

                                    " AND store = ? "
                            , userId);
                    // args must line up with the placeholders of the chosen query: two in this
                    // branch, one in the other.
                    args = new String[]{channelCode, storeCode};
                } else {
                    query = String.format(Locale.getDefault(), "SELECT * FROM mi_check_data WHERE channel = ? " +
                                    " AND user_id = %d "

                            , userId);
                    args = new String[]{channelCode};
                }

        Cursor cursor = mDatabase.rawQuery(query, args);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MICheckData miCheck = new MICheckData(cursor);

            miChecks.add(miCheck);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return miChecks;
    }

    /**
     * Returns the first MI entry of this user and channel whose creation_time equals sdate, or
     * null. Of the two dates, only sdate takes part in the match.
     */
    public synchronized MICheckData getMICheckData( int userId,String channelCode, String sdate,String edate) {
        MICheckData miCheckDataData = null;
        open();
        String query = String.format(Locale.getDefault(), "SELECT * FROM mi_check_data WHERE channel = ? " +
                        " AND user_id = %d " +

                        " AND creation_time = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{channelCode, sdate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            miCheckDataData   = new MICheckData(cursor);
            break;
        }

        cursor.close();

        close();

        return miCheckDataData;
    }

    /**
     * Stores one MI entry of 24 columns. The trailing others column is bound last, at position 24,
     * so positions must follow the SQL column list rather than the order of the model's fields.
     */
    public synchronized boolean saveMICheckData(MICheckData miCheckData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO mi_check_data (micode, user_id, start_date, end_date, duration, channel, brand, product, sync_status, promotionmechanics, pcategory, premium, instoredisplay, dcategory, details, paricipation, remarks, store, latitude, longitude, visible, creation_time, " +
                    "last_update_time,others) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, miCheckData.getmicode());
            stmt.bindLong(2, miCheckData.getUserId());
            stmt.bindString(3, miCheckData.getStartDate());
            stmt.bindString(4, miCheckData.getEndDate());
            stmt.bindString(5, miCheckData.getduration());
            stmt.bindString(6, miCheckData.getchannel());
            stmt.bindString(7, miCheckData.getbrand());
            stmt.bindString(8, miCheckData.getproduct());
            // sync_status sits at position 9, between product and the promotion fields, as in the
            // column list.
            stmt.bindLong(9, miCheckData.getSyncStatus());

            stmt.bindString(10, miCheckData.getpromotionmechanics());
            stmt.bindString(11, miCheckData.getpcategory());
            stmt.bindString(12, miCheckData.getpremium());
            stmt.bindString(13, miCheckData.getinstoredisplay());
            stmt.bindString(14, miCheckData.getdcategory());
            stmt.bindString(15, miCheckData.getdetails());
            stmt.bindString(16, miCheckData.getparicipation());
            stmt.bindString(17, miCheckData.getremarks());
            stmt.bindString(18, miCheckData.getStore());
            stmt.bindString(19, miCheckData.getLat());
            stmt.bindString(20, miCheckData.getLong());

            stmt.bindLong(21, miCheckData.isVisible() ? 1 : 0);
            stmt.bindString(22, miCheckData.getCreationTime());
            stmt.bindString(23, miCheckData.getLastUpdateTime());
            stmt.bindString(24,miCheckData.getothers());


            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every MI entry still at sync_status 0. Once synced, these rows fall under the 7-day
     * purge in clearOutDatedData.
     */
    public synchronized ArrayList<MICheckData> getPendingMIData() {
        ArrayList<MICheckData> miChecks = new ArrayList<>();
        open();

        String sql = "SELECT * FROM mi_check_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MICheckData miCheck = new MICheckData(cursor);

            miChecks.add(miCheck);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return miChecks;
    }

    /**
     * Upserts PSP4 items with suggested_price, ods and fds as text in one transaction. The three
     * PSP4 answer tables store the same three values again alongside each answer.
     */
    public synchronized boolean savePSP4s(ArrayList<PSP4> psp4s) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO psp_4(sheet_name, channel_code, item_code, item_name, start_date, end_date, suggested_price, ods, fds, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13)";
            stmt = mDatabase.compileStatement(sql);
            for (PSP4 psp4 : psp4s) {
                stmt.bindString(1, psp4.getSheetName());
                stmt.bindString(2, psp4.getChannelCode());
                stmt.bindString(3, psp4.getItemCode());
                stmt.bindString(4, psp4.getItemName());
                stmt.bindString(5, psp4.getStartDate());
                stmt.bindString(6, psp4.getEndDate());
                stmt.bindString(7, psp4.getSuggestedPrice());
                stmt.bindString(8, psp4.getOds());
                stmt.bindString(9, psp4.getFds());
                stmt.bindLong(10, psp4.getSortIndex());
                stmt.bindLong(11, psp4.isVisible() ? 1 : 0);
                stmt.bindString(12, psp4.getCreationTime());
                stmt.bindString(13, psp4.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Reads PSP4 items for a user, channel and store that are active on date, by both the item
     * window and the routing window in psp_4_view, ordered by sheet and sort_index.
     */
    public synchronized ArrayList<PSP4ListData> getPSP4ListDatas(int userId, String channelCode, String storeCode, String date) {
        ArrayList<PSP4ListData> psp4ListDatas = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM psp_4_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date, date, date, channelCode, storeCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            PSP4ListData psp4ListData = new PSP4ListData(cursor);

            psp4ListDatas.add(psp4ListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return psp4ListDatas;
    }

    /**
     * Returns the first psp_4_price_data answer matching all eight keys, or null. The seven
     * strings fill the placeholders in order, and userId is formatted in.
     */
    public synchronized PSP4PriceData getPSP4PriceData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        PSP4PriceData psp4Data = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM psp_4_price_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            psp4Data = new PSP4PriceData(cursor);
            break;
        }

        cursor.close();

        close();

        return psp4Data;
    }

    /**
     * Same exact-key lookup as getPSP4PriceData, but on psp_4_ods_data, returning a PSP4OdsData or
     * null.
     */
    public synchronized PSP4OdsData getPSP4OdsPriceData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        PSP4OdsData psp4Data = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM psp_4_ods_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            psp4Data = new PSP4OdsData(cursor);
            break;
        }

        cursor.close();

        close();

        return psp4Data;
    }

    /**
     * Same exact-key lookup, on psp_4_fds_data, returning a PSP4FdsData or null.
     */
    public synchronized PSP4FdsData getPSP4FdsPriceData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        PSP4FdsData psp4Data = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM psp_4_fds_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            psp4Data = new PSP4FdsData(cursor);
            break;
        }

        cursor.close();

        close();

        return psp4Data;
    }

    /**
     * Stores one price answer: the item's suggested_price, ods and fds values alongside the
     * entered price and remark, plus the sync_status. Conflicting rows are replaced, and a null
     * field returns false after a rollback.
     */
    public synchronized boolean savePSP4PriceData(PSP4PriceData psp4Data) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO psp_4_price_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, price, remark, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getPrice());
            stmt.bindString(13, psp4Data.getRemark());
            stmt.bindLong(14, psp4Data.getSyncStatus());
            stmt.bindLong(15, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(16, psp4Data.getCreationTime());
            stmt.bindString(17, psp4Data.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every PSP4 price answer still at sync_status 0, for every user and store.
     */
    public synchronized ArrayList<PSP4PriceData> getPendingPSPPriceData() {
        ArrayList<PSP4PriceData> psp4PriceDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM psp_4_price_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            PSP4PriceData psp4PriceData = new PSP4PriceData(cursor);

            psp4PriceDatas.add(psp4PriceData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return psp4PriceDatas;
    }

    /**
     * Stores one ods answer. Its only value beyond the copied item fields is ods_price at position
     * 12; the other bindings mirror savePSP4PriceData.
     */
    public synchronized boolean savePSP4OdsPriceData(PSP4OdsData psp4Data) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO psp_4_ods_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, ods_price, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getOdsPrice());
            stmt.bindLong(13, psp4Data.getSyncStatus());
            stmt.bindLong(14, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(15, psp4Data.getCreationTime());
            stmt.bindString(16, psp4Data.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every ods answer still at sync_status 0.
     */
    public synchronized ArrayList<PSP4OdsData> getPendingPSPOdsData() {
        ArrayList<PSP4OdsData> psp4OdsDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM psp_4_ods_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            PSP4OdsData psp4OdsData = new PSP4OdsData(cursor);

            psp4OdsDatas.add(psp4OdsData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return psp4OdsDatas;
    }

    /**
     * Stores one fds answer, with fds_price at position 12. The remaining bindings follow the same
     * layout as savePSP4OdsPriceData.
     */
    public synchronized boolean savePSP4FdsPriceData(PSP4FdsData psp4Data) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO psp_4_fds_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, ods, fds, fds_price, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, psp4Data.getSheetName());
            stmt.bindString(2, psp4Data.getChannelCode());
            stmt.bindString(3, psp4Data.getStoreCode());
            stmt.bindLong(4, psp4Data.getUserId());
            stmt.bindString(5, psp4Data.getItemCode());
            stmt.bindString(6, psp4Data.getItemName());
            stmt.bindString(7, psp4Data.getStartDate());
            stmt.bindString(8, psp4Data.getEndDate());
            stmt.bindString(9, psp4Data.getSuggestedPrice());
            stmt.bindString(10, psp4Data.getOds());
            stmt.bindString(11, psp4Data.getFds());
            stmt.bindString(12, psp4Data.getFdsPrice());
            stmt.bindLong(13, psp4Data.getSyncStatus());
            stmt.bindLong(14, psp4Data.isVisible() ? 1 : 0);
            stmt.bindString(15, psp4Data.getCreationTime());
            stmt.bindString(16, psp4Data.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every fds answer still at sync_status 0.
     */
    public synchronized ArrayList<PSP4FdsData> getPendingPSPFdsData() {
        ArrayList<PSP4FdsData> psp4FdsDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM psp_4_fds_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            PSP4FdsData psp4FdsData = new PSP4FdsData(cursor);

            psp4FdsDatas.add(psp4FdsData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return psp4FdsDatas;
    }

    /**
     * Upserts CRP sheet items with a suggested price and remark as text in one transaction.
     * saveCRPData stores the same two values again next to the entered price.
     */
    public synchronized boolean saveCRPs(ArrayList<CRP> crps) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO crp(sheet_name, channel_code, item_code, item_name, start_date, end_date, suggested_price, remark, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)";
            stmt = mDatabase.compileStatement(sql);
            for (CRP crp : crps) {
                stmt.bindString(1, crp.getSheetName());
                stmt.bindString(2, crp.getChannelCode());
                stmt.bindString(3, crp.getItemCode());
                stmt.bindString(4, crp.getItemName());
                stmt.bindString(5, crp.getStartDate());
                stmt.bindString(6, crp.getEndDate());
                stmt.bindString(7, crp.getSuggestedPrice());
                stmt.bindString(8, crp.getRemark());
                stmt.bindLong(9, crp.getSortIndex());
                stmt.bindLong(10, crp.isVisible() ? 1 : 0);
                stmt.bindString(11, crp.getCreationTime());
                stmt.bindString(12, crp.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Reads CRP items for a user, channel and store that are active on date, by both the item
     * window and the routing window in crp_view, ordered by sheet and sort_index.
     */
    public synchronized ArrayList<CRPListData> getCRPListDatas(int userId, String channelCode, String storeCode, String date) {
        ArrayList<CRPListData> crpListDatas = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM crp_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date, date, date, channelCode, storeCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CRPListData crpListData = new CRPListData(cursor);

            crpListDatas.add(crpListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return crpListDatas;
    }

    /**
     * Returns the first crp_data answer matching all eight keys, or null when the item has no
     * answer for that store and window.
     */
    public synchronized CRPData getCRPData(String sheetName, String channelCode, String storeCode, String itemCode, String itemName, int userId, String startDate, String endDate) {
        CRPData crpData = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM crp_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND item_code = ? " +
                        " AND item_name = ? " +
                        " AND user_id = %d " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, itemCode, itemName, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            crpData = new CRPData(cursor);
            break;
        }

        cursor.close();

        close();

        return crpData;
    }

    /**
     * Stores one CRP answer: the entered price, input_remark and file_path next to the copied
     * suggested price and remark. The file path is kept as text; no file is checked or read here.
     */
    public synchronized boolean saveCRPData(CRPData crpData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO crp_data (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date, suggested_price, remark, price, input_remark, file_path, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, crpData.getSheetName());
            stmt.bindString(2, crpData.getChannelCode());
            stmt.bindString(3, crpData.getStoreCode());
            stmt.bindLong(4, crpData.getUserId());
            stmt.bindString(5, crpData.getItemCode());
            stmt.bindString(6, crpData.getItemName());
            stmt.bindString(7, crpData.getStartDate());
            stmt.bindString(8, crpData.getEndDate());
            stmt.bindString(9, crpData.getSuggestedPrice());
            stmt.bindString(10, crpData.getRemark());
            stmt.bindString(11, crpData.getPrice());
            stmt.bindString(12, crpData.getInputRemark());
            stmt.bindString(13, crpData.getFilePath());
            stmt.bindLong(14, crpData.getSyncStatus());
            stmt.bindLong(15, crpData.isVisible() ? 1 : 0);
            stmt.bindString(16, crpData.getCreationTime());
            stmt.bindString(17, crpData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every CRP answer still at sync_status 0, across all users and stores.
     */
    public synchronized ArrayList<CRPData> getPendingCRPDatas() {
        ArrayList<CRPData> crpDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM crp_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            CRPData crpData = new CRPData(cursor);

            crpDatas.add(crpData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return crpDatas;
    }

    /**
     * Upserts OSD sheet lines. store_codes is a single text value per line and is stored exactly
     * as given, without being split.
     */
    public synchronized boolean saveOSDs(ArrayList<OSD> osds) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO osd(sheet_name, channel_code, brand_id, task, reason_category, start_date, end_date, store_codes, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)";
            stmt = mDatabase.compileStatement(sql);
            for (OSD osd : osds) {
                stmt.bindString(1, osd.getSheetName());
                stmt.bindString(2, osd.getChannelCode());
                stmt.bindLong(3, osd.getBrandId());
                stmt.bindString(4, osd.getTask());
                stmt.bindString(5, osd.getReasonCategory());
                stmt.bindString(6, osd.getStartDate());
                stmt.bindString(7, osd.getEndDate());
                stmt.bindString(8, osd.getStoreCodes());
                stmt.bindLong(9, osd.getSortIndex());
                stmt.bindLong(10, osd.isVisible() ? 1 : 0);
                stmt.bindString(11, osd.getCreationTime());
                stmt.bindString(12, osd.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Reads OSD lines for a user, channel and store that are active on date, by both the line
     * window and the routing window in osd_view, ordered by sheet and sort_index.
     */
    public synchronized ArrayList<OSDListData> getOSDListDatas(int userId, String channelCode,String storeCode, String date) {
        ArrayList<OSDListData> osdListDatas = new ArrayList<>();
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM osd_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC",
                userId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{date, date, date, date, channelCode, storeCode});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OSDListData osdListData = new OSDListData(cursor);

            osdListDatas.add(osdListData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return osdListDatas;
    }

    /**
     * Returns the first OSD answer matching all nine keys, or null. brandId joins userId as a
     * second %d, so the format call takes two numbers and the array holds seven strings in
     * placeholder order.
     */
    public synchronized OSDData getOSDData(String sheetName, String channelCode, String storeCode, int userId, int brandId, String task, String reasonCategory, String startDate, String endDate) {
        OSDData osdData = null;
        open();

        String query = String.format(Locale.getDefault(), "SELECT * FROM osd_data WHERE sheet_name = ? " +
                        " AND channel_code = ? " +
                        " AND store_code = ? " +
                        " AND user_id = %d " +
                        " AND brand_id = %d " +
                        " AND task = ? " +
                        " AND reason_category = ? " +
                        " AND start_date = ? " +
                        " AND end_date = ? "
                , userId, brandId);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{sheetName, channelCode, storeCode, task, reasonCategory, startDate, endDate});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            osdData = new OSDData(cursor);
            break;
        }

        cursor.close();

        close();

        return osdData;
    }

    /**
     * Stores one OSD answer. The brand id, sort_index, user id, photo count and sync_status are
     * bound as integers; reason_code and file_path are text.
     */
    public synchronized boolean saveOSDData(OSDData osdData) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO osd_data(sheet_name, channel_code, store_code, brand_id, task, reason_category, start_date, end_date, sort_index, user_id, reason_code, no_of_photo, file_path, sync_status, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, osdData.getSheetName());
            stmt.bindString(2, osdData.getChannelCode());
            stmt.bindString(3, osdData.getStoreCode());
            stmt.bindLong(4, osdData.getBrandId());
            stmt.bindString(5, osdData.getTask());
            stmt.bindString(6, osdData.getReasonCategory());
            stmt.bindString(7, osdData.getStartDate());
            stmt.bindString(8, osdData.getEndDate());
            stmt.bindLong(9, osdData.getSortIndex());
            stmt.bindLong(10, osdData.getUserId());
            stmt.bindString(11, osdData.getReasonCode());
            stmt.bindLong(12, osdData.getNoOfPhoto());
            stmt.bindString(13, osdData.getFilePath());
            stmt.bindLong(14, osdData.getSyncStatus());
            stmt.bindLong(15, osdData.isVisible() ? 1 : 0);
            stmt.bindString(16, osdData.getCreationTime());
            stmt.bindString(17, osdData.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Collects every OSD answer still at sync_status 0, for every user and store.
     */
    public synchronized ArrayList<OSDData> getPendingOSDatas() {
        ArrayList<OSDData> osdDatas = new ArrayList<>();
        open();

        String sql = "SELECT * FROM osd_data WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OSDData osdData = new OSDData(cursor);

            osdDatas.add(osdData);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return osdDatas;
    }

    /**
     * Upserts pdf records in one transaction. A record whose save_path is blank or only spaces is
     * reported by getPendingDownloadOSDPdfs.
     */
    public synchronized boolean saveOSDPdfs(ArrayList<OSDPdf> osdPdfs) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO osd_pdf(channel_code, start_date, end_date, file_path, save_path, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
            stmt = mDatabase.compileStatement(sql);
            for (OSDPdf osdPdf : osdPdfs) {
                stmt.bindString(1, osdPdf.getChannelCode());
                stmt.bindString(2, osdPdf.getStartDate());
                stmt.bindString(3, osdPdf.getEndDate());
                stmt.bindString(4, osdPdf.getFilePath());
                stmt.bindString(5, osdPdf.getSavePath());
                stmt.bindLong(6, osdPdf.isVisible() ? 1 : 0);
                stmt.bindString(7, osdPdf.getCreationTime());
                stmt.bindString(8, osdPdf.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Single-record form of saveOSDPdfs, with the same SQL and bindings. A null save_path makes
     * bindString throw, so the method returns false.
     */
    public synchronized boolean saveOSDPdf(OSDPdf osdPdf) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO osd_pdf(channel_code, start_date, end_date, file_path, save_path, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, osdPdf.getChannelCode());
            stmt.bindString(2, osdPdf.getStartDate());
            stmt.bindString(3, osdPdf.getEndDate());
            stmt.bindString(4, osdPdf.getFilePath());
            stmt.bindString(5, osdPdf.getSavePath());
            stmt.bindLong(6, osdPdf.isVisible() ? 1 : 0);
            stmt.bindString(7, osdPdf.getCreationTime());
            stmt.bindString(8, osdPdf.getLastUpdateTime());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    /**
     * Lists visible pdf records whose save_path is NULL, empty or only spaces; TRIM covers the
     * whitespace case. Once a non-blank save_path is stored, the record no longer appears here.
     */
    public synchronized ArrayList<OSDPdf> getPendingDownloadOSDPdfs() {
        ArrayList<OSDPdf> osdPdfs = new ArrayList<>();
        open();

        String sql = "SELECT * FROM osd_pdf WHERE visible = 1 AND (save_path IS NULL OR TRIM(save_path) = '')";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OSDPdf osdPdf = new OSDPdf(cursor);

            osdPdfs.add(osdPdf);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return osdPdfs;
    }

    /**
     * Returns the pdf records of a channel that are valid on date, inclusive at both ends. Unlike
     * the download list, this query does not check visible.
     */
    public synchronized ArrayList<OSDPdf> getOSDPdfs(String channelCode, String date) {
        ArrayList<OSDPdf> osdPdfs = new ArrayList<>();
        open();

        String query = "SELECT * FROM osd_pdf WHERE channel_code = ? AND start_date <= ? AND end_date >= ?";

        Cursor cursor = mDatabase.rawQuery(query, new String[]{channelCode, date, date});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OSDPdf osdPdf = new OSDPdf(cursor);

            osdPdfs.add(osdPdf);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return osdPdfs;
    }

    /**
     * Upserts OSD reasons per category. input_type is bound as an integer; the code and text are
     * bound as text.
     */
    public synchronized boolean saveOSDReasons(ArrayList<OSDReason> osdReasons) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "INSERT OR REPLACE INTO osd_reason(reason_category, reason_code, reason_text, input_type, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";
            stmt = mDatabase.compileStatement(sql);
            for (OSDReason osdReason : osdReasons) {
                stmt.bindString(1, osdReason.getReasonCategory());
                stmt.bindString(2, osdReason.getReasonCode());
                stmt.bindString(3, osdReason.getReasonText());
                stmt.bindLong(4, osdReason.getInputType());
                stmt.bindLong(5, osdReason.isVisible() ? 1 : 0);
                stmt.bindString(6, osdReason.getCreationTime());
                stmt.bindString(7, osdReason.getLastUpdateTime());

                stmt.execute();
                stmt.clearBindings();
            }

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return endFailedTransaction(stmt);
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return true;
    }

    public synchronized ArrayList<OSDReason> getOSDReasonsWithReasonCategory(String reasonCategory) {
        // Arguments passed to rawQuery may not be null, so a missing category falls back to "1"
        // and the query can still bind a value.
        if (reasonCategory == null) reasonCategory = "1";
        ArrayList<OSDReason> osdReasons = new ArrayList<>();
        open();

        String query = "SELECT * FROM osd_reason WHERE reason_category = ? AND visible = 1";

        Log.d(DEBUG_TAG, query);

        Cursor cursor = mDatabase.rawQuery(query, new String[]{reasonCategory});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            OSDReason osdReason = new OSDReason(cursor);

            osdReasons.add(osdReason);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return osdReasons;
    }

    /**
     * Inserts one photo record and returns the row id from executeInsert. If an exception is
     * caught, photoId keeps its initial 0 and the transaction ends without a commit, so callers
     * see 0 and no row.
     */
    public synchronized long savePhoto(Photo photo) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;
        long photoId = 0;

        try {
            String sql = "INSERT OR REPLACE INTO photo (channel_code, store_code, user_id, item_name, task_content, file_path, sync_status, creation_time, last_update_time, brand, pdesc) " +
                    "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindString(1, photo.getChannelCode());
            stmt.bindString(2, photo.getStoreCode());
            stmt.bindLong(3, photo.getUserId());
            stmt.bindString(4, photo.getItemName());
            stmt.bindString(5, photo.getTaskContent());
            stmt.bindString(6, photo.getFilePath());
            stmt.bindLong(7, photo.getSyncStatus());
            stmt.bindString(8, photo.getCreationTime());
            stmt.bindString(9, photo.getLastUpdateTime());
            stmt.bindString(10,photo.getbrand());
            stmt.bindString(11,photo.getdesc());

            // executeInsert returns the new row's id, or -1 when no row was inserted.
            photoId = stmt.executeInsert();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        stmt.close();

        mDatabase.endTransaction();
        close();

        return photoId;
    }

    /**
     * Sets a photo's sync_status and stamps last_update_time with the current local time, matching
     * the local-time cutoffs in clearOutDatedData and getOutdatedPhoto. A photo marked 1 now
     * becomes eligible for deletion 90 days later. Errors are only printed, and nothing is
     * returned.
     */
    public synchronized void updatePhotoStatus(Photo photo) {
        open();
        mDatabase.beginTransaction();

        SQLiteStatement stmt = null;

        try {
            String sql = "UPDATE photo SET sync_status = ?1, last_update_time = datetime('now', 'localtime') WHERE photo_id = ?2";
            stmt = mDatabase.compileStatement(sql);

            stmt.bindLong(1, photo.getSyncStatus());
            stmt.bindLong(2, photo.getPhotoId());

            stmt.execute();

            mDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        stmt.close();

        mDatabase.endTransaction();
        close();
    }

    /**
     * Collects every photo record still at sync_status 0, in the order SQLite returns them.
     */
    public synchronized ArrayList<Photo> getPendingPhoto() {
        ArrayList<Photo> photos = new ArrayList<>();
        open();

        String sql = "SELECT * FROM photo WHERE sync_status = 0";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Photo photo = new Photo(cursor);

            photos.add(photo);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return photos;
    }

    /**
     * Uses the same predicate that clearOutDatedData applies to the photo table, so it returns the
     * records that purge will remove. Called after the purge, it no longer returns them.
     */
    public synchronized ArrayList<Photo> getOutdatedPhoto() {
        ArrayList<Photo> photos = new ArrayList<>();
        open();

        String sql = "SELECT * FROM photo WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1";

        Cursor cursor = mDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Photo photo = new Photo(cursor);

            photos.add(photo);

            cursor.moveToNext();
        }

        cursor.close();

        close();

        return photos;
    }
}
