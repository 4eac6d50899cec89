/*
 * Represents one OSD row as displayed in the list, adding store, user, routing dates, reason code,
 * photo count, file path and brand name to the base OSD fields. Instances come from a cursor on
 * osd_view, a JSON object or a Parcel; the cursor and JSON parsers let the superclass fill its
 * fields first and then read their own. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order. isMatchKeyword provides the case-insensitive text search that
 * the list filter relies on.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Class for displaying an OSD
 */
public class OSDListData extends OSD implements Parcelable {

    /** Database specification */
    public static final String VIEW_NAME = "osd_view";

    /**
     * The %d takes the user id through String.format; the six placeholders bind, in order, a date
     * checked against start_date, end_date, routing_start_date and routing_end_date, then the
     * channel code and the store code. Rows come back sorted by sheet name, then by sort index.
     */
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM osd_view WHERE visible = 1 AND user_id = %d AND start_date <= ? AND end_date>= ? AND routing_start_date <= ? AND routing_end_date>= ? AND channel_code = ? AND store_code = ? ORDER BY sheet_name, sort_index ASC";

    /**
     * These defaults remain whenever a parser does not set the field; the JSON parser also passes
     * the current value as its fallback.
     */
    protected String mStoreCode = "";
    protected int mUserId = 0;
    protected String mRoutingStartDate = "0000-00-00";
    protected String mRoutingEndDate = "0000-00-00";
    protected String mReasonCode = "";
    protected int mNoOfPhoto = 0;
    protected String mFilePath = "";
    protected String mBrandName = "";

    protected static final String COL_STORE_CODE = "store_code";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_ROUTING_START_DATE = "routing_start_date";
    protected static final String COL_ROUTING_END_DATE = "routing_end_date";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_NO_OF_PHOTO = "no_of_photo";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_BRAND_NAME = "brand_name";

    public OSDListData() { }

    public OSDListData(Cursor cursor) { parseCursor(cursor); }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both methods at the same position.
     */
    public OSDListData(Parcel in) {
        mSheetName = in.readString();
        mChannelCode = in.readString();
        mBrandId = in.readInt();
        mTask = in.readString();
        mReasonCategory = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mStoreCodes = in.readString();
        mSortIndex = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false.
        mVisible = in.readByte() == 1;
        mCreationTime = in.readString();
        mLastUpdateTime = in.readString();
        mStoreCode = in.readString();
        mUserId = in.readInt();
        mRoutingStartDate = in.readString();
        mRoutingEndDate = in.readString();
        mReasonCode = in.readString();
        mNoOfPhoto = in.readInt();
        mFilePath = in.readString();
        mBrandName = in.readString();
    }

    public OSDListData(JSONObject info) { parseInfo(info); }

    public String getStoreCode() { return mStoreCode; }

    public void setStoreCode(String code) { mStoreCode = code; }

    public int getUserId() { return mUserId; }

    public void setUserId(int userId) { mUserId = userId; }

    public String getRoutingStartDate() { return mRoutingStartDate; }

    public void setRoutingStartDate(String date) { mRoutingStartDate = date; }

    public String getRoutingEndDate() { return mRoutingEndDate; }

    public void setRoutingEndDate(String date) { mRoutingEndDate = date; }

    public String getReasonCode() { return mReasonCode; }

    public void setReasonCode(String code) { mReasonCode = code; }

    public int getNoOfPhoto() { return mNoOfPhoto; }

    public void setNoOfPhoto(int noOfPhoto) { mNoOfPhoto = noOfPhoto; }

    public String getFilePath() { return mFilePath; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    public String getBrandName() { return mBrandName; }

    public void setBrandName(String name) { mBrandName = name; }

    @Override
    protected void parseInfo(JSONObject info) {
        super.parseInfo(info);
        // Only the brand name is read from JSON here, so store, user, routing, reason, photo and
        // file fields keep their defaults on this path.
        setBrandName(info.optString(COL_BRAND_NAME, mBrandName));
    }

    @Override
    protected void parseCursor(Cursor cursor) {
        // The superclass runs first so the base columns are filled before this class reads its own
        // columns from the same row.
        super.parseCursor(cursor);

        setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
        setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
        setReasonCode(DataManager.getString(cursor, COL_REASON_CODE));
        setNoOfPhoto(DataManager.getInt(cursor, COL_NO_OF_PHOTO));
        setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
    }

    // search
    public boolean isMatchKeyword(String keyword) {
        // Lowercases the keyword and each field with the default locale, then does a substring
        // check over channel code, store code, task and brand name. Example: keyword "Acme"
        // matches brand "ACME Foods". An empty keyword matches every record, because every string
        // contains "".
        String lowercase = keyword.toLowerCase(Locale.getDefault());
        if (mChannelCode.toLowerCase(Locale.getDefault()).contains(lowercase)) return true;
        if (mStoreCode.toLowerCase(Locale.getDefault()).contains(lowercase)) return true;
        if (mTask.toLowerCase(Locale.getDefault()).contains(lowercase)) return true;
        if (mBrandName.toLowerCase(Locale.getDefault()).contains(lowercase)) return true;
        return false;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<OSDListData> CREATOR = new Parcelable.Creator<OSDListData>() {
        public OSDListData createFromParcel(Parcel in) {
            return new OSDListData(in);
        }

        public OSDListData[] newArray(int size) {
            return new OSDListData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor; mVisible is encoded as a
        // byte, 1 or 0.
        dest.writeString(mSheetName);
        dest.writeString(mChannelCode);
        dest.writeInt(mBrandId);
        dest.writeString(mTask);
        dest.writeString(mReasonCategory);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mStoreCodes);
        dest.writeInt(mSortIndex);
        dest.writeByte((byte)(mVisible ? 1 : 0));
        dest.writeString(mCreationTime);
        dest.writeString(mLastUpdateTime);
        dest.writeString(mStoreCode);
        dest.writeInt(mUserId);
        dest.writeString(mRoutingStartDate);
        dest.writeString(mRoutingEndDate);
        dest.writeString(mReasonCode);
        dest.writeInt(mNoOfPhoto);
        dest.writeString(mFilePath);
        dest.writeString(mBrandName);
    }
}
