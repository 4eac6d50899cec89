/*
 * Store row for the store list, extending Store with a user id, validity dates, an area name and a
 * thumbnail. It can be filled from a cursor over store_view, from a string map or from a Parcel,
 * and it writes itself back to a Parcel so it can pass between components. isMatchKeyword serves
 * the list's search filter. Each parser runs the Store parser first and then reads this class's
 * five columns.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class StoreListData extends Store implements Parcelable {
    protected static final String COL_AREA_NAME = "area_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_THUMBNAIL = "thumbnail";

    public static final String VIEW_NAME = "store_view";
    /**
     * The format takes a user id and two date strings. Only visible rows qualify, and only those
     * whose start_date is not after the first date and whose end_date is not before the second.
     * GROUP BY collapses duplicates to one row per channel and store code.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + " WHERE visible = 1 AND user_id = %d " +
                                                  "AND start_date <= '%s' AND end_date>= '%s' GROUP BY channel_code, store_code ORDER BY channel_code";

    public static final Parcelable.Creator<StoreListData> CREATOR = new Parcelable.Creator<StoreListData>() {
        public StoreListData createFromParcel(Parcel in) {
            return new StoreListData(in);
        }

        public StoreListData[] newArray(int size) {
            return new StoreListData[size];
        }
    };

    protected int mUserId = 0;
    protected String mAreaName = "";
    /**
     * These defaults last only through the no-argument constructor. Both parsers overwrite all
     * five fields, and the map parser stores null for any key that is missing.
     */
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mThumbnail = "";

    public StoreListData() {

    }

    public StoreListData(Cursor cursor) {
        parseCursor(cursor);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, with the visibility flag as
     * one byte, so a change to either method needs the same change in the other.
     */
    public StoreListData(Parcel in) {
        mStoreCode = in.readString();
        mChannelCode = in.readString();
        mAddress = in.readString();
        mPhone = in.readString();
        mAreaCode = in.readString();
        mOpeningHour = in.readString();
        mVisible = in.readByte() == 1;
        mCreationTime = in.readString();
        mLastUpdateTime = in.readString();
        mUserId = in.readInt();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mAreaName = in.readString();
        mThumbnail = in.readString();
    }

    public StoreListData(HashMap<String, String> info) {
        parseInfo(info);
    }

    public String getAreaName() {
        return mAreaName;
    }

    public void setAreaName(String areaName) {
        mAreaName = areaName;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
    }

    @Override
    protected void parseInfo(HashMap<String, String> info) {
        super.parseInfo(info);

        // Integer.parseInt throws NumberFormatException when user_id is missing or not a whole
        // number.
        setUserId(Integer.parseInt(info.get(COL_USER_ID)));
        setStartDate(info.get(COL_START_DATE));
        setEndDate(info.get(COL_END_DATE));
        setAreaName(info.get(COL_AREA_NAME));
        setThumbnail(info.get(COL_THUMBNAIL));
    }

    protected void parseCursor(Cursor cursor) {
        super.parseCursor(cursor);
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setAreaName(DataManager.getString(cursor, COL_AREA_NAME));
        setThumbnail(DataManager.getString(cursor, COL_THUMBNAIL));
    }

    /**
     * This is a case-insensitive substring match in the default locale against store code, channel
     * code, address, phone and area name; area code and opening hours are not searched. An empty
     * keyword matches every store, since every string contains "". Example: "abc" matches the
     * store code "XABC1".
     */
    public boolean isMatchKeyword(String keyword) {
        String s = keyword.toLowerCase(Locale.getDefault());

        if (this.mStoreCode.toLowerCase(Locale.getDefault()).contains(s)) {
            return true;
        }

        if (this.mChannelCode.toLowerCase(Locale.getDefault()).contains(s)) {
            return true;
        }

        if (this.mAddress.toLowerCase(Locale.getDefault()).contains(s)) {
            return true;
        }

        if (this.mPhone.toLowerCase(Locale.getDefault()).contains(s)) {
            return true;
        }

        if (this.mAreaName.toLowerCase(Locale.getDefault()).contains(s)) {
            return true;
        }

        return false;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and describeContents reports no special contents, so the
     * object is flattened as plain values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStoreCode);
        dest.writeString(mChannelCode);
        dest.writeString(mAddress);
        dest.writeString(mPhone);
        dest.writeString(mAreaCode);
        dest.writeString(mOpeningHour);
        dest.writeByte((byte)(mVisible ? 1 : 0));
        dest.writeString(mCreationTime);
        dest.writeString(mLastUpdateTime);
        dest.writeInt(mUserId);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mAreaName);
        dest.writeString(mThumbnail);
    }
}
