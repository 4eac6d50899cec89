/*
 * Maps one row of the routing table: a channel code and store code assigned to a user for a start
 * and end date, with a visibility flag and timestamps. It can be filled from a database Cursor,
 * from a JSONObject, or by streaming one object from a JsonReader, and SAVE_QUERY writes it back.
 * The three parse paths read the same key names but differ in their defaults and in how they
 * decode visible.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class Routing {

    //
// ********************************************************************************************
// Table-specific constants
// ********************************************************************************************
    public static final String TABLE_NAME = "routing";
    /**
     * Eight placeholders are bound in column order: channel_code, store_code, user_id, start_date,
     * end_date, visible, creation_time, last_update_time. SQLite replaces any row that clashes on
     * a unique key.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO "
            + TABLE_NAME + "(channel_code, store_code, user_id, start_date, end_date, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";

    //
// ********************************************************************************************
// 	Database Column Names
// ********************************************************************************************
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    //
// ********************************************************************************************
// 	Class properties
// ********************************************************************************************
    protected String mChannelCode = "";
    protected String mStoreCode = "";
    protected int mUserId = 0;
    /**
     * These have no default, so the dates stay null until a parse or setter assigns them.
     */
    protected String mStartDate;
    protected String mEndDate;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    //
// ********************************************************************************************
// 	Accessors
// ********************************************************************************************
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

    //
// ********************************************************************************************
// 	Constructors
// ********************************************************************************************
    public Routing() {

    }

    public Routing(Cursor cursor) {
        parseCursor(cursor);
    }

    public Routing(JSONObject info) {
        parseInfo(info);
    }

    /**
     * Expects the reader to be positioned at the start of one JSON object, such as one element of
     * a streamed array; after returning, it sits just past that object.
     */
    public Routing(JsonReader reader) {
        parseReader(reader);
    }

    /**
     * Absent keys fall back to the current field value, so start_date and end_date remain null
     * when missing. Visible treats any nonzero int as true.
     */
    private void parseInfo(JSONObject info) {
        this.setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        this.setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        this.setUserId(info.optInt(COL_USER_ID, mUserId));
        this.setStartDate(info.optString(COL_START_DATE, mStartDate));
        this.setEndDate(info.optString(COL_END_DATE, mEndDate));
        this.setVisible(info.optInt(COL_VISIBLE, 0) == 0 ? false : true);
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Columns are looked up by name through DataManager, so the query's column order does not
     * matter.
     */
    private void parseCursor(Cursor cursor) {
        this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
        this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
        this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
        this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) == 0 ? false : true);
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Unlike parseInfo, keys missing from the stream leave their fields untouched. Visible becomes
     * true only for exactly 1, so a value of 2 gives false here but true from a JSONObject.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                } else if (name.equals(COL_STORE_CODE)) {
                    mStoreCode = reader.nextString();
                } else if (name.equals(COL_USER_ID)) {
                    mUserId = reader.nextInt();
                } else if (name.equals(COL_START_DATE)) {
                    mStartDate = reader.nextString();
                } else if (name.equals(COL_END_DATE)) {
                    mEndDate = reader.nextString();
                } else if (name.equals(COL_VISIBLE)) {
                    mVisible = reader.nextInt() == 1 ? true : false;
                } else if (name.equals(COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                } else if (name.equals(COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                } else {
                    // Skipping unknown keys, including nested objects or arrays, keeps the reader
                    // aligned on the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // An IOException stops parsing partway through. Fields already read keep their new
            // values, the rest stay at their defaults, and the caller gets no sign of the failure.
            e.printStackTrace();
        }
    }
}
