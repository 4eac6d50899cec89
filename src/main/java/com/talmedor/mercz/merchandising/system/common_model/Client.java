/*
 * Holds one client record (an integer id, a name, a visible flag and two timestamp strings). It
 * can be built empty, from a database cursor row or from a JSONObject, and unlike the other models
 * here it has no streamed JsonReader path. SAVE_QUERY gives the column order for writing a client
 * back. Fields start at 0, an empty string, false and the zero timestamp string.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import org.json.JSONObject;

public class Client {

    public static final String TABLE_NAME = "client";
    protected static final String COL_CLIENT_ID = "client_id";
    protected static final String COL_CLIENT_NAME = "client_name";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Bind ?1 to ?5 in the order client_id, client_name, visible, creation_time, last_update_time.
     * On a uniqueness conflict the old row is replaced rather than the insert failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_CLIENT_ID + ", " +
            COL_CLIENT_NAME + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5)";

    protected int mClientId = 0;
    protected String mClientName = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public Client() {
        //DO NOTHING
    }

    public Client(Cursor cursor) {
        parseCursor(cursor);
    }

    public Client(JSONObject jsonObject) {
        parseInfo(jsonObject);
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        this.mClientId = clientId;
    }

    public String getClientName() {
        return mClientName;
    }

    public void setClientName(String clientName) {
        this.mClientName = clientName;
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
     * Called only from the constructor, so a missing key leaves the initial value: client id 0, an
     * empty name or the zero timestamp. A numeric string id such as "7" is accepted by optInt and
     * gives 7. Any non-zero visible is true.
     */
    private void parseInfo(JSONObject jsonObject) {
        setClientId(jsonObject.optInt(COL_CLIENT_ID, mClientId));
        setClientName(jsonObject.optString(COL_CLIENT_NAME, mClientName));
        setVisible(jsonObject.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(jsonObject.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(jsonObject.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Overwrites all five fields from the cursor's current row through DataManager. A non-zero
     * visible value becomes true.
     */
    private void parseCursor(Cursor cursor) {
        setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
        setClientName(DataManager.getString(cursor, COL_CLIENT_NAME));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }


}
