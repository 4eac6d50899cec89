/*
 * Builds request URLs from a host string stored in shared preferences and the current client id,
 * then sends requests to the server by one of two routes. Update, price, login and logout calls go
 * out at once on a new AsyncHttpClient, with no queue and no retry. Upload and download calls are
 * wrapped in NetworkTask objects and handed to the TaskManager owned by the singleton, which sends
 * them one at a time. The singleton keeps the Context from its latest getInstance call, so that
 * call must come before any method here that builds a URL.
 */
package com.talmedor.mercz.merchandising.system.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talmedor.mercz.merchandising.system.common_model.NetworkTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetworkManager {
	private static final String DEBUG_TAG = "NetworkManager";
	/**
	 * Created on first use by getInstance; releaseInstance only drops the reference, so a later
	 * getInstance builds a new instance with a new, empty TaskManager.
	 */
	private static NetworkManager mNetworkManager;
	/**
	 * Static, and replaced on every getInstance call; every URL builder reads preferences through
	 * it.
	 */
	private static Context mContext;

	public static String NETWORK_HOST = "http://server.example/";
	public static String NETWORK_FOLDER_API = "api/";
	public static String NETWORK_FOLDER_FILE = "__file__/";
	public static String API_GET_UPDATE = "get_update";
	public static String API_ITEM_PRICE = "item_price";
	public static String API_LOGIN = "login";
	public static String API_LOGOUT = "logout";
	public static String API_UPLOAD_OOS_CHECK_DATA = "oos_check/oos_check_data";
	public static String API_UPLOAD_SOH_DATA = "soh/soh_data";
	public static String API_UPLOAD_VIS_DATA = "vis/vis_data";
	public static String API_UPLOAD_MI_CHECK_DATA = "mi_check/mi_check_data";
	public static String API_UPLOAD_testerform_DATA = "testerform/testerform_data";
	public static String API_UPLOAD_PSP_4_DATA = "psp_4/psp_4_data";
	public static String API_UPLOAD_CRP_DATA = "crp/crp_data";
	public static String API_UPLOAD_OSD_DATA = "osd/osd_data";
	public static String API_PHOTO = "photo";
	
	/**
	 * One queue per instance, so all queued uploads and downloads run one after another.
	 */
	private TaskManager mTaskManager;

    private NetworkManager(){
    	mTaskManager = new TaskManager();
    }

    /**
     * Returns the shared instance, creating it on first use, and always stores the given context
     * over the previous one.
     */
    public static NetworkManager getInstance(Context context){
    	if(mNetworkManager == null){
    		mNetworkManager = new NetworkManager();
    	}
    	mNetworkManager.mContext = context;
    	return mNetworkManager;
    }

    public static void releaseInstance(){
    	mNetworkManager = null;
    }

    /**
     * Only sets the status to idle, then empties both queues, so a request already sent is not
     * cancelled, but its success callback does not start another task.
     */
    public void stopAndClearAllTasks(){
    	mTaskManager.stop();
    	mTaskManager.removeAllTasks();
    }
    
    public String getClientNetworkHost(){
    	return getclientfromspin();
    }

    /**
     * Joins host, api folder, client id and api name, with a slash after the id and the name. For
     * example, a stored host of H ending in a slash and client id 7 give H + api/7/item_price/ for
     * API_ITEM_PRICE. If no host is stored, concatenation puts the text null at the front.
     */
    public String getClientAPIPath(String api){
    	int clientId = AppManager.getInstance(mContext).getClientId();
    	return getClientNetworkHost() + NETWORK_FOLDER_API + Integer.toString(clientId) + "/" + api + "/";
    }

    /**
     * Reads the same preference as getClientNetworkHost, so common and client paths differ only in
     * the client id segment.
     */
    public String getMainNetworkHost(){
    	return getclientfromspin();
    }
    
    /**
     * Reads key api from the private preferences file named client, giving null when it was never
     * stored.
     */
    public String getclientfromspin(){
        SharedPreferences pref_api = mContext.getSharedPreferences("client", Context.MODE_PRIVATE);
    	return pref_api.getString("api", null);
    }

    /**
     * Like getClientAPIPath but without the client id; for example, login maps to host +
     * api/login/.
     */
    public String getCommonAPIPath(String api){
    	Log.i("common host",getMainNetworkHost() + NETWORK_FOLDER_API + api + "/");
    	return getMainNetworkHost() + NETWORK_FOLDER_API + api + "/";
    }

    /**
     * Appends the given path directly to the host, with no api folder and no slash added.
     */
    public String getChannelLogoOnlinePath(String thumbnail){
    	return getClientNetworkHost() + thumbnail;
    }
	
    /**
     * Sent at once outside the task queue, so a failure goes straight to the handler with no retry
     * and no ProcessLog count.
     */
    public void getUpdate(RequestParams params, AsyncHttpResponseHandler handler){
    	AsyncHttpClient httpClient = getNewSSLHttpClient();
    	String apiPath = getClientAPIPath(API_GET_UPDATE);
    	httpClient.get(apiPath, params, handler);
    }
    
    public void getLastPrice(RequestParams params, AsyncHttpResponseHandler handler){
    	AsyncHttpClient httpClient = getNewSSLHttpClient();
    	String apiPath = getClientAPIPath(API_ITEM_PRICE);
    	Log.i("djs",apiPath);
    	httpClient.get(apiPath, params, handler);
    }

    public void login(RequestParams params, AsyncHttpResponseHandler handler){
    	AsyncHttpClient httpClient = getNewSSLHttpClient();
    	String apiPath = getCommonAPIPath(API_LOGIN);
    	Log.i("login",apiPath);
    	httpClient.post(apiPath, params, handler);
    }

    public void logout(RequestParams params, AsyncHttpResponseHandler handler){
    	AsyncHttpClient httpClient = getNewSSLHttpClient();
    	String apiPath = getCommonAPIPath(API_LOGOUT);
    	httpClient.post(apiPath, params, handler);
    }
    
    /**
     * Queued as a POST data task. isUpload is not set here, so the NetworkTask default decides
     * whether ProcessLog counts it. On failure, TaskManager.rescheduleTask either queues it again
     * or drops it.
     */
    public void uploadOOSCheckData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_OOS_CHECK_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    /**
     * Same queued POST pattern as uploadOOSCheckData, with only the api path changed.
     */
    public void uploadSOHData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_SOH_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadVISData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_VIS_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadMICheckData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_MI_CHECK_DATA);
    	Log.i("misdsdsadsaheck2oo4",params.toString());
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadtesterformData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_testerform_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadPSP4Data(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_PSP_4_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadCRPData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_CRP_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    public void uploadOSDData(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_UPLOAD_OSD_DATA);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    /**
     * Takes a path relative to the host rather than the api folder and queues it as a GET data
     * task. setUpload(false) keeps it out of the ProcessLog upload counts.
     */
    public void downloadOSDPdf(String url, AsyncHttpResponseHandler handler){
    	String fullPath = getClientNetworkHost() + url;
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.DATA);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.GET);
    	task.setUrl(fullPath);
    	task.setHandler(handler);
    	task.setUpload(false);
    	mTaskManager.addTask(task);
    }

    /**
     * A FILE task, so it waits in the file queue until the data queue is empty, because
     * TaskManager takes data tasks first.
     */
    public void uploadPhoto(RequestParams params, AsyncHttpResponseHandler handler){
    	String apiPath = getClientAPIPath(API_PHOTO);
    	NetworkTask task = new NetworkTask();
    	task.setRequestType(NetworkTask.TASK_TYPE.FILE);
    	task.setReqeustMethod(NetworkTask.TASK_METHOD.POST);
    	task.setParameter(params);
    	task.setUrl(apiPath);
    	task.setHandler(handler);
    	mTaskManager.addTask(task);
    }
    
    // Default client keeps the standard certificate and hostname checks
    private AsyncHttpClient getNewSSLHttpClient(){
		return new AsyncHttpClient();
    }
}
