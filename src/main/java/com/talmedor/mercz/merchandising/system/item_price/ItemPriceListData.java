/*
 * An item price record with a brand name added. It can be filled from a database cursor row or
 * from a JSON object, and it can be tested against a search keyword. Each parsing constructor runs
 * the superclass parse first and then reads the brand name, so both inherited and brand fields are
 * set.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.Locale;

import org.json.JSONObject;

public class ItemPriceListData extends ItemPrice {

    // Constants
    public static final String VIEW_NAME = "item_price_view";
    /**
     * The single ? is bound to a channel code, so only visible rows for that channel are returned.
     * They are sorted by brand name and then item name, both ascending, which groups rows by
     * brand.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + " WHERE visible = 1 AND channel_code = ? ORDER BY brand_name, item_name ASC";

    protected static final String COL_BRAND_NAME = "brand_name";

    // Properties
    protected String mBrandName = "";

    public ItemPriceListData() {
        super();
    }
    public ItemPriceListData(Cursor cursor) {
        super();
        parseCursor(cursor);
    }
    public ItemPriceListData(JSONObject info) {
        super();
        parseInfo(info);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Getter setter
    //////////////////////////////////////////////////////////////////////////////
    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);
        // The fallback is the current brand name, so a JSON object without the key keeps the
        // existing value, which is "" on a freshly built object.
        setBrandName(info.optString("brand_name", mBrandName));
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        // Unlike the JSON path, this overwrites the brand name with whatever DataManager reads
        // from the brand_name column.
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    /**
     * Does a case-insensitive substring search over the channel code, item code, item name and
     * brand name, and returns on the first hit. For example, "cola" matches item name "Diet COLA".
     * An empty keyword matches every record, and a null keyword or null field throws.
     */
    public boolean isMatchKeyword(String keyword) {
        keyword = keyword.toLowerCase(Locale.getDefault());

        String channelCode = mChannelCode.toLowerCase(Locale.getDefault());
        if (channelCode.contains(keyword)) {
            return true;
        }
        String itemCode = mItemCode.toLowerCase(Locale.getDefault());
        if (itemCode.contains(keyword)) {
            return true;
        }
        String itemName = mItemName.toLowerCase(Locale.getDefault());
        if (itemName.contains(keyword)) {
            return true;
        }
        String brandName = mBrandName.toLowerCase(Locale.getDefault());
        if (brandName.contains(keyword)) {
            return true;
        }

        return false;
    }
}
