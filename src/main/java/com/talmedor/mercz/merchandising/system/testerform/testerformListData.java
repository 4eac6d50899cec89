/*
 * Holds one row of the testerform_view view: the inherited item fields plus store, user, routing
 * dates, answer and brand. It can be built from a database Cursor, from a map of column names to
 * strings, or from a Parcel, and writes the same fields back to a Parcel in a fixed order.
 * isMatchKeyword serves the adapter's keyword filter, and the brand id is what the adapter groups
 * by.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class testerformListData extends testerform implements Parcelable{

    // table name
    public final static String VIEW_NAME = "testerform_view";

    // query format
    public final static String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + " WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC";



    // columns
    protected final static String COL_STORE_CODE                = "store_code";
    protected final static String COL_USER_ID                   = "user_id";
    protected final static String COL_ROUTING_START_DATE        = "routing_start_date";
    protected final static String COL_ROUTING_END_DATE          = "routing_end_date";
    protected final static String COL_ANSWER                    = "answer";
    protected final static String COL_BRAND_ID                  = "brand_id";
    protected final static String COL_BRAND_NAME                = "brand_name";

    // instance variables
    protected String mStoreCode = "";
    protected int mUserId = 0;
    /**
     * Defaults kept by objects made with the no-argument constructor until a setter changes them.
     */
    protected String mRoutingStartDate = "0000-00-00";
    protected String mRoutingEndDate = "0000-00-00";
    protected String mAnswer = "A";
    protected int mBrandId = 0;
    protected String mBrandName = "";

	//==============================================================================================
	// Constructors & Initialization
	//==============================================================================================
    public testerformListData(){
        super();
    }

    public testerformListData(Cursor cursor){
        super();
        this.parseCursor(cursor);
    }

    public testerformListData(HashMap<String, String> info){
        super();
        this.parseInfo(info);
    }

    //==============================================================================================
    // Getters / Setters
    //==============================================================================================
    public String getStoreCode(){
        return mStoreCode;
    }

    public void setStoreCode(String storeCode){
        mStoreCode = storeCode;
    }

    public int getUserId(){
        return mUserId;
    }

    public void setUserId(int userId){
        mUserId = userId;
    }

    public String getRoutingStartDate(){
        return mRoutingStartDate;
    }

    public void setRoutingStartDate(String routingStartDate){
        mRoutingStartDate = routingStartDate;
    }

    public String getRoutingEndDate(){
        return mRoutingEndDate;
    }

    public void setRoutingEndDate(String routingEndDate){
        mRoutingEndDate = routingEndDate;
    }

    public String getAnswer(){ return mAnswer; }

    public void setAnswer(String answer){ mAnswer = answer; }


    public int getBrandId(){
        return mBrandId;
    }

    public void setBrandId(int brandId){
        mBrandId = brandId;
    }

    public String getBrandName(){
        return mBrandName;
    }

    public void setBrandName(String brandName){
        mBrandName = brandName;
    }

    //==============================================================================================
    // Protected Methods
    //==============================================================================================
    @Override
    protected void parseInfo(HashMap<String, String> info){
        super.parseInfo(info);

        // testerform specific info
        this.setStoreCode(info.get(COL_STORE_CODE));
        // Integer.parseInt throws NumberFormatException if the user_id or brand_id entry is
        // missing or not a whole number, so the map must hold both.
        this.setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        this.setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
        this.setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
        // A map without an answer entry sets the answer to null, replacing the default.
        this.setAnswer(info.get(COL_ANSWER));
        this.setBrandId(Integer.parseInt(info.get(COL_BRAND_ID)));
        this.setBrandName(info.get(COL_BRAND_NAME));
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);

        // testerform specific info
        this.setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        this.setUserId(DataManager.getInt(cursor, COL_USER_ID));
        this.setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
        this.setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
        this.setAnswer(DataManager.getString(cursor, COL_ANSWER));
        this.setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
        this.setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    //==============================================================================================
    // Other Methods
    //==============================================================================================
    public boolean isMatchKeyword(String keyword){

        // Case-insensitive substring match, under the default locale, against channel code, store
        // code, item code, item name and brand name; the first hit returns true. For example,
        // keyword "AB" matches brand name "Fabric".
        String keywordLower = keyword.toLowerCase(Locale.getDefault());

        if(mChannelCode.toLowerCase(Locale.getDefault()).contains(keywordLower)) {return true;}
        if(mStoreCode.toLowerCase(Locale.getDefault()).contains(keywordLower)) {return true;}
        if(mItemCode.toLowerCase(Locale.getDefault()).contains(keywordLower)) {return true;}
        if(mItemName.toLowerCase(Locale.getDefault()).contains(keywordLower)) {return true;}
        if(mBrandName.toLowerCase(Locale.getDefault()).contains(keywordLower)) {return true;}

        return false;
    }

    //==============================================================================================
    // Methods for Parcelable
    //==============================================================================================
    @Override
    public int describeContents() {
        // No file descriptors are written into the Parcel, so no content flags are set.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * without the other would put values into the wrong fields.
     */
    public testerformListData(Parcel in) {
        mSheetName = in.readString();
        mChannelCode = in.readString();
        mItemCode = in.readString();
        mItemName = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mSortIndex = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false.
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

    /**
     * Parcelable requires this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<testerformListData> CREATOR
            = new Parcelable.Creator<testerformListData>() {
        public testerformListData createFromParcel(Parcel in) {
            return new testerformListData(in);
        }

        public testerformListData[] newArray(int size) {
            return new testerformListData[size];
        }
    };
}
