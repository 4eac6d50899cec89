/*
 * Holds the app's single session and coordinates server sync, local storage and shared device
 * helpers. A singleton built from the application context restores user, token and preview state
 * from shared preferences and writes them back through saveSession, while a receiver that lives as
 * long as the process keeps the latest location fix used to stamp captured data. Login, getUpdate
 * and getLastPrice send requests through NetworkManager and parse the JSON answers on loopj's pool
 * thread into DataManager tables; listener calls and local broadcasts are posted back to the main
 * thread, and a status of -1 ends the session. Captured data are stored locally and then sent; a
 * status-1 answer marks the row synced, and loadAndUploadAllPendingTasks resends the rest once no
 * upload is waiting. Static helpers cover photo naming and storage, progress HUDs keyed by tag,
 * service-id tables and one shared camera.
 */
package com.talmedor.mercz.merchandising.system.manager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.CustomProgressDialog;
import com.talmedor.mercz.merchandising.system.common_model.Area;
import com.talmedor.mercz.merchandising.system.common_model.Brand;
import com.talmedor.mercz.merchandising.system.common_model.Channel;
import com.talmedor.mercz.merchandising.system.common_model.Client;
import com.talmedor.mercz.merchandising.system.common_model.Item;
import com.talmedor.mercz.merchandising.system.common_model.ParseUpdateResult;
import com.talmedor.mercz.merchandising.system.common_model.Photo;
import com.talmedor.mercz.merchandising.system.common_model.ProcessLog;
import com.talmedor.mercz.merchandising.system.common_model.RegisteredService;
import com.talmedor.mercz.merchandising.system.common_model.Routing;
import com.talmedor.mercz.merchandising.system.common_model.User;
import com.talmedor.mercz.merchandising.system.crp.CRP;
import com.talmedor.mercz.merchandising.system.crp.CRPData;
import com.talmedor.mercz.merchandising.system.crp.CRPListData;
import com.talmedor.mercz.merchandising.system.item_price.ItemPrice;
import com.talmedor.mercz.merchandising.system.library.BZDevice;
import com.talmedor.mercz.merchandising.system.library.BZFile;
import com.talmedor.mercz.merchandising.system.library.BZImage;
import com.talmedor.mercz.merchandising.system.login.LoginActivity;
import com.talmedor.mercz.merchandising.system.mi.MICheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheck;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckData;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckListData;
import com.talmedor.mercz.merchandising.system.osd.OSD;
import com.talmedor.mercz.merchandising.system.osd.OSDData;
import com.talmedor.mercz.merchandising.system.osd.OSDListData;
import com.talmedor.mercz.merchandising.system.osd.OSDPdf;
import com.talmedor.mercz.merchandising.system.osd.OSDReason;
import com.talmedor.mercz.merchandising.system.planogram.PlanogramData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4FdsData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4ListData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4OdsData;
import com.talmedor.mercz.merchandising.system.psp_4.PSP4PriceData;
import com.talmedor.mercz.merchandising.system.soh.SOHData;
import com.talmedor.mercz.merchandising.system.soh.SOHListData;
import com.talmedor.mercz.merchandising.system.store.Store;
import com.talmedor.mercz.merchandising.system.store.StoreListData;
import com.talmedor.mercz.merchandising.system.testerform.testerform;
import com.talmedor.mercz.merchandising.system.testerform.testerformData;
import com.talmedor.mercz.merchandising.system.testerform.testerformListData;
import com.talmedor.mercz.merchandising.system.vis.VIS;
import com.talmedor.mercz.merchandising.system.vis.VISData;
import com.talmedor.mercz.merchandising.system.vis.VISListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import cz.msebera.android.httpclient.Header;

public class AppManager {
    private static final String DEBUG_TAG = "AppManager";
    /**
     * Built lazily by getInstance and kept for the process; nothing resets it, so the session
     * state below lives as long as the process does.
     */
    private static AppManager mAppManager;
    /**
     * Application context from the first getInstance call; static so the static resource and HUD
     * helpers can reach it, and null until that first call has run.
     */
    private static Context mContext;
    /**
     * The one camera handed out by getCameraInstance and given back by releaseCameraInstance; both
     * hold the class lock while touching it.
     */
    private static Camera mCamera;
    /**
     * HUDs on screen, keyed by tag; a concurrent map so show and hide calls from different threads
     * can look up and remove entries without extra locking.
     */
    private static final Map<String, CustomProgressDialog> mProgressHuds = new ConcurrentHashMap<>();

    /**
     * Every listener call, broadcast and queued PDF download that starts inside a network answer
     * goes through this handler, because those answers arrive on loopj's pool thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // Upload handlers still waiting for their answer
    private final Set<AsyncHttpResponseHandler> mUploads = ConcurrentHashMap.newKeySet();
    /**
     * Preferences named after the package, holding the session keys that saveSession writes; kept
     * apart from the "client" preferences that clientPrefs reads.
     */
    private final SharedPreferences mPrefs;
    // Value of pref "client"/"client" the DataManager database was opened for
    private String mDBClient;

    /**
     * Session fields restored by the constructor and written back together by saveSession;
     * changing one without calling saveSession leaves the stored copy behind until the next save.
     */
    private int mUserId;
    private int mClientId;
    private String mAccessToken;
    private String mLastLoginName;
    private boolean mLoggedIn;
    /**
     * volatile because it is written inside network answers on loopj's pool thread and read by
     * callers on other threads.
     */
    private volatile boolean mPreview;
    private String mPreviewDate;
    /**
     * The store the user is working in; null after clearSession and until updateSelectedStore,
     * which makes getLastPrice skip its request and saveImageToExternal file under ADHOC.
     */
    private StoreListData mSelectedStore;
    /**
     * True from the start of getUpdate until its answer is parsed; handleOnResume reads it so a
     * second update is not started while one is running.
     */
    private volatile boolean mUpdating;
    /**
     * Empty until the first fix arrives, so rows saved before that carry empty coordinates.
     */
    private String mLat = "";
    private String mLong = "";

    // Last fix of the single updates Login, Store and Task request with action "my_location_update"
    private final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the location extra leaves the previous fix in place.
            Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                mLat = Double.toString(location.getLatitude());
                mLong = Double.toString(location.getLongitude());
            }
        }
    };

    /**
     * The receiver is registered on the application context and not unregistered anywhere here, so
     * it keeps updating mLat and mLong for the life of the process.
     */
    private AppManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Records which team's database is open, so useClientDatabase can tell when the "client"
        // preference has changed since.
        mDBClient = clientPrefs().getString("client", "");
        // Absent keys give a logged-out session: ids 0, empty token and dates, both flags false.
        mUserId = mPrefs.getInt("user_id", 0);
        mClientId = mPrefs.getInt("client_id", 0);
        mAccessToken = mPrefs.getString("access_token", "");
        mLastLoginName = mPrefs.getString("last_login_name", "");
        mLoggedIn = mPrefs.getBoolean("logged_in", false);
        mPreview = mPrefs.getBoolean("preview", false);
        mPreviewDate = mPrefs.getString("preview_date", "");

        IntentFilter filter = new IntentFilter("my_location_update");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mLocationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mLocationReceiver, filter);
        }
    }

    /**
     * synchronized so two threads calling it first cannot build two managers; only the application
     * context is kept, never the caller's activity.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (mAppManager == null) {
            mAppManager = new AppManager(context.getApplicationContext());
        }
        return mAppManager;
    }

    /**
     * Returns null if getInstance has not run yet; the static resource helpers below read the same
     * field.
     */
    public static Context getAppContext() {
        return mContext;
    }

    // ********************************************************************************************
    // Session
    // ********************************************************************************************

    public void appStartPreparation() {
        // The session fields are restored by the constructor; a preview session ends with the app
        if (!mLoggedIn) {
            // This also drops a stored preview session, because login stores mLoggedIn as false
            // for previews.
            clearSession();
        }
        DataManager dataManager = DataManager.getInstance(mContext);
        // Photo files are deleted before the outdated rows are cleared, because the file paths
        // come from those rows.
        for (Photo photo : dataManager.getOutdatedPhoto()) {
            new File(photo.getFilePath()).delete();
        }
        dataManager.clearOutDatedData();
    }

    /**
     * Turns the session into a non-preview one, saves it, and starts an update with no callback;
     * its answer only broadcasts, so no caller learns when it ends.
     */
    public void appLoginPreparation() {
        mPreview = false;
        saveSession();
        getUpdate(null);
    }

    /**
     * Sends the credentials with the chosen date and a 1/0 preview flag; on status 1 stores user,
     * client, services and the client's comma lists, sets the session and reports true only after
     * the follow-up getUpdate answer is handled. Any other status, a failed request or a non-JSON
     * answer reports false on the main thread.
     */
    public void login(final String username, String password, final LoginActivity.LoginListener listener,
                      final boolean isPreview, final String date) {
        // The database switch comes first so the user, client and service rows saved below land in
        // the team chosen on the login page.
        useClientDatabase();
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("date", date);
        params.put("preview", isPreview ? 1 : 0);
        NetworkManager.getInstance(mContext).login(params, new JsonHandler() {
            @Override
            void onResult(JSONObject json) throws JSONException {
                // A null answer yields status 0 here, so a network failure reports false just like
                // a refused login.
                if (statusOf(json) != 1) {
                    mMainHandler.post(() -> listener.onLoginCompleted(false));
                    return;
                }
                User user = new User(json.getJSONObject(User.TABLE_NAME));
                DataManager dataManager = DataManager.getInstance(mContext);
                dataManager.saveUsers(new ArrayList<>(Collections.singletonList(user)));
                dataManager.saveClients(new ArrayList<>(Collections.singletonList(new Client(json.getJSONObject(Client.TABLE_NAME)))));
                dataManager.saveRegisteredServices(parseList(json, RegisteredService.TABLE_NAME, RegisteredService::new));
                // The OOS and camera screens read these comma lists from prefs "client"
                SharedPreferences.Editor editor = clientPrefs().edit();
                // Missing keys are stored as empty strings, since optString returns "" for them.
                for (String key : new String[]{"oosarr", "cambrandarr", "camdescadap"}) {
                    editor.putString(key, json.optString(key));
                }
                editor.apply();

                mUserId = user.getUserId();
                mClientId = user.getClientId();
                mAccessToken = user.getAccessToken();
                mLastLoginName = username;
                // A preview login keeps mLoggedIn false, so handleOnResume does nothing and
                // appStartPreparation clears the session on the next start.
                mLoggedIn = !isPreview;
                mPreview = isPreview;
                mPreviewDate = date;
                saveSession();
                // The listener runs on the main thread after the update is handled, whatever
                // status the update returned.
                getUpdate(() -> listener.onLoginCompleted(true));
            }
        });
    }

    /**
     * Ends the session locally without waiting: the logout answer is ignored, and the session
     * params are built before clearSession wipes the token.
     */
    public void logout() {
        NetworkManager networkManager = NetworkManager.getInstance(mContext);
        networkManager.logout(sessionParams(), new JsonHandler() {
            @Override
            void onResult(JSONObject json) {
            }
        });
        // Emptying mUploads lets the next loadAndUploadAllPendingTasks run even if the stopped
        // requests never answer.
        networkManager.stopAndClearAllTasks();
        mUploads.clear();
        clearSession();
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public boolean isPreview() {
        return mPreview;
    }

    public String getLastLoginName() {
        return mLastLoginName;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getClientId() {
        return mClientId;
    }

    /**
     * In preview, the date chosen at login; otherwise the device's current date as yyyy-MM-dd.
     * getUpdate sends this value as "date".
     */
    public String getViewingDate() {
        return mPreview ? mPreviewDate : BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd");
    }

    public StoreListData getSelectedStore() {
        return mSelectedStore;
    }

    public void updateSelectedStore(StoreListData store) {
        mSelectedStore = store;
    }

    public ArrayList<RegisteredService> getRegisteredServices() {
        // Looked up by the current client id, which clearSession keeps, so it still answers after
        // a logout.
        return DataManager.getInstance(mContext).getRegisteredServicesWithClientId(mClientId);
    }

    // StoreActivity lifecycle: the location receiver lives as long as the process (Task and Login
    // request fixes too), so only resuming has work: refresh the data and resend what is pending.
    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    public void handleOnPause() {
    }

    /**
     * Does nothing after a preview login or a logout, since both leave mLoggedIn false; otherwise
     * starts a refresh unless one is running, then resends pending rows.
     */
    public void handleOnResume() {
        if (!mLoggedIn) {
            return;
        }
        if (!mUpdating) {
            getUpdate(null);
        }
        loadAndUploadAllPendingTasks();
    }

    /**
     * Team preferences shared with the login screen: key "client" holds the selected team, and
     * login stores the client's comma lists here too.
     */
    private SharedPreferences clientPrefs() {
        return mContext.getSharedPreferences("client", Context.MODE_PRIVATE);
    }

    // DataManager picks its database file from pref "client" when built: LoginActivity.setclient()
    // may have switched team just before login / upload.
    private void useClientDatabase() {
        // The release happens once per switch because mDBClient is updated right after; an
        // unchanged team keeps the current instance.
        String client = clientPrefs().getString("client", "");
        if (!client.equals(mDBClient)) {
            DataManager.releaseInstance();
            mDBClient = client;
        }
    }

    /**
     * apply() writes to disk asynchronously, but the fields in memory are already current, so
     * readers in this process see the new values at once.
     */
    private void saveSession() {
        mPrefs.edit()
                .putInt("user_id", mUserId)
                .putInt("client_id", mClientId)
                .putString("access_token", mAccessToken)
                .putString("last_login_name", mLastLoginName)
                .putBoolean("logged_in", mLoggedIn)
                .putBoolean("preview", mPreview)
                .putString("preview_date", mPreviewDate)
                .apply();
    }

    // Keeps the client id and last login name: "Upload data" on the login page still needs the client id
    private void clearSession() {
        // Setting the selected store to null also makes later getLastPrice calls skip their
        // request.
        mUserId = 0;
        mAccessToken = "";
        mLoggedIn = false;
        mPreview = false;
        mPreviewDate = "";
        mSelectedStore = null;
        saveSession();
    }

    /**
     * Called from network answers on the pool thread; broadcast posts to the main thread, where
     * LocalBroadcastManager delivers it to receivers registered in this process.
     */
    private void forceLogout() {
        clearSession();
        broadcast(R.string.INTENT_FORCE_LOGOUT);
    }

    /**
     * Builds fresh params on each call, so callers can add their own fields without affecting
     * other requests.
     */
    private RequestParams sessionParams() {
        RequestParams params = new RequestParams();
        params.put("user_id", mUserId);
        params.put("access_token", mAccessToken);
        return params;
    }

    /**
     * Posting to the main handler lets pool-thread answers broadcast; the action string is read
     * from the resource id when the post runs.
     */
    private void broadcast(int actionId) {
        mMainHandler.post(() -> LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent(mContext.getString(actionId))));
    }

    // ********************************************************************************************
    // Downloads
    // ********************************************************************************************

    private void getUpdate(final Runnable then) {
        // Fetches all master data for the viewing date; on status 1 counts a download, broadcasts
        // INTENT_GET_UPDATE and queues each OSD PDF still pending, on -1 ends the session, and in
        // every case then runs `then`, all on the main thread.
        mUpdating = true;
        RequestParams params = sessionParams();
        params.put("date", getViewingDate());
        NetworkManager.getInstance(mContext).getUpdate(params, new JsonHandler() {
            @Override
            void onResult(JSONObject json) throws JSONException {
                // If a list fails to parse, JsonHandler calls onResult again with null;
                // parseUpdate then returns status 0, so mUpdating is still cleared and `then`
                // still runs.
                final ParseUpdateResult result = parseUpdate(json);
                // Cleared before the post, so a handleOnResume arriving in the meantime may start
                // the next update.
                mUpdating = false;
                // Queued downloads must start on the main thread (TaskManager builds its handler there)
                mMainHandler.post(() -> {
                    if (result.getStatus() == 1) {
                        ProcessLog.getInstance().increaseDownloadAndGet();
                        broadcast(R.string.INTENT_GET_UPDATE);
                        for (OSDPdf osdPdf : result.getOsdPdfs()) {
                            downloadOSDPdf(osdPdf, null);
                        }
                    } else if (result.getStatus() == -1) {
                        forceLogout();
                    }
                    if (then != null) {
                        then.run();
                    }
                });
            }
        });
    }

    /**
     * A status other than 1 returns before anything is written; otherwise each table is saved in
     * turn from its JSON array, and a missing key saves an empty list.
     */
    private ParseUpdateResult parseUpdate(JSONObject json) throws JSONException {
        ParseUpdateResult result = new ParseUpdateResult(statusOf(json));
        if (result.getStatus() != 1) {
            return result;
        }
        DataManager dataManager = DataManager.getInstance(mContext);
        dataManager.saveAreas(parseList(json, Area.TABLE_NAME, Area::new));
        dataManager.saveChannels(parseList(json, Channel.TABLE_NAME, Channel::new));
        dataManager.saveBrands(parseList(json, Brand.TABLE_NAME, Brand::new));
        dataManager.saveItems(parseList(json, Item.TABLE_NAME, Item::new));
        dataManager.saveStores(parseList(json, Store.TABLE_NAME, Store::new));
        dataManager.saveRoutings(parseList(json, Routing.TABLE_NAME, Routing::new));
        dataManager.saveItemPrices(parseList(json, ItemPrice.TABLE_NAME, ItemPrice::new));
        dataManager.saveOOSChecks(parseList(json, OOSCheck.TABLE_NAME, OOSCheck::new));
        dataManager.savePSP4s(parseList(json, PSP4.TABLE_NAME, PSP4::new));
        dataManager.saveCRPs(parseList(json, CRP.TABLE_NAME, CRP::new));
        dataManager.saveOSDs(parseList(json, OSD.TABLE_NAME, OSD::new));
        dataManager.saveOSDPdfs(parseList(json, OSDPdf.TABLE_NAME, OSDPdf::new));
        dataManager.saveOSDReasons(parseList(json, OSDReason.TABLE_NAME, OSDReason::new));
        dataManager.saveVISs(parseList(json, VIS.TABLE_NAME, VIS::new));
        dataManager.savetesterforms(parseList(json, testerform.TABLE_NAME, testerform::new));
        // Read after saveOSDPdfs so PDFs listed in this answer are included.
        result.setOsdPdfs(dataManager.getPendingDownloadOSDPdfs());
        return result;
    }

    /**
     * Ends with one INTENT_LAST_ITEM_PRICE broadcast in each case, whether it skipped the request,
     * saved prices, forced a logout or failed, so a waiting screen is released.
     */
    public void getLastPrice() {
        // Read once so channel and store code both come from the same store even if the selection
        // changes during the call.
        StoreListData store = mSelectedStore;
        if (mPreview || store == null) {
            broadcast(R.string.INTENT_LAST_ITEM_PRICE);
            return;
        }
        RequestParams params = sessionParams();
        params.put("channel_code", store.getChannelCode());
        params.put("store_code", store.getStoreCode());
        NetworkManager.getInstance(mContext).getLastPrice(params, new JsonHandler() {
            @Override
            void onResult(JSONObject json) throws JSONException {
                if (statusOf(json) == 1) {
                    DataManager.getInstance(mContext).saveItemPrices(parseList(json, ItemPrice.TABLE_NAME, ItemPrice::new));
                } else if (statusOf(json) == -1) {
                    forceLogout();
                }
                broadcast(R.string.INTENT_LAST_ITEM_PRICE);
            }
        });
    }

    /**
     * The listener hears the start on the calling thread and the end on the main thread, with the
     * saved path or null; with a null listener, as getUpdate passes, the file is only saved.
     */
    public void downloadOSDPdf(final OSDPdf osdPdf, final OSDPdf.OSDPdfDownloadListener listener) {
        if (listener != null) {
            listener.onPDFPrepareToDownload();
        }
        NetworkManager.getInstance(mContext).downloadOSDPdf(osdPdf.getFilePath(), new AsyncHttpResponseHandler(true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Only the last segment of the remote path is kept: a path ending in docs/a.pdf is
                // saved as osd_pdf/a.pdf in the app data folder.
                String name = "osd_pdf/" + new File(osdPdf.getFilePath()).getName();
                String path = null;
                if (BZFile.saveFileToAppDataFolder(mContext, body, name)) {
                    path = BZFile.getAppDataFolderPath(mContext) + name;
                    // The save path is stored only after the bytes are written, so a failed save
                    // leaves the row without one.
                    osdPdf.setSavePath(path);
                    DataManager.getInstance(mContext).saveOSDPdf(osdPdf);
                }
                finished(path);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                finished(null);
            }

            private void finished(String path) {
                if (listener != null) {
                    mMainHandler.post(() -> listener.onPDFFinishedDownload(path));
                }
            }
        });
    }

    /**
     * Returns "" for a missing resource or an empty file, logging only the missing case.
     */
    public String loadTextStringFromFile(String fileName) {
        InputStream inputStream = BZFile.openDataResourceInputStream(mContext, fileName);
        if (inputStream == null) {
            Log.e(DEBUG_TAG, "Missing file: " + fileName);
            return "";
        }
        // trim(): no whitespace-only statement after the script's last ';'
        try (Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter matches only at the start of input, so the whole stream is one
            // token; closing the scanner closes the stream too.
            return scanner.hasNext() ? scanner.next().trim() : "";
        }
    }

    // ********************************************************************************************
    // Uploads
    // ********************************************************************************************

    public void saveAndUploadOOSCheckData(OOSCheckListData listData) {
        // Pattern shared by the saveAndUpload methods: build the row from the list data, stamp it
        // with the last fix, store it locally, then send it; if the send is refused or fails, the
        // stored row waits for loadAndUploadAllPendingTasks.
        OOSCheckData data = new OOSCheckData();
        data.load(listData);
        data.setLat(mLat);
        data.setLong(mLong);
        DataManager.getInstance(mContext).saveOOSCheckData(data);
        send(data);
    }

    public void saveAndUploadSOHData(SOHListData listData) {
        SOHData data = new SOHData();
        data.load(listData);
        data.setLat(mLat);
        data.setLong(mLong);
        DataManager.getInstance(mContext).saveSOHData(data);
        send(data);
    }

    public void saveAndUploadVISData(VISListData listData) {
        if (mPreview) {
            return;  // the VIS figures open for editing in preview too: nothing is kept
        }
        VISData data = new VISData();
        data.load(listData);
        data.setSyncStatus(0);  // load() marks it synced
        DataManager.getInstance(mContext).saveVISData(data);
        send(data);
    }

    /**
     * Takes a ready row from the caller and stamps the fix on that same object.
     */
    public void saveAndUploadMICheckData(MICheckData data) {
        data.setLat(mLat);
        data.setLong(mLong);
        DataManager.getInstance(mContext).saveMICheckData(data);
        send(data);
    }

    public void saveAndUploadtesterformData(testerformListData listData) {
        // Tester and PSP rows get no coordinates, unlike OOS, SOH and MI rows.
        testerformData data = new testerformData();
        data.load(listData);
        DataManager.getInstance(mContext).savetesterformData(data);
        send(data);
    }

    public void saveAndUploadPSP4PriceData(PSP4ListData listData) {
        // The three PSP4 kinds are built from the same list data but kept in separate tables.
        PSP4PriceData data = new PSP4PriceData();
        data.load(listData);
        DataManager.getInstance(mContext).savePSP4PriceData(data);
        send(data);
    }

    public void saveAndUploadPSP4OdsData(PSP4ListData listData) {
        PSP4OdsData data = new PSP4OdsData();
        data.load(listData);
        DataManager.getInstance(mContext).savePSP4OdsPriceData(data);
        send(data);
    }

    public void saveAndUploadPSP4FdsData(PSP4ListData listData) {
        PSP4FdsData data = new PSP4FdsData();
        data.load(listData);
        DataManager.getInstance(mContext).savePSP4FdsPriceData(data);
        send(data);
    }

    /**
     * Stores a CRP row without uploading it; any later send of it happens through
     * loadAndUploadAllPendingTasks.
     */
    public void saveCRPData(CRPListData listData) {
        CRPData data = new CRPData();
        data.load(listData);
        DataManager.getInstance(mContext).saveCRPData(data);
    }

    // CRP and OSD: load() leaves sync_status 1 when there is no answer to send
    public void saveAndUploadCRPData(CRPListData listData) {
        CRPData data = new CRPData();
        data.load(listData);
        DataManager.getInstance(mContext).saveCRPData(data);
        if (data.getSyncStatus() == 0) {
            send(data);
        }
    }

    public void saveAndUploadOSDData(OSDListData listData) {
        OSDData data = new OSDData();
        data.load(listData);
        DataManager.getInstance(mContext).saveOSDData(data);
        if (data.getSyncStatus() == 0) {
            send(data);
        }
    }

    /**
     * Null brand and description become empty strings before load; the id returned by savePhoto is
     * set on the row so the status update after a successful upload addresses it.
     */
    public void saveAndUploadPhoto(Context context, String filePath, String itemName, String taskContent, String brand, String desc) {
        Photo photo = new Photo();
        photo.load(mSelectedStore, mUserId, filePath, itemName, taskContent, brand == null ? "" : brand, desc == null ? "" : desc);
        photo.setPhotoId(DataManager.getInstance(mContext).savePhoto(photo));
        send(photo);
    }

    /**
     * Resends every row the pending queries return, kind by kind in a fixed order with photos
     * last; the database switch first makes the rows come from the team picked on the login page.
     */
    public void loadAndUploadAllPendingTasks() {
        // Rows still on their way are pending too: wait until the queue has answered them
        if (mPreview || !mUploads.isEmpty()) {
            return;
        }
        useClientDatabase();
        DataManager dataManager = DataManager.getInstance(mContext);
        for (OOSCheckData data : dataManager.getPendingOOSData()) send(data);
        for (SOHData data : dataManager.getPendingSOHData()) send(data);
        for (VISData data : dataManager.getPendingVISData()) send(data);
        for (MICheckData data : dataManager.getPendingMIData()) send(data);
        for (testerformData data : dataManager.getPendingtesterformData()) send(data);
        for (PSP4PriceData data : dataManager.getPendingPSPPriceData()) send(data);
        for (PSP4OdsData data : dataManager.getPendingPSPOdsData()) send(data);
        for (PSP4FdsData data : dataManager.getPendingPSPFdsData()) send(data);
        for (CRPData data : dataManager.getPendingCRPDatas()) send(data);
        for (OSDData data : dataManager.getPendingOSDatas()) send(data);
        for (Photo photo : dataManager.getPendingPhoto()) send(photo);
    }

    /**
     * Each send overload pairs one NetworkManager upload with a callback that, on status 1, marks
     * the same object synced and saves it again over the pending row.
     */
    private void send(OOSCheckData data) {
        upload(NetworkManager.getInstance(mContext)::uploadOOSCheckData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveOOSCheckData(data); });
    }

    private void send(SOHData data) {
        upload(NetworkManager.getInstance(mContext)::uploadSOHData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveSOHData(data); });
    }

    private void send(VISData data) {
        upload(NetworkManager.getInstance(mContext)::uploadVISData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveVISData(data); });
    }

    private void send(MICheckData data) {
        upload(NetworkManager.getInstance(mContext)::uploadMICheckData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveMICheckData(data); });
    }

    private void send(testerformData data) {
        upload(NetworkManager.getInstance(mContext)::uploadtesterformData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).savetesterformData(data); });
    }

    /**
     * PSP4 price, ODS and FDS rows all go to uploadPSP4Data; they differ only in the params sent
     * and the table that is marked synced.
     */
    private void send(PSP4PriceData data) {
        upload(NetworkManager.getInstance(mContext)::uploadPSP4Data, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).savePSP4PriceData(data); });
    }

    private void send(PSP4OdsData data) {
        upload(NetworkManager.getInstance(mContext)::uploadPSP4Data, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).savePSP4OdsPriceData(data); });
    }

    private void send(PSP4FdsData data) {
        upload(NetworkManager.getInstance(mContext)::uploadPSP4Data, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).savePSP4FdsPriceData(data); });
    }

    private void send(CRPData data) {
        upload(NetworkManager.getInstance(mContext)::uploadCRPData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveCRPData(data); });
    }

    private void send(OSDData data) {
        upload(NetworkManager.getInstance(mContext)::uploadOSDData, data.getRequestParams(),
                () -> { data.setSyncStatus(1); DataManager.getInstance(mContext).saveOSDData(data); });
    }

    /**
     * The image file is attached to the request; a missing file logs and returns, leaving the row
     * unsent.
     */
    private void send(Photo photo) {
        RequestParams params = photo.getRequestParams();
        try {
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist.
            params.put("photo", new File(photo.getFilePath()));
        } catch (FileNotFoundException e) {
            Log.e(DEBUG_TAG, "Photo file missing: " + photo.getFilePath());
            return;
        }
        upload(NetworkManager.getInstance(mContext)::uploadPhoto, params,
                () -> { photo.setSyncStatus(1); DataManager.getInstance(mContext).updatePhotoStatus(photo); });
    }

    // Nothing leaves the device in preview; a refused or failed upload stays pending (sync_status 0)
    private void upload(BiConsumer<RequestParams, AsyncHttpResponseHandler> uploader, RequestParams params, Runnable onSynced) {
        if (mPreview) {
            return;
        }
        // The handler removes itself once its answer, good or failed, has been handled, so
        // mUploads holds only requests still waiting.
        JsonHandler handler = new JsonHandler() {
            @Override
            void onResult(JSONObject json) {
                mUploads.remove(this);
                if (statusOf(json) == 1) {
                    onSynced.run();
                }
            }
        };
        // Added before the request starts, so even a very fast answer finds it in the set to
        // remove.
        mUploads.add(handler);
        uploader.accept(params, handler);
    }

    /**
     * 0 for no answer or an answer without a status; callers read 1 as success and -1 as an ended
     * session.
     */
    private static int statusOf(JSONObject json) {
        return json == null ? 0 : json.optInt("status");
    }

    /**
     * Returns an empty list when the key is missing or not an array; an element that is not an
     * object throws, which JsonHandler turns into onResult(null).
     */
    private static <T> ArrayList<T> parseList(JSONObject json, String key, Function<JSONObject, T> parser) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parser.apply(array.getJSONObject(i)));
        }
        return list;
    }

    // Answers are handled on loopj's pool thread (off the main thread, and creatable on any thread);
    // onResult gets null when the request failed or the answer is no JSON.
    private abstract static class JsonHandler extends AsyncHttpResponseHandler {
        /**
         * The true flag is what makes loopj run these callbacks on its pool thread rather than on
         * a looper.
         */
        JsonHandler() {
            super(true);
        }

        abstract void onResult(JSONObject json) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            try {
                // A JSONException from reading the body or from the subclass's own parsing lands
                // in the catch, so onResult can run twice, the second time with null.
                onResult(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                Log.e(DEBUG_TAG, "Bad answer", e);
                onFailure(statusCode, headers, body, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            try {
                onResult(null);
            } catch (JSONException ignored) {
                // not thrown for a null answer
            }
        }
    }

    // ********************************************************************************************
    // Photos and files
    // ********************************************************************************************

    public Bitmap prepareBitmap(byte[] jpeg) {
        // Two decodes: the first reads only the size, the second decodes at the sample size
        // BZImage picks for a 1280 by 1280 target; with a sample size of 2, a 4000 by 3000 frame
        // decodes at 2000 by 1500 and ends 1500 by 2000 after the turn.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = BZImage.findBestSampleSize(options.outWidth, options.outHeight, 1280, 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // The camera delivers landscape frames; the app is portrait only
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // createBitmap with the matrix returns a new, turned bitmap; the filter flag smooths the
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The name is joined as given; getChannelLocalPath cleans its name first.
     */
    public static String getPhotoLocalPath(Context context, String photoName) {
        return new File(context.getFilesDir(), "photos/" + photoName).getAbsolutePath();
    }

    public static String getChannelLocalPath(Context context, String fileName) {
        // Cleaning keeps the file inside channel: a name such as a/b.png becomes channel/a_b.png.
        return new File(context.getFilesDir(), "channel/" + safeName(fileName)).getAbsolutePath();
    }

    /**
     * Each overload builds the base name from task fields and photoName adds a timestamp, so
     * repeated shots of one task get different names.
     */
    public static String getPhotoNameWithTaskData(Context context, MICheckData task) {
        return photoName(task.getmicode(), "");
    }

    public static String getPhotoNameWithTaskData(Context context, CRPListData task) {
        return photoName(task.getStoreCode() + "_" + task.getItemName(), "");
    }

    public static String getPhotoNameWithTaskData(Context context, OSDListData task) {
        return photoName(task.getStoreCode() + "_" + task.getTask(), "");
    }

    public static String getPhotoNameWithTaskData(Context context, PlanogramData task) {
        return photoName(task.getcat(), "");
    }

    public static String getPhotoNameWithItemName(Context context, String itemName, String suffix) {
        return photoName(itemName, suffix);
    }

    // Unique per shot (several photos per task are allowed)
    private static String photoName(String name, String suffix) {
        // For name "Milk 1L" and suffix "_b" the result is Milk_1L_, then 17 timestamp digits down
        // to milliseconds, then _b.jpg.
        return safeName(name + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + suffix + ".jpg");
    }

    // One plain file name: no folders, no characters MediaStore refuses, no line breaks
    private static String safeName(String name) {
        // Replaces each of < > : " / \ | ? * and every whitespace character with one underscore,
        // one for one, so the length never changes.
        return name.replaceAll("[<>:\"/\\\\|?*\\s]", "_");
    }

    public static boolean saveImageToPath(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates missing folders first, then writes a quality-90 JPEG, returning compress's
        // result, or false on a write error.
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "Cannot save image: " + path, e);
            return false;
        }
    }

    // A user-visible copy in DCIM/merchandising_system/<client id>/<folder>/<channel code or ADHOC>,
    // the place CameraxFragment saves to; channelCode null means the selected store's channel
    public static boolean saveImageToExternal(Context context, Bitmap bitmap, String folder, String fileName, String channelCode) {
        AppManager appManager = getInstance(context);
        if (channelCode == null) {
            // With no store selected the copy goes under ADHOC: client 7 and folder OSD give
            // DCIM/merchandising_system/7/OSD/ADHOC.
            channelCode = appManager.getSelectedStore() == null ? "ADHOC" : appManager.getSelectedStore().getChannelCode();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/merchandising_system/"
                + appManager.getClientId() + "/" + folder + "/" + channelCode);
        // A null uri means MediaStore refused the entry, and nothing is written.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            Log.e(DEBUG_TAG, "Cannot save image copy: " + fileName, e);
            return false;
        }
    }

    /**
     * null for a missing file; decodeFile also returns null when the file cannot be decoded.
     */
    public static Bitmap getImageFromInternal(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Same two-pass decode as prepareBitmap, with a 200 by 200 target and no turn.
     */
    public static Bitmap getScaledImageFromInternal(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BZImage.findBestSampleSize(options.outWidth, options.outHeight, 200, 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // ********************************************************************************************
    // UI helpers
    // ********************************************************************************************

    // Keeps one HUD per tag; a HUD that is not replacable stays until hidden
    public static void showProgressHud(Context context, String message, boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener, boolean replacable, String tag) {
        // A second call with the same tag while a non-replacable HUD shows is ignored, keeping the
        // first message; a replacable one is dismissed and replaced.
        CustomProgressDialog current = mProgressHuds.get(tag);
        if (current != null) {
            if (!current.isReplacable()) {
                return;
            }
            current.dismiss();
        }
        mProgressHuds.put(tag, CustomProgressDialog.show(context, null, message, indeterminate, cancelable,
                cancelListener, replacable, tag));
    }

    // Safe for tags never shown and off the main thread (Dialog.dismiss posts to its own thread)
    public static void hideProgressHud(String tag) {
        // Removing before dismissing means a repeated hide finds nothing and does nothing.
        CustomProgressDialog dialog = mProgressHuds.remove(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 10 × 480 / 160 = 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getPictureResourceIdWithName(String name) {
        // 0 when no drawable has that name; needs getInstance to have run, since mContext is set
        // there.
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }

    public static int getColorResourceIdWithName(String name) {
        return mContext.getResources().getIdentifier(name, "color", mContext.getPackageName());
    }

    // Tab label (TaskTabServiceSection)
    public static String getServiceCategoryWithServiceId(int serviceId) {
        // Ids without a case, such as 6 or 9, give an empty label.
        switch (serviceId) {
            case 1: return "OOS";
            case 2: return "OOS Qty";
            case 3: return "PSP";
            case 4: return "CRP";
            case 5: return "OSD";
            case 8: return "MI";
            case 10: return "Price";
            case 11: return "Planogram";
            case 12: return "VIS";
            case 13: return "Tester";
            case 15: return "SOH";
            default: return "";
        }
    }

    public static String getHeaderTitleWithServiceId(Context context, int serviceId) {
        // Looks for a string named SERVICE_TITLE_ plus the id, such as SERVICE_TITLE_5, and falls
        // back to the tab label when there is none.
        int id = context.getResources().getIdentifier("SERVICE_TITLE_" + serviceId, "string", context.getPackageName());
        return id == 0 ? getServiceCategoryWithServiceId(serviceId) : context.getString(id);
    }

    // CRP, OSD, MI and Planogram capture through the tab header's camera view
    public static boolean shouldShowCameraWithServiceId(int serviceId) {
        return serviceId == 4 || serviceId == 5 || serviceId == 8 || serviceId == 11;
    }

    // The fragments whose requestToFinishAllTasks() does something
    public static boolean shouldShowFinishAllWithServiceId(int serviceId) {
        // By the label table these are OOS, PSP, VIS, Tester and SOH.
        return serviceId == 1 || serviceId == 3 || serviceId == 12 || serviceId == 13 || serviceId == 15;
    }

    public static boolean shouldShowViewPDFWithServiceId(int serviceId) {
        // Only OSD, the one service whose PDFs getUpdate downloads.
        return serviceId == 5;
    }

    // One shared camera; null while another app holds it (CameraView retries every second)
    public static synchronized Camera getCameraInstance() {
        // A failed open leaves mCamera null, so the next call tries again; display orientation 90
        // matches the portrait screens that prepareBitmap also turns its frames for.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                mCamera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                Log.e(DEBUG_TAG, "Camera not available", e);
            }
        }
        return mCamera;
    }

    public static synchronized void releaseCameraInstance() {
        // Setting null after release lets getCameraInstance open the camera again; a second
        // release does nothing.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
