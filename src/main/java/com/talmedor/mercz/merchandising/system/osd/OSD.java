/*
 * Holds one row of the osd table and moves it between three input sources and one SQL statement.
 * Each non-default constructor first runs the no-argument one to set defaults, then overlays
 * whatever its source supplies, so fields a source leaves out keep those defaults. SAVE_QUERY is
 * an upsert whose twelve numbered placeholders follow the column constants in order, so a caller
 * binding values must use that same order. Cursor parsing reads every column by name through
 * DataManager, while both JSON paths tolerate missing keys.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class OSD {
    public static final String TABLE_NAME = "osd";

    /**
     * Column names double as the JSON field names matched in parseReader; parseInfo spells the
     * same keys as literals, so renaming a constant changes the table, the save query and the
     * streaming keys but not the JSONObject keys.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_TASK = "task";
    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_STORE_CODES = "store_codes";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    // SQL statements
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "("
        + COL_SHEET_NAME + ", "
        + COL_CHANNEL_CODE + ", "
        + COL_BRAND_ID + ", "
        + COL_TASK + ", "
        + COL_REASON_CATEGORY + ", "
        + COL_START_DATE + ", "
        + COL_END_DATE + ", "
        + COL_STORE_CODES + ", "
        + COL_SORT_INDEX + ", "
        + COL_VISIBLE + ", "
        + COL_CREATION_TIME + ", "
        + COL_LAST_UPDATE_TIME + ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)";

    protected String mSheetName;
    protected String mChannelCode;
    protected int mBrandId;
    protected String mTask;
    protected String mReasonCategory;
    protected String mStartDate;
    protected String mEndDate;
    protected String mStoreCodes;
    protected int mSortIndex;
    protected boolean mVisible;
    protected String mCreationTime;
    protected String mLastUpdateTime;

    /**
     * Fallback values that every parse path starts from; the placeholder date and timestamp
     * strings survive unchanged when a source omits those fields, and mVisible stays false.
     */
    public OSD()
    {
        mSheetName = "";
        mChannelCode = "";
        mBrandId = 0;
        mTask = "";
        mReasonCategory = "";
        mStartDate = "0000-00-00";
        mEndDate = "0000-00-00";
        mStoreCodes = "";
        mSortIndex = 0;
        mVisible = false;
        mCreationTime = "0000-00-00 00:00:00";
        mLastUpdateTime = "0000-00-00 00:00:00";
    }

    /**
     * Expects the cursor already positioned on a row; columns are looked up by name, so the column
     * order in the originating query does not matter.
     */
    public OSD(Cursor cursor) {
        this();
        parseCursor(cursor);
    }

    /**
     * On success consumes exactly one JSON object, from beginObject to endObject, leaving the
     * reader just past it so a caller can go on to the next element of an array.
     */
    public OSD(JsonReader reader) {
        this();
        parseReader(reader);
    }

    public OSD(JSONObject info) {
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

    public String getStoreCodes() {
        return mStoreCodes;
    }

    public void setStoreCodes(String storeCodes) {
        this.mStoreCodes = storeCodes;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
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
     * Each key falls back to the field's current value, which after the default constructor is the
     * default; optInt also returns that fallback when a numeric key holds a value it cannot coerce
     * to a number.
     */
    protected void parseInfo(JSONObject info) {
        setSheetName(info.optString("sheet_name", mSheetName));
        setChannelCode(info.optString("channel_code", mChannelCode));
        setBrandId(info.optInt("brand_id", mBrandId));
        setTask(info.optString("task", mTask));
        setReasonCategory(info.optString("reason_category", mReasonCategory));
        setStartDate(info.optString("start_date", mStartDate));
        setEndDate(info.optString("end_date", mEndDate));
        setStoreCodes(info.optString("store_codes", mStoreCodes));
        setSortIndex(info.optInt("sort_index", mSortIndex));
        // Any non-zero number counts as visible, so 2 gives true; a missing key falls back to 0
        // and therefore false, not to the current field value.
        setVisible(info.optInt("visible", 0) != 0);
        setCreationTime(info.optString("creation_time", mCreationTime));
        setLastUpdateTime(info.optString("last_update_time", mLastUpdateTime));
    }

    /**
     * Every column is assigned unconditionally, so whatever DataManager returns for an absent or
     * null column replaces the default set by the constructor.
     */
    protected void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setTask(DataManager.getString(cursor, COL_TASK));
        setReasonCategory(DataManager.getString(cursor, COL_REASON_CATEGORY));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setStoreCodes(DataManager.getString(cursor, COL_STORE_CODES));
        setSortIndex(DataManager.getInt(cursor, COL_SORT_INDEX));
        // Same non-zero rule as parseInfo: a stored 1 or 2 both yield visible.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Assigns fields directly instead of through the setters, so a subclass overriding a setter is
     * not consulted on this path. Keys may arrive in any order, and a key that appears twice keeps
     * its last value.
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
                else if (name.equals(COL_STORE_CODES)) {
                    mStoreCodes = reader.nextString();
                }
                else if (name.equals(COL_SORT_INDEX)) {
                    mSortIndex = reader.nextInt();
                }
                else if (name.equals(COL_VISIBLE)) {
                    // Unlike the other two parsers, only exactly 1 means visible here: a stored 2
                    // gives true from a cursor or JSONObject but false from this reader.
                    mVisible = reader.nextInt() == 1;
                }
                else if (name.equals(COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                }
                else if (name.equals(COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                }
                else {
                    // Unknown keys are skipped along with their whole value, including nested
                    // objects or arrays, so the loop stays aligned on the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        catch (IOException e) {
            // On a read failure the exception is only printed. Fields parsed before the failure
            // keep their new values, the rest keep their defaults, and the reader may be left
            // mid-object.
            e.printStackTrace();
        }
    }
}
