/*
 * Holds one row of the psp_4_view listing, extending PSP4 with store, user, routing dates, entered
 * prices, remark, sync status and brand. Rows are filled from a database Cursor or from a string
 * map, and in both paths PSP4 reads its own columns first. The adapter then groups rows by brand
 * id and searches them with isMatchKeyword, and rows move between components as a Parcelable. The
 * four change flags track edits locally and are not parcelled, so a copy rebuilt from a Parcel has
 * them all false.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class PSP4ListData extends PSP4 implements Parcelable {

    public static final String VIEW_NAME = "psp_4_view";

    /**
     * Column names shared by parseInfo and parseCursor. The query below also uses them for user,
     * store and routing dates.
     */
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_BRAND_NAME = "brand_name";
    protected static final String COL_FDS_PRICE = "fds_price";
    protected static final String COL_ODS_PRICE = "ods_price";
    protected static final String COL_PRICE = "price";
    protected static final String COL_REMARK = "remark";
    protected static final String COL_ROUTING_END_DATE = "routing_end_date";
    protected static final String COL_ROUTING_START_DATE = "routing_start_date";
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_sync_status = "sync_status";

    /**
     * String.format fills the user id through %d. The six ? placeholders are bound in order:
     * start_date, end_date, routing start date, routing end date, channel code, store code. Only
     * visible rows are returned, sorted by sheet name and then sort index.
     */
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM " +
                    VIEW_NAME +
                    " WHERE visible = 1" +
                    " AND " + COL_USER_ID + " = %d" +
                    " AND start_date <= ?" +
                    " AND end_date>= ?" +
                    " AND " + COL_ROUTING_START_DATE + " <= ?" +
                    " AND " + COL_ROUTING_END_DATE + ">= ?" +
                    " AND channel_code = ?" +
                    " AND "+ COL_STORE_CODE + " = ?" +
                    " ORDER BY sheet_name, sort_index ASC";

    /**
     * Required by the Parcelable contract; it rebuilds rows through the Parcel constructor.
     */
    public static final Parcelable.Creator<PSP4ListData> CREATOR = new Parcelable.Creator<PSP4ListData>() {
        public PSP4ListData createFromParcel(Parcel in) {
            return new PSP4ListData(in);
        }

        public PSP4ListData[] newArray(int size) {
            return new PSP4ListData[size];
        }
    };

    protected String mStoreCode = "";
    protected int mUserId = 0;

    /**
     * Routing dates default to a zero date string until a cursor or map supplies real values.
     */
    protected String mRoutingStartDate = "0000-00-00";
    protected String mRoutingEndDate = "0000-00-00";
    protected String mPrice = "";
    protected String mOdsPrice = "";
    protected String mFdsPrice = "";
    protected String mRemark = "";
    protected int mBrandId = 0;
    protected String mBrandName = "";
    protected int msync_status = 0;
    /**
     * Edit flags set by callers. mRemarkChanged starts false through the Java default for boolean
     * fields; the others are set to false explicitly.
     */
    private boolean mRemarkChanged;
    private boolean mPriceChanged = false;
    private boolean mOdsPriceChanged = false;
    private boolean mFdsPriceChanged = false;

    public PSP4ListData()
    {
        super();
    }

    /**
     * Builds a row from the cursor's current position. The overridden parseCursor runs PSP4's
     * column reads before this class's own.
     */
    public PSP4ListData(Cursor cursor)
    {
        super();
        parseCursor(cursor);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, PSP4 fields first. Adding,
     * removing or reordering a field on one side without the other would shift every later value.
     */
    public PSP4ListData(Parcel in) {
        super();

        mSheetName = in.readString();
        mChannelCode = in.readString();
        mItemCode = in.readString();
        mItemName = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mSuggestedPrice = in.readString();
        mOds = in.readString();
        mFds = in.readString();
        mSortIndex = in.readInt();
        // The visible flag travels as one byte, 1 for true and 0 for false.
        mVisible = in.readByte() == 1;
        mCreationTime = in.readString();
        mLastUpdateTime = in.readString();
        mStoreCode = in.readString();
        mUserId = in.readInt();
        mRoutingStartDate = in.readString();
        mRoutingEndDate = in.readString();
        mPrice = in.readString();
        mOdsPrice= in.readString();
        mFdsPrice= in.readString();
        mRemark= in.readString();
        mBrandId= in.readInt();
        mBrandName= in.readString();
        msync_status= in.readInt();
    }

    public PSP4ListData(HashMap<String, String> info)
    {
        super();
        parseInfo(info);
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String mStoreCode) {
        this.mStoreCode = mStoreCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public String getRoutingStartDate() {
        return mRoutingStartDate;
    }

    public void setRoutingStartDate(String mRoutingStartDate) {
        this.mRoutingStartDate = mRoutingStartDate;
    }

    public String getRoutingEndDate() {
        return mRoutingEndDate;
    }

    public void setRoutingEndDate(String mRoutingEndDate) {
        this.mRoutingEndDate = mRoutingEndDate;
    }

    public int getsync_status() {
        return msync_status;
    }

    public void setsync_status(int sync_status) {
        this.msync_status = sync_status;
    }

    @Override
    public String getItemName() {
        return mItemName;
    }

    @Override
    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getOdsPrice() {
        return mOdsPrice;
    }

    public void setOdsPrice(String mOdsPrice) {
        this.mOdsPrice = mOdsPrice;
    }

    public String getFdsPrice() {
        return mFdsPrice;
    }

    public void setFdsPrice(String mFdsPrice) {
        this.mFdsPrice = mFdsPrice;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int mBrandId) {
        this.mBrandId = mBrandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        this.mBrandName = brandName;
    }

    /**
     * The change flags are read and written only through these accessors. Nothing in this class
     * sets them on its own, not even the matching price or remark setters.
     */
    public boolean isPriceChanged() {
        return mPriceChanged;
    }

    public void setPriceChanged(boolean priceChanged) {
        mPriceChanged = priceChanged;
    }

    public boolean isOdsPriceChanged() {
        return mOdsPriceChanged;
    }

    public void setOdsPriceChanged(boolean odsPriceChanged) {
        mOdsPriceChanged = odsPriceChanged;
    }

    public boolean isFdsPriceChanged() {
        return mFdsPriceChanged;
    }

    public void setFdsPriceChanged(boolean fdsPriceChanged) {
        mFdsPriceChanged = fdsPriceChanged;
    }

    public boolean isRemarkChanged() {
        return mRemarkChanged;
    }

    public void setRemarkChanged(boolean mRemarkChanged) {
        this.mRemarkChanged = mRemarkChanged;
    }

    /**
     * Fills PSP4 fields first, then this class's columns. Integer.parseInt throws
     * NumberFormatException when user_id, sync_status or brand_id is missing or is not a whole
     * number, so the map must carry all three. Missing string columns are stored as null.
     */
    @Override
    protected void parseInfo(HashMap<String, String> info) {
        super.parseInfo(info);

        setStoreCode(info.get(COL_STORE_CODE));
        setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
        setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
        setPrice(info.get(COL_PRICE));
        setOdsPrice(info.get(COL_ODS_PRICE));
        setFdsPrice(info.get(COL_FDS_PRICE));
        setRemark(info.get(COL_REMARK));
        setsync_status(Integer.parseInt(info.get(COL_sync_status)));
        setBrandId(Integer.parseInt(info.get(COL_BRAND_ID)));
        setBrandName(info.get(COL_BRAND_NAME));
    }

    /**
     * Reads the same columns as parseInfo, after PSP4 has read its own. Each value is looked up by
     * column name through DataManager helpers.
     */
    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);

        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
        setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
        setPrice(DataManager.getString(cursor, COL_PRICE));
        setOdsPrice(DataManager.getString(cursor, COL_ODS_PRICE));
        setFdsPrice(DataManager.getString(cursor, COL_FDS_PRICE));
        setRemark(DataManager.getString(cursor, COL_REMARK));
        setsync_status(DataManager.getInt(cursor, COL_sync_status));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    /**
     * Case-insensitive substring search in the default locale. It checks channel code, store code,
     * item code, item name and brand name in that order and returns on the first hit. For keyword
     * "ABC" and item name "Abc Cola", both are lowered to "abc" and "abc cola", so the item-name
     * check returns true. A null keyword, or a null field reached before a match, throws
     * NullPointerException.
     */
    public boolean isMatchKeyword(String keyword) {
        keyword = keyword.toLowerCase(Locale.getDefault());
        if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword))
        {
            return true;
        }
        if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword))
        {
            return true;
        }
        if (mItemCode.toLowerCase(Locale.getDefault()).contains(keyword))
        {
            return true;
        }
        if (mItemName.toLowerCase(Locale.getDefault()).contains(keyword))
        {
            return true;
        }

        if (mBrandName.toLowerCase(Locale.getDefault()).contains(keyword))
        {
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back, so the two
        // lists must stay in step.
        dest.writeString(mSheetName);
        dest.writeString(mChannelCode);
        dest.writeString(mItemCode);
        dest.writeString(mItemName);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mSuggestedPrice);
        dest.writeString(mOds);
        dest.writeString(mFds);
        dest.writeInt(mSortIndex);
        dest.writeByte((byte) (mVisible ? 1 : 0));
        dest.writeString(mCreationTime);
        dest.writeString(mLastUpdateTime);
        dest.writeString(mStoreCode);
        dest.writeInt(mUserId);
        dest.writeString(mRoutingStartDate);
        dest.writeString(mRoutingEndDate);
        dest.writeString(mPrice);
        dest.writeString(mOdsPrice);
        dest.writeString(mFdsPrice);
        dest.writeString(mRemark);
        dest.writeInt(mBrandId);
        dest.writeString(mBrandName);
        dest.writeInt(msync_status);
    }
}
