/*
 * Holds one row of the vis_data table and converts it between the forms the app uses: a SQLite
 * Cursor, a JSONObject, a streaming JsonReader, HTTP form parameters through RequestParams, and a
 * VISListData item through load. Each constructor runs the field initializers before parsing, so a
 * source that leaves a key out keeps the placeholder default. The static SQL strings use the same
 * column names: SAVE_QUERY writes a row with positional bindings, GET_QUERY_FORMAT selects one by
 * its key fields, GET_PENDING_QUERY lists unsynced rows and CLEAR_OUT_DATE_DATE_QUERY removes old
 * synced ones.
 */
package com.talmedor.mercz.merchandising.system.vis;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VISData {

    /**
     * Column names also serve as JSON keys in parseInfo and parseReader and as parameter names in
     * getRequestParams, so renaming one changes the table, the parsed input and the request
     * together.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_VTYPE = "vtype";
    protected static final String COL_WEIGHTING = "weighting";
    protected static final String COL_DARLIE = "darlie";
    protected static final String COL_SENSODYNE = "sensodyne";
    protected static final String COL_COLGATE = "colgate";
    protected static final String COL_ORALB = "oralb";
    protected static final String COL_OTHERS = "others";
    protected static final String COL_BRAND6 = "brand6";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    public static final String TABLE_NAME = "vis_data";
    /**
     * Deletes rows already synced (status 1) whose last update is 90 or more days before the
     * current local time. The comparison is on text, which orders correctly because load writes
     * timestamps in the same yyyy-MM-dd HH:mm:ss layout that DATETIME returns.
     */
    public static final String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_LAST_UPDATE_TIME + " <= DATETIME('now', '-90 days', 'localtime') " +
            " AND " + COL_SYNC_STATUS + " = 1";
    /**
     * Status 0 marks a row not yet synced; load sets status 1, so a row saved straight from load
     * is not listed here unless its status is changed to 0.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SYNC_STATUS + " = 0";
    /**
     * Filled with String.format in this order: sheet name, channel code, store code, item name,
     * user id, start date, end date, vtype. The user id slot is %d, so it needs an integer
     * argument or format throws IllegalFormatConversionException; the other values are wrapped in
     * single quotes in the SQL.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " WHERE " +
            COL_SHEET_NAME + " = '%s' " +
            " AND " + COL_CHANNEL_CODE + " = '%s' " +
            " AND " + COL_STORE_CODE + " = '%s' " +
            " AND " + COL_ITEM_NAME + " = '%s' " +
            " AND " + COL_USER_ID + " = %d " +
            " AND " + COL_START_DATE + " = '%s' " +
            " AND " + COL_END_DATE + " = '%s' " +
            " AND " + COL_VTYPE + " = '%s' ";
    /**
     * Placeholder numbers follow this column list, not the order of the constants: ?1 sheet name,
     * ?2 vtype, ?3 channel, ?4 store, ?5 weighting, ?6 item name, ?7 and ?8 start and end date, ?9
     * to ?14 the six value columns, ?15 user id, ?16 sync status, ?17 visible, ?18 creation time,
     * ?19 last update time. INSERT OR REPLACE makes SQLite delete a row that conflicts on a
     * uniqueness constraint before inserting, so saving the same key twice leaves one row.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
    COL_SHEET_NAME + ", " + COL_VTYPE + ", " + COL_CHANNEL_CODE + ", " + COL_STORE_CODE + ", " +
            COL_WEIGHTING + ", " + COL_ITEM_NAME + ", " + COL_START_DATE + ", " + COL_END_DATE + ", " + COL_DARLIE + ", " + COL_COLGATE + ", " + COL_SENSODYNE + ", "+ COL_ORALB + ", " +
            COL_OTHERS + ", " + COL_BRAND6 + ", " + COL_USER_ID + ", " + COL_SYNC_STATUS + ", " + COL_VISIBLE + ", " + COL_CREATION_TIME + ", " + COL_LAST_UPDATE_TIME + ") VALUES " +
            "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19)";

    /**
     * These starting values are what parseInfo falls back to for absent keys and what parseReader
     * leaves for keys it never meets; the zeroed dates and times keep the layout of real ones.
     */
    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected String mvtype = "";
    protected String mweighting = "";
    protected String mdarlie = "";
    protected String mcolgate = "";
    protected String msensodyne = "";
    protected String moralb = "";
    protected String mothers = "";
    protected String mbrand6 = "";
    protected String mItemName = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    /**
     * Filled only by load and the setter; no query string, parser or request parameter in this
     * class carries it.
     */
    protected int mSortIndex = 0;
    protected int mUserId = 0;
    /**
     * Starts at 1, the value CLEAR_OUT_DATE_DATE_QUERY treats as synced and GET_PENDING_QUERY
     * excludes.
     */
    protected int mSyncStatus = 1;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public VISData() {
        super();
    }

    public VISData(Cursor cursor) {
        super();

        parseCursor(cursor);
    }

    /**
     * Consumes one JSON object from the reader's current position, so the reader must be
     * positioned at an object's opening brace.
     */
    public VISData(JsonReader reader) {
        super();

        parseReader(reader);
    }

    /**
     * Field initializers have already run when parseInfo is called, so its fallbacks are the
     * defaults declared above.
     */
    public VISData(JSONObject info) {
        super();

        parseInfo(info);
    }

    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String sheetName) {
        this.mSheetName = sheetName;
    }

    public String getweighting() {
        return mweighting;
    }
    public void setweighting(String weighting) {
        this.mweighting = weighting;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        this.mChannelCode = channelCode;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        this.mStoreCode = storeCode;
    }

    public String getvtype() {
        return mvtype;
    }
    public void setvtype(String vtype) {
        this.mvtype = vtype;
    }

    public String getdarlie() {
        return mdarlie;
    }

    public void setdarlie(String darlie) {
        this.mdarlie = darlie;
    }

    public String getsensodyne() {
        return msensodyne;
    }

    public void setsensodyne(String sensodyne) {
        this.msensodyne = sensodyne;
    }

    public String getcolgate() { return mcolgate; }

    public void setcolgate(String colgate) {
        this.mcolgate = colgate;
    }

    public String getoralb() {
        return moralb;
    }

    public void setoralb(String oralb) {
        this.moralb = oralb;
    }

    public String getothers() { return mothers; }

    public void setothers(String others) {
        this.mothers = others;
    }

    public String getbrand6() {
        return mbrand6;
    }

    public void setbrand6(String brand6) {
        this.mbrand6 = brand6;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.mSyncStatus = syncStatus;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        this.mCreationTime = creationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.mLastUpdateTime = lastUpdateTime;
    }

    //HELPER METHOD

    protected void parseInfo(JSONObject info) {

        // Each optString and optInt passes the current field as its fallback, so an absent key
        // leaves that field unchanged.
        setSheetName(info.optString(VISData.COL_SHEET_NAME, mSheetName));
        setChannelCode(info.optString(VISData.COL_CHANNEL_CODE, mChannelCode));
        setStoreCode(info.optString(VISData.COL_STORE_CODE, mStoreCode));
        setItemName(info.optString(VISData.COL_ITEM_NAME, mItemName));
        setStartDate(info.optString(VISData.COL_START_DATE, mStartDate));
        setEndDate(info.optString(VISData.COL_END_DATE, mEndDate));
        // optInt coerces a numeric string, so "12" gives 12, while a value it cannot read as an
        // int keeps the current id.
        setUserId(info.optInt(VISData.COL_USER_ID, mUserId));
        setvtype(info.optString(COL_VTYPE, mvtype));
        setweighting(info.optString(COL_WEIGHTING, mweighting));
        setdarlie(info.optString(COL_DARLIE, mdarlie));
        setcolgate(info.optString(COL_COLGATE, mcolgate));
        setsensodyne(info.optString(COL_SENSODYNE, msensodyne));
        setoralb(info.optString(COL_ORALB, moralb));
        setothers(info.optString(COL_OTHERS, mothers));
        setbrand6(info.optString(COL_BRAND6, mbrand6));
        setSyncStatus(info.optInt(VISData.COL_SYNC_STATUS, mSyncStatus));
        // Unlike the other keys, visible falls back to 0 rather than the current field, so an
        // absent key sets it false; any non-zero value counts as true, so 2 gives true.
        setVisible((info.optInt(VISData.COL_VISIBLE, 0) != 0));
        setCreationTime(info.optString(VISData.COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(VISData.COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }


    /**
     * Reads the row the cursor currently points at, taking each value by column name through
     * DataManager; mSortIndex is left at its default.
     */
    protected void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString(cursor, VISData.COL_SHEET_NAME));
        setChannelCode(DataManager.getString(cursor, VISData.COL_CHANNEL_CODE));
        setStoreCode(DataManager.getString(cursor, VISData.COL_STORE_CODE));
        setItemName(DataManager.getString(cursor, VISData.COL_ITEM_NAME));
        setStartDate(DataManager.getString(cursor, VISData.COL_START_DATE));
        setEndDate(DataManager.getString(cursor, VISData.COL_END_DATE));
        setUserId(DataManager.getInt(cursor, VISData.COL_USER_ID));
        setSyncStatus(DataManager.getInt(cursor, VISData.COL_SYNC_STATUS));
        setVisible((DataManager.getInt(cursor, VISData.COL_VISIBLE) != 0));

        setCreationTime(DataManager.getString(cursor, VISData.COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, VISData.COL_LAST_UPDATE_TIME));

        setvtype(DataManager.getString(cursor, COL_VTYPE));
        setweighting(DataManager.getString(cursor, COL_WEIGHTING));
        setdarlie(DataManager.getString(cursor, COL_DARLIE));
        setcolgate(DataManager.getString(cursor, COL_COLGATE));
        setsensodyne(DataManager.getString(cursor, COL_SENSODYNE));
        setoralb(DataManager.getString(cursor, COL_ORALB));
        setothers(DataManager.getString(cursor, COL_OTHERS));
        setbrand6(DataManager.getString(cursor, COL_BRAND6));
    }

    /**
     * Walks the object's name and value pairs in any order and assigns fields directly; if a key
     * repeats, the last value wins, and unknown keys are passed over with skipValue so extra
     * fields in the input don't stop parsing.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equals(VISData.COL_SHEET_NAME)) {
                    mSheetName = reader.nextString();
                } else if (name.equals(VISData.COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                } else if (name.equals(COL_VTYPE)) {
                    mvtype = reader.nextString();
                } else if (name.equals(COL_WEIGHTING)) {
                    mweighting = reader.nextString();
                } else if (name.equals(COL_DARLIE)) {
                    mdarlie = reader.nextString();
                } else if (name.equals(COL_COLGATE)) {
                    mcolgate = reader.nextString();
                } else if (name.equals(COL_SENSODYNE)) {
                    msensodyne = reader.nextString();
                } else if (name.equals(COL_ORALB)) {
                    moralb = reader.nextString();
                }  else if (name.equals(COL_OTHERS)) {
                    mothers = reader.nextString();
                } else if (name.equals(COL_BRAND6)) {
                    mbrand6 = reader.nextString();
                } else if (name.equals(VISData.COL_STORE_CODE)) {
                    mStoreCode = reader.nextString();
                } else if (name.equals(VISData.COL_ITEM_NAME)) {
                    mItemName = reader.nextString();
                } else if (name.equals(VISData.COL_SYNC_STATUS)) {
                    // nextInt throws NumberFormatException for a value it cannot read as an int,
                    // and only IOException is caught below, so that exception reaches the caller.
                    mSyncStatus = reader.nextInt();
                } else if (name.equals(VISData.COL_START_DATE)) {
                    mStartDate = reader.nextString();
                } else if (name.equals(VISData.COL_END_DATE)) {
                    mEndDate = reader.nextString();
                } else if (name.equals(VISData.COL_USER_ID)) {
                    mUserId = reader.nextInt();
                } else if (name.equals(VISData.COL_VISIBLE)) {
                    // Here only exactly 1 means visible, so a value of 2 gives false, whereas
                    // parseInfo and parseCursor turn 2 into true.
                    mVisible = (reader.nextInt() == 1);
                } else if (name.equals(VISData.COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                } else if (name.equals(VISData.COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // On a read error the stack trace is printed, fields read before the error keep their
            // new values, the rest keep their defaults, and the constructor returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Builds form parameters keyed by the column names; visible is sent as 1 or 0 and the user id
     * as an int, while sync status and sort index are not included.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();

        params.put(VISData.COL_SHEET_NAME, mSheetName);
        params.put(VISData.COL_ITEM_NAME, mItemName);
        params.put(VISData.COL_CHANNEL_CODE, mChannelCode);
        params.put(VISData.COL_STORE_CODE, mStoreCode);
        params.put(VISData.COL_START_DATE, mStartDate);
        params.put(VISData.COL_END_DATE, mEndDate);
        params.put(VISData.COL_USER_ID, mUserId);
        params.put(VISData.COL_VTYPE, mvtype);
        params.put(VISData.COL_WEIGHTING, mweighting);
        params.put(VISData.COL_DARLIE, mdarlie);
        params.put(VISData.COL_COLGATE, mcolgate);
        params.put(VISData.COL_SENSODYNE, msensodyne);
        params.put(VISData.COL_ORALB, moralb);
        params.put(VISData.COL_OTHERS, mothers);
        params.put(VISData.COL_BRAND6, mbrand6);
        params.put(VISData.COL_VISIBLE, mVisible ? 1 : 0);
        params.put(VISData.COL_CREATION_TIME, mCreationTime);
        params.put(VISData.COL_LAST_UPDATE_TIME, mLastUpdateTime);

        return params;
    }

    /**
     * Copies the key fields, sort index and six value fields from a list item, then marks the
     * record visible and synced and stamps both times with the current moment.
     */
    public void load(VISListData vis) {
        mSheetName = vis.getSheetName();
        mChannelCode = vis.getChannelCode();
        mStoreCode = vis.getStoreCode();
        mUserId = vis.getUserId();
        mStartDate = vis.getStartDate();
        mEndDate = vis.getEndDate();
        mItemName = vis.getItemName();
        mSortIndex = vis.getSortIndex();
        mvtype = vis.getvtype();
        mweighting = vis.getweighting();
        mdarlie = vis.getdarlie();
        msensodyne = vis.getsensodyne();
        mcolgate = vis.getcolgate();
        moralb = vis.getoralb();
        mothers = vis.getothers();
        mbrand6 = vis.getbrand6();


        // Visibility and sync status are set here, not taken from the item: the record comes out
        // visible and with status 1, which GET_PENDING_QUERY excludes.
        mVisible = true;
        mSyncStatus = 1;

        // SimpleDateFormat uses the device's default time zone, giving a 19-character yyyy-MM-dd
        // HH:mm:ss text that matches the placeholder layout and compares as text against DATETIME
        // with 'localtime' in CLEAR_OUT_DATE_DATE_QUERY.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String current_datetime = df.format(new Date());

        mCreationTime = current_datetime;
        mLastUpdateTime = current_datetime;
    }


}
