/*
 * Holds one row of the testerform table: sheet, channel and item identity, a date range, sort
 * order, a visibility flag and two timestamps. An instance is filled from a database cursor, a
 * streaming JsonReader, a JSONObject or a string map, and every source uses the same COL_ name
 * constants as keys. SAVE_QUERY writes the same ten columns back with INSERT OR REPLACE, so SQLite
 * replaces any existing row whose unique constraint the new values conflict with.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class testerform
{
    protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    public static final String TABLE_NAME = "testerform";
    /**
     * Placeholders follow the column list, so binding must use the same order: sheet_name as 1
     * through last_update_time as 10.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO testerform(sheet_name, channel_code, item_code, item_name, start_date, end_date, sort_index, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";

    /**
     * These defaults survive only where a source omits a field (the JSONObject and JsonReader
     * paths). The cursor and map parsers overwrite every field.
     */
    protected String mSheetName = "";
    protected String mChannelCode = "";
    protected String mItemCode = "";
    protected String mItemName = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected int mSortIndex = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public testerform() { }

    /**
     * Reads the cursor's current row. Nothing here moves the cursor, so the caller must position
     * it first.
     */
    public testerform(Cursor cursor) { parseCursor(cursor); }

    public testerform(JsonReader reader) { parseReader(reader); }

    public testerform(JSONObject info) {
        parseInfo(info);
    }

    public String getSheetName() { return mSheetName; }
    public void setSheetName( String sheetName) {
        mSheetName = sheetName;
    }

    public String getChannelCode() { return mChannelCode; }
    public void setChannelCode( String channelCode) {
        mChannelCode = channelCode;
    }

    public String getItemCode() { return mItemCode; }
    public void setItemCode( String itemCode) {
        mItemCode = itemCode;
    }

    public String getItemName() { return mItemName; }
    public void setItemName( String itemName) {
        mItemName = itemName;
    }

    public String getStartDate() { return mStartDate; }
    public void setStartDate( String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() { return mEndDate; }
    public void setEndDate( String endDate) {
        mEndDate = endDate;
    }

    public int getSortIndex() { return mSortIndex; }
    public void setSortIndex( int sortIndex) {
        mSortIndex = sortIndex;
    }

    public boolean isVisible() { return mVisible; }
    public void setVisible( boolean visible) {
        mVisible = visible;
    }

    public String getCreationTime() { return mCreationTime; }
    public void setCreationTime( String creationTime) {
        mCreationTime = creationTime;
    }

    public String getLastUpdateTime() { return mLastUpdateTime; }
    public void setLastUpdateTime( String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    /**
     * Each optString and optInt falls back to the field's current value, so a missing key keeps
     * the default. For example, an object with only item_code leaves both dates at 0000-00-00.
     */
    private void parseInfo( JSONObject info) {
        setSheetName( info.optString( COL_SHEET_NAME, mSheetName));
        setChannelCode( info.optString( COL_CHANNEL_CODE, mChannelCode));
        setItemCode( info.optString( COL_ITEM_CODE, mItemCode));
        setItemName( info.optString( COL_ITEM_NAME, mItemName));
        setStartDate( info.optString( COL_START_DATE, mStartDate));
        setEndDate( info.optString( COL_END_DATE, mEndDate));
        setSortIndex( info.optInt( COL_SORT_INDEX, mSortIndex));
        // The fallback here is 0, not mVisible. A missing key therefore gives false, and any
        // non-zero value such as 2 gives true.
        setVisible( info.optInt( COL_VISIBLE, 0) != 0);
        setCreationTime( info.optString( COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime( info.optString( COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * There is no fallback in this parser. A missing string key stores null in its field, and a
     * missing or non-numeric sort_index or visible makes Integer.parseInt throw
     * NumberFormatException partway through, after the earlier fields have been set.
     */
    protected void parseInfo( HashMap<String, String> info) {
        setSheetName( info.get( COL_SHEET_NAME));
        setChannelCode( info.get( COL_CHANNEL_CODE));
        setItemCode( info.get( COL_ITEM_CODE));
        setItemName( info.get( COL_ITEM_NAME));
        setStartDate( info.get( COL_START_DATE));
        setEndDate( info.get( COL_END_DATE));
        setSortIndex( Integer.parseInt( info.get( COL_SORT_INDEX)));
        // Any non-zero number counts as visible, so "2" gives true and "0" gives false.
        setVisible( Integer.parseInt( info.get( COL_VISIBLE)) != 0);
        setCreationTime( info.get( COL_CREATION_TIME));
        setLastUpdateTime( info.get( COL_LAST_UPDATE_TIME));
    }

    /**
     * Columns are looked up by name through DataManager, so the query's column order does not
     * matter. Only the names have to match the COL_ constants.
     */
    protected void parseCursor(Cursor cursor) {
        setSheetName(DataManager.getString( cursor, COL_SHEET_NAME));
        setChannelCode(DataManager.getString( cursor, COL_CHANNEL_CODE));
        setItemCode(DataManager.getString( cursor, COL_ITEM_CODE));
        setItemName(DataManager.getString( cursor, COL_ITEM_NAME));
        setStartDate(DataManager.getString( cursor, COL_START_DATE));
        setEndDate(DataManager.getString( cursor, COL_END_DATE));
        setSortIndex(DataManager.getInt( cursor, COL_SORT_INDEX));
        setVisible( DataManager.getInt( cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString( cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString( cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Consumes exactly one JSON object and assigns the fields directly rather than through the
     * setters. Keys absent from the object keep their defaults.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();

            while( reader.hasNext()) {
                String name = reader.nextName();

                if( name.equals( COL_SHEET_NAME)) {
                    mSheetName = reader.nextString();
                }
                else if( name.equals( COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                }
                else if( name.equals( COL_ITEM_CODE)) {
                    mItemCode = reader.nextString();
                }
                else if( name.equals( COL_ITEM_NAME)) {
                    mItemName = reader.nextString();
                }
                else if( name.equals( COL_START_DATE)) {
                    mStartDate = reader.nextString();
                }
                else if( name.equals( COL_END_DATE)) {
                    mEndDate = reader.nextString();
                }
                else if( name.equals( COL_SORT_INDEX)) {
                    // nextInt also accepts a numeric string such as "3". Anything else throws
                    // NumberFormatException, which is not an IOException and so escapes the catch
                    // below.
                    mSortIndex = reader.nextInt();
                }
                else if( name.equals( COL_VISIBLE)) {
                    // Unlike the other parsers, only exactly 1 sets visible here. A value of 2
                    // gives false.
                    mVisible = reader.nextInt() == 1;
                }
                else if( name.equals( COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                }
                else if( name.equals( COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                }
                else
                    reader.skipValue();
            }

            // Leaves the reader just after this object, so a caller iterating an array can read
            // the next element.
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
