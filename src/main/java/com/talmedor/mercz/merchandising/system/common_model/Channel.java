/*
 * Holds one channel record (code, name, thumbnail string, visible flag and two timestamps) and
 * fills it once at construction from a cursor row, a streamed JsonReader object or a JSONObject.
 * Each source is read by a private method that writes through the setters. Unset strings stay
 * empty, visible stays false and both timestamps stay the zero timestamp string. SAVE_QUERY lists
 * the same six columns for writing a channel back, and fields are protected so subclasses can
 * reach them.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.database.Cursor;
import android.util.JsonReader;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.io.IOException;

import org.json.JSONObject;

public class Channel {

    public static final String TABLE_NAME = "channel";
    protected static final String COL_CHANNEL_CODE = "channel_code";
    protected static final String COL_CHANNEL_NAME = "channel_name";
    protected static final String COL_THUMBNAIL = "thumbnail";
    protected static final String COL_VISIBLE = "visible";
    protected static final String COL_CREATION_TIME = "creation_time";
    protected static final String COL_LAST_UPDATE_TIME = "last_update_time";

    /**
     * Six placeholders bind in the order channel_code, channel_name, thumbnail, visible,
     * creation_time, last_update_time. Adding a column means adding a placeholder and keeping
     * every caller's binding order in step. A uniqueness conflict replaces the stored row.
     */
    public static final String SAVE_QUERY = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            COL_CHANNEL_CODE + ", " +
            COL_CHANNEL_NAME + ", " +
            COL_THUMBNAIL + ", " +
            COL_VISIBLE + ", " +
            COL_CREATION_TIME + ", " +
            COL_LAST_UPDATE_TIME +
            ") VALUES (?1, ?2, ?3, ?4, ?5, ?6)";

    protected String mChannelCode = "";
    protected String mChannelName = "";
    protected String mThumbnail = "";
    protected boolean mVisible = false;
    protected String mCreationTime = "0000-00-00 00:00:00";
    protected String mLastUpdateTime = "0000-00-00 00:00:00";

    public Channel() {
        //DO NOTHING
    }

    public Channel(Cursor cursor) {
        parseCursor(cursor);
    }

    public Channel(JsonReader reader) {
        parseReader(reader);
    }

    public Channel(JSONObject jsonObject) {
        parseInfo(jsonObject);
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        this.mChannelCode = channelCode;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.mThumbnail = thumbnail;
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
     * Runs only from the constructor, so each string fallback is its initial value: an empty
     * string, or the zero timestamp for the times. visible is read as a number with fallback 0,
     * and any non-zero value, such as 2, gives true.
     */
    private void parseInfo(JSONObject jsonObject) {
        setChannelCode(jsonObject.optString(COL_CHANNEL_CODE, mChannelCode));
        setChannelName(jsonObject.optString(COL_CHANNEL_NAME, mChannelName));
        setThumbnail(jsonObject.optString(COL_THUMBNAIL, mThumbnail));
        setVisible(jsonObject.optInt(COL_VISIBLE, 0) != 0);
        setCreationTime(jsonObject.optString(COL_CREATION_TIME, mCreationTime));
        setLastUpdateTime(jsonObject.optString(COL_LAST_UPDATE_TIME, mLastUpdateTime));
    }

    /**
     * Each of the six columns is read from the current row through DataManager. A non-zero visible
     * value becomes true.
     */
    private void parseCursor(Cursor cursor) {
        setChannelCode(DataManager.getString(cursor, COL_CHANNEL_CODE));
        setChannelName(DataManager.getString(cursor, COL_CHANNEL_NAME));
        setThumbnail(DataManager.getString(cursor, COL_THUMBNAIL));
        setVisible(DataManager.getInt(cursor, COL_VISIBLE) != 0);
        setCreationTime(DataManager.getString(cursor, COL_CREATION_TIME));
        setLastUpdateTime(DataManager.getString(cursor, COL_LAST_UPDATE_TIME));
    }

    /**
     * Consumes one object field by field in whatever order the names arrive. Unknown names are
     * skipped so the next name is read correctly. visible is true only when it equals 1, stricter
     * than the non-zero test in the other two parsers.
     */
    private void parseReader(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(Channel.COL_CHANNEL_CODE)) {
                    setChannelCode(reader.nextString());
                } else if (name.equals(Channel.COL_CHANNEL_NAME)) {
                    setChannelName(reader.nextString());
                } else if (name.equals(Channel.COL_THUMBNAIL)) {
                    setThumbnail(reader.nextString());
                } else if (name.equals(Channel.COL_VISIBLE)) {
                    setVisible(reader.nextInt() == 1);
                } else if (name.equals(Channel.COL_CREATION_TIME)) {
                    setCreationTime(reader.nextString());
                } else if (name.equals(Channel.COL_LAST_UPDATE_TIME)) {
                    setLastUpdateTime(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
