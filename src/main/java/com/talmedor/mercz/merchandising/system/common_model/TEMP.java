/*
 * A minimal model carrying only a visibility flag and creation and last-update timestamp strings.
 * It is built empty, from a database Cursor or from a JSONObject, and both parse paths use the
 * same column and key names.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import org.json.JSONObject;

public class TEMP {

    //
    // ********************************************************************************************
    // Table-specific constants
    // ********************************************************************************************
    public static final String TABLE_NAME 				= "";
    public static final String SAVE_QUERY 				= "INSERT OR REPLACE INTO "
            + TABLE_NAME + "() VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";

    //
    // ********************************************************************************************
    // 	Database Column Names
    // ********************************************************************************************
    protected static final String COL_VISIBLE 			= "visible";
    /**
     * Each name here is used both as a cursor column and as a JSONObject key, so it has to match
     * both the table and the incoming JSON.
     */
    protected static final String COL_CREATION_TIME 	= "creation_time";
    protected static final String COL_LAST_UPDATE_TIME 	= "last_update_time";

    //
    // ********************************************************************************************
    // 	Class properties
    // ********************************************************************************************
    protected boolean mVisible 	= false;
    /**
     * This default is kept when a JSONObject has no creation_time key. A cursor parse always
     * overwrites it with whatever DataManager returns.
     */
    protected String mCreationTime 	= "0000-00-00 00:00:00";
    protected String mLastUpdateTime= "0000-00-00 00:00:00";

    //
    // ********************************************************************************************
    // 	Accessors
    // ********************************************************************************************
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
    public TEMP() {

    }
    public TEMP(Cursor cursor) {
        parseCursor(cursor);
    }
    /**
     * Only the three keys named above are read; any other keys in the object are ignored.
     */
    public TEMP(JSONObject info) {
        parseInfo(info);
    }

    /**
     * Visible is decoded as nonzero-is-true, so 1 or 5 becomes true and a missing key gives false.
     * Missing timestamp keys leave the placeholder values in place.
     */
    private void parseInfo(JSONObject info) {
        this.setVisible(info.optInt(COL_VISIBLE, 0) == 0 ? false : true);
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }
    /**
     * Unlike parseInfo, every field is set from DataManager's result, with no fallback to the
     * current value.
     */
    private void parseCursor(Cursor cursor) {
        this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) == 0 ? false : true);
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }
}
