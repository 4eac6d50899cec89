/*
 * Planogram describes one item entry on a planogram sheet, with its channel, item, date range,
 * sort position, visibility and timestamps. The column-name constants serve as SQL column names,
 * JSONObject keys, JsonReader field names and HashMap keys alike, so each source is read with the
 * same names. An instance can be filled from a database cursor, a JsonReader stream, a JSONObject
 * or a string map. SAVE_QUERY writes the same ten fields back to the table.
 */
package com.talmedor.mercz.merchandising.system.planogram;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class Planogram {
    public static final String TABLE_NAME = "panogram";
	protected static final String COL_SHEET_NAME = "sheet_name";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_ITEM_CODE = "item_code";
    protected static final String COL_ITEM_NAME = "item_name";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_SORT_INDEX = "sort_index";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

	/**
	 * Parameters ?1 to ?10 follow the column order listed here, so the caller must bind values in
	 * that order. Under SQLite's INSERT OR REPLACE, a row that clashes with a unique constraint is
	 * deleted and the new one is inserted.
	 */
	public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + 
			"(" + 
    		COL_SHEET_NAME + ", " + 
			COL_CHANNEL_CODE + ", " + 
			COL_ITEM_CODE + ", " + 
			COL_ITEM_NAME + ", " + 
			COL_START_DATE + ", " + 
			COL_END_DATE + ", " + 
			COL_SORT_INDEX + ", " + 
			COL_VISIBLE + ", " + 
			COL_CREATION_TIME + ", " + 
			COL_LAST_UPDATE_TIME + 
			") " + 
			"VALUES " + 
			"(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)" ;
	
	/**
	 * These defaults remain whenever a JSON source lacks the matching key, because the JSON
	 * parsers fall back to the current field value or skip the field.
	 */
	protected String mSheetName = "";
	protected String mChannelCode = "";
	protected String mItemCode = "";
	protected String mItemName = "";
	protected String mStartDate = "0000-00-00";
	protected String mEndDate = "0000-00-00";
	protected int mSortIndex = 0;
	protected boolean mVisible = false;
	protected String mCreationTime = "0000-00-00 00:00:00";
	protected String mLastUpdateTime = "0000-00-00 00:00:00";
    
    public Planogram() {
    }

    /**
     * Every field is read by column name through the DataManager helpers, so the cursor must
     * include all ten columns.
     */
    public Planogram(Cursor cur) {
    	super();
    	parseCursor(cur);
    }
    
    /**
     * The reader must be positioned at the start of a JSON object, and parsing consumes that whole
     * object.
     */
    public Planogram(JsonReader jr) {
    	super();
    	parseReader(jr);
    }

    public Planogram(JSONObject jo) {
    	super();
    	parseInfo(jo);
    }

	public String getSheetName() {
		return mSheetName;
	}

	public void setSheetName(String mSheetName) {
		this.mSheetName = mSheetName;
	}

	public String getChannelCode() {
		return mChannelCode;
	}

	public void setChannelCode(String mChannelCode) {
		this.mChannelCode = mChannelCode;
	}

	public String getItemCode() {
		return mItemCode;
	}

	public void setItemCode(String mItemCode) {
		this.mItemCode = mItemCode;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String mItemName) {
		this.mItemName = mItemName;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String mStartDate) {
		this.mStartDate = mStartDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String mEndDate) {
		this.mEndDate = mEndDate;
	}

	public int getSortIndex() {
		return mSortIndex;
	}

	public void setSortIndex(int mSortIndex) {
		this.mSortIndex = mSortIndex;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean mVisible) {
		this.mVisible = mVisible;
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String mCreationTime) {
		this.mCreationTime = mCreationTime;
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(String mLastUpdateTime) {
		this.mLastUpdateTime = mLastUpdateTime;
	}

	/**
	 * Each optString or optInt call falls back to the field's current value, so a missing key
	 * keeps the default. For example, an object with no "sort_index" leaves the sort index at 0.
	 */
	private void parseInfo(JSONObject jo) {
		setSheetName(jo.optString(COL_SHEET_NAME, mSheetName));
		setChannelCode(jo.optString(COL_CHANNEL_CODE, mChannelCode));
		setItemCode(jo.optString(COL_ITEM_CODE, mItemCode));
		setItemName(jo.optString(COL_ITEM_NAME, mItemName));
		setStartDate(jo.optString(COL_START_DATE, mStartDate));
		setEndDate(jo.optString(COL_END_DATE, mEndDate));
		setSortIndex(jo.optInt(COL_SORT_INDEX, mSortIndex));
		// Visibility ignores the current field and defaults to 0, so a missing key gives false.
		// Any nonzero number, such as 2, gives true.
		setVisible(jo.optInt(COL_VISIBLE, 0)!=0);
		setCreationTime(jo.optString(COL_CREATION_TIME, mCreationTime));
		setLastUpdateTime(jo.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
	}
	
	/**
	 * HashMap.get returns null for a missing key, so the string setters can store null.
	 * Integer.parseInt(null) throws NumberFormatException, so "sort_index" and "visible" must both
	 * be present and numeric.
	 */
	protected void parseInfo(HashMap<String, String> info) {
		setSheetName(info.get(COL_SHEET_NAME));
		setChannelCode(info.get(COL_CHANNEL_CODE));
		setItemCode(info.get(COL_ITEM_CODE));
		setItemName(info.get(COL_ITEM_NAME));
		setStartDate(info.get(COL_START_DATE));
		setEndDate(info.get(COL_END_DATE));
		setSortIndex(Integer.parseInt(info.get(COL_SORT_INDEX)));
		setVisible(Integer.parseInt(info.get(COL_VISIBLE))!=0);
		setCreationTime(info.get(COL_CREATION_TIME));
		setLastUpdateTime(info.get(COL_LAST_UPDATE_TIME));
	}
	
	protected void parseCursor(Cursor cur) {
		setSheetName(DataManager.getString(cur, COL_SHEET_NAME));
		setChannelCode(DataManager.getString(cur, COL_CHANNEL_CODE));
		setItemCode(DataManager.getString(cur, COL_ITEM_CODE));
		setItemName(DataManager.getString(cur, COL_ITEM_NAME));
		setStartDate(DataManager.getString(cur, COL_START_DATE));
		setEndDate(DataManager.getString(cur, COL_END_DATE));
		setSortIndex(DataManager.getInt(cur, COL_SORT_INDEX));
		setVisible(DataManager.getInt(cur, COL_VISIBLE)!=0);
		setCreationTime(DataManager.getString(cur, COL_CREATION_TIME));
		setLastUpdateTime(DataManager.getString(cur, COL_LAST_UPDATE_TIME));
	}
	
	/**
	 * Fields are assigned directly rather than through the setters.
	 */
	private void parseReader(JsonReader jr) {
		try {
			jr.beginObject();
		
			while(jr.hasNext()) {
			    String jname = jr.nextName();
			    if(jname.equals(COL_SHEET_NAME)) {
			    	mSheetName = jr.nextString();
			    } else if(jname.equals(COL_CHANNEL_CODE)) {
			    	mChannelCode = jr.nextString();
			    } else if(jname.equals(COL_ITEM_CODE)) {
			    	mItemCode = jr.nextString();
			    } else if(jname.equals(COL_ITEM_NAME)) {
			    	mItemName = jr.nextString();
			    } else if(jname.equals(COL_START_DATE)) {
			    	mStartDate = jr.nextString();
			    } else if(jname.equals(COL_END_DATE)) {
			    	mEndDate = jr.nextString();
			    } else if(jname.equals(COL_SORT_INDEX)) {
			    	mSortIndex = jr.nextInt();
			    } else if(jname.equals(COL_VISIBLE)) {
			    	// Only exactly 1 counts as visible here. A 2 gives false, while the JSONObject
			    	// and cursor parsers treat any nonzero value as true.
			    	mVisible = jr.nextInt()==1;
			    } else if(jname.equals(COL_CREATION_TIME)) {
			    	mCreationTime = jr.nextString();
			    } else if(jname.equals(COL_LAST_UPDATE_TIME)) {
			    	mLastUpdateTime = jr.nextString();
			    } else {
			        // Unknown names must have their value skipped so that the next nextName call
			        // stays in step with the stream.
			        jr.skipValue();
			    }
			}
			
			jr.endObject();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
