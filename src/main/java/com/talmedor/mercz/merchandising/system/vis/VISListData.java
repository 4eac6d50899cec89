/*
 * VISListData holds one row of the vis table joined with the matching vis_data values for one
 * user, channel and store, including six brand columns. It can be filled from a database Cursor,
 * from a map of column names to strings, or from a Parcel, and it can write itself back to a
 * Parcel. parseCursor and parseInfo first let the parent fill its own fields and then set the
 * fields declared here. writeToParcel and the Parcel constructor must list the fields in the same
 * order.
 */
package com.talmedor.mercz.merchandising.system.vis;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class VISListData extends VIS implements Parcelable {

public static final String VIEW_NAME = "vis_view";
/**
 * Template for String.format that takes, in order, a user id (%d), a channel code, a store code
 * and two date strings. Passing the same date twice keeps the vis rows whose start_date to
 * end_date range includes that day. Because the user, channel and store tests sit in the LEFT
 * JOIN's ON clause, each matching vis row is kept even when it has no vis_data row, and then its
 * brand and store columns come back null.
 */
public static final String GET_QUERY_FORMAT = "SELECT a.*, e.store_code, e.channel_code, e.darlie, e.colgate, e.sensodyne, e.oralb, e.others, e.brand6, e.user_id "
        + "FROM vis AS a "
        + "LEFT JOIN vis_data AS e ON a.sheet_name = e.sheet_name AND a.vtype=e.vtype AND a.weighting=e.weighting AND a.item_name=e.item_name AND e.user_id=%d and e.channel_code='%s' AND e.store_code='%s'"
                + " WHERE a.start_date <= '%s' AND a.end_date>= '%s' ORDER BY vtype, item_name ASC";

/**
 * Column names that parseCursor and parseInfo use as keys; they must match the names the query
 * returns. The channel column is named by a literal string in those methods.
 */
protected static final String COL_STORE_CODE = "store_code";
protected static final String COL_SHEET_NAME = "sheet_name";
protected static final String COL_USER_ID = "user_id";
protected static final String COL_ITEM_NAME = "item_name";
protected static final String COL_VTYPE = "vtype";
protected static final String COL_WEIGHTING = "weighting";
protected static final String COL_START_DATE = "start_date";
protected static final String COL_END_DATE = "end_date";
protected static final String COL_ROUTING_START_DATE = "routing_start_date";
protected static final String COL_ROUTING_END_DATE = "routing_end_date";
protected static final String COL_COLGATE = "colgate";
protected static final String COL_DARLIE = "darlie";
protected static final String COL_SENSODYNE = "sensodyne";
protected static final String COL_ORALB = "oralb";
protected static final String COL_OTHERS = "others";
protected static final String COL_BRAND6 = "brand6";

protected String mStoreCode = "";
protected String mSheetName = "";
protected int mUserId = 0;
protected String mItemName = "";
protected String mvtype = "";
protected String mweighting = "";
/**
 * Lower-case date fields are separate from the start and end dates that parseCursor and parseInfo
 * set; only setstartdate, setenddate and the Parcel constructor fill them.
 */
protected String mstartdate = "";
protected String menddate = "";
protected String mchannelcode = "";
/**
 * parseCursor never sets the routing dates, so an object read from a Cursor keeps this default.
 */
protected String mRoutingStartDate = "0000-00-00";
protected String mRoutingEndDate = "0000-00-00";
protected String mdarlie = "";
protected String mcolgate = "";
protected String msensodyne = "";
protected String moralb = "";
protected String mothers = "";
protected String mbrand6 = "";

/**
 * These change flags are neither parsed nor parcelled, so they go back to false after a Parcel
 * round trip.
 */
private boolean mPriceChanged = false;
private boolean mOdsPriceChanged = false;
private boolean mFdsPriceChanged = false;
private boolean mRemarkChanged = false;

public VISListData() {
}

/**
 * Reads the Cursor's current row, so the cursor must already be moved onto a row.
 */
public VISListData(Cursor cursor) {
    parseCursor(cursor);
}

/**
 * Reads the fields in exactly the order writeToParcel writes them; a byte of 1 means visible.
 */
public VISListData(Parcel in) {
    mSheetName = in.readString();
    mChannelCode = in.readString();
    mItemName = in.readString();
    mStartDate = in.readString();
    mEndDate = in.readString();
    mvtype = in.readString();
    mweighting = in.readString();
    mSortIndex = in.readInt();
    mVisible =  in.readByte() == 1;
    mCreationTime = in.readString();
    mLastUpdateTime = in.readString();
    mStoreCode = in.readString();
    mUserId = in.readInt();
    mRoutingStartDate=in.readString();
    mRoutingEndDate = in.readString();
    mdarlie = in.readString();
    mcolgate = in.readString();
    msensodyne=in.readString();
    moralb = in.readString();
    mothers = in.readString();
    mbrand6 = in.readString();
    mstartdate = in.readString();
    menddate = in.readString();
}

/**
 * Throws NumberFormatException when the map has no numeric user_id, because parseInfo parses that
 * value with Integer.parseInt.
 */
public VISListData(HashMap<String, String> info) {
    parseInfo(info);
}

public String getStoreCode() {
    return mStoreCode;
}

public void setStoreCode(String storeCode) {
    this.mStoreCode = storeCode;
}

public String getsheetname() {
    return mSheetName;
}

public void setsheetname(String sheetname) {
    this.mSheetName = sheetname;
}

public int getUserId() {
    return mUserId;
}

public void setUserId(int userId) {
    this.mUserId = userId;
}

public String getchannelcode() {
    return mChannelCode;
}

public void setchannelcode(String channelcode) {
    this.mChannelCode = channelcode;
}

/**
 * Returns the lower-case field, not the start date that parseCursor and parseInfo set.
 */
public String getstartdate() {
    return mstartdate;
}

public void setstartdate(String startdate) {
    this.mstartdate = startdate;
}

public String getenddate() {
    return menddate;
}

public void setenddate(String enddate) {
    this.menddate = enddate;
}

public String getRoutingStartDate() {
    return mRoutingStartDate;
}
/**
 * Copies only the six brand values from vl and leaves the keys and dates as they are; vl must not
 * be null.
 */
public void toggledata(VISListData vl) {
    this.mdarlie = vl.getdarlie();
    this.mcolgate = vl.getcolgate();
    this.msensodyne = vl.getsensodyne();
    this.moralb = vl.getoralb();
    this.mothers = vl.getothers();
    this.mbrand6 = vl.getbrand6();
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

@Override
public String getItemName() {
    return mItemName;
}

@Override
public void setItemName(String itemName) {
    this.mItemName = itemName;
}

@Override
public String getvtype() {
    return mvtype;
}

@Override
public void setvtype(String vtype) {
    this.mvtype = vtype;
}

@Override
public String getweighting() {
    return mweighting;
}

@Override
public void setweighting(String weighting) {
    this.mweighting = weighting;
}

public String getdarlie() {
    return mdarlie;
}

public void setdarlie(String darlie) {
    this.mdarlie = darlie;
}

public String getcolgate() {
    return mcolgate;
}

public void setcolgate(String colgate) {
    this.mcolgate = colgate;
}

public String getsensodyne() {
    return msensodyne;
}

public void setsensodyne(String sensodyne) {
    this.msensodyne = sensodyne;
}

public String getoralb() {
    return moralb;
}

public void setoralb(String oralb) {
    this.moralb = oralb;
}

public String getbrand6() {
    return mbrand6;
}

public void setbrand6(String brand6) {
    this.mbrand6 = brand6;
}

public String getothers() {
    return mothers;
}

public void setothers(String others) {
    this.mothers = others;
}

public boolean isPriceChanged() {
    return mPriceChanged;
}

public void setPriceChanged(boolean priceChanged) {
    this.mPriceChanged = priceChanged;
}

public boolean isOdsPriceChanged() {
    return mOdsPriceChanged;
}

public void setOdsPriceChanged(boolean odsPriceChanged) {
    this.mOdsPriceChanged = odsPriceChanged;
}

public boolean isFdsPriceChanged() {
    return mFdsPriceChanged;
}

public void setFdsPriceChanged(boolean fdsPriceChanged) {
    this.mFdsPriceChanged = fdsPriceChanged;
}

public boolean isRemarkChanged() {
    return mRemarkChanged;
}

public void setRemarkChanged(boolean remarkChanged) {
    this.mRemarkChanged = remarkChanged;
}

@Override
protected void parseInfo(HashMap<String, String> info) {
    // The parent fills its fields first, and the setters below then overwrite any field that both
    // set.
    super.parseInfo(info);

    setStoreCode(info.get(COL_STORE_CODE));
    setSheetName(info.get(COL_SHEET_NAME));
    setChannelCode(info.get("channel_code"));
    setUserId(Integer.parseInt(info.get(COL_USER_ID)));
    setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
    setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
    setvtype(info.get(COL_VTYPE));
    setweighting(info.get(COL_WEIGHTING));
    setdarlie((info.get(COL_DARLIE)));
    setcolgate((info.get(COL_COLGATE)));
    setsensodyne((info.get(COL_SENSODYNE)));
    setoralb((info.get(COL_ORALB)));
    setothers((info.get(COL_OTHERS)));
    setbrand6((info.get(COL_BRAND6)));
    setItemName(info.get(COL_ITEM_NAME));
    setStartDate(info.get(COL_START_DATE));
    setEndDate(info.get(COL_END_DATE));
}

@Override
protected void parseCursor(Cursor cursor) {
    super.parseCursor(cursor);

    setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
    setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
    setChannelCode(DataManager.getString(cursor, "channel_code"));
    setUserId(DataManager.getInt(cursor, COL_USER_ID));
    setvtype(DataManager.getString(cursor, COL_VTYPE));
    setweighting(DataManager.getString(cursor, COL_WEIGHTING));
    setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
    setdarlie((DataManager.getString(cursor, COL_DARLIE)));
    setcolgate((DataManager.getString(cursor, COL_COLGATE)));
    setsensodyne((DataManager.getString(cursor, COL_SENSODYNE)));
    setoralb((DataManager.getString(cursor, COL_ORALB)));
    setothers((DataManager.getString(cursor, COL_OTHERS)));
    setbrand6((DataManager.getString(cursor, COL_BRAND6)));
    setStartDate(DataManager.getString(cursor, COL_START_DATE));
    setEndDate(DataManager.getString(cursor, COL_END_DATE));
}

/**
 * Case-insensitive substring match against channel code, store code and item name, checked in that
 * order and stopping at the first hit. For example, keyword "ST0" matches store code "st01". An
 * empty keyword always matches, because contains("") is true. All three fields must be non-null.
 */
public boolean isMatchKeyword(String keyword) {
    keyword = keyword.toLowerCase(Locale.getDefault());
    if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword))
        return true;
    if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword))
        return true;
    if (mItemName.toLowerCase(Locale.getDefault()).contains(keyword))
        return true;
    return false;
}

@Override
public int describeContents() {
    return 0;
}

@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mSheetName);
    dest.writeString(mChannelCode);
    dest.writeString(mItemName);
    dest.writeString(mStartDate);
    dest.writeString(mEndDate);
    dest.writeString(mvtype);
    dest.writeString(mweighting);
    dest.writeInt(mSortIndex);
    dest.writeByte((byte) (mVisible ? 1 : 0));
    dest.writeString(mCreationTime);
    dest.writeString(mLastUpdateTime);
    dest.writeString(mStoreCode);
    dest.writeInt(mUserId);
    dest.writeString(mRoutingStartDate);
    dest.writeString(mRoutingEndDate);
    dest.writeString(mdarlie);
    dest.writeString(mcolgate);
    dest.writeString(msensodyne);
    dest.writeString(moralb);
    dest.writeString(mothers);
    dest.writeString(mbrand6);
    dest.writeString(mstartdate);
    dest.writeString(menddate);
}
/**
 * createFromParcel rebuilds each item through the Parcel constructor; newArray returns an array
 * whose slots are all null.
 */
public static final Creator<VISListData> CREATOR = new Creator<VISListData>() {

    @Override
    public VISListData createFromParcel(Parcel in) {
        return new VISListData(in);
    }

    @Override
    public VISListData[] newArray(int size) {
        return new VISListData[size];
    }

};
}
