/*
 * Models one photo record kept in a local SQLite table named photo and sent to a server as form
 * parameters. The SQL strings insert or replace a row, select rows whose sync_status is 0, set a
 * row's status and refresh its update time, and select or delete rows with status 1 that are at
 * least 90 days old. An instance is built empty, from a cursor row, or from a JSON object. load
 * fills a new photo's fields, falling back to an ad-hoc string resource, and getRequestParams
 * copies the fields into request parameters.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.Log;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Photo {
    //
    // ********************************************************************************************
    // Table-specific constants
    // ********************************************************************************************
    public static final String TABLE_NAME = "photo";
    /**
     * photo_id is not in the column list, so this statement never sets it. Callers must bind ?1 to
     * ?11 in the order the columns are listed, from channel_code through pdesc.
     */
    public static final String INSERT_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME +
            " (channel_code, store_code, user_id, item_name, task_content, file_path," +
            " sync_status, creation_time, last_update_time, brand, pdesc)" +
            " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";
    /**
     * A sync_status of 0 marks a row as still pending. A freshly loaded Photo has status 0, so it
     * matches this query once it is inserted.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " +
            Photo.COL_SYNC_STATUC + " = 0";
    /**
     * Bind the new status as ?1 and the photo id as ?2; this is the reverse of the order the
     * columns appear in the text. Each update also resets last_update_time to the local time now,
     * which restarts the 90-day window used by the two queries below.
     */
    public static final String UPDATE_STATUS_QUERY = "UPDATE " + TABLE_NAME +
            " SET " + Photo.COL_SYNC_STATUC + " = ?1, last_update_time = datetime('now', 'localtime')" +
            " WHERE " + Photo.COL_PHOTO_ID + " = ?2";
    /**
     * The condition is the same as in CLEAR_OUT_DATE_DATA_QUERY, so running both at the same
     * moment selects exactly the rows the delete removes. The comparison is between text values
     * and relies on last_update_time using the same yyyy-MM-dd HH:mm:ss layout that DATETIME
     * returns.
     */
    public static final String GET_OUT_DATE_DATA_QUERY = "SELECT * FROM " + TABLE_NAME +
            " WHERE " + Photo.COL_LAST_UPDATE_TIME + " <= " + "DATETIME('now', '-90 days', 'localtime') " + " AND " + Photo.COL_SYNC_STATUC + " = 1";

    public static final String CLEAR_OUT_DATE_DATA_QUERY = "DELETE FROM " + TABLE_NAME +
            " WHERE " + Photo.COL_LAST_UPDATE_TIME + " <= " + "DATETIME('now', '-90 days', 'localtime') " + " AND " + Photo.COL_SYNC_STATUC + " = 1";
    //
    // ********************************************************************************************
    // 	Database Column Names
    // ********************************************************************************************
    protected static final String COL_PHOTO_ID = "photo_id";
    /**
     * These names are also the JSON keys read in parseInfo and the parameter keys sent by
     * getRequestParams. Renaming one changes the database column, the JSON input and the request
     * at the same time.
     */
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_TASK_CONTENT = "task_content";
    protected static final String COL_FILE_PATH = "file_path";
    /**
     * The queries above treat 0 as pending and 1 as synced and eligible for purge after 90 days.
     */
    protected static final String COL_SYNC_STATUC = "sync_status";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
    protected static final String COL_BRAND = "brand";
    protected static final String COL_DESC = "pdesc";

    //
    // ********************************************************************************************
    // 	Class properties
    // ********************************************************************************************
    protected long mPhotoId = 0;
    /**
     * These defaults remain for a Photo built with new Photo(). They also act as the fallbacks in
     * parseInfo, because the fields are initialised before the constructor body runs.
     */
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mItemName = "";
    protected String mTaskContent = "";
    protected String mFilePath = "";
    protected String mbrand = "";
    protected String mdesc = "";

    protected int mSyncStatus = 0;
    /**
     * This placeholder is kept until load, parseCursor or parseInfo replaces it.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    public String getbrand() {
        return mbrand;
    }

    public void setbrand(String brand) {
        this.mbrand = brand;
    }

    public String getdesc() {
        return mdesc;
    }

    public void setdesc(String desc) {
        this.mdesc = desc;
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

    public long getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(long photoId) {
        mPhotoId = photoId;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getTaskContent() {
        return mTaskContent;
    }

    public void setTaskContent(String taskContent) {
        mTaskContent = taskContent;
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


    public Photo() {

    }

    /**
     * The cursor must already be positioned on a row that has every column named above, because
     * each value is looked up by its column name.
     */
    public Photo(Cursor cursor) {
        parseCursor(cursor);
    }

    /**
     * Any key that is absent from info leaves the matching field at its default.
     */
    public Photo(JSONObject info) {
        parseInfo(info);
    }

    private void parseInfo(JSONObject info) {
        // Each opt call returns the current field value when the key is missing. For a number, it
        // also does this when the value cannot be read as a number. For example, JSON without
        // "user_id" keeps mUserId at 0.
        this.setPhotoId(info.optLong(COL_PHOTO_ID, mPhotoId));
        this.setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        this.setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        this.setUserId(info.optInt(COL_USER_ID, mUserId));
        this.setItemName(info.optString(COL_ITEM_NAME, mItemName));
        this.setTaskContent(info.optString(COL_TASK_CONTENT, mTaskContent));
        this.setFilePath(info.optString(COL_FILE_PATH, mFilePath));
        this.setSyncStatus(info.optInt(COL_SYNC_STATUC, mSyncStatus));
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
        this.setdesc(info.optString(COL_DESC, mdesc));
        this.setbrand(info.optString(COL_BRAND, mbrand));

    }

    private void parseCursor(Cursor cursor) {
        this.setPhotoId(DataManager.getInt(cursor, COL_PHOTO_ID));
        this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
        this.setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        this.setTaskContent(DataManager.getString(cursor, COL_TASK_CONTENT));
        this.setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        this.setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUC));
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
        this.setbrand(DataManager.getString(cursor, COL_BRAND));
        this.setdesc(DataManager.getString(cursor, COL_DESC));

    }

    /**
     * All four code and text fields and the user id are reset first, so a reused instance keeps
     * nothing from before. Each non-null argument then overrides its default. For example, passing
     * store null, userId 0 and itemName "shelf" gives channel and store codes equal to ADHOC, user
     * id 0 and item name "shelf".
     */
    public void load(StoreListData store, int userId, String filePath, String itemName, String taskContent, String brand, String desc) {
        String ADHOC = AppManager.getAppContext().getString(R.string.ADHOC);
        mChannelCode = ADHOC;
        mStoreCode = ADHOC;
        mUserId = 0;
        mItemName = ADHOC;
        mTaskContent = ADHOC;
        mFilePath = filePath;
        Log.i("test3", ADHOC);

        if (store != null) {
            mChannelCode = store.getChannelCode();
            mStoreCode = store.getStoreCode();
        }
        // A userId of 0 is treated as absent; it leaves the default of 0 in place.
        if (userId != 0) {

            mUserId = userId;
        }
        if (itemName != null) {
            mItemName = itemName;
        }
        if (taskContent != null) {
            mTaskContent = taskContent;
        }
        // The pattern yields text such as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        // This matches the layout of SQLite's datetime with 'localtime', so the 90-day comparisons
        // order these strings correctly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String creationDateTime = dateFormat.format(new Date()); // Current date and time
        mCreationTime = creationDateTime;
        mLastUpdateTime = creationDateTime;
        // Unlike the fields above, brand and desc have no fallback, and filePath is not checked
        // either; any null passed in is stored as null.
        mbrand = brand;
        mdesc = desc;

    }

    /**
     * The photo id, file path and sync status are left out; only the descriptive fields and the
     * two timestamps are sent. The keys are the same column-name constants.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put(COL_CHANNEL_CODE, mChannelCode);
        params.put(COL_STORE_CODE, mStoreCode);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_ITEM_NAME, mItemName);
        params.put(COL_TASK_CONTENT, mTaskContent);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        params.put(COL_DESC, mdesc);
        params.put(COL_BRAND, mbrand);

        return params;
    }

}
