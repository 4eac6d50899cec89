/*
 * Holds one CRP record as a row of the SQLite table crp_data, together with the SQL text used to
 * read, save and prune that table. A record can be built from a cursor row, from a JSON object
 * whose keys are the column names, or from a CRPListData through load. load also stamps timestamps
 * and decides the sync status. getRequestParams turns the record into HTTP request parameters
 * under the same column names. A sync_status of 0 marks a record as pending and 1 as synced; the
 * pending query and the prune query rely on that split.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields start with non-null placeholder values, so the getters of a record built with the default
 * constructor never return null.
 */
public class CRPData {

    /*
        --------------------------------------------------------------
        BASIC INFORMATION PART
        --------------------------------------------------------------
    */

    /*
        NAMING PART
     */
    public static final String TABLE_NAME = "crp_data";
    /**
     * Each column name also serves as the JSON key in parseInfo and as the request parameter name
     * in getRequestParams, so renaming one changes all three formats at once.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SUGGESTED_PRICE = "suggested_price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_PRICE = "price";
    protected static final String COL_INPUT_REMARK = "input_remark";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
    /**
     * The user id is not a bind parameter: callers must first fill %d with an int through
     * String.format, and then bind seven values in this order: sheet name, channel code, store
     * code, item code, item name, start date, end date.
     */
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM " + TABLE_NAME +
                    " WHERE " +
                    COL_SHEET_NAME + " = ? " +
                    " AND " + COL_CHANNEL_CODE + " = ? " +
                    " AND " + COL_STORE_CODE + " = ? " +
                    " AND " + COL_ITEM_CODE + " = ? " +
                    " AND " + COL_ITEM_NAME + " = ? " +
                    " AND " + COL_USER_ID + " = %d " +
                    " AND " + COL_START_DATE + " = ? " +
                    " AND " + COL_END_DATE + " = ? ";
    /**
     * Selects every record still waiting to be sent, which is any row whose sync status is 0.
     */
    public static final String GET_PENDING_QUERY =
            "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SYNC_STATUS + " = 0";
    /**
     * Deletes only synced rows (status 1) whose last update time is 90 days or more before the
     * current local time; pending rows are kept however old they are. The comparison is made on
     * text, so it depends on timestamps being stored in the same "yyyy-MM-dd HH:mm:ss" form that
     * DATETIME returns and that load writes.
     */
    public static final String CLEAR_OUT_DATE_DATE_QUERY =
            "DELETE FROM " + TABLE_NAME +
                    " WHERE " + COL_LAST_UPDATE_TIME + " <= DATETIME('now', '-90 days', 'localtime') " +
                    " AND " + COL_SYNC_STATUS + " = 1";
    /**
     * Uses SQLite's INSERT OR REPLACE, so when a new row conflicts with a unique constraint on the
     * table, the old row is deleted and replaced as a whole. The numbered parameters ?1 to ?17
     * follow the column list above, so the binding code must supply all 17 values in that order.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO " + TABLE_NAME +
                    " (" +
                    COL_SHEET_NAME + ", " +
                    COL_CHANNEL_CODE + ", " +
                    COL_STORE_CODE + ", " +
                    COL_USER_ID + ", " +
                    COL_ITEM_CODE + ", " +
                    COL_ITEM_NAME + ", " +
                    COL_START_DATE + ", " +
                    COL_END_DATE + ", " +
                    COL_SUGGESTED_PRICE + ", " +
                    COL_REMARK + ", " +
                    COL_PRICE + ", " +
                    COL_INPUT_REMARK + ", " +
                    COL_FILE_PATH + ", " +
                    COL_SYNC_STATUS + ", " +
                    COL_VISIBLE + ", " +
                    COL_CREATION_TIME + ", " +
                    COL_LAST_UPDATE_TIME +
                    ") VALUES " +
                    "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";

    /*
        VALUE PART
     */

    // Basic Info
    protected String mSheetName = "";
    /**
     * The user id defaults to 0 and the dates to "0000-00-00", so an empty record still produces
     * well-formed query arguments.
     */
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";

    // Questions Info
    protected String mSuggestedPrice = "";
    protected String mRemark = "";
    protected String mPrice = "";
    protected String mInputRemark = "";
    protected String mFilePath = "";

    // Logs Info
    protected int mSyncStatus = 0;
    /**
     * Stored in the table and sent in requests as 1 or 0, and read back as true for any non-zero
     * value.
     */
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /*
        CONSTRUCTION PART
     */
    public CRPData() {

    }

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a valid row
     * first.
     */
    public CRPData(Cursor cursor) {
        this.parseCursor(cursor);
    }

    public CRPData(JSONObject info) {
        this.parseInfo(info);
    }


    /*
        GETTERS and SETTERS
     */
    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String sheetName) {
        mSheetName = sheetName;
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

    public String getSuggestedPrice() {
        return mSuggestedPrice;
    }

    public void setSuggestedPrice(String suggestedPrice) {
        mSuggestedPrice = suggestedPrice;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getInputRemark() {
        return mInputRemark;
    }

    public void setInputRemark(String inputRemark) {
        mInputRemark = inputRemark;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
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

    // PARSE

    private void parseInfo(JSONObject info) {
        // Each optString or optInt call falls back to the field's current value. A key missing
        // from the JSON therefore keeps the default from the field declarations; for example, a
        // missing start_date stays "0000-00-00". visible uses 0 as its fallback, so it is false
        // unless the key holds a non-zero int.
        this.setSheetName(info.optString(COL_SHEET_NAME, mSheetName));
        this.setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        this.setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        this.setUserId(info.optInt(COL_USER_ID, mUserId));
        this.setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
        this.setItemName(info.optString(COL_ITEM_NAME, mItemName));
        this.setStartDate(info.optString(COL_START_DATE, mStartDate));
        this.setEndDate(info.optString(COL_END_DATE, mEndDate));
        this.setSuggestedPrice(info.optString(COL_SUGGESTED_PRICE, mSuggestedPrice));
        this.setRemark(info.optString(COL_REMARK, mRemark));
        this.setPrice(info.optString(COL_PRICE, mPrice));
        this.setInputRemark(info.optString(COL_INPUT_REMARK, mInputRemark));
        this.setFilePath(info.optString(COL_FILE_PATH, mFilePath));
        this.setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
        this.setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Columns are looked up by name through the DataManager helpers, so the order of columns in
     * the SELECT does not matter. visible becomes true for any non-zero stored value.
     */
    private void parseCursor(Cursor cursor) {
        this.setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
        this.setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        this.setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
        this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
        this.setSuggestedPrice(DataManager.getString(cursor, COL_SUGGESTED_PRICE));
        this.setRemark(DataManager.getString(cursor, COL_REMARK));
        this.setPrice(DataManager.getString(cursor, COL_PRICE));
        this.setInputRemark(DataManager.getString(cursor, COL_INPUT_REMARK));
        this.setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        this.setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /*
        --------------------------------------------------------------
        HANDLING REQUEST PART
        --------------------------------------------------------------
    */

    public RequestParams getRequestParams() {

        // Sends 15 of the 17 columns: file path and sync status are not included. The user id goes
        // as an int, and visible as 1 or 0.
        RequestParams params = new RequestParams();

        params.put(COL_SHEET_NAME, mSheetName);
        params.put(COL_CHANNEL_CODE, mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_ITEM_CODE, mItemCode);
        params.put(COL_ITEM_NAME, mItemName);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);

        params.put(COL_SUGGESTED_PRICE, mSuggestedPrice);
        params.put(COL_REMARK, mRemark);
        params.put(COL_PRICE, mPrice);
        params.put(COL_INPUT_REMARK, mInputRemark);

        params.put(COL_VISIBLE, mVisible ? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);

        return params;
    }

    /**
     * Copies an edited list item into this record and marks it visible. The sync status becomes 0
     * (pending) when a price or an input remark was entered, and 1 otherwise. For example, price
     * "" with remark "" gives 1, while price "12" gives 0. Both timestamps are set to the current
     * time, so an existing creation time is overwritten on each load. Price and input remark must
     * not be null, because isEmpty is called on them.
     */
    public void load(CRPListData crpListData) {
        mSheetName = crpListData.getSheetName();
        mChannelCode = crpListData.getChannelCode();
        mStoreCode = crpListData.getStoreCode();
        mUserId = crpListData.getUserId();
        mItemCode = crpListData.getItemCode();
        mItemName = crpListData.getItemName();
        mStartDate = crpListData.getStartDate();
        mEndDate = crpListData.getEndDate();

        mSuggestedPrice = crpListData.getSuggestedPrice();
        mRemark = crpListData.getRemark();
        mPrice = crpListData.getPrice();
        mInputRemark = crpListData.getInputRemark();
        mVisible = true;
        mFilePath = crpListData.getFilePath();

        mSyncStatus = 1;
        if (!mPrice.isEmpty() || !mInputRemark.isEmpty()) {
            mSyncStatus = 0;
        }

        // The format matches the one that SQLite's DATETIME produces, which keeps the 90-day prune
        // comparison valid. The time comes from the device's default time zone, in line with the
        // query's 'localtime' modifier.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = simpleDateFormat.format(new Date());
        mCreationTime = dateString;
        mLastUpdateTime = dateString;
    }


}
