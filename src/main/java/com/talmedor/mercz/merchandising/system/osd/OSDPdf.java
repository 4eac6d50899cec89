/*
 * Holds one record of the osd_pdf table and fills it from a database Cursor, a streaming
 * JsonReader or a JSONObject, alongside the SQL text used to save and query such records. Each
 * constructor delegates to one parse method, and fields not set by that source keep their
 * placeholder defaults. The three sources differ in how they treat missing values and visible.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class for handling OSD pdf's
 */
public class OSDPdf {

    /** Database specification */
    public static final String TABLE_NAME = "osd_pdf";

    /**
     * Parameters ?1 to ?8 follow the column list, so bound values must be given in the same order
     * as the fields below. An existing row with the same key is replaced rather than duplicated.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO osd_pdf(channel_code, start_date, end_date, file_path, save_path, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";

    /**
     * Both placeholders are filled by String.format; with the same day in both, rows whose start
     * and end dates enclose that day match, inclusive at each end. Dates compare as text, which
     * orders correctly only for zero-padded year-month-day strings like the defaults.
     */
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM osd_pdf WHERE start_date <= '%s' AND end_date >= '%s'";

    /**
     * Selects visible rows whose save path is null or only spaces.
     */
    public static final String GET_PENDING_QUERY =
            "SELECT * FROM osd_pdf WHERE visible = 1 AND (save_path IS NULL OR TRIM(save_path) = '')";

    protected String mChannelCode = "";
    protected String mStartDate = "0000-00-00";
    protected String mEndDate = "0000-00-00";
    protected String mFilePath = "";
    protected String mSavePath = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_START_DATE = "start_date";
    protected static final String COL_END_DATE = "end_date";
    protected static final String COL_FILE_PATH = "file_path";
    protected static final String COL_SAVE_PATH = "save_path";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    public OSDPdf() { }

    public OSDPdf(Cursor cursor) { parseCursor(cursor); }

    public OSDPdf(JsonReader reader) { parseReader(reader); }

    public OSDPdf(JSONObject info) { parseInfo(info); }

    public String getChannelCode() { return mChannelCode; }

    public void setChannelCode(String code) { mChannelCode = code; }

    public String getStartDate() { return mStartDate; }

    public void setStartDate(String date) { mStartDate = date; }

    public String getEndDate() { return mEndDate; }

    public void setEndDate(String date) { mEndDate = date; }

    public String getFilePath() { return mFilePath; }

    public void setFilePath(String filePath) { mFilePath = filePath; }

    public String getSavePath() { return mSavePath; }

    public void setSavePath(String savePath) { mSavePath = savePath; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public String getCreationTime() { return mCreationTime; }

    public void setCreationTime(String time) { mCreationTime = time; }

    public String getLastUpdateTime() { return mLastUpdateTime; }

    public void setLastUpdateTime(String time) { mLastUpdateTime = time; }

    /**
     * A missing string key keeps the field's current value, but a missing visible key falls back
     * to 0 and so sets visible to false.
     */
    protected void parseInfo(JSONObject info) {
        setChannelCode(info.optString(COL_CHANNEL_CODE, mChannelCode));
        setStartDate(info.optString(COL_START_DATE, mStartDate));
        setEndDate(info.optString(COL_END_DATE, mEndDate));
        setFilePath(info.optString(COL_FILE_PATH, mFilePath));
        setSavePath(info.optString(COL_SAVE_PATH, mSavePath));
        // Any nonzero number counts as visible, so 2 gives true here.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    protected void parseCursor(Cursor cursor) {
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setStartDate(DataManager.getString(cursor, COL_START_DATE));
        setEndDate(DataManager.getString(cursor, COL_END_DATE));
        setFilePath(DataManager.getString(cursor, COL_FILE_PATH));
        setSavePath(DataManager.getString(cursor, COL_SAVE_PATH));
        // Like parseInfo, any nonzero value counts as visible; every column is overwritten from
        // the current cursor row.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    private void parseReader(JsonReader reader) {
        try {
            // The reader must sit at the start of an object; endObject consumes the closing brace,
            // leaving the reader just past this record.
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                // save_path has no branch, so it goes to skipValue with unknown names and keeps
                // its default. Visible is true only when the number is exactly 1, unlike the
                // nonzero rule in the other parsers.
                if (name.equals(COL_CHANNEL_CODE))
                    mChannelCode = reader.nextString();
                else if (name.equals(COL_START_DATE))
                    mStartDate = reader.nextString();
                else if (name.equals(COL_END_DATE))
                    mEndDate = reader.nextString();
                else if (name.equals(COL_FILE_PATH))
                    mFilePath = reader.nextString();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            // The exception is printed and not rethrown, so the constructor still returns, with
            // the fields read before the error set and the rest left at defaults.
            e.printStackTrace();
        }
    }

    /**
     * Callback with two events; the second one receives a file name.
     */
    public interface OSDPdfDownloadListener {
        public void onPDFPrepareToDownload();
        public void onPDFFinishedDownload(String fileName);
    }
}
