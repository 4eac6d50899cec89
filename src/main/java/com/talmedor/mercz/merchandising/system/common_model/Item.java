/*
 * Holds one item record: a channel code, a brand id, the item's own code and name, a visible flag
 * and two timestamp strings. It is filled once at construction from a cursor row, a streamed
 * JsonReader object or a JSONObject, each read by a private method that goes through the setters.
 * Unset fields keep their initial values: empty strings, brand id 0, false and the zero timestamp
 * string. SAVE_QUERY writes the same seven columns back, and fields are protected for subclasses.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class Item {

    public static final String TABLE_NAME = "item";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Seven placeholders bind in the order channel_code, brand_id, item_code, item_name, visible,
     * creation_time, last_update_time. Because channel_code comes first, a caller binding
     * item_code at ?1 would store values in the wrong columns. A uniqueness conflict replaces the
     * stored row.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_CHANNEL_CODE + ", " +
            COL_BRAND_ID + ", " +
            COL_ITEM_CODE + ", " +
            COL_ITEM_NAME + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

    protected String mChannelCode = "";
    protected int mBrandId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    protected boolean mVisible = false;    //TRUEだったら表示する
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public Item() {
        //DO NOTHING
    }

    public Item(Cursor cursor) {
        parseCursor(cursor);
    }

    public Item(JsonReader reader) {
        parseReader(reader);
    }

    public Item(JSONObject jsonObject) {
        parseInfo(jsonObject);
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

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        this.mItemCode = itemCode;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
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
     * Runs only from the constructor, so each fallback is the initial value. optInt reads brand_id
     * as a number, so "brand_id": "3" gives 3, and a value it cannot parse leaves 0. Any non-zero
     * visible gives true, and a missing visible gives false.
     */
    private void parseInfo(JSONObject jsonObject) {
        setChannelCode(jsonObject.optString(COL_CHANNEL_CODE, mChannelCode));
        setBrandId(jsonObject.optInt(COL_BRAND_ID, mBrandId));
        setItemCode(jsonObject.optString(COL_ITEM_CODE, mItemCode));
        setItemName(jsonObject.optString(COL_ITEM_NAME, mItemName));
        setVisible(jsonObject.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(jsonObject.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(jsonObject.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Reads all seven columns of the current row through DataManager. A non-zero visible value
     * becomes true.
     */
    private void parseCursor(Cursor cursor) {
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Consumes one object in whatever key order it arrives, and skips any other name whole so the
     * stream stays aligned. brand_id must be readable by nextInt. visible is true only for exactly
     * 1, so 2 gives false here though parseInfo would give true.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(Item.COL_CHANNEL_CODE)) {
                    setChannelCode(reader.nextString());
                } else if (name.equals(Item.COL_BRAND_ID)) {
                    setBrandId(reader.nextInt());
                } else if (name.equals(Item.COL_ITEM_CODE)) {
                    setItemCode(reader.nextString());
                } else if (name.equals(Item.COL_ITEM_NAME)) {
                    setItemName(reader.nextString());
                } else if (name.equals(Item.COL_VISIBLE)) {
                    setVisible(reader.nextInt() == 1);
                } else if (name.equals(Item.COL_CREATION_TIME)) {
                    setCreationTime(reader.nextString());
                } else if (name.equals(Item.COL_LAST_UPDATE_TIME)) {
                    setLastUpdateTime(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
