/*
 * Holds one soh record for an item at a store and moves it between three forms: a row of the
 * soh_data table, a JSON object, and HTTP request parameters. A record is built empty, from a
 * positioned Cursor via parseCursor, from JSON via parseInfo, or from an SOHListData via load,
 * which also stamps it as new and unsynced. The SQL constants pair with the fields: SAVE_QUERY
 * writes them, GET_QUERY_FORMAT fetches one record by its key columns, GET_PENDING_QUERY lists
 * rows with sync_status 0, and CLEAR_OUT_DATE_DATE_QUERY drops old synced rows.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SOHData {
    public static final String TABLE_NAME = "soh_data";

    /**
     * Placeholders are numbered ?1 to ?17 in the same order as the column list, so a caller must
     * bind values in that order. With INSERT OR REPLACE, a new row that breaks a unique or
     * primary-key constraint on the table makes SQLite delete the clashing row first, so saving
     * the same key twice leaves one row holding the newer values.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" +
                                                "sheet_name, " +
                                                "channel_code, " +
                                                "store_code, " +
                                                "user_id, " +
                                                "item_code, " +
                                                "item_name, " +
                                                "start_date, " +
                                                "end_date, " +
                                                "soh, " +
                                                "facing, " +
                                                "expiredate, " +
                                                "latitude, " +
                                                "longitude, " +
                                                "sync_status, " +
                                                "visible, " +
                                                "creation_time, " +
                                                "last_update_time) " +
                                                "VALUES (" +
                                                "?1, " + //sheet_name
                                                "?2, " + //channel_code
                                                "?3, " + //store_code
                                                "?4, " + //user_id
                                                "?5, " + //item_code
                                                "?6, " + //item_name
                                                "?7, " + //start_date
                                                "?8, "+ //end_date
                                                "?9, " + //soh
                                                "?10, " + //facing
                                                "?11, " + //expiredate
                                                "?12, " + //latitude
                                                "?13, " + //longitude
                                                "?14, " + //sync_status
                                                "?15, " +  //visible
                                                "?16, " + //creation_time
                                                "?17)";  //last_update_time

    /**
     * This is a two-stage template. String.format fills the single %d with the user id, and the
     * seven ? markers are then bound in the order sheet_name, channel_code, store_code, item_code,
     * item_name, start_date, end_date. For example, String.format(GET_QUERY_FORMAT, 42) yields
     * "... AND user_id = 42 ..." and leaves the ? markers for the bind arguments.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME +
            " WHERE sheet_name = ? " +
            " AND channel_code = ? " +
            " AND store_code = ? " +
            " AND item_code = ? " +
            " AND item_name = ? " +
            " AND user_id = %d " +
            " AND start_date = ? " +
            " AND end_date = ? ";

    /**
     * Returns rows still marked sync_status 0, the value load() assigns to every newly captured
     * record.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE sync_status = 0 ";

    /**
     * Removes rows that are both synced (sync_status 1) and last updated 90 or more days before
     * the current local time. Rows with sync_status 0 stay whatever their age. The comparison is
     * between text values, which orders correctly only because timestamps are stored as yyyy-MM-dd
     * HH:mm:ss, the same shape DATETIME returns.
     */
    public static final String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM "+ TABLE_NAME +" WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime')  AND sync_status = 1";

    /**
     * These column names are shared by the cursor reader, the JSON reader and the request
     * parameters; soh, facing and expiredate are written inline as literals instead.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_LONG = "longitude";
    protected static final String COL_LAT = "latitude";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int    mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * Placeholder date and time strings stay in place until a parse or load replaces them;
     * parseInfo also falls back to them when a key is absent.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String msoh = "";
    protected String mfacing = "";
    protected String mexpiredate = "";
    protected String mLong = "";
    protected String mLat = "";
    protected int mSyncStatus = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public SOHData() {
        // Nothing to do, leave as default values
    }

    /**
     * The cursor must already be positioned on a row, since every column is read from the current
     * row.
     */
    public SOHData(Cursor cursor) {
        parseCursor(cursor);
    }

    /**
     * Field initialisers run before this body, so the fallbacks parseInfo uses are the declared
     * defaults.
     */
    public SOHData(JSONObject info) {
        parseInfo(info);
    }
    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String sheetName) {
        mSheetName = sheetName;
    }

    public String getLong() {
        return mLong;
    }

    public void setLong(String mLong) {
        this.mLong = mLong;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String mLat) {
        this.mLat = mLat;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getsoh() {
        return msoh;
    }

    public void setsoh(String soh) {
        msoh = soh;
    }

    public String getfacing() {
        return mfacing;
    }

    public void setfacing(String facing) {
        mfacing = facing;
    }

    public String getexpiredate() {
        return mexpiredate;
    }

    public void setexpiredate(String expiredate) {
        mexpiredate = expiredate;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        mSyncStatus = syncStatus;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    /**
     * Each optString/optInt call passes the field's current value as the fallback, so a partial
     * JSON object leaves the remaining fields at their defaults.
     */
    private void parseInfo(JSONObject info) {
        setSheetName(info.optString(COL_SHEET_NAME, mSheetName));
        setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        setUserId(info.optInt(COL_USER_ID, mUserId));
        setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
        setItemName(info.optString(COL_ITEM_NAME, mItemName));
        setStartDate(info.optString(COL_START_DATE, mStartDate));
        setEndDate(info.optString(COL_END_DATE, mEndDate));
        setsoh(info.optString("soh", msoh));
        setfacing(info.optString("facing", mfacing));
        setexpiredate(info.optString("expiredate", mexpiredate));
        setLong(info.optString(COL_LONG, mLong));
        setLat(info.optString(COL_LAT, mLat));
        setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
        // visible is the one field without a current-value fallback. It is read as an integer
        // where any non-zero value means true, and a missing key gives false.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Columns are looked up by name through DataManager, so the query behind the cursor must
     * select each of them. There are no fallbacks here; every field is overwritten from the row.
     */
    private void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setsoh(DataManager.getString(cursor, "soh"));
        setfacing(DataManager.getString(cursor, "facing"));
        setexpiredate(DataManager.getString(cursor, "expiredate"));
        setLong(DataManager.getString(cursor, COL_LONG));
        setLat(DataManager.getString(cursor, COL_LAT));
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        // visible is stored as an integer; any non-zero value reads as true.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Builds the upload form for this record under the same names as the table columns, with
     * visible sent as 1 or 0. sync_status is not among the parameters.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();

        params.put(COL_SHEET_NAME, mSheetName);
        params.put(COL_CHANNEL_CODE, mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_ITEM_CODE, mItemCode);
        params.put(COL_ITEM_NAME, mItemName);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);
        params.put("soh", msoh);
        params.put("facing", mfacing);
        params.put("expiredate", mexpiredate);
        params.put(COL_LONG, mLong);
        params.put(COL_LAT, mLat);
        params.put(COL_VISIBLE, mVisible ? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);

        return params;
    }

    /**
     * Copies the captured values from a list row and marks the result as a fresh local record. It
     * is set visible, given sync_status 0 so GET_PENDING_QUERY picks it up, and given equal
     * creation and update timestamps. Latitude and longitude are not copied, so they keep whatever
     * was set before this call.
     */
    public void load(SOHListData oosCheck) {
        mSheetName = oosCheck.getSheetName();
        mChannelCode = oosCheck.getChannelCode();
        mStoreCode = oosCheck.getStoreCode();
        mUserId = oosCheck.getUserId();
        mItemCode = oosCheck.getItemCode();
        mItemName = oosCheck.getItemName();
        mStartDate = oosCheck.getStartDate();
        mEndDate = oosCheck.getEndDate();
        msoh = oosCheck.getsoh();
        mfacing = oosCheck.getfacing();
        mexpiredate = oosCheck.getexpiredate();
        mVisible = true;
        mSyncStatus = 0;

        // The pattern matches the text format CLEAR_OUT_DATE_DATE_QUERY compares against. The time
        // is taken in the device's default time zone, which lines up with the 'localtime' modifier
        // there. Sharing one string makes creation and last-update time identical.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = dateFormat.format(new Date());
        mCreationTime = timeStamp;
        mLastUpdateTime = timeStamp;
    }
}
