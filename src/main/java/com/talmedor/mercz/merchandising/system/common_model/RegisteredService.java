/*
 * Maps one row of the registered_service table, linking a service id to a client id with a
 * visibility flag and two timestamp strings. An instance is built empty, from a database Cursor or
 * from a JSONObject. SAVE_QUERY gives the SQL for writing rows and GET_QUERY_FORMAT the SQL for
 * reading them.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import org.json.JSONObject;

public class RegisteredService {

    //
    // ********************************************************************************************
    // Table-specific constants
    // ********************************************************************************************
    public static final String TABLE_NAME 				= "registered_service";
    /**
     * Values are bound in the order service_id, client_id, visible, creation_time,
     * last_update_time. INSERT OR REPLACE lets SQLite overwrite an existing row that clashes on a
     * unique key instead of failing.
     */
    public static final String SAVE_QUERY 				= "INSERT OR REPLACE INTO "
            + TABLE_NAME + "(service_id, client_id, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5)";
    /**
     * Filled with String.format and a client id: 7 gives "... WHERE client_id = 7 AND visible =
     * 1", so hidden rows are never returned.
     */
    public static final String GET_QUERY_FORMAT 		= "SELECT * FROM " + TABLE_NAME + " WHERE " + RegisteredService.COL_CLIENT_ID + " = %d AND " + RegisteredService.COL_VISIBLE + " = 1";

    //
    // ********************************************************************************************
    // 	Database Column Names
    // ********************************************************************************************
    protected static final String COL_SERVICE_ID 		= "service_id";
    /**
     * The same strings serve as cursor column names and as JSONObject keys in the two parse
     * methods.
     */
    protected static final String COL_CLIENT_ID 		= "client_id";
    protected static final String COL_VISIBLE 			= "visible";
    protected static final String COL_CREATION_TIME 	= "creation_time";
    protected static final String COL_LAST_UPDATE_TIME 	= "last_update_time";

    //
    // ********************************************************************************************
    // 	Class properties
    // ********************************************************************************************
    protected int mServiceId 		= 0;
    protected int mClientId 		= 0;
    protected boolean mVisible 		= false;
    /**
     * Placeholder timestamp that is kept when an incoming JSONObject lacks the field.
     */
    protected String mCreationTime 	= "0000-00-00 00:00:00";
    protected String mLastUpdateTime= "0000-00-00 00:00:00";

    //
    // ********************************************************************************************
    // 	Accessors
    // ********************************************************************************************
    public int getServiceId() {
        return mServiceId;
    }
    public void setServiceId(int serviceId) {
        this.mServiceId = serviceId;
    }

    public int getClientId() {
        return mClientId;
    }
    public void setClientId(int clientId) {
        this.mClientId = clientId;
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
    public RegisteredService() {

    }
    public RegisteredService(Cursor cursor) {
        parseCursor(cursor);
    }
    public RegisteredService(JSONObject info) {
        parseInfo(info);
    }

    /**
     * Missing keys keep the current field values, which for a new object are the defaults above.
     * Visible is read as an int, so any nonzero value such as 2 counts as true, while a missing
     * key gives false.
     */
    private void parseInfo(JSONObject info) {
        this.setServiceId(info.optInt(COL_SERVICE_ID, mServiceId));
        this.setClientId(info.optInt(COL_CLIENT_ID, mClientId));
        this.setVisible(info.optInt(COL_VISIBLE, 0) == 0 ? false : true);
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }
    /**
     * Reads each column by name through the DataManager helpers, so column order in the query does
     * not matter. Visible follows the same nonzero-is-true rule as parseInfo.
     */
    private void parseCursor(Cursor cursor) {
        this.setServiceId(DataManager.getInt(cursor, COL_SERVICE_ID));
        this.setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
        this.setVisible(DataManager.getInt(cursor, COL_VISIBLE) == 0 ? false : true);
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }
}
