/*
 * Holds one CRP item row plus its store, user, routing dates and the price, remark and file path a
 * user enters for it. It can be built empty, from a database cursor, from a string map or from a
 * Parcel. Each constructor first sets defaults and then fills the fields. The cursor and map paths
 * let the superclass parse the shared columns before this class reads its own. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them. The price and remark
 * change flags are neither parsed nor parcelled, so every new instance starts with both false.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.HashMap;
import java.util.Locale;

public class CRPListData extends CRP implements Parcelable  {

	/**
	 * Android uses this to rebuild instances passed between components, delegating to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CRPListData> CREATOR = new Creator<CRPListData>() {

		public CRPListData createFromParcel(Parcel source) {

			return new CRPListData(source);
		}

		public CRPListData[] newArray(int size) {

			return new CRPListData[size];
		}
	};

	protected static final String COL_STORE_CODE = "store_code";
	protected static final String COL_USER_ID = "user_id";
	protected static final String COL_ROUTING_START_DATE = "routing_start_date";
	protected static final String COL_ROUTING_END_DATE = "routing_end_date";
	protected static final String COL_PRICE = "price";
	protected static final String COL_INPUT_REMARK = "input_remark";
	protected static final String COL_FILE_PATH = "file_path";

	public static final String VIEW_NAME = "crp_view";
	/**
	 * The user id is filled in by String.format through %d. The six ? placeholders are then bound
	 * in order: two for the item date range, two for the routing date range, then channel code and
	 * store code. Rows come back grouped by sheet name and ordered by sort index.
	 */
	public static final String GET_QUERY_FORMAT = "SELECT * FROM crp_view WHERE visible = 1" +
			" AND user_id = %d" +
			" AND start_date <= ? AND end_date>= ?" +
			" AND routing_start_date <= ? AND routing_end_date>= ?" +
			" AND channel_code = ?" +
			" AND store_code = ?" +
			" ORDER BY sheet_name, sort_index ASC";

	protected String mStoreCode;
	protected int mUserId;
	protected String mRoutingStartDate;
	protected String mRoutingEndDate;
	protected String mPrice;
	protected String mInputRemark;
	protected String mFilePath;

	/**
	 * Only the setters change these flags; no parser or Parcel step touches them, so callers must
	 * set them when an edit happens.
	 */
	private boolean mPriceChanged;
	private boolean mRemarkChanged;

	public CRPListData() {

		mStoreCode = "";
		mUserId = 0;
		mRoutingStartDate = "0000-00-00";
		mRoutingEndDate = "0000-00-00";
		mPrice = "";
		mInputRemark = "";
		mFilePath = "";

		mPriceChanged = false;
		mRemarkChanged = false;
	}

	public CRPListData(Cursor cursor) {

		mStoreCode = "";
		mUserId = 0;
		mRoutingStartDate = "0000-00-00";
		mRoutingEndDate = "0000-00-00";
		mPrice = "";
		mInputRemark = "";
		mFilePath = "";

		mPriceChanged = false;
		mRemarkChanged = false;

		parseCursor(cursor);
	}

	public CRPListData(Parcel source) {

		mStoreCode = "";
		mUserId = 0;
		mRoutingStartDate = "0000-00-00";
		mRoutingEndDate = "0000-00-00";
		mPrice = "";
		mInputRemark = "";
		mFilePath = "";

		mPriceChanged = false;
		mRemarkChanged = false;

		// Reading order is a contract with writeToParcel, with base fields first and this class's
		// fields second. Adding, removing or reordering a field on one side shifts every later
		// read.
		mSheetName = source.readString();
		mChannelCode = source.readString();
		mItemCode = source.readString();
		mItemName = source.readString();
		mStartDate = source.readString();
		mEndDate = source.readString();
		mSuggestedPrice = source.readString();
		mRemark = source.readString();
		mSortIndex = source.readInt();
		// The visible flag travels as a byte, and only the value 1 is read back as true.
		mVisible = (source.readByte() == 1);
		mCreationTime = source.readString();
		mLastUpdateTime = source.readString();

		mStoreCode = source.readString();
		mUserId = source.readInt();
		mRoutingStartDate = source.readString();
		mRoutingEndDate = source.readString();
		mPrice = source.readString();
		mInputRemark = source.readString();
		mFilePath = source.readString();
	}

	public CRPListData(HashMap<String, String> info) {

		mStoreCode = "";
		mUserId = 0;
		mRoutingStartDate = "0000-00-00";
		mRoutingEndDate = "0000-00-00";
		mPrice = "";
		mInputRemark = "";
		mFilePath = "";

		mPriceChanged = false;
		mRemarkChanged = false;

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

	@Override
	public String getItemName() {

		return mItemName;
	}

	@Override
	public void setItemName(String itemName) {

		mItemName = itemName;
	}

	public String getPrice() {

		return mPrice;
	}

	public void setPrice(String price) {

		mPrice = price;
	}

	public String getInputRemark() {

		return mInputRemark;
	}

	public void setInputRemark(String inputRemark) {

		mInputRemark = inputRemark;
	}

	public String getFilePath() {

		return mFilePath;
	}

	public void setFilePath(String filePath) {

		mFilePath = filePath;
	}

	public boolean isPriceChanged() {

		return mPriceChanged;
	}

	public void setPriceChanged(boolean priceChanged) {

		mPriceChanged = priceChanged;
	}

	public boolean isRemarkChanged() {

		return mRemarkChanged;
	}

	public void setRemarkChanged(boolean remarkChanged) {

		mRemarkChanged = remarkChanged;
	}

	@Override
	protected void parseInfo(HashMap<String, String> info) {

		// Base columns are parsed first so the superclass fields are set before this class's own
		// keys are read.
		super.parseInfo(info);

		// A key absent from the map yields null here, replacing the empty-string default.
		setStoreCode(info.get(COL_STORE_CODE));
		// Integer.parseInt throws NumberFormatException if user_id is missing or not numeric,
		// which aborts construction from a map.
		setUserId(Integer.parseInt(info.get(COL_USER_ID)));
		setRoutingStartDate(info.get(COL_ROUTING_START_DATE));
		setRoutingEndDate(info.get(COL_ROUTING_END_DATE));
		setPrice(info.get(COL_PRICE));
		setInputRemark(info.get(COL_INPUT_REMARK));
		setFilePath(info.get(COL_FILE_PATH));
	}

	@Override
	protected void parseCursor(Cursor cursor) {

		// Base columns come from the superclass first, then this class reads its extra view
		// columns by name from the same row.
		super.parseCursor(cursor);

		setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
		setUserId(DataManager.getInt(cursor, COL_USER_ID));
		setRoutingStartDate(DataManager.getString(cursor, COL_ROUTING_START_DATE));
		setRoutingEndDate(DataManager.getString(cursor, COL_ROUTING_END_DATE));
		setPrice(DataManager.getString(cursor, COL_PRICE));
		setInputRemark(DataManager.getString(cursor, COL_INPUT_REMARK));
		setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
	}

	/**
	 * Compares against channel code, store code, item code and item name in that order and returns
	 * true on the first substring hit. Both sides are lower-cased with the default locale, so
	 * keyword "ab" matches store code "XAB1".
	 */
	public boolean isMatchKeyword(String keyword) {

		String lowerCaseKeyword = keyword.toLowerCase(Locale.getDefault());

		if (mChannelCode.toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {

			return true;
		}

		if (mStoreCode.toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {

			return true;
		}

		if (mItemCode.toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {

			return true;
		}

		if (mItemName.toLowerCase(Locale.getDefault()).contains(lowerCaseKeyword)) {

			return true;
		}

		return false;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must mirror the Parcel constructor exactly, since Parcel fields carry no
		// names.
		dest.writeString(mSheetName);
		dest.writeString(mChannelCode);
		dest.writeString(mItemCode);
		dest.writeString(mItemName);
		dest.writeString(mStartDate);
		dest.writeString(mEndDate);
		dest.writeString(mSuggestedPrice);
		dest.writeString(mRemark);
		dest.writeInt(mSortIndex);
		// The boolean is stored as 1 or 0 to match the byte comparison in the Parcel constructor.
		dest.writeByte((byte) (mVisible ? 1 : 0));
		dest.writeString(mCreationTime);
		dest.writeString(mLastUpdateTime);

		dest.writeString(mStoreCode);
		dest.writeInt(mUserId);
		dest.writeString(mRoutingStartDate);
		dest.writeString(mRoutingEndDate);
		dest.writeString(mPrice);
		dest.writeString(mInputRemark);
		dest.writeString(mFilePath);
	}
}
