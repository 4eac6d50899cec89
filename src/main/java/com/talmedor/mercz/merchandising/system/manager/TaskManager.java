/*
 * Runs queued NetworkTask requests one at a time on a shared AsyncHttpClient, taking data tasks
 * before file tasks. addTask queues a task and starts processing. performNextTask sends the head
 * of a queue and leaves it there until its callback fires. A success removes the task and goes on
 * while the status is running; a failure moves the task to the end of its queue or drops it, then
 * resumes. The status only decides whether the next task starts, and mProcessingTask keeps at most
 * one request in flight.
 */
package com.talmedor.mercz.merchandising.system.manager;

import android.util.Log;

import com.talmedor.mercz.merchandising.system.common_model.NetworkTask;
import com.talmedor.mercz.merchandising.system.common_model.ProcessLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class TaskManager {
	private final String DEBUG_TAG = "NetworkTask";
    private final int TASK_STATUS_IDLE = 0;
    private final int TASK_STATUS_PAUSED = 1;
    private final int TASK_STATUS_RUNNING = 2;

    /**
     * Checked only before the next task starts; changing it never cancels a request already sent.
     */
    private int mStatus;
    private ArrayList<NetworkTask> mFileTasks;
    private ArrayList<NetworkTask> mDataTasks;
    /**
     * Non-null while a request is in flight; performNextTask returns early while it is set.
     */
    private NetworkTask mProcessingTask;
    private AsyncHttpClient mHttpClient;

    public TaskManager(){
    	mStatus = TASK_STATUS_IDLE;
    	// Default client keeps the standard certificate and hostname checks
    	mHttpClient = new AsyncHttpClient ();
    	mDataTasks = new ArrayList<NetworkTask>();
    	mFileTasks = new ArrayList<NetworkTask>();
    }

    /**
     * Returns false when already running, in which case the in-flight callback picks up newly
     * added tasks.
     */
    public boolean start(){
    	if(mStatus == TASK_STATUS_RUNNING){
    		return false;
    	} else {
    		mStatus = TASK_STATUS_RUNNING;
    		performNextTask();
        	return true;
    	}
    }

    public boolean resume(){
    	if(mStatus == TASK_STATUS_RUNNING){
    		return false;
    	} else {
    		mStatus = TASK_STATUS_RUNNING;
    		performNextTask();
        	return true;
    	}
    }

    /**
     * Only sets the status: the current request still completes, but its success callback then
     * does not send the next task.
     */
    public boolean pause(){
    	if(mStatus == TASK_STATUS_PAUSED){
    		return true;
    	} else {
    		mStatus = TASK_STATUS_PAUSED;
        	return true;
    	}
    }

    public boolean stop(){
    	mStatus = TASK_STATUS_IDLE;
    	return true;
    }

    /**
     * Counts upload tasks in ProcessLog when they are queued, then calls start(), which does
     * nothing more when already running.
     */
    public void addTask(NetworkTask task){
    	if(task.getRequestType() == NetworkTask.TASK_TYPE.DATA){
    		mDataTasks.add(task);
    	} else if(task.getRequestType() == NetworkTask.TASK_TYPE.FILE){
    		mFileTasks.add(task);
    	}
    	if(task.isUpload()){
    		ProcessLog.getInstance().increaseUploadAndGet();
    	}
    	start();
    }

    public void removeTask(NetworkTask task){
    	if(task.getRequestType() == NetworkTask.TASK_TYPE.DATA){
    		mDataTasks.remove(task);
    	} else if(task.getRequestType() == NetworkTask.TASK_TYPE.FILE){
    		mFileTasks.remove(task);
    	}
    }

    public void removeAllTasks(){
    	mDataTasks.clear();
    	mFileTasks.clear();
    }
    
    /**
     * Moves the task to the end of its queue so other waiting tasks go first. If its retry count
     * is 1 or more after onRetry(), the task is dropped, and an upload is counted as failed. Ends
     * with resume(), so processing restarts even after pause().
     */
    public void rescheduleTask(NetworkTask task){
    	pause();
    	task.onRetry();
    	if(mDataTasks.contains(task)){
    		mDataTasks.remove(task);
    		if(task.getRetryCount()<1){
            	Log.d(DEBUG_TAG, "RETRYING :::: " + task.getRetryCount());
        		mDataTasks.add(task);
        	} else {
        		if(task.isUpload()){
        			ProcessLog.getInstance().increaseUploadFailureAndGet();
        		}
        	}
    	} else if(mFileTasks.contains(task)){
    		mFileTasks.remove(task);
    		if(task.getRetryCount()<1){
            	Log.d(DEBUG_TAG, "RETRYING :::: " + task.getRetryCount());
        		mFileTasks.add(task);
        	} else {
        		if(task.isUpload()){
        			ProcessLog.getInstance().increaseUploadFailureAndGet();
        		}
        	}
    	}
    	resume();
    }

    public void performNextTask(){
    	if(mProcessingTask != null){
    		return; // a request is in flight: its callback goes on with the queue
    	}
    	NetworkTask task = null;
    	// The data queue is drained first; for example, with two data tasks and one photo task
    	// queued, the photo is sent third.
    	if(mDataTasks!=null&&mDataTasks.size()>0){
    		task = mDataTasks.get(0);
    	} else if(mFileTasks!=null&&mFileTasks.size()>0){
    		task = mFileTasks.get(0);
    	}
    	// With both queues empty the status returns to idle, so the next addTask starts processing
    	// again.
    	if(task == null){
    		stop();
    		return;
    	}
    	mProcessingTask = task;
    	String url = mProcessingTask.getUrl();
    	RequestParams params = mProcessingTask.getParameter();
    	final AsyncHttpResponseHandler taskHandler = mProcessingTask.getHandler();
    	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
    		@Override
    	    public void onSuccess(int statusCode, Header[] headers, byte[] body){
    			Log.d(DEBUG_TAG, "onSuccess");
    			taskHandler.onSuccess(statusCode, headers, body);
    			// Must run before mProcessingTask is cleared, since that field names the task to
    			// remove.
    			removeTask(mProcessingTask);
    			if(mProcessingTask.isUpload()){
    				ProcessLog.getInstance().increaseUploadSuccessAndGet();
    			}
    			mProcessingTask = null;
    			if(mStatus == TASK_STATUS_RUNNING){
    				performNextTask();
    			}
    	    }
    		@Override
    	    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e){
    			Log.d(DEBUG_TAG, "onFailure");
    			taskHandler.onFailure(statusCode, headers, body, e);
    			// Cleared before rescheduling because resume() calls performNextTask, which would
    			// return early while the field is set.
    			NetworkTask failedTask = mProcessingTask;
    			mProcessingTask = null;
    			rescheduleTask(failedTask);
    	    }
    	};

    	switch(mProcessingTask.getReqeustMethod()){
    	case GET:
    		mHttpClient.get(url, params, handler);
    		break;
    	case POST:
    		mHttpClient.post(url, params, handler);
    		break;
    	case PUT:
    		mHttpClient.put(url, params, handler);
    		break;
    	case DELETE:
    		// DELETE is sent without the task parameters.
    		mHttpClient.delete(url, handler);
    		break;
    	}
    }
}
