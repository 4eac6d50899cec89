/*
 * Holds one check item as shown in the list, adding store, user, routing window, answer, sync
 * status and brand to the fields inherited from OOSCheck. An item can be filled from a database
 * cursor, from a string map, or from a Parcel. It can be written back to a Parcel so it can pass
 * between Android components. The keyword test that OOSCheckListGroup uses for filtering is also
 * defined here. GET_QUERY_FORMAT is the query text for the view that supplies rows with these
 * columns.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class OOSCheckListData extends OOSCheck implements Parcelable  {

	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_ROUTING_START_DATE = "routing_start_date";
	protected static final String COL_ROUTING_END_DATE = "routing_end_date";
	protected static final String COL_ANSWER = "answer";
	protected static final String COL_sync_status = "sync_status";
	protected static final String COL_BRAND_ID = "brand_id";
	protected static final String COL_BRAND_NAME = "brand_name";

	//For Database
	public static final String VIEW_NAME = "oos_check_view";
	/**
	 * Takes seven String.format arguments in order: the integer user id, then four strings
	 * compared against start_date, end_date, routing_start_date and routing_end_date, then the
	 * channel code and the store code. Only visible rows are returned, sorted by sheet_name and
	 * then sort_index.
	 */
	public static final String GET_QUERY_FORMAT = "SELECT * FROM " + VIEW_NAME + " WHERE visible = 1 AND user_id = %d AND start_date <= '%s' AND end_date>= '%s' AND "
			+ "routing_start_date <= '%s' AND routing_end_date>= '%s' AND channel_code = '%s' AND store_code = '%s' "
			+ "ORDER BY sheet_name, sort_index ASC ";

	/**
	 * These defaults hold only for objects made with the empty constructor; the cursor and map
	 * paths overwrite all eight of these fields.
	 */
	protected String mStoreCode = "";
	protected int mUserId = 0;
	protected String mRoutingStartDate = "0000-00-00";
	protected String mRoutingEndDate = "0000-00-00";
	protected String mAnswer = "C";
	protected int msync_status = 0;
	protected int mBrandId = 0;
	protected String mBrandName = "";

	public OOSCheckListData(){}

	public OOSCheckListData(Cursor cursor){
		parseCursor(cursor);
	}

	
	/**
	 * Reads in exactly the order writeToParcel writes: the ten inherited fields first, then the
	 * eight of this class. Adding, removing or reordering a field in one method without the other
	 * shifts every later value.
	 */
	public OOSCheckListData(Parcel in) {
		mSheetName = in.readString();
		mChannelCode = in.readString();
		mItemCode = in.readString();
		mItemName = in.readString();
		mStartDate = in.readString();
		mEndDate = in.readString();
		mSortIndex = in.readInt();
		// The boolean travels as a single byte, 1 for true and 0 for false.
		mVisible = in.readByte() == 1;
		mCreationTime = in.readString();
		mLastUpdateTime = in.readString();
		
		mStoreCode = in.readString();
		mUserId = in.readInt();
		mRoutingStartDate = in.readString();
		mRoutingEndDate = in.readString();
		mAnswer = in.readString();
		msync_status = in.readInt();
		mBrandId = in.readInt();
		mBrandName = in.readString();
	}

	public OOSCheckListData(HashMap<String, String> info){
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

	public int getsync_status() {
		return msync_status;
	}

	public void setsync_status(int sync_status) {
		this.msync_status = sync_status;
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

	@Override
	protected void parseInfo(HashMap<String, String> info) {
		// Base fields are parsed first through super. The user_id, sync_status and brand_id keys
		// must be present and hold integers, because Integer.parseInt throws NumberFormatException
		// on null or non-numeric text.
		super.parseInfo(info);
		setStoreCode(info.get(COL_STORE_CODE));
		setUserId(Integer.parseInt(info.get(COL_USER_ID)));
		setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
		setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
		setAnswer(info.get(COL_ANSWER));
		setsync_status(Integer.parseInt(info.get(COL_sync_status)));
		setBrandId(Integer.parseInt(info.get(COL_BRAND_ID)));
		setBrandName(info.get(COL_BRAND_NAME));
	}

	@Override
	protected void parseCursor(Cursor cursor) {
		// Mirrors parseInfo column for column, so a column added to one method should be added to
		// the other.
		super.parseCursor(cursor);
		setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
		setUserId(DataManager.getInt(cursor, COL_USER_ID));
		setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
		setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
		setAnswer(DataManager.getString(cursor, COL_ANSWER));
		setsync_status(DataManager.getInt(cursor, COL_sync_status));
		setBrandId(DataManager.getInt(cursor, COL_BRAND_ID));
		setBrandName(DataManager.getString(cursor, COL_BRAND_NAME));
	}



	/**
	 * A case-insensitive substring test over channel code, store code, item code, item name and
	 * brand name that stops at the first hit; the answer and dates are not searched. The keyword
	 * must not be null, since toLowerCase is called on it, and an empty keyword matches every
	 * item. Example: "Cola" becomes "cola" and matches an item name "Diet COLA".
	 */
	public boolean isMatchKeyword(String keyword){
		keyword = keyword.toLowerCase(Locale.getDefault());
		if (mChannelCode.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mStoreCode.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mItemCode.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mItemName.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		if (mBrandName.toLowerCase(Locale.getDefault()).contains(keyword)) {
			return true;
		}
		return false;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order of these writes is the wire format that the Parcel constructor reads back.
		parcel.writeString(mSheetName);
		parcel.writeString(mChannelCode);
		parcel.writeString(mItemCode);
		parcel.writeString(mItemName);
		parcel.writeString(mStartDate);
		parcel.writeString(mEndDate);
		parcel.writeInt(mSortIndex);
		parcel.writeByte((byte) (mVisible ? 1 : 0));
		parcel.writeString(mCreationTime);
		parcel.writeString(mLastUpdateTime);
		
		parcel.writeString(mStoreCode);
		parcel.writeInt(mUserId);
		parcel.writeString(mRoutingStartDate);
		parcel.writeString(mRoutingEndDate);
		parcel.writeString(mAnswer);
		parcel.writeInt(msync_status);
		parcel.writeInt(mBrandId);
		parcel.writeString(mBrandName);
	}

	/**
	 * Lets Android rebuild instances through the Parcel constructor; newArray only allocates an
	 * empty array of the requested size.
	 */
	public static final Parcelable.Creator<OOSCheckListData> CREATOR = new Parcelable.Creator<OOSCheckListData>() {
		@Override
		public OOSCheckListData createFromParcel(Parcel parcel) {
			return new OOSCheckListData(parcel);
		}

		@Override
		public OOSCheckListData[] newArray(int size) {
			return new OOSCheckListData[size];
		}
	};
}
