/*
 * Holds one row of the mi_check_view listing. It adds store, user, routing window, answer, brand
 * and photo fields to the sheet, channel, item, date, sort, visibility and timestamp fields
 * inherited from Planogram. A row is filled from a Cursor over GET_QUERY_FORMAT, from a string
 * map, or from a Parcel. The cursor and map paths call the Planogram parser first and then read
 * the extra columns; the Parcel path reads every field itself. isMatchKeyword filters loaded rows
 * by free text.
 */
package com.talmedor.mercz.merchandising.system.planogram;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class PlanogramListData extends Planogram implements Parcelable {
    public static final String VIEW_NAME = "mi_check_view";
    /**
     * The user id goes in through String.format's %d, so it needs an integer argument (42 gives
     * "user_id = 42"). The six ? arguments then bind in order: two for the start/end window, two
     * for the routing window, then channel code and store code. Only rows with visible = 1 come
     * back, sorted by sheet_name and then by sort_index within each sheet.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM mi_check_view WHERE visible = 1 " +
            "AND user_id = %d " +
            "AND start_date <= ? AND end_date>= ? " +
            "AND routing_start_date <= ? AND routing_end_date>= ? " +
            "AND channel_code = ? " +
            "AND store_code = ? " +
            "ORDER BY sheet_name, sort_index ASC";

    /**
     * Column names in mi_check_view, also used as keys by the map parser.
     */
    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ROUTING_START_DATE = "routing_start_date";
    protected static final String COL_ROUTING_END_DATE = "routing_end_date";
    protected static final String COL_ANSWER = "answer";
    protected static final String COL_BRAND_ID = "brand_id";
    protected static final String COL_BRAND_NAME = "brand_name";
    protected static final String COL_NO_OF_PHOTO = "no_of_photo";
    protected static final String COL_FILE_PATH = "file_path";

    /**
     * Defaults for instances built with the no-arg constructor. Only the map path and the setters
     * fill mNoOfPhoto and mFilePath, so rows built from a cursor or a Parcel keep these defaults
     * for those two fields.
     */
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mRoutingStartDate = "0000-00-00";
    protected String mRoutingEndDate = "0000-00-00";
    protected String mAnswer = "A";
    protected int mBrandId = 0;
    protected String mBrandName = "";
    protected int mNoOfPhoto = 0;
    protected String mFilePath = "";

    /**
     * Android calls this to rebuild instances from a Parcel, through the Parcel constructor.
     */
    public static final Creator<PlanogramListData> CREATOR = new Creator<PlanogramListData>() {
        @Override
        public PlanogramListData createFromParcel(Parcel in) {
            return new PlanogramListData(in);
        }

        @Override
        public PlanogramListData[] newArray(int size) {
            return new PlanogramListData[size];
        }
    };


    public PlanogramListData() {
    }

    public PlanogramListData(Cursor cursor) {
        parseCursor(cursor);
    }


    /**
     * Reads values in exactly the order writeToParcel writes them, and visibility arrives as one
     * byte where 1 means true. A field added here must go at the same position in writeToParcel,
     * or every later value shifts into the wrong field.
     */
    public PlanogramListData(Parcel in) {
        mSheetName = in.readString();
        mChannelCode = in.readString();
        mItemCode = in.readString();
        mItemName = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mSortIndex = in.readInt();
        mVisible = in.readByte() == 1;
        mCreationTime = in.readString();
        mLastUpdateTime = in.readString();
        mStoreCode = in.readString();
        mUserId = in.readInt();
        mRoutingStartDate = in.readString();
        mRoutingEndDate = in.readString();
        mAnswer = in.readString();
        mBrandId = in.readInt();
        mBrandName = in.readString();
    }

    /**
     * Integer.parseInt runs on user_id, brand_id and no_of_photo, so each must be present and
     * numeric; a missing key gives parseInt(null), which throws NumberFormatException.
     */
    public PlanogramListData(HashMap<String, String> info) {
        parseInfo(info);
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        this.mStoreCode = storeCode;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getRoutingStartDate() {
        return mRoutingStartDate;
    }

    public void setRoutingStartDate(String routingStartDate) {
        this.mRoutingStartDate = routingStartDate;
    }

    public String getRoutingEndDate() {
        return mRoutingEndDate;
    }

    public void setRoutingEndDate(String routingEndDate) {
        this.mRoutingEndDate = routingEndDate;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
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

    public int getNoOfPhoto() {
        return mNoOfPhoto;
    }

    public void setNoOfPhoto(int noOfPhoto) {
        this.mNoOfPhoto = noOfPhoto;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    /**
     * The Planogram fields are set first, then the store-level ones. A missing string key stores
     * null in its field.
     */
    @Override
    protected void parseInfo(HashMap<String, String> info) {
        super.parseInfo(info);

        setStoreCode(info.get(COL_STORE_CODE));
        setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
        setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
        setAnswer(info.get(COL_ANSWER));
        setBrandId(Integer.parseInt(info.get(COL_BRAND_ID)));
        setBrandName(info.get(COL_BRAND_NAME));
        setNoOfPhoto(Integer.parseInt(info.get(COL_NO_OF_PHOTO)));
        setFilePath(info.get(COL_FILE_PATH));
    }

    /**
     * Fills the inherited columns through Planogram, then the columns added here. no_of_photo and
     * file_path are not read, so those fields keep whatever values they already held.
     */
    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);

        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
        setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
        setAnswer(DataManager.getString(cursor, COL_ANSWER));
        setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    /**
     * Lowercases the keyword and each field with the default locale, then checks channel code,
     * store code, item code, item name and brand name in that order, returning true at the first
     * substring hit. For example, "COLA" against the item name "Diet Cola" becomes "cola" in "diet
     * cola", which matches. An empty keyword matches any row, and a null field throws
     * NullPointerException when it is reached.
     */
    public boolean isMatchKeyword(String keyword) {
        boolean rc = false;

        keyword = keyword.toLowerCase(Locale.getDefault());
        rc = mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword);
        if(rc) return rc;

        rc = mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword);
        if(rc) return rc;

        rc = mItemCode.toLowerCase(Locale.getDefault()).contains(keyword);
        if(rc) return rc;

        rc = mItemName.toLowerCase(Locale.getDefault()).contains(keyword);
        if(rc) return rc;

        rc = mBrandName.toLowerCase(Locale.getDefault()).contains(keyword);
        if(rc) return rc;

        return rc;
    }


    /**
     * The parcel carries no file descriptors, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor. mNoOfPhoto and
     * mFilePath are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSheetName);
        dest.writeString(mChannelCode);
        dest.writeString(mItemCode);
        dest.writeString(mItemName);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeInt(mSortIndex);
        dest.writeByte((byte) (mVisible ? 1 : 0));
        dest.writeString(mCreationTime);
        dest.writeString(mLastUpdateTime);
        dest.writeString(mStoreCode);
        dest.writeInt(mUserId);
        dest.writeString(mRoutingStartDate);
        dest.writeString(mRoutingEndDate);
        dest.writeString(mAnswer);
        dest.writeInt(mBrandId);
        dest.writeString(mBrandName);
    }
}
