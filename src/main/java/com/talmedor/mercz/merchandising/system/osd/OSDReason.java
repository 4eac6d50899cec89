/*
 * Holds one OSD reason entry, identified by category and code, together with display text, input
 * type, visibility and timestamps. It can be filled from a database cursor, a streaming JsonReader
 * or a JSONObject, and each path treats a missing or odd visible value differently. SAVE_QUERY and
 * GET_QUERY_FORMAT describe how rows are written to and read from the osd_reason table.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class needed for OSD reason entity
 */
public class OSDReason {

    /** Database specification */
    public static final String TABLE_NAME = "osd_reason";

    /**
     * Placeholders ?1 to ?7 bind in the column order listed; INSERT OR REPLACE swaps out an
     * existing row when the insert conflicts with a uniqueness constraint on the table.
     */
    public static final String SAVE_QUERY =
            "INSERT OR REPLACE INTO osd_reason(reason_category, reason_code, reason_text, input_type, visible, creation_time, last_update_time) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

    /**
     * Takes one argument, the category, and returns only visible reasons in it.
     */
    public static final String GET_QUERY_FORMAT =
            "SELECT * FROM osd_reason WHERE reason_category = ? AND visible = 1";

    protected String mReasonCategory = "";
    protected String mReasonCode = "";
    protected String mReasonText = "";
    protected int mInputType = 0;
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    protected static final String COL_REASON_CATEGORY = "reason_category";
    protected static final String COL_REASON_CODE = "reason_code";
    protected static final String COL_REASON_TEXT = "reason_text";
    protected static final String COL_INPUT_TYPE = "input_type";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    public OSDReason() { }

    public OSDReason(Cursor cursor) { parseCursor(cursor); }

    public OSDReason(JsonReader reader) { parseReader(reader); }

    public OSDReason(JSONObject info) { parseInfo(info); }

    public String getReasonCategory() { return mReasonCategory; }

    public void setReasonCategory(String category) { mReasonCategory = category; }

    public String getReasonCode() { return mReasonCode; }

    public void setReasonCode(String code) { mReasonCode = code; }

    public String getReasonText() { return mReasonText; }

    public void setReasonText(String text) { mReasonText = text; }

    public int getInputType() { return mInputType; }

    public void setInputType(int type) { mInputType = type; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public String getCreationTime() { return mCreationTime; }

    public void setCreationTime(String time) { mCreationTime = time; }

    public String getLastUpdateTime() { return mLastUpdateTime; }

    public void setLastUpdateTime(String time) { mLastUpdateTime = time; }

    private void parseInfo(JSONObject info) {
        setReasonCategory(info.optString(COL_REASON_CATEGORY, mReasonCategory));
        setReasonCode(info.optString(COL_REASON_CODE, mReasonCode));
        setReasonText(info.optString(COL_REASON_TEXT, mReasonText));
        setInputType(info.optInt(COL_INPUT_TYPE, mInputType));
        // Unlike the other fields, a missing visible key falls back to 0 rather than to the
        // current value, and any non-zero number counts as visible; for example 2 gives true here.
        setVisible(info.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(info.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(info.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    private void parseCursor(Cursor cursor) {
        setReasonCategory(DataManager.getString(cursor, COL_REASON_CATEGORY));
        setReasonCode(DataManager.getString(cursor, COL_REASON_CODE));
        setReasonText(DataManager.getString(cursor, COL_REASON_TEXT));
        setInputType(DataManager.getInt(cursor, COL_INPUT_TYPE));
        // Same non-zero rule as the JSON path, so a cursor value of 2 is also treated as visible.
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Consumes exactly one JSON object. Keys it does not recognise are skipped so the reader stays
     * aligned with the stream. Example: {"reason_code":"R1","extra":[1,2]} sets the code to R1 and
     * skips the array. On an IOException the trace is printed, fields keep whatever was read
     * before the failure, and the reader may be left partway through the object.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while(reader.hasNext()) {
                String name = reader.nextName();
                // Each known key reads its value with the matching type; a value whose JSON type
                // does not fit, such as a string under input_type, raises an error from the
                // reader.
                if (name.equals(COL_REASON_CATEGORY))
                    mReasonCategory = reader.nextString();
                else if (name.equals(COL_REASON_CODE))
                    mReasonCode = reader.nextString();
                else if (name.equals(COL_REASON_TEXT))
                    mReasonText = reader.nextString();
                else if (name.equals(COL_INPUT_TYPE))
                    mInputType = reader.nextInt();
                else if (name.equals(COL_VISIBLE))
                    mVisible = reader.nextInt() == 1;
                else if (name.equals(COL_CREATION_TIME))
                    mCreationTime = reader.nextString();
                else if (name.equals(COL_LAST_UPDATE_TIME))
                    mLastUpdateTime = reader.nextString();
                else
                    reader.skipValue();
            }
            // Consuming the closing brace leaves the reader positioned for whatever follows, such
            // as the next element of an enclosing array.
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
