/*
 * Holds one row of the osd_data table, together with its column names and the SQL for upserting,
 * looking up, listing pending rows and purging old synced rows. An instance starts from fixed
 * defaults and is then filled from a database Cursor, a streaming JsonReader or a JSONObject, or
 * copied from an OSDListData by load. getRequestParams turns the fields into form parameters for
 * upload. sync_status ties these together: 0 marks a row still to be sent and 1 a row that needs
 * no sync, which the pending and purge queries rely on.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OSDData {

    // All Static variables
    public static final String TABLE_NAME = "osd_data";

    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_TASK = "task";
    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_NO_OF_PHOTO = "no_of_photo";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SYNC_STATUS = "sync_status";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    // SQL statements
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "("
        + COL_SHEET_NAME + ", "
        + COL_CHANNEL_CODE + ", "
        + COL_STORE_CODE + ", "
        + COL_BRAND_ID + ", "
        + COL_TASK + ", "
        + COL_REASON_CATEGORY + ", "
        + COL_START_DATE + ", "
        + COL_END_DATE + ", "
        + COL_SORT_INDEX + ", "
        + COL_USER_ID + ", "
        + COL_REASON_CODE + ", "
        + COL_NO_OF_PHOTO + ", "
        + COL_FILE_PATH + ", "
        + COL_SYNC_STATUS + ", "
        + COL_VISIBLE + ", "
        + COL_CREATION_TIME + ", "
        + COL_LAST_UPDATE_TIME + ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17)";

    /**
     * Mixes two kinds of placeholder: the two %d slots must first be filled with String.format,
     * user id then brand id, e.g. String.format(GET_QUERY_FORMAT, 7, 3) gives "user_id = 7 AND
     * brand_id = 3"; the seven remaining ? are then bound in order: sheet name, channel code,
     * store code, task, reason category, start date, end date.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " WHERE "
            + COL_SHEET_NAME + " = ? "
            + " AND " + COL_CHANNEL_CODE + " = ? "
            + " AND " + COL_STORE_CODE + " = ? "
            + " AND " + COL_USER_ID + " = %d "
            + " AND " + COL_BRAND_ID + " = %d "
            + " AND " + COL_TASK + " = ? "
            + " AND " + COL_REASON_CATEGORY + " = ? "
            + " AND " + COL_START_DATE + " = ? "
            + " AND " + COL_END_DATE + " = ? ";

    // Clear synced records last updated 90 or more days ago
    public static final String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM " + TABLE_NAME
            + " WHERE " + COL_LAST_UPDATE_TIME + " <= DATETIME('now', '-90 days', 'localtime') "
            + " AND " + COL_SYNC_STATUS + " = 1";

    /**
     * Rows with sync_status 0 are the ones that load marks when a reason code or photo count was
     * entered.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SYNC_STATUS + " = 0";

    protected String mSheetName;
    protected String mChannelCode;
    protected String mStoreCode;
    protected int mBrandId;
    protected String mTask;
    protected String mReasonCategory;
    /**
     * Dates are kept as text, so they must match stored values exactly for the equality tests in
     * GET_QUERY_FORMAT to find the row.
     */
    protected String mStartDate;
    protected String mEndDate;
    protected int mSortIndex;
    protected int mUserId;
    protected String mReasonCode;
    protected int mNoOfPhoto;
    protected String mFilePath;
    /**
     * 0 means pending upload and 1 means nothing to send; the purge query deletes only rows with
     * 1.
     */
    protected int mSyncStatus;
    /**
     * Stored and sent as an integer 0 or 1, and converted to a boolean whenever it is read back.
     */
    protected boolean mVisible;
    protected String mCreationTime;
    protected String mLastUpdateTime;

    /**
     * These defaults matter beyond a fresh object: parseInfo uses the current field values as
     * fallbacks, so any key missing from the JSON keeps the value set here.
     */
    public OSDData()
    {
        mSheetName = "";
        mChannelCode = "";
        mStoreCode = "";
        mBrandId = 0;
        mTask = "";
        mReasonCategory = "";

        // Placeholders keep the same text shape as real dates, so a row never holds an empty
        // string in a date column.
        mStartDate = "0000-00-00";
        mEndDate = "0000-00-00";

        mSortIndex = 0;
        mUserId = 0;
        mReasonCode = "";
        mNoOfPhoto = 0;
        mFilePath = "";
        mSyncStatus = 1;     // DEFAULT is 1, meaning it does not need to be sync
        mVisible = false;
        mCreationTime = "0000-00-00 00:00:00";
        mLastUpdateTime = "0000-00-00 00:00:00";
    }

    /**
     * this() runs first so that any field the cursor does not set keeps its default.
     */
    public OSDData(Cursor cursor) {
        this();
        parseCursor(cursor);
    }

    /**
     * this() runs first because parseReader assigns only the keys it meets; every absent key keeps
     * its default.
     */
    public OSDData(JsonReader reader) {
        this();
        parseReader(reader);
    }

    /**
     * this() runs first so that parseInfo's fallbacks resolve to the defaults.
     */
    public OSDData(JSONObject info) {
        this();
        parseInfo(info);
    }

    public String getSheetName() {
        return mSheetName;
    }

    public void setSheetName(String sheetName) {
        this.mSheetName = sheetName;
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

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        this.mBrandId = brandId;
    }

    public String getTask() {
        return mTask;
    }

    public void setTask(String task) {
        this.mTask = task;
    }

    public String getReasonCategory() {
        return mReasonCategory;
    }

    public void setReasonCategory(String reasonCategory) {
        this.mReasonCategory = reasonCategory;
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

    public String getReasonCode() {
        return mReasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.mReasonCode = reasonCode;
    }

    public int getNoOfPhoto() {
        return mNoOfPhoto;
    }

    public void setNoOfPhoto(int noOfPhoto) {
        this.mNoOfPhoto = noOfPhoto;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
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

    /**
     * Each optString or optInt returns the field's current value when the key is absent, e.g. JSON
     * without "task" leaves mTask as "" after the default constructor.
     */
    protected void parseInfo(JSONObject info) {
        setSheetName(info.optString("sheet_name", mSheetName));
        setChannelCode(info.optString("channel_code", mChannelCode));
        setStoreCode(info.optString("store_code", mStoreCode));
        setBrandId(info.optInt("brand_id", mBrandId));
        setTask(info.optString("task", mTask));
        setReasonCategory(info.optString("reason_category", mReasonCategory));

        setStartDate(info.optString("start_date", mStartDate));
        setEndDate(info.optString("end_date", mEndDate));

        setSortIndex(info.optInt("sort_index", mSortIndex));
        setUserId(info.optInt("user_id", mUserId));
        setReasonCode(info.optString("reason_code", mReasonCode));
        setNoOfPhoto(info.optInt("no_of_photo", mNoOfPhoto));
        setFilePath(info.optString("file_path", mFilePath));
        setSyncStatus(info.optInt("sync_status", mSyncStatus));
        // Unlike the other fields, visible falls back to 0 rather than the current value, so a
        // missing key always yields false; any nonzero value, e.g. 2, yields true.
        setVisible(info.optInt("visible", 0) != 0);
        setCreationTime(info.optString("creation_time", mCreationTime));
        setLastUpdateTime(info.optString("last_update_time", mLastUpdateTime));
    }

    /**
     * Reads every column by name through DataManager, so the order of columns in SELECT * does not
     * matter.
     */
    protected void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setTask(DataManager.getString(cursor, COL_TASK));
        setReasonCategory(DataManager.getString(cursor, COL_REASON_CATEGORY));

        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));

        setSortIndex(DataManager.getInt(cursor, COL_SORT_INDEX));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setReasonCode(DataManager.getString(cursor, COL_REASON_CODE));
        setNoOfPhoto(DataManager.getInt(cursor, COL_NO_OF_PHOTO));
        setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        // Any nonzero stored value counts as visible.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Walks the JSON object token by token instead of building a tree. Keys file_path and
     * sync_status have no branch here, so they go to skipValue, and rows read this way keep an
     * empty file path and sync status 1.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(COL_SHEET_NAME)) {
                    mSheetName = reader.nextString();
                }
                else if (name.equals(COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                }
                else if (name.equals(COL_STORE_CODE)) {
                    mStoreCode = reader.nextString();
                }
                else if (name.equals(COL_BRAND_ID)) {
                    mBrandId = reader.nextInt();
                }
                else if (name.equals(COL_TASK)) {
                    mTask = reader.nextString();
                }
                else if (name.equals(COL_REASON_CATEGORY)) {
                    mReasonCategory = reader.nextString();
                }
                else if (name.equals(COL_START_DATE)) {
                    mStartDate = reader.nextString();
                }
                else if (name.equals(COL_END_DATE)) {
                    mEndDate = reader.nextString();
                }
                else if (name.equals(COL_SORT_INDEX)) {
                    mSortIndex = reader.nextInt();
                }
                else if (name.equals(COL_USER_ID)) {
                    mUserId = reader.nextInt();
                }
                else if (name.equals(COL_REASON_CODE)) {
                    mReasonCode = reader.nextString();
                }
                else if (name.equals(COL_NO_OF_PHOTO)) {
                    mNoOfPhoto = reader.nextInt();
                }
                else if (name.equals(COL_VISIBLE)) {
                    // Here only exactly 1 means visible; a value of 2 gives false, whereas
                    // parseInfo and parseCursor treat any nonzero value as true.
                    mVisible = reader.nextInt() == 1;
                }
                else if (name.equals(COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                }
                else if (name.equals(COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                }
                else {
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the next nextName call stays aligned with the next key.
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every field except file_path and sync_status, under the same names as the table
     * columns, with visible turned into 1 or 0.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("sheet_name", mSheetName);
        params.put("channel_code", mChannelCode);
        params.put("store_code", mStoreCode);
        params.put("brand_id", mBrandId);
        params.put("task", mTask);
        params.put("reason_category", mReasonCategory);

        params.put("start_date", mStartDate);
        params.put("end_date", mEndDate);

        params.put("sort_index", mSortIndex);
        params.put("user_id", mUserId);
        params.put("reason_code", mReasonCode);
        params.put("no_of_photo", mNoOfPhoto);
        params.put("visible", mVisible ? 1 : 0);
        params.put("creation_time", mCreationTime);
        params.put("last_update_time", mLastUpdateTime);

        return params;
    }

    /**
     * Copies the identity and answer fields from the list row, forces visible to true, works out
     * the sync status and stamps both timestamps with the current time, so creation and update
     * times are always equal after this call.
     */
    public void load(OSDListData osd) {
        mSheetName = osd.getSheetName();
        mChannelCode = osd.getChannelCode();
        mStoreCode = osd.getStoreCode();
        mUserId = osd.getUserId();
        mBrandId = osd.getBrandId();
        mTask = osd.getTask();
        mReasonCategory = osd.getReasonCategory();
        mStartDate = osd.getStartDate();
        mEndDate = osd.getEndDate();
        mSortIndex = osd.getSortIndex();
        mReasonCode = osd.getReasonCode();
        mNoOfPhoto = osd.getNoOfPhoto();
        mFilePath = osd.getFilePath();
        mVisible = true;

        mSyncStatus = 1;        // The default is no need to be sync

        // A row is queued for upload only if something was entered, e.g. reason code "" with 2
        // photos gives 0, and reason code "" with 0 photos stays 1.
        if (!mReasonCode.isEmpty() || mNoOfPhoto != 0)
            mSyncStatus = 0;

        // Record created/updated time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the default time zone and the same "yyyy-MM-dd HH:mm:ss" text form as the
        // placeholders. That form compares correctly as text against DATETIME('now', '-90 days',
        // 'localtime') in the purge query.
        String currentDateAndTime = sdf.format(new Date());
        mCreationTime = currentDateAndTime;
        mLastUpdateTime = currentDateAndTime;
    }
}
