/*
 * Holds one brand record (an integer id, a name, a visible flag and two timestamp strings) and is
 * filled once at construction from a cursor row, a streamed JsonReader object or a JSONObject. The
 * parsing methods are private, so each runs only on a fresh instance. Every fallback is therefore
 * a field's initial value: id 0, an empty name, false and the zero timestamp string. Fields and
 * column names are protected, so subclasses can read them directly.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class Brand {

    public static final String TABLE_NAME = "brand";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_BRAND_NAME = "brand_name";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Values bind to ?1 to ?5 in the order brand_id, brand_name, visible, creation_time,
     * last_update_time. A row that breaks a uniqueness constraint replaces the existing row
     * instead of failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_BRAND_ID + ", " +
            COL_BRAND_NAME + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5)";

    protected int mBrandId = 0;
    protected String mBrandName = "";
    protected boolean mVisible = false;    //TRUEだったら表示する
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public Brand() {
        //DO NOTHING
    }

    public Brand(Cursor cursor) {
        parseCursor(cursor);
    }

    public Brand(JsonReader reader) {
        parseReader(reader);
    }

    public Brand(JSONObject jsonObject) {
        parseInfo(jsonObject);
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        this.mBrandId = brandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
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
     * optInt also accepts a numeric string, so "brand_id": "12" gives 12, and a value it cannot
     * read as a number leaves 0. Any non-zero visible is true, and a missing visible gives false.
     */
    private void parseInfo(JSONObject jsonObject) {
        setBrandId(jsonObject.optInt(COL_BRAND_ID, mBrandId));
        setBrandName(jsonObject.optString(COL_BRAND_NAME, mBrandName));
        setVisible(jsonObject.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(jsonObject.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(jsonObject.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));

    }

    /**
     * Reads the current cursor row by column name through DataManager. Visible is true for any
     * non-zero value.
     */
    private void parseCursor(Cursor cursor) {
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Reads one object and stops after its closing brace. Names other than the five columns are
     * skipped whole, even if their values are nested objects or arrays. Here visible is true only
     * for 1, so 2 gives false, unlike parseInfo.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(Brand.COL_BRAND_ID)) {
                    setBrandId(reader.nextInt());
                } else if (name.equals(Brand.COL_BRAND_NAME)) {
                    setBrandName(reader.nextString());
                } else if (name.equals(Brand.COL_VISIBLE)) {
                    setVisible(reader.nextInt() == 1);
                } else if (name.equals(Brand.COL_CREATION_TIME)) {
                    setCreationTime(reader.nextString());
                } else if (name.equals(Brand.COL_LAST_UPDATE_TIME)) {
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
