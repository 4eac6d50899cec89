/*
 * Holds one record of the vis table and fills it from JSON, a string map or a Cursor. The Cursor,
 * JsonReader and JSONObject constructors each hand off to one parse method, while the string-map
 * parser is protected for subclasses or package callers. Fields start with default values, and the
 * JSON paths keep a default wherever a key is absent. SAVE_QUERY is an SQLite insert-or-replace
 * whose eleven numbered parameters a caller binds from the getters.
 */
package com.talmedor.mercz.merchandising.system.vis;

import android.database.Cursor;
import android.util.JsonReader;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class VIS {

    /**
     * These column names are also the JSON and map keys in every parse method, so renaming one
     * changes the table and all input formats together.
     */
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_VTYPE = "vtype";
    protected static final String COL_WEIGHTING = "weighting";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";


    public static final String TABLE_NAME = "vis";
    /**
     * In the bind order ?6 is weighting and ?7 is vtype, the reverse of the constant order above.
     * INSERT OR REPLACE overwrites a row that hits a unique or primary key conflict rather than
     * failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_SHEET_NAME + ", " + COL_CHANNEL_CODE + ", " + COL_ITEM_NAME + ", " + COL_START_DATE + ", " + COL_END_DATE + ", " + COL_WEIGHTING + ", " + COL_VTYPE + ", " + COL_SORT_INDEX + ", " +
            COL_VISIBLE + ", " + COL_CREATION_TIME + ", " + COL_LAST_UPDATE_TIME + ") VALUES " +
            "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)";


    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mItemName = "";
    /**
     * These defaults stay whenever a JSON source lacks the key.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mvtype = "";
    protected String mweighting = "";
    protected int mSortIndex = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public VIS() {
        super();
    }

    public VIS(Cursor cursor) {
        super();

        parseCursor(cursor);
    }

    public VIS(JsonReader reader) {
        super();

        parseReader(reader);
    }

    public VIS(JSONObject info) {
        super();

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

    public String getvtype() {
        return mvtype;
    }
    public void setvtype(String vtype) {
        this.mvtype = vtype;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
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

    public String getweighting() {
        return mweighting;
    }

    public void setweighting(String weighting) {
        this.mweighting = weighting;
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


    //HelPER METHOD

    private void parseInfo(JSONObject info) {
        // optString falls back to the current field value, so an absent key keeps the default
        // rather than writing an empty string.
        setSheetName(info.optString(VIS.COL_SHEET_NAME, mSheetName));
        setChannelCode(info.optString(VIS.COL_CHANNEL_CODE, mChannelCode));
        setItemName(info.optString(VIS.COL_ITEM_NAME, mItemName));
        setStartDate(info.optString(VIS.COL_START_DATE, mStartDate));
        setEndDate(info.optString(VIS.COL_END_DATE, mEndDate));
        setweighting(info.optString(VIS.COL_WEIGHTING, mweighting));
        setvtype(info.optString(COL_VTYPE, mvtype));
        setSortIndex(info.optInt(VIS.COL_SORT_INDEX, mSortIndex));
        // Visibility does not fall back to the field: a missing key reads as 0 and gives false,
        // and any nonzero number, such as 2, gives true.
        setVisible((info.optInt(VIS.COL_VISIBLE, 0) != 0));
        setCreationTime(info.optString(VIS.COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(VIS.COL_LAST_UPDATE_TIME, mLastUpdateTime));

    }

    protected void parseInfo(HashMap<String, String> info) {

        // A key missing from the map sets its string field to null, since no fallback is passed
        // here.
        setSheetName(info.get(VIS.COL_SHEET_NAME));
        setChannelCode(info.get(VIS.COL_CHANNEL_CODE));
        setItemName(info.get(VIS.COL_ITEM_NAME));
        setStartDate(info.get(VIS.COL_START_DATE));
        setEndDate(info.get(VIS.COL_END_DATE));
        setvtype(info.get(COL_VTYPE));
        setweighting(info.get(VIS.COL_WEIGHTING));
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, and the
        // fields set on the lines above keep their new values.
        setSortIndex(Integer.parseInt(info.get(VIS.COL_SORT_INDEX)));
        setVisible(Integer.parseInt(info.get(VIS.COL_VISIBLE)) != 0);
        setCreationTime(info.get(VIS.COL_CREATION_TIME));
        setLastUpdateTime(info.get(VIS.COL_LAST_UPDATE_TIME));

    }

    /**
     * The Cursor constructor calls this, and it sets nothing here, so such an object keeps its
     * defaults unless a subclass overrides it.
     */
    protected void parseCursor(Cursor cursor) {
    }

    private void parseReader(JsonReader reader) {
        try {
            // Reads exactly one object, from its opening brace through endObject, so the caller's
            // reader stays in step, for example on the next element of an array.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if (name.equals(VIS.COL_SHEET_NAME)) {
                    mSheetName = reader.nextString();
                } else if (name.equals(VIS.COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                } else if (name.equals(VIS.COL_ITEM_NAME)) {
                    mItemName = reader.nextString();
                } else if (name.equals(VIS.COL_START_DATE)) {
                    mStartDate = reader.nextString();
                } else if (name.equals(VIS.COL_END_DATE)) {
                    mEndDate = reader.nextString();
                } else if (name.equals(COL_VTYPE)) {
                    mvtype = reader.nextString();
                } else if (name.equals(VIS.COL_WEIGHTING)) {
                    mweighting = reader.nextString();
                } else if (name.equals(VIS.COL_SORT_INDEX)) {
                    mSortIndex = reader.nextInt();
                } else if (name.equals(VIS.COL_VISIBLE)) {
                    // Only exactly 1 counts as visible here, so 2 gives false, whereas both
                    // parseInfo versions treat any nonzero value as true.
                    mVisible = (reader.nextInt() == 1);
                } else if (name.equals(VIS.COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                } else if (name.equals(VIS.COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                } else {
                    // skipValue consumes an unknown key's whole value, nested objects included, so
                    // the next nextName call lands on a key.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // After an IOException the fields read before the failure keep their new values, the
            // rest keep their defaults, and the constructor still returns the object.
            e.printStackTrace();
        }
    }


}
