/*
 * Holds one item-price record and moves it between three sources: a database cursor, a streamed
 * JSON reader and a parsed JSON object. It also supplies the SQL used to write the record back.
 * Each constructor delegates to one parse method, and each parse method fills the same nine
 * fields. Column names double as JSON keys, so one set of constants ties together the table, the
 * insert statement and both JSON formats.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class ItemPrice {

    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_PRICE = "price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    public static final String TABLE_NAME = "item_price";
    /**
     * Values are bound by numbered placeholder in column order: ?1 is the channel code and ?9 is
     * the last update time. INSERT OR REPLACE replaces an existing row that conflicts on a unique
     * or primary key instead of failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_CHANNEL_CODE + ", " +
            COL_BRAND_ID + ", " +
            COL_ITEM_CODE + ", " +
            COL_ITEM_NAME + ", " +
            COL_PRICE + ", " +
            COL_REMARK + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";

    /**
     * Defaults are kept when a JSON source omits a key; parseCursor overwrites all nine fields.
     */
    protected String mChannelCode = "";
    protected int mBrandId = 0;
    protected String mItemCode = "";
    protected String mItemName = "";
    /**
     * Price is kept as text exactly as received, so no numeric rounding or formatting happens in
     * this class.
     */
    protected String mPrice = "";
    protected String mRemark = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    /**
     * Leaves every field at its default. Fill the fields with setters before binding them to
     * SAVE_QUERY.
     */
    public ItemPrice() {
    }

    public ItemPrice(Cursor cursor) {

        parseCursor(cursor);
    }

    public ItemPrice(JsonReader reader) {

        parseReader(reader);
    }

    public ItemPrice(JSONObject info) {

        parseInfo(info);
    }

    public String getChannelCode() {

        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {

        mChannelCode = channelCode;
    }

    public int getBrandId() {

        return mBrandId;
    }

    public void setBrandId(int brandId) {

        mBrandId = brandId;
    }

    public String getItemCode() {

        return mItemCode;
    }

    public void setItemCode(String itemCode) {

        mItemCode = itemCode;
    }

    public String getItemName() {

        return mItemName;
    }

    public void setItemName(String itemName) {

        mItemName = itemName;
    }

    public String getPrice() {

        return mPrice;
    }

    public void setPrice(String price) {

        mPrice = price;
    }

    public String getRemark() {

        return mRemark;
    }

    public void setRemark(String remark) {

        mRemark = remark;
    }

    public boolean isVisible() {

        return mVisible;
    }

    public void setVisible(boolean visible) {

        mVisible = visible;
    }

    public String getCreationTime() {

        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {

        mCreationTime = creationTime;
    }

    public String getLastUpdateTime() {

        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {

        mLastUpdateTime = lastUpdateTime;
    }

    protected void parseInfo(JSONObject info) {

        // Each lookup falls back to the field's current value, so a missing key keeps what was
        // already there, which is the default when called from the constructor.
        setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        setBrandId(info.optInt(COL_BRAND_ID, mBrandId));
        setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
        setItemName(info.optString(COL_ITEM_NAME, mItemName));
        setPrice(info.optString(COL_PRICE, mPrice));
        setRemark(info.optString(COL_REMARK, mRemark));
        // Unlike the other fields, visible falls back to false rather than to its current value.
        // Any nonzero number counts as visible, so 2 gives true.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    protected void parseCursor(Cursor cursor) {

        // Every field is overwritten from the columns of these names in the cursor's row.
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
        setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
        setPrice(DataManager.getString(cursor, COL_PRICE));
        setRemark(DataManager.getString(cursor, COL_REMARK));
        // As in parseInfo, any nonzero integer means visible.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    protected void parseReader(final JsonReader reader) {

        // Consumes exactly one JSON object from the reader, so a caller can use it for each
        // element of an array in turn. Keys may come in any order, and a key that repeats keeps
        // its last value.
        try {

            reader.beginObject();

            while (reader.hasNext()) {

                String propertyName = reader.nextName();

                if (propertyName.equals(COL_CHANNEL_CODE)) {

                    mChannelCode = reader.nextString();
                } else if (propertyName.equals(COL_BRAND_ID)) {

                    // nextInt throws NumberFormatException for a value such as 3.5. That is not an
                    // IOException, so the handler below does not catch it.
                    mBrandId = reader.nextInt();
                } else if (propertyName.equals(COL_ITEM_CODE)) {

                    mItemCode = reader.nextString();
                } else if (propertyName.equals(COL_ITEM_NAME)) {

                    mItemName = reader.nextString();
                } else if (propertyName.equals(COL_PRICE)) {

                    // nextString also accepts a JSON number and returns its text, so a price sent
                    // as 12.5 is stored as "12.5".
                    mPrice = reader.nextString();
                } else if (propertyName.equals(COL_REMARK)) {

                    mRemark = reader.nextString();
                } else if (propertyName.equals(COL_VISIBLE)) {

                    // Here only exactly 1 counts as visible, so 2 gives false, unlike in parseInfo
                    // and parseCursor.
                    mVisible = (reader.nextInt() == 1);
                } else if (propertyName.equals(COL_CREATION_TIME)) {

                    mCreationTime = reader.nextString();
                } else if (propertyName.equals(COL_LAST_UPDATE_TIME)) {

                    mLastUpdateTime = reader.nextString();
                } else {

                    // Unknown keys are skipped so that the reader stays positioned on the next
                    // name.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // On an I/O error, fields read so far stay set and the rest keep their earlier values,
            // and the reader may be left partway through the object.
            e.printStackTrace();
        }
    }
}
