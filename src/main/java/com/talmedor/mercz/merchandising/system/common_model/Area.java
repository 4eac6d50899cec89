/*
 * Holds one area record (code, name, visible flag and two timestamp strings) and fills it from one
 * of three sources, chosen by the matching constructor: a database cursor row, a streamed
 * JsonReader object or a parsed JSONObject. All three paths go through the setters. SAVE_QUERY
 * gives the column order for writing a record back. Fields start as empty strings, false and a
 * zero timestamp string, and a JSON source that lacks a key leaves that starting value in place.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class Area {

    public static final String TABLE_NAME = "area";
    private static final String COL_AREA_CODE = "area_code";
    private static final String COL_AREA_NAME = "area_name";
    private static final String COL_VISIBLE = "visible";
    private static final String COL_CREATION_TIME = "creation_time";
    private static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Placeholders ?1 to ?5 follow the column order area_code, area_name, visible, creation_time,
     * last_update_time, so values must be bound in that order. If the row breaks a uniqueness
     * constraint, SQLite deletes the old row and inserts this one instead of failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_AREA_CODE + ", " +
            COL_AREA_NAME + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5)";

    private String mAreaCode = "";
    private String mAreaName = "";
    private boolean mVisible = false;    //TRUEだったら表示する
    private String mCreationTime = "0000-00-00 00:00:00";
    private String mLastUpdateTime = "0000-00-00 00:00:00";

    public Area() {
        //DO NOTHING
    }

    public Area(Cursor cursor) {
        parseCursor(cursor);
    }

    public Area(JsonReader jsonReader) {
        parseReader(jsonReader);
    }

    public Area(JSONObject jsonObject) {
        parseInfo(jsonObject);
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String areaCode) {
        this.mAreaCode = areaCode;
    }

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String areaName) {
        this.mAreaName = areaName;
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
     * Missing string keys fall back to the current field, so on a reused instance they keep their
     * earlier values. A missing visible key always resets the flag to false, because its fallback
     * is 0 rather than the current value. Any non-zero visible counts as shown, so 2 gives true
     * here.
     */
    public void parseInfo(JSONObject jsonObject) {
        setAreaCode(jsonObject.optString(COL_AREA_CODE, mAreaCode));
        setAreaName(jsonObject.optString(COL_AREA_NAME, mAreaName));
        setVisible(jsonObject.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(jsonObject.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(jsonObject.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Every column is overwritten from the current row through DataManager. A non-zero visible
     * value becomes true.
     */
    public void parseCursor(Cursor cursor) {
        setAreaCode(DataManager.getString(cursor, COL_AREA_CODE));
        setAreaName(DataManager.getString(cursor, COL_AREA_NAME));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Consumes exactly one JSON object and leaves the reader just past its closing brace, so a
     * caller can go on to the next element. Unlike parseInfo, only visible == 1 gives true, so 2
     * gives false. Unknown names are skipped whole so the stream stays in step.
     */
    private void parseReader(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals(Area.COL_AREA_CODE)) {
                    setAreaCode(jsonReader.nextString());
                } else if (name.equals(Area.COL_AREA_NAME)) {
                    setAreaName(jsonReader.nextString());
                } else if (name.equals(Area.COL_VISIBLE)) {
                    setVisible(jsonReader.nextInt() == 1);
                } else if (name.equals(Area.COL_CREATION_TIME)) {
                    setCreationTime(jsonReader.nextString());
                } else if (name.equals(Area.COL_LAST_UPDATE_TIME)) {
                    setLastUpdateTime(jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
