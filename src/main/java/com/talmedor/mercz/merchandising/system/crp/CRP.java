/*
 * Holds the twelve columns of one crp table row and builds it from a JSONObject, a streaming
 * JsonReader, a key-to-string map or a database cursor. Each source has its own parser, all keyed
 * by the same column-name constants, and SAVE_QUERY writes those columns back as an upsert. The
 * fields and the map and cursor parsers are protected, so subclasses can reach them, while the two
 * JSON parsers run from constructors. Dates, times and the suggested price stay strings and are
 * never parsed here.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class CRP {

    public final static String TABLE_NAME = "crp";

    protected final static String COL_SHEET_NAME = "sheet_name";
    protected final static String COL_CHANNEL_CODE = "channel_code";
    protected final static String COL_ITEM_CODE = "item_code";
    protected final static String COL_ITEM_NAME = "item_name";
    protected final static String COL_START_DATE = "start_date";
    protected final static String COL_END_DATE = "end_date";
    protected final static String COL_SUGGESTED_PRICE = "suggested_price";
    protected final static String COL_REMARK = "remark";
    protected final static String COL_SORT_INDEX = "sort_index";
    protected final static String COL_VISIBLE = "visible";
    protected final static String COL_CREATION_TIME = "creation_time";
    protected final static String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Parameter order matches the column list, ?1 sheet_name through ?12 last_update_time; INSERT
     * OR REPLACE lets SQLite replace a row that clashes on a unique key.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "("
            + COL_SHEET_NAME + ", "
            + COL_CHANNEL_CODE + ", "
            + COL_ITEM_CODE + ", "
            + COL_ITEM_NAME + ", "
            + COL_START_DATE + ", "
            + COL_END_DATE + ", "
            + COL_SUGGESTED_PRICE + ", "
            + COL_REMARK + ", "
            + COL_SORT_INDEX + ", "
            + COL_VISIBLE + ", "
            + COL_CREATION_TIME + ", "
            + COL_LAST_UPDATE_TIME + ") VALUES "
            + "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)";

    protected String mSheetName = "";

    protected String mChannelCode = "";

    protected String mItemCode = "";

    protected String mItemName = "";

    /**
     * Date-only placeholder, unlike the date-time placeholders of the two timestamp fields.
     */
    protected String mStartDate = "0000-00-00";

    protected String mEndDate = "0000-00-00";

    /**
     * Kept as text, so this class does no numeric parsing or rounding of the price.
     */
    protected String mSuggestedPrice = "";

    protected String mRemark = "";

    protected int mSortIndex = 0;

    protected boolean mVisible = false;

    protected String mCreationTime = "0000-00-00 00:00:00";

    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public CRP() {

    }

    public CRP(JSONObject info) {
        parseInfo(info);
    }

    /**
     * The reader must sit just before a JSON object; a successful parse consumes that whole
     * object.
     */
    public CRP(JsonReader reader) {
        parseReader(reader);
    }

    public CRP(Cursor cursor) {
        parseCursor(cursor);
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

    public String getSuggestedPrice() {
        return mSuggestedPrice;
    }

    public void setSuggestedPrice(String suggestedPrice) {
        this.mSuggestedPrice = suggestedPrice;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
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

    /**
     * Absent keys fall back to the current field value, which is the declared default; visibility
     * alone falls back to 0 and so ends false. This overload is private and distinct from the map
     * version by parameter type.
     */
    private void parseInfo(JSONObject info) {
        this.setSheetName(info.optString(COL_SHEET_NAME, mSheetName));
        this.setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        this.setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
        this.setItemName(info.optString(COL_ITEM_NAME, mItemName));
        this.setStartDate(info.optString(COL_START_DATE, mStartDate));
        this.setEndDate(info.optString(COL_END_DATE, mEndDate));
        this.setSuggestedPrice(info.optString(COL_SUGGESTED_PRICE, mSuggestedPrice));
        this.setRemark(info.optString(COL_REMARK, mRemark));
        this.setSortIndex(info.optInt(COL_SORT_INDEX, mSortIndex));
        this.setVisible((info.optInt(COL_VISIBLE, 0) != 0));
        this.setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        this.setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Sort index and visible go through Integer.parseInt, so a missing key or text such as "abc"
     * throws NumberFormatException; other keys may be absent and then set their field to null.
     * Visible is true for any nonzero value.
     */
    protected void parseInfo(HashMap<String, String> info) {
        this.setSheetName(info.get(COL_SHEET_NAME));
        this.setChannelCode(info.get(COL_CHANNEL_CODE));
        this.setItemCode(info.get(COL_ITEM_CODE));
        this.setItemName(info.get(COL_ITEM_NAME));
        this.setStartDate(info.get(COL_START_DATE));
        this.setEndDate(info.get(COL_END_DATE));
        this.setSuggestedPrice(info.get(COL_SUGGESTED_PRICE));
        this.setRemark(info.get(COL_REMARK));
        this.setSortIndex(Integer.parseInt(info.get(COL_SORT_INDEX)));
        this.setVisible((Integer.parseInt(info.get(COL_VISIBLE)) != 0));
        this.setCreationTime(info.get(COL_CREATION_TIME));
        this.setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
    }

    /**
     * Reads the same twelve columns through DataManager's helpers; visible is true for any nonzero
     * integer.
     */
    protected void parseCursor(Cursor cursor) {
        this.setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
        this.setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        this.setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        this.setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        this.setStartDate(DataManager.getString(cursor, COL_START_DATE));
        this.setEndDate(DataManager.getString(cursor, COL_END_DATE));
        this.setSuggestedPrice(DataManager.getString(cursor, COL_SUGGESTED_PRICE));
        this.setRemark(DataManager.getString(cursor, COL_REMARK));
        this.setSortIndex(DataManager.getInt(cursor, COL_SORT_INDEX));
        this.setVisible((DataManager.getInt(cursor, COL_VISIBLE) != 0));
        this.setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        this.setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Walks the object's name/value pairs in whatever order they arrive, assigning fields directly
     * rather than through setters. Names with no matching column are passed to skipValue so the
     * reader stays aligned on the next name. An IOException is caught and printed, so the
     * constructor still returns, keeping values read before the failure and defaults for the rest.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String propertyName = reader.nextName();
                if (propertyName.equals(COL_SHEET_NAME)) {
                    mSheetName = reader.nextString();
                } else if (propertyName.equals(COL_CHANNEL_CODE)) {
                    mChannelCode = reader.nextString();
                } else if (propertyName.equals(COL_ITEM_CODE)) {
                    mItemCode = reader.nextString();
                } else if (propertyName.equals(COL_ITEM_NAME)) {
                    mItemName = reader.nextString();
                } else if (propertyName.equals(COL_START_DATE)) {
                    mStartDate = reader.nextString();
                } else if (propertyName.equals(COL_END_DATE)) {
                    mEndDate = reader.nextString();
                } else if (propertyName.equals(COL_SUGGESTED_PRICE)) {
                    mSuggestedPrice = reader.nextString();
                } else if (propertyName.equals(COL_REMARK)) {
                    mRemark = reader.nextString();
                } else if (propertyName.equals(COL_SORT_INDEX)) {
                    mSortIndex = reader.nextInt();
                } else if (propertyName.equals(COL_VISIBLE)) {
                    // Only exactly 1 counts as visible here, so 2 gives false, whereas the other
                    // parsers treat any nonzero value as true.
                    mVisible = (reader.nextInt() == 1);
                } else if (propertyName.equals(COL_CREATION_TIME)) {
                    mCreationTime = reader.nextString();
                } else if (propertyName.equals(COL_LAST_UPDATE_TIME)) {
                    mLastUpdateTime = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            // Consumes the closing brace so a caller reading an array of these objects can move on
            // to the next one.
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
