/*
 * Holds one FDS record for a store item and converts it between a SQLite row, a JSON object and
 * HTTP request parameters. An instance is filled in one of three ways: from a Cursor through
 * parseCursor, from JSON through parseInfo, or from a PSP4ListData through load, which also stamps
 * the current time and marks the record unsynced. The static SQL strings all work on the same
 * table. SAVE_QUERY writes all sixteen columns by position, GET_QUERY_FORMAT finds one record by
 * its key columns, GET_PENDING_QUERY selects rows with sync_status 0, and
 * CLEAR_OUT_DATE_DATE_QUERY removes synced rows that are older than 90 days.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PSP4FdsData {
	public final static String TABLE_NAME = "psp_4_fds_data";

	/**
	 * The same column names serve as JSON keys in parseInfo and as parameter names in
	 * getRequestParams, so renaming one changes all three formats.
	 */
	protected final static String COL_SHEET_NAME = "sheet_name";
	protected final static String COL_CHANNEL_CODE = "channel_code";
	protected final static String COL_STORE_CODE = "store_code";
	protected final static String COL_USER_ID = "user_id";
	protected final static String COL_ITEM_CODE = "item_code";
	protected final static String COL_ITEM_NAME = "item_name";
	protected final static String COL_START_DATE = "start_date";
	protected final static String COL_END_DATE = "end_date";
	protected final static String COL_SUGGESTED_PRICE = "suggested_price";
	protected final static String COL_ODS = "ods";
	protected final static String COL_FDS = "fds";
	protected final static String COL_FDS_PRICE = "fds_price";
	protected final static String COL_SYNC_STATUS = "sync_status";
	protected final static String COL_VISIBLE = "visible";
	protected final static String COL_CREATION_TIME = "creation_time";
	protected final static String COL_LAST_UPDATE_TIME = "last_update_time";

	/**
	 * Removes only rows whose sync_status is 1 and whose last update is at least 90 days before
	 * the current local time, so unsynced rows are kept however old they are. SQLite compares the
	 * DATETIME text with last_update_time as strings, which orders correctly only while stored
	 * times keep the "yyyy-MM-dd HH:mm:ss" pattern that load writes.
	 */
	public final static String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_LAST_UPDATE_TIME
			+ " <= DATETIME('now', '-90 days', 'localtime') " + " AND " + COL_SYNC_STATUS + " = 1";

	/**
	 * Placeholders ?1 to ?16 are bound by position in the column order listed here, so a caller
	 * must bind values in exactly this order. OR REPLACE overwrites a row only when the new row
	 * collides with a unique constraint of the table; otherwise it inserts a new row.
	 */
	public final static String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COL_SHEET_NAME + ", "
			+ COL_CHANNEL_CODE + ", " + COL_STORE_CODE + ", " + COL_USER_ID + ", " + COL_ITEM_CODE + ", "
			+ COL_ITEM_NAME + ", " + COL_START_DATE + ", " + COL_END_DATE + ", " + COL_SUGGESTED_PRICE + ", "
			+ COL_ODS + ", " + COL_FDS + ", " + COL_FDS_PRICE + ", " + COL_SYNC_STATUS + ", " + COL_VISIBLE + ", "
			+ COL_CREATION_TIME + ", " + COL_LAST_UPDATE_TIME + ") " + "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16)";

	/**
	 * The user id goes in through String.format and the seven ? marks are bound afterwards, in the
	 * order sheet_name, channel_code, store_code, item_code, item_name, start_date, end_date. For
	 * example, formatting with 12 yields "user_id = 12" and leaves every ? in place.
	 */
	public final static String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SHEET_NAME + " = ? " + " AND " + COL_CHANNEL_CODE
			+ " = ? " + " AND " + COL_STORE_CODE + " = ? " + " AND " + COL_ITEM_CODE + " = ? " + " AND " + COL_ITEM_NAME + " = ? " + " AND "
			+ COL_USER_ID + " = %d " + " AND " + COL_START_DATE + " = ? " + " AND " + COL_END_DATE + " = ? ";

	// Rows not yet synced
	public final static String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SYNC_STATUS + " = 0";

	/**
	 * These defaults are the fallbacks that parseInfo uses for any key missing from the JSON, so a
	 * record built from sparse JSON keeps empty strings and zero placeholders.
	 */
	protected String mSheetName = "";
	protected String mChannelCode = "";
	protected String mStoreCode = "";
	protected int mUserId = 0;
	protected String mItemCode = "";
	protected String mItemName = "";
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";
	protected String mSuggestedPrice = "";
	protected String mOds = "";
	protected String mFds = "";
	protected String mFdsPrice = "";
	/**
	 * 0 marks a pending row, picked up by GET_PENDING_QUERY and set by load; 1 marks a row that
	 * the 90-day cleanup may delete.
	 */
	protected int mSyncStatus = 0;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";

	public PSP4FdsData() {

	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor before
	 * constructing.
	 */
	public PSP4FdsData(Cursor cursor) {
		parseCursor(cursor);
	}

	public PSP4FdsData(JSONObject info) {
		parseInfo(info);
	}

	public String getSheetName() {
		return mSheetName;
	}

	public void setSheetName(String sheetName) {
		this.mSheetName = sheetName;
	}

	public String getChannelCode() {
		return mChannelCode;
	}

	public void setChannelCode(String channelCode) {
		this.mChannelCode = channelCode;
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

	public String getItemCode() {
		return mItemCode;
	}

	public void setItemCode(String itemCode) {
		this.mItemCode = itemCode;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String itemName) {
		this.mItemName = itemName;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String startDate) {
		this.mStartDate = startDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}

	public String getSuggestedPrice() {
		return mSuggestedPrice;
	}

	public void setSuggestedPrice(String suggestedPrice) {
		this.mSuggestedPrice = suggestedPrice;
	}

	public String getOds() {
		return mOds;
	}

	public void setOds(String ods) {
		this.mOds = ods;
	}

	public String getFds() {
		return mFds;
	}

	public void setFds(String fds) {
		this.mFds = fds;
	}

	public String getFdsPrice() {
		return mFdsPrice;
	}

	public void setFdsPrice(String fdsPrice) {
		this.mFdsPrice = fdsPrice;
	}

	public int getSyncStatus() {
		return mSyncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.mSyncStatus = syncStatus;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * Each optString or optInt call falls back to the field's current value. Because this runs
	 * from the constructor, that value is the default declared above.
	 */
	private void parseInfo(JSONObject info) {
		setSheetName(info.optString(COL_SHEET_NAME, mSheetName));
		setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
		setStoreCode(info.optString(COL_STORE_CODE, mStoreCode));
		setUserId(info.optInt(COL_USER_ID, mUserId));
		setItemCode(info.optString(COL_ITEM_CODE, mItemCode));
		setItemName(info.optString(COL_ITEM_NAME, mItemName));
		setStartDate(info.optString(COL_START_DATE, mStartDate));
		setEndDate(info.optString(COL_END_DATE, mEndDate));
		setSuggestedPrice(info.optString(COL_SUGGESTED_PRICE, mSuggestedPrice));
		setOds(info.optString(COL_ODS, mOds));
		setFds(info.optString(COL_FDS, mFds));
		setFdsPrice(info.optString(COL_FDS_PRICE, mFdsPrice));
		setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
		// visible arrives as an int, and any nonzero value means true. For example, 2 gives true,
		// while 0 or a missing key gives false.
		setVisible(info.optInt(COL_VISIBLE, 0) == 0 ? false : true);
		setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
		setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
	}

	/**
	 * Reads every column by name through DataManager and turns the stored int visible flag back
	 * into a boolean, the same way parseInfo does.
	 */
	private void parseCursor(Cursor cursor) {
		setSheetName(DataManager.getString(cursor, COL_SHEET_NAME));
		setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
		setStoreCode(DataManager.getString(cursor, COL_STORE_CODE));
		setUserId(DataManager.getInt(cursor, COL_USER_ID));
		setItemCode(DataManager.getString(cursor, COL_ITEM_CODE));
		setItemName(DataManager.getString(cursor, COL_ITEM_NAME));
		setStartDate(DataManager.getString(cursor, COL_START_DATE));
		setEndDate(DataManager.getString(cursor, COL_END_DATE));
		setSuggestedPrice(DataManager.getString(cursor, COL_SUGGESTED_PRICE));
		setOds(DataManager.getString(cursor, COL_ODS));
		setFds(DataManager.getString(cursor, COL_FDS));
		setFdsPrice(DataManager.getString(cursor, COL_FDS_PRICE));
		setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
		setVisible(DataManager.getInt(cursor, COL_VISIBLE) == 0 ? false : true);
		setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
		setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
	}

	/**
	 * Sends every field except sync_status, which stays local. visible goes out as 1 or 0 to match
	 * how it is stored and parsed.
	 */
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put(COL_SHEET_NAME, mSheetName);
		params.put(COL_CHANNEL_CODE, mChannelCode);
		params.put(COL_STORE_CODE, mStoreCode);
		params.put(COL_USER_ID, mUserId);
		params.put(COL_ITEM_CODE, mItemCode);
		params.put(COL_ITEM_NAME, mItemName);
		params.put(COL_START_DATE, mStartDate);
		params.put(COL_END_DATE, mEndDate);
		params.put(COL_SUGGESTED_PRICE, mSuggestedPrice);
		params.put(COL_ODS, mOds);
		params.put(COL_FDS, mFds);
		params.put(COL_FDS_PRICE, mFdsPrice);
		params.put(COL_VISIBLE, mVisible ? 1 : 0);
		params.put(COL_CREATION_TIME, mCreationTime);
		params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
		return params;
	}

	/**
	 * Copies the item fields from a list entry and resets the bookkeeping: visible true and
	 * sync_status 0, so GET_PENDING_QUERY will return the row once it is saved.
	 */
	public void load(PSP4ListData psp) {
		mSheetName = psp.getSheetName();
		mChannelCode = psp.getChannelCode();
		mStoreCode = psp.getStoreCode();
		mUserId = psp.getUserId();
		mItemCode = psp.getItemCode();
		mItemName = psp.getItemName();
		mStartDate = psp.getStartDate();
		mEndDate = psp.getEndDate();
		mSuggestedPrice = psp.getSuggestedPrice();
		mOds = psp.getOds();
		mFds = psp.getFds();
		mFdsPrice = psp.getFdsPrice();

		mVisible = true;
		mSyncStatus = 0;
		// Creation and update times are set to the same moment, formatted in the device's default
		// time zone with the pattern the 90-day cleanup compares against.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(new Date());
		mCreationTime = dateString;
		mLastUpdateTime = dateString;
	}

}
