/*
 * Holds one user record and fills it from a JSON object, a map of string values or a database
 * cursor, each read by its own private parser that the matching constructor calls. Every parser
 * looks values up under the same column-name keys and stores them through the public setters.
 * SAVE_QUERY names the same ten columns for an upsert into the user table, and callers bind its
 * numbered parameters themselves. The access token is read only from JSON and has no column, so it
 * is never saved or restored from the cursor or the map.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class User {

    public final static String TABLE_NAME = "user";

    private final static String COL_USER_ID = "user_id";
    private final static String COL_CLIENT_ID = "client_id";
    private final static String COL_USERNAME = "username";
    private final static String COL_PASSWORD = "password";
    private final static String COL_ACCESS_LEVEL = "access_level";
    private final static String COL_VISIBLE = "visible";
    private final static String COL_PHONE = "phone";
    private final static String COL_EMAIL = "email";
    private final static String COL_CREATION_TIME = "creation_time";
    private final static String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Parameters follow this column list, not the field order: ?1 is client_id and ?2 is user_id,
     * so a caller binding values must put the client id first. With INSERT OR REPLACE, SQLite
     * replaces any row that would clash on a unique key.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "("
            + COL_CLIENT_ID + ", "
            + COL_USER_ID + ", "
            + COL_USERNAME + ", "
            + COL_PASSWORD + ", "
            + COL_ACCESS_LEVEL + ", "
            + COL_VISIBLE + ", "
            + COL_PHONE + ", "
            + COL_EMAIL + ", "
            + COL_CREATION_TIME + ", "
            + COL_LAST_UPDATE_TIME + ") VALUES "
            + "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";

    /**
     * JSON key for the token; only parseJSONInfo reads it.
     */
    private final static String ACCESS_TOKEN = "access_token";

    /**
     * -1 marks an id no source has set, and parseJSONInfo keeps it when the key is missing.
     */
    private int mUserId = -1;

    private int mClientId = -1;

    private String mUsername = "";

    private String mPassword = "";

    private int mAccessLevel = 0;

    private boolean mVisible = false;

    private String mPhone = "";

    private String mEmail = "";

    /**
     * Placeholder kept until a source supplies a time; parseJSONInfo falls back to it for a
     * missing key.
     */
    private String mCreationTime = "0000-00-00 00:00:00";

    private String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Stays null unless the JSON carries an access_token key.
     */
    private String mAccessToken = null;

    public User() {

    }

    public User(JSONObject info) {
        parseJSONInfo(info);
    }

    public User(HashMap<String, String> info) {
        parseInfo(info);
    }

    public User(Cursor cursor) {
        parseCursor(cursor);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        this.mClientId = clientId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public int getAccessLevel() {
        return mAccessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.mAccessLevel = accessLevel;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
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

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * Every numeric key must be present: Integer.parseInt throws NumberFormatException for a
     * missing (null) or non-numeric value, so a map without visible fails the whole constructor.
     * String fields take whatever the map holds, null included. Visible is true for any nonzero
     * number, so "2" counts as visible.
     */
    private void parseInfo(HashMap<String, String> info) {
        this.setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        this.setClientId(Integer.parseInt(info.get(COL_CLIENT_ID)));
        this.setUsername(info.get(COL_USERNAME));
        this.setPassword(info.get(COL_PASSWORD));
        this.setAccessLevel(Integer.parseInt(info.get(COL_ACCESS_LEVEL)));
        this.setVisible((Integer.parseInt(info.get(COL_VISIBLE)) != 0));
        this.setPhone(info.get(COL_PHONE));
        this.setEmail(info.get(COL_EMAIL));
        this.setCreationTime(info.get(COL_CREATION_TIME));
        this.setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
    }

    /**
     * Each lookup falls back to the field's current value, so an absent key keeps the declared
     * default, e.g. no user_id leaves -1. Access level and visibility fall back to a literal 0
     * instead, giving 0 and false.
     */
    private void parseJSONInfo(JSONObject info) {
        this.setUserId(info.optInt(COL_USER_ID, mUserId));
        this.setClientId(info.optInt(COL_CLIENT_ID, mClientId));
        this.setUsername(info.optString(COL_USERNAME, mUsername));
        this.setPassword(info.optString(COL_PASSWORD, mPassword));
        this.setAccessLevel(info.optInt(COL_ACCESS_LEVEL, 0));
        this.setVisible((info.optInt(COL_VISIBLE, 0) != 0));
        this.setPhone(info.optString(COL_PHONE, mPhone));
        this.setEmail(info.optString(COL_EMAIL, mEmail));
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));

        // The fallback here is null, so a missing key leaves no token.
        this.setAccessToken(info.optString(ACCESS_TOKEN, mAccessToken));
    }

    /**
     * Mirrors the map parser column for column through DataManager's helpers; visible becomes true
     * for any nonzero stored integer, and the access token is left untouched.
     */
    private void parseCursor(Cursor cursor) {
        this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
        this.setClientId(DataManager.getInt(cursor, COL_CLIENT_ID));
        this.setUsername(DataManager.getString(cursor, COL_USERNAME));
        this.setPassword(DataManager.getString(cursor, COL_PASSWORD));
        this.setAccessLevel(DataManager.getInt(cursor, COL_ACCESS_LEVEL));
        this.setVisible((DataManager.getInt(cursor, COL_VISIBLE) != 0));
        this.setPhone(DataManager.getString(cursor, COL_PHONE));
        this.setEmail(DataManager.getString(cursor, COL_EMAIL));
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }
}
