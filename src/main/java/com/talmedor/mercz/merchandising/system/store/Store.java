/*
 * Store holds one store record in ten fields and can be filled from a database Cursor, a streaming
 * JsonReader, a string map or a JSONObject. Each constructor hands its source to a matching parse
 * method. The COL_ constants name the keys in every source, so one set of names serves JSON keys,
 * map keys and cursor columns. SAVE_QUERY and GET_QUERY are the SQL used to write and read these
 * records in the store table.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class Store {

    public static final String TABLE_NAME = "store";

    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_ADDRESS = "address";
    protected static final String COL_PHONE = "phone";
    protected static final String COL_AREA_CODE = "area_code";
    protected static final String COL_OPENING_HOUR = "opening_hour";
    protected static final String COL_PLAN = "plan";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Values bind by position in the order store_code, channel_code, plan, address, phone,
     * area_code, opening_hour, visible, creation_time, last_update_time, which is not the field
     * order, so callers must bind plan third.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO store(" +
            "store_code, channel_code, plan, address, phone, area_code, " +
            "opening_hour, visible, creation_time, last_update_time" +
            ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
    /**
     * Only rows whose visible column is exactly 1 are returned.
     */
    public static final String GET_QUERY = "SELECT * FROM store WHERE visible = 1";

    protected String mStoreCode = "";
    protected String mChannelCode = "";
    protected String mAddress = "";
    protected String mPhone = "";
    protected String mAreaCode = "";
    protected String mOpeningHour = "";
    protected String mplan = "";
    protected boolean mVisible = false;
    /**
     * These zero timestamps stay in place when a JSON source lacks the key.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Leaves the defaults: empty strings, not visible and zero timestamps.
     */
    public Store(){

    }

    public Store(Cursor cursor){
        parseCursor(cursor);
    }

    public Store(JsonReader jsonReader){
        parseReader(jsonReader);
    }

    public Store(HashMap<String, String> info){
        parseInfo(info);
    }

    public Store(JSONObject info){
        parseJSONInfo(info);
    }

    // Getter / Setter
    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        this.mStoreCode = storeCode;
    }

    public String getPlan() {
        return mplan;
    }

    public void setPlan(String plan) {
        this.mplan = plan;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        this.mChannelCode = channelCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String areaCode) {
        this.mAreaCode = areaCode;
    }

    public String getOpeningHour() {
        return mOpeningHour;
    }

    public void setOpeningHour(String openingHour) {
        this.mOpeningHour = openingHour;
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

    // Save & Load
    protected void parseJSONInfo(JSONObject info){
        setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
        setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        setAddress(info.optString(COL_ADDRESS, mAddress));
        setPhone(info.optString(COL_PHONE, mPhone));
        setAreaCode(info.optString(COL_AREA_CODE, mAreaCode));
        setOpeningHour(info.optString(COL_OPENING_HOUR, mOpeningHour));
        setPlan(info.optString(COL_PLAN, mplan));
        // A missing key gives 0 and so false; any nonzero number counts as visible, so 2 gives
        // true.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Unlike the JSON path, a missing key sets its field to null, because HashMap.get returns null
     * for absent keys.
     */
    protected void parseInfo(HashMap<String, String> info){
        setStoreCode(info.get(COL_STORE_CODE));
        setChannelCode(info.get(COL_CHANNEL_CODE));
        setAddress(info.get(COL_ADDRESS));
        setPhone(info.get(COL_PHONE));
        setAreaCode(info.get(COL_AREA_CODE));
        setOpeningHour(info.get(COL_OPENING_HOUR));
        setPlan(info.get(COL_PLAN));
        // "1" gives true and "0" gives false; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, leaving the fields before this one already
        // set.
        setVisible(Integer.parseInt(info.get(COL_VISIBLE)) != 0);
        setCreationTime(info.get(COL_CREATION_TIME));
        setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
    }

    /**
     * Reads the row the cursor points at, so the caller must have moved it onto a row first; every
     * value comes from DataManager helpers keyed by column name.
     */
    protected void parseCursor(Cursor cursor){
        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setAddress(DataManager.getString(cursor, COL_ADDRESS));
        setPhone(DataManager.getString(cursor, COL_PHONE));
        setAreaCode(DataManager.getString(cursor, COL_AREA_CODE));
        setOpeningHour(DataManager.getString(cursor, COL_OPENING_HOUR));
        setPlan(DataManager.getString(cursor, COL_PLAN));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Reads one JSON object from the stream; keys may come in any order, and fields whose key is
     * absent keep their defaults.
     */
    private void parseReader(JsonReader jsonReader){
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals(COL_STORE_CODE)) {
                    mStoreCode = jsonReader.nextString();
                } else if (name.equals(COL_CHANNEL_CODE)) {
                    mChannelCode = jsonReader.nextString();
                } else if (name.equals(COL_ADDRESS)) {
                    mAddress = jsonReader.nextString();
                } else if (name.equals(COL_PHONE)) {
                    mPhone = jsonReader.nextString();
                } else if (name.equals(COL_AREA_CODE)) {
                    mAreaCode = jsonReader.nextString();
                } else if (name.equals(COL_OPENING_HOUR)) {
                    mOpeningHour = jsonReader.nextString();
                } else if (name.equals(COL_PLAN)) {
                    mplan = jsonReader.nextString();
                } else if (name.equals(COL_VISIBLE)){
                    // Only exactly 1 counts as visible here, so 2 gives false, unlike the cursor
                    // and JSONObject paths where any nonzero value gives true.
                    mVisible = (jsonReader.nextInt() == 1);
                } else if (name.equals(COL_CREATION_TIME)) {
                    mCreationTime = jsonReader.nextString();
                } else if (name.equals(COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = jsonReader.nextString();
                } else{
                    // Unknown keys have their value skipped so the reader stays lined up on the
                    // next name.
                    jsonReader.skipValue();
                }
            }
            // Consumes the closing brace so the caller can go on to the next value, such as the
            // next object in an array.
            jsonReader.endObject();
        } catch (IOException e) {
            // The exception is only printed, so the Store can come back partly filled with the
            // fields read before the failure.
            e.printStackTrace();
        }
    }


}
