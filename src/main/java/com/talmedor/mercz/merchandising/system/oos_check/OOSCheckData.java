/*
 * Holds one out-of-stock check answer as a flat record that moves between three forms: a SQLite
 * row read through a Cursor, a JSON object, and parameters for an HTTP upload. load copies an
 * answered list item into the record, stamps both timestamps with the current local time and marks
 * it pending with sync status 0, after which SAVE_QUERY can store it. GET_PENDING_QUERY selects
 * those pending rows, and the cleanup query deletes rows with sync status 1 whose last update is
 * at least 90 days old. The sync status therefore decides whether a stored record is picked up for
 * upload or eventually purged.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * OOS check record built from OOSCheckListData.
 * Used for local storage and uploading.
 */
public class OOSCheckData {

    public static final String TABLE_NAME = "oos_check_data";

    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_ANSWER = "answer";
    protected static final String COL_LONG = "longitude";
    protected static final String COL_LAT = "latitude";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Pending means sync_status 0, the value load assigns; a row stays selected here until its
     * status is changed to something else.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE sync_status = 0 ";
    /**
     * Format string for String.format with eight arguments in this order: sheet name, channel
     * code, store code, item code, item name, user id as an int for %d, start date, end date; the
     * seven string values are inserted verbatim between single quotes.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME
            + " WHERE sheet_name = '%s' "
            + " AND channel_code = '%s' "
            + " AND store_code = '%s' "
            + " AND item_code = '%s' "
            + " AND item_name = '%s' "
            + " AND user_id = %d "
            + " AND start_date = '%s' "
            + " AND end_date = '%s' ";

    /**
     * Positional binding order: ?10 is latitude and ?11 is longitude, the reverse of the field
     * order used elsewhere in this class, so callers must bind mLat before mLong. INSERT OR
     * REPLACE overwrites an existing row only when the new row collides with a UNIQUE or PRIMARY
     * KEY constraint of the table; otherwise it inserts a new row.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME
            + " (" + COL_SHEET_NAME + ", "
            + COL_CHANNEL_CODE + ", "
            + COL_STORE_CODE + ", "
            + COL_USER_ID + ", "
            + COL_ITEM_CODE + ", "
            + COL_ITEM_NAME + ", "
            + COL_START_DATE + ", "
            + COL_END_DATE + ", "
            + COL_ANSWER + ", "
            + COL_LAT + ", "
            + COL_LONG + ", "
            + COL_SYNC_STATUS + ", "
            + COL_VISIBLE + ", "
            + COL_CREATION_TIME + ", "
            + COL_LAST_UPDATE_TIME
            + ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15)";

    // Removes synced records not updated in the last 90 days
    public static final String CLEAR_OUT_DATE_DATE_QUERY ="DELETE FROM "
            + TABLE_NAME + " WHERE last_update_time <= DATETIME('now', '-90 days', 'localtime') " + " AND sync_status = " + 1;

    /**
     * These initializers are the fallbacks parseInfo uses when a JSON key is missing, because it
     * passes each current value as the optString/optInt default; e.g. a JSON object without
     * start_date leaves mStartDate as "0000-00-00".
     */
    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mAnswer = "";
    protected String mLong = "";
    protected String mLat = "";
    /**
     * 0 is the pending state matched by GET_PENDING_QUERY, and 1 is the state the cleanup query
     * deletes after 90 days without an update.
     */
    protected int mSyncStatus = 0;
    protected boolean mVisible = false;

    /**
     * load writes both timestamps with the "yyyy-MM-dd HH:mm:ss" pattern, the same text form
     * SQLite's DATETIME produces, so the cleanup query's string comparison orders them by time.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Constructor
     */
    public OOSCheckData() {

    }

    /**
     * Fills every field from the cursor through parseCursor, looking each column up by its COL_
     * name.
     */
    public OOSCheckData(Cursor cursor) {
        parseCursor(cursor);
    }

    /**
     * Starts from the field initializers and overrides only the keys present in the JSON object.
     */
    public OOSCheckData(JSONObject info) {
        parseInfo(info);
    }

    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String name) {
        this.mSheetName = name;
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

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        this.mItemCode = itemCode;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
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

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    public String getLong() {
        return mLong;
    }

    public void setLong(String lon) {
        this.mLong = lon;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        this.mLat = lat;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int status) {
        this.mSyncStatus = status;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean isVisible) {
        this.mVisible = isVisible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String time) {
        this.mCreationTime = time;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String time) {
        this.mLastUpdateTime = time;
    }

    /**
     * Loads data from JSONObject.
     */
    private void parseInfo(JSONObject info) {
        setSheetName(info.optString(COL_SHEET_NAME, mSheetName));
        setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        setUserId(info.optInt(COL_USER_ID, mUserId));
        setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
        setItemName(info.optString(COL_ITEM_NAME, mItemName));
        setStartDate(info.optString(COL_START_DATE,mStartDate));
        setEndDate(info.optString(COL_END_DATE, mEndDate));
        setAnswer(info.optString(COL_ANSWER, mAnswer));
        setLong(info.optString(COL_LONG, mLong));
        setLat(info.optString(COL_LAT, mLat));
        setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
        // visible is read as an int and any non-zero value means true; a missing key gives 0 and
        // so false, whatever mVisible held before.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Load data from cursor.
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
        setAnswer(DataManager.getString(cursor, COL_ANSWER));
        setLong(DataManager.getString(cursor, COL_LONG));
        setLat(DataManager.getString(cursor, COL_LAT));
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        // Stored as an integer; any non-zero value reads as visible, matching the 1 or 0 that
        // getRequestParams sends.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }


    /**
     * Builds the upload request parameters.
     */
    public RequestParams getRequestParams() {
        // Sends every field except the sync status; visible goes out as 1 or 0 and the user id as
        // a number.
        RequestParams params = new RequestParams();
        params.put(COL_SHEET_NAME, mSheetName);
        params.put(COL_CHANNEL_CODE,mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_ITEM_CODE, mItemCode);
        params.put(COL_ITEM_NAME, mItemName);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);
        params.put(COL_ANSWER, mAnswer);
        params.put(COL_LONG, mLong);
        params.put(COL_LAT, mLat);
        params.put(COL_VISIBLE, ((mVisible) ? 1 : 0));
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        return params;
    }

    public void load(OOSCheckListData data) {
        // Copies the identifying fields and the answer from the list item but not latitude or
        // longitude, which keep whatever values this object already had (empty strings on a new
        // instance).
        this.mSheetName = data.getSheetName();
        this.mChannelCode = data.getChannelCode();
        this.mStoreCode = data.getStoreCode();
        this.mUserId = data.getUserId();
        this.mItemCode = data.getItemCode();
        this.mItemName = data.getItemName();
        this.mStartDate = data.getStartDate();
        this.mEndDate = data.getEndDate();
        this.mAnswer = data.getAnswer();
        // A freshly loaded record is always visible and pending, so GET_PENDING_QUERY will select
        // it once it has been saved.
        this.mVisible = true;
        this.mSyncStatus = 0;
        // A single timestamp in the device's default time zone is used for both creation and last
        // update, so the two fields start out equal.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = df.format(new Date());
        this.mCreationTime = dateString;
        this.mLastUpdateTime = dateString;
    }
}
