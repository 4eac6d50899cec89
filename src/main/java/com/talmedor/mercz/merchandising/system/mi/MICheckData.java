/*
 * Holds one check entry, covering promotion, display and participation details together with
 * store, location, user, dates, sync state and timestamps. The entry is stored in the
 * mi_check_data table, read back from a cursor or a JSONObject, and turned into RequestParams for
 * an HTTP upload. The sync_status column drives the lifecycle. load stamps a copied entry with
 * status 0, GET_PENDING_QUERY selects the status-0 rows, and CLEAR_OUT_DATE_DATE_QUERY deletes
 * status-1 rows older than seven days. All fields are strings, ints or a boolean, so instances can
 * go through Java serialization as declared.
 */
package com.talmedor.mercz.merchandising.system.mi;

import android.database.Cursor;

import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MICheckData implements Serializable {
    public static final String TABLE_NAME = "mi_check_data";

    /**
     * Twenty-four placeholders bind in the listed column order. This order is not the field order,
     * for example ?9 is sync_status and ?24 is others after last_update_time, so binding code must
     * follow this list exactly. INSERT OR REPLACE replaces a row that clashes on a unique
     * constraint instead of failing.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + " " +
            "(micode, user_id, start_date, end_date, duration, " +
            "channel, brand, " +
            "product, sync_status, " +
            "promotionmechanics, pcategory, premium, instoredisplay, dcategory, details, paricipation, remarks, " +
            "store, latitude, longitude," +
            " visible, creation_time, last_update_time,others) " +
            "VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, " +
            "?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24)";

    /**
     * A String.format template filled with a channel (%s), a user id (%d) and a creation time
     * (%s). Each string value is placed directly inside single quotes in the SQL text.
     */
    public static final String GET_QUERY_FORMAT = "SELECT * FROM " + TABLE_NAME + " WHERE channel = '%s' "
            + " AND user_id = %d "
            + " AND creation_time = '%s' ";
    /**
     * Selects entries still at sync_status 0, the value load assigns to every newly stamped copy.
     */
    public static final String GET_PENDING_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " +
            "sync_status = 0";

    /**
     * The same template without the creation-time filter, returning every entry for one channel
     * and user.
     */
    public static final String GET_QUERY_FORMATALL = "SELECT * FROM " + TABLE_NAME + " WHERE channel = '%s' "
            + " AND user_id = %d ";

    /**
     * Adds a store filter to the channel-and-user template, so it takes three format arguments in
     * the order channel, user id, store.
     */
    public static final String GET_QUERY_FORMATALLstore = "SELECT * FROM " + TABLE_NAME + " WHERE channel = '%s' "
            + " AND user_id = %d " + " AND store = '%s' ";

    /**
     * DATETIME('now', '-7 days', 'localtime') gives local time seven days back in "yyyy-MM-dd
     * HH:mm:ss" form. That is the same pattern load writes, so SQLite's text comparison orders the
     * two correctly. For example, at local 10:00 any status-1 row last updated at or before 10:00
     * seven days earlier is deleted. Rows still at status 0 are never removed here, however old
     * they are.
     */
    public static final String CLEAR_OUT_DATE_DATE_QUERY = "DELETE FROM "+TABLE_NAME+" WHERE " +
            "last_update_time <= DATETIME('now', '-7 days', 'localtime') " +
            " AND sync_status = 1";

    /**
     * The column names double as JSON keys in parseInfo and as request parameter names in
     * getRequestParams.
     */
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_channel = "channel";
    protected static final String COL_brand = "brand";
    protected static final String COL_USER_ID = "user_id";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_micode = "micode";
    protected static final String COL_duration = "duration";
    protected static final String COL_product = "product";
    protected static final String COL_promotionmechanics = "promotionmechanics";
    protected static final String COL_pcategory = "pcategory";
    protected static final String COL_premium = "premium";
    protected static final String COL_instoredisplay = "instoredisplay";
    protected static final String COL_dcategory = "dcategory";
    protected static final String COL_details = "details";
    protected static final String COL_others = "others";
    protected static final String COL_paricipation = "paricipation";
    protected static final String COL_remarks = "remarks";
    protected static final String COL_store = "store";
    protected static final String COL_LONG = "longitude";
    protected static final String COL_LAT = "latitude";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SYNC_STATUS = "sync_status";



    protected String mFilePath = "";
    protected int mUserId = 0;
    /**
     * Zero placeholder timestamps stay in place until a parser or load overwrites them; load
     * writes the current local time.
     */
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";
    protected boolean mVisible = false;

    protected String mmicode = "";
    protected String mduration = "";
    protected String mchannel = "";
    protected String mbrand = "";
    protected String mproduct = "";
    protected String mpromotionmechanics = "";
    protected String mpcategory = "";
    protected String mpremium = "";
    protected String minstoredisplay = "";
    protected String mdcategory = "";
    protected String mdetails = "";
    protected String mothers = "";
    protected String mparicipation = "";
    protected String mremarks = "";
    protected String mChannelCode = "";
    protected String mLong = "";
    protected String mLat = "";
    protected String mstore = "";


    /**
     * mItemCode, mItemName and mAnswer, like mChannelCode, are set only through their setters and
     * load. No parser reads them and getRequestParams does not send them.
     */
    protected String mItemCode = "";
    protected String mItemName = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mAnswer = "";
    /**
     * 0 marks an entry that GET_PENDING_QUERY returns. 1 marks an entry the seven-day cleanup may
     * delete.
     */
    protected int mSyncStatus = 0;

    public MICheckData(){
    }

    public MICheckData(Cursor cursor){
        parseCursor(cursor);
    }

    /**
     * Unlike MI, there is no JsonReader or map constructor; only a cursor or a JSONObject can fill
     * the fields.
     */
    public MICheckData(JSONObject info){
        parseInfo(info);
    }
    public String getLong() {
        return mLong;
    }

    public void setLong(String longt) {
        mLong = longt;
    }

    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public String getChannelCode(){return mChannelCode;}

    public void setChannelCode(String channelCode){mChannelCode = channelCode;}

    public String getFilePath(){return mFilePath;}

    public void setFilePath(String filePath){
        mFilePath = filePath;
    }

    public String getStore(){return mstore;}

    public void setStore(String store){mstore = store;}

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    public String getmicode() {
        return mmicode;
    }

    public void setmicode(String micode) {
        mmicode = micode;
    }

    public String getduration() {
        return mduration;
    }

    public void setduration(String duration) {
        this.mduration = duration;
    }

    public String getchannel() {
        return mchannel;
    }

    public void setchannel(String channel) {
        this.mchannel = channel;
    }

    public String getbrand() {
        return mbrand;
    }

    public void setbrand(String brand) {
        this.mbrand = brand;
    }

    public String getproduct() {
        return mproduct;
    }

    public void setproduct(String product) {
        this.mproduct = product;
    }

    public String getpromotionmechanics() {
        return mpromotionmechanics;
    }

    public void setpromotionmechanics(String promotionmechanics) {
        this.mpromotionmechanics = promotionmechanics;
    }

    public String getpcategory() {
        return mpcategory;
    }

    public void setpcategory(String pcategory) {
        this.mpcategory = pcategory;
    }

    public String getpremium() {
        return mpremium;
    }

    public void setpremium(String premium) {
        this.mpremium = premium;
    }


    public String getinstoredisplay() {
        return minstoredisplay;
    }

    public void setinstoredisplay(String instoredisplay) {
        this.minstoredisplay = instoredisplay;
    }

    public String getdcategory() {
        return mdcategory;
    }

    public void setdcategory(String dcategory) {
        this.mdcategory = dcategory;
    }

    public String getdetails() {
        return mdetails;
    }

    public void setdetails(String details) {
        this.mdetails = details;
    }
    public String getothers() {
        return mothers;
    }

    public void setothers(String others) {
        this.mothers = others;
    }

    public String getparicipation() {
        return mparicipation;
    }

    public void setparicipation(String paricipation) {
        this.mparicipation = paricipation;
    }

    public String getremarks() {
        return mremarks;
    }

    public void setremarks(String remarks) {
        this.mremarks = remarks;
    }

    public String getItemName() {
        return mItemName;
    }
    public void setItemName(String itemName) {
        mItemName = itemName;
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

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        mSyncStatus = syncStatus;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    /**
     * Each opt call falls back to the field's current value, so keys absent from the JSON keep the
     * defaults. Visible is the exception: it falls back to 0 and ends up false when missing. Any
     * non-zero int means visible.
     */
    private void parseInfo(JSONObject info){

        setmicode(info.optString(COL_micode, mmicode));
        setduration(info.optString(COL_duration, mduration));
        setchannel(info.optString(COL_channel, mchannel));
        setbrand(info.optString(COL_brand, mbrand));
        setproduct(info.optString(COL_product, mproduct));
        setpromotionmechanics(info.optString(COL_promotionmechanics, mpromotionmechanics));
        setpcategory(info.optString(COL_pcategory, mpcategory));
        setpremium(info.optString(COL_premium, mpremium));
        setinstoredisplay(info.optString(COL_instoredisplay, minstoredisplay));
        setdcategory(info.optString(COL_dcategory, mdcategory));
        setdetails(info.optString(COL_details, mdetails));
        setothers(info.optString(COL_others, mothers));
        setparicipation(info.optString(COL_paricipation, mparicipation));
        setremarks(info.optString(COL_remarks, mremarks));
        setStore(info.optString(COL_store, mstore));
        setUserId(info.optInt(COL_USER_ID, mUserId));
        setStartDate(info.optString(COL_START_DATE, mStartDate));
        setEndDate(info.optString(COL_END_DATE, mEndDate));
        setLong(info.optString(COL_LONG, mLong));
        setLat(info.optString(COL_LAT, mLat));
        setSyncStatus(info.optInt(COL_SYNC_STATUS, mSyncStatus));
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
        setFilePath(info.optString(COL_FILE_PATH, mFilePath));

    }

    /**
     * Reads every persisted column by name from the row the cursor is on. The cursor is not moved
     * here, so the caller positions it first.
     */
    private void parseCursor(Cursor cursor){
        setmicode(DataManager.getString(cursor, COL_micode));
        setduration(DataManager.getString(cursor, COL_duration));
        setchannel(DataManager.getString(cursor, COL_channel));
        setbrand(DataManager.getString(cursor, COL_brand));
        setproduct(DataManager.getString(cursor, COL_product));
        setpromotionmechanics(DataManager.getString(cursor, COL_promotionmechanics));
        setpcategory(DataManager.getString(cursor, COL_pcategory));
        setpremium(DataManager.getString(cursor, COL_premium));
        setinstoredisplay(DataManager.getString(cursor, COL_instoredisplay));
        setdcategory(DataManager.getString(cursor, COL_dcategory));
        setdetails(DataManager.getString(cursor, COL_details));
        setothers(DataManager.getString(cursor, COL_others));
        setparicipation(DataManager.getString(cursor, COL_paricipation));
        setremarks(DataManager.getString(cursor, COL_remarks));

        setUserId(DataManager.getInt(cursor, COL_USER_ID));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setSyncStatus(DataManager.getInt(cursor, COL_SYNC_STATUS));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
        setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        setLong(DataManager.getString(cursor, COL_LONG));
        setLat(DataManager.getString(cursor, COL_LAT));
        setStore(DataManager.getString(cursor, COL_store));
    }

    /**
     * Every key matches a column-name constant, so the server sees the same names as the table.
     * The channel code, item code, item name and answer fields are not included.
     */
    public RequestParams getRequestParams(){
        RequestParams params = new RequestParams();
        params.put(COL_micode, mmicode);
        params.put(COL_duration, mduration);
        params.put(COL_channel, mchannel);
        params.put(COL_brand, mbrand);
        params.put(COL_product, mproduct);
        params.put(COL_promotionmechanics, mpromotionmechanics);
        params.put(COL_pcategory, mpcategory);
        params.put(COL_premium, mpremium);
        params.put(COL_instoredisplay, minstoredisplay);
        params.put(COL_dcategory, mdcategory);
        params.put(COL_details, mdetails);
        params.put(COL_others, mothers);
        params.put(COL_paricipation, mparicipation);
        params.put(COL_remarks, mremarks);
        params.put(COL_store, mstore);
        params.put(COL_USER_ID, mUserId);
        params.put(COL_START_DATE, mStartDate);
        params.put(COL_END_DATE, mEndDate);
        params.put(COL_LONG, mLong);
        params.put(COL_LAT, mLat);
        params.put(COL_SYNC_STATUS, mSyncStatus);
        // The boolean is sent as 1 or 0, the same encoding the parsers read back as "non-zero
        // means visible".
        params.put(COL_VISIBLE, mVisible? 1 : 0);
        params.put(COL_CREATION_TIME, mCreationTime);
        params.put(COL_LAST_UPDATE_TIME, mLastUpdateTime);
        params.put(COL_FILE_PATH, mFilePath);
        return params;
    }


    /**
     * Copies another entry's content into this one and turns it into a fresh, unsynced, visible
     * record. The source's sync status, visibility and both timestamps are ignored.
     */
    public void load(MICheckData miCheck) {
        mChannelCode = miCheck.getChannelCode();
        mmicode = miCheck.getmicode();
        mduration = miCheck.getduration();
        mchannel = miCheck.getchannel();
        mbrand = miCheck.getbrand();
        mproduct = miCheck.getproduct();
        mpromotionmechanics = miCheck.getpromotionmechanics();
        mpcategory = miCheck.getpcategory();
        mpremium = miCheck.getpremium();
        minstoredisplay = miCheck.getinstoredisplay();
        mdcategory = miCheck.getdcategory();
        mdetails = miCheck.getdetails();
        mparicipation = miCheck.getparicipation();
        mremarks = miCheck.getremarks();
        mLong = miCheck.getLong();
        mLat = miCheck.getLat();
        mstore = miCheck.getStore();
        mUserId = miCheck.getUserId();
        mItemCode = miCheck.getItemCode();
        mItemName = miCheck.getItemName();
        mothers = miCheck.getothers();
        mStartDate = miCheck.getStartDate();
        mEndDate = miCheck.getEndDate();
        mAnswer = miCheck.getAnswer();
        // Forcing visible to true and sync status to 0 means the copy is shown and is picked up by
        // GET_PENDING_QUERY, whatever state the source was in.
        mVisible = true;
        mFilePath = miCheck.getFilePath();
        mSyncStatus = 0;

        // The pattern matches the text form SQLite's DATETIME returns, which the cleanup query
        // relies on when it compares last_update_time. The formatter uses the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateTime = dateFormat.format(new Date());
        // Both timestamps receive the same string, for example a copy made at 14:05:09 local time
        // gets creation and last update values ending in "14:05:09". Any later query that matches
        // creation_time needs this exact string.
        mCreationTime = currentDateTime;
        mLastUpdateTime = currentDateTime;
    }

}
