/*
 * Extends the OOSCheck row with store, user, routing window, soh values, sync status and brand;
 * each instance is one row of the soh_view view. Instances come from a positioned Cursor or a
 * string map, and both paths run the parent's parse first and then fill the added fields. They can
 * also come from a Parcel. writeToParcel and the Parcel constructor must stay in lockstep, and
 * isMatchKeyword lets a list filter these rows by free text.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheck;

import java.util.HashMap;
import java.util.Locale;

public class SOHListData extends OOSCheck implements Parcelable{
    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, as Android requires of
     * Parcelable types.
     */
    public static final Parcelable.Creator<SOHListData> CREATOR = new Parcelable.Creator<SOHListData>() {
            @Override
            public SOHListData createFromParcel(Parcel parcel) {
                return new SOHListData(parcel);
            }
    
            @Override
            public SOHListData[] newArray(int size) {
                return new SOHListData[size];
            }
        };

    public static final String VIEW_NAME = "soh_view";
    /**
     * Format the %d with the user id, then bind six ? values in this order: a date against
     * start_date, a date against end_date, a date against routing_start_date, a date against
     * routing_end_date, the channel code, and the store code. To list rows whose sheet period and
     * routing period both cover one day, pass the same yyyy-MM-dd string four times; text
     * comparison orders correctly only in that format. Only visible rows come back, sorted by
     * sheet_name and then sort_index.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME +
                                             " WHERE visible = 1" +
                                             " AND user_id = %d AND start_date <= ? AND end_date>= ?" +
                                             " AND routing_start_date <= ? AND routing_end_date>= ?" +
                                             " AND channel_code = ? AND store_code = ?" +
                                             " ORDER BY sheet_name, sort_index ASC ";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ROUTING_START_DATE = "routing_start_date";
    protected static final String COL_ROUTING_END_DATE = "routing_end_date";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_BRAND_NAME = "brand_name";
    protected static final String COL_sync_status = "sync_status";

    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mRoutingStartDate = "0000-00-00";
    protected String mRoutingEndDate = "0000-00-00";
    protected String msoh = "";
    protected String mfacing = "";
    protected String mexpiredate = "";
    protected int msync_status = 0;
    protected int mBrandId = 0;
    protected String mBrandName = "";

    public SOHListData() {
        super();
    }

    public SOHListData(Cursor cursor) {
        super();
        parseCursor(cursor);
    }

    /**
     * Reads the 20 values in exactly the order writeToParcel writes them, with visible carried as
     * a byte where 1 means true. Adding, removing or reordering a field on one side without the
     * other shifts every later read.
     */
    public SOHListData(Parcel in){
        super();
        mSheetName = in.readString();
        mChannelCode = in.readString();
        mItemCode = in.readString();
        mItemName = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mSortIndex = in.readInt();
        mVisible = (in.readByte() == 1);
        mCreationTime = in.readString();
        mLastUpdateTime = in.readString();
        mStoreCode = in.readString();
        mUserId= in.readInt();
        mRoutingStartDate = in.readString();
        mRoutingEndDate = in.readString();
        msoh = in.readString();
        mfacing = in.readString();
        mexpiredate = in.readString();
        msync_status = in.readInt();
        mBrandId= in.readInt();
        mBrandName = in.readString();
    }

    /**
     * Field initialisers run before parseInfo, so any field the map does not cover keeps its
     * default.
     */
    public SOHListData(HashMap<String, String> info) {
        parseInfo(info);
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getRoutingStartDate() {
        return mRoutingStartDate;
    }

    public void setRoutingStartDate(String routingStartDate) {
        mRoutingStartDate = routingStartDate;
    }

    public String getRoutingEndDate() {
        return mRoutingEndDate;
    }

    public void setRoutingEndDate(String routingEndDate) {
        mRoutingEndDate = routingEndDate;
    }

    public String getsoh() {
        return msoh;
    }

    public void setsoh(String soh) {
        msoh = soh;
    }

    public String getfacing() {
        return mfacing;
    }

    public void setfacing(String facing) {
        mfacing = facing;
    }

    public String getexpiredate() {
        return mexpiredate;
    }

    public void setexpiredate(String expiredate) {
        mexpiredate = expiredate;
    }

    public int getsync_status() {
        return msync_status;
    }

    public void setsync_status(int sync_status) {
        msync_status = sync_status;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    /**
     * Runs the parent's parse first, then reads the added keys. user_id, sync_status and brand_id
     * go through Integer.parseInt, so each must be present and numeric. A missing key gives null
     * and parseInt throws NumberFormatException, as does text such as "" or "abc". String keys are
     * stored as returned, so an absent one sets its field to null.
     */
    @Override
    protected void parseInfo(HashMap<String, String> info) {
        super.parseInfo(info);

        setStoreCode(info.get(COL_STORE_CODE));
        setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
        setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
        setsoh(info.get("soh"));
        setfacing(info.get("facing"));
        setexpiredate(info.get("expiredate"));
        setsync_status(Integer.parseInt(info.get(COL_sync_status)));
        setBrandId(Integer.parseInt(info.get(COL_BRAND_ID)));
        setBrandName(info.get(COL_BRAND_NAME));
    }

    /**
     * Calls the parent's parse first, then reads the added columns by name from the current row,
     * so the cursor's query must expose all of them.
     */
    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);

        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
        setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
        setsoh(DataManager.getString(cursor, "soh"));
        setfacing(DataManager.getString(cursor, "facing"));
        setexpiredate(DataManager.getString(cursor, "expiredate"));
        setsync_status(DataManager.getInt(cursor, COL_sync_status));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    /**
     * Does a case-insensitive substring search across channel code, store code, item code, item
     * name and brand name. Both sides are lower-cased with the device's default locale, and the
     * search returns on the first hit. For example, keyword "cola" matches an item name "Diet COLA
     * 330ml". An empty keyword matches every row, since every string contains the empty string.
     * Sheet name, dates and the soh values are not searched.
     */
    public boolean isMatchKeyword(String keyword) {
        String keywordLowerCase = keyword.toLowerCase(Locale.getDefault());
        String channelCodeLowerCase = mChannelCode.toLowerCase(Locale.getDefault());
        if (channelCodeLowerCase.contains(keywordLowerCase)) {
            return true;
        }

        String storeCodeLowerCase = mStoreCode.toLowerCase(Locale.getDefault());
        if (storeCodeLowerCase.contains(keywordLowerCase)) {
            return true;
        }

        String itemCodeLowerCase = mItemCode.toLowerCase(Locale.getDefault());
        if (itemCodeLowerCase.contains(keywordLowerCase)) {
            return true;
        }

        String itemNameLowerCase = mItemName.toLowerCase(Locale.getDefault());
        if (itemNameLowerCase.contains(keywordLowerCase)) {
            return true;
        }

        String brandNameLowerCase = mBrandName.toLowerCase(Locale.getDefault());
        if (brandNameLowerCase.contains(keywordLowerCase)) {
            return true;
        }

        return false;
    }


    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout read back by the Parcel constructor; keep
     * both lists identical in order and type.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSheetName);
        parcel.writeString(mChannelCode);
        parcel.writeString(mItemCode);
        parcel.writeString(mItemName);
        parcel.writeString(mStartDate);
        parcel.writeString(mEndDate);
        parcel.writeInt(mSortIndex);
        parcel.writeByte((byte)(mVisible ? 1 : 0));
        parcel.writeString(mCreationTime);
        parcel.writeString(mLastUpdateTime);
        parcel.writeString(mStoreCode);
        parcel.writeInt(mUserId);
        parcel.writeString(mRoutingStartDate);
        parcel.writeString(mRoutingEndDate);
        parcel.writeString(msoh);
        parcel.writeString(mfacing);
        parcel.writeString(mexpiredate);
        parcel.writeInt(msync_status);
        parcel.writeInt(mBrandId);
        parcel.writeString(mBrandName);
    }
}
