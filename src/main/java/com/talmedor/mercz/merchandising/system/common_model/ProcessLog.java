/*
 * Keeps app-wide counters for downloads, uploads and upload outcomes in one lazily created shared
 * instance. Each increase method bumps its counter and then sends a local broadcast whose action
 * comes from a string resource. The broadcast carries no values, so listeners re-read the counts
 * through the getters.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.concurrent.atomic.AtomicInteger;

public class ProcessLog {
    private static final String DEBUG_TAG = "ProcessLog";
    private static ProcessLog mProcessLog;

    private AtomicInteger mTotalDownload;
    private AtomicInteger mTotalUpload;
    private AtomicInteger mUploadSuccess;
    private AtomicInteger mUploadFailure;

    private ProcessLog() {
        mTotalDownload = new AtomicInteger(0);
        mTotalUpload = new AtomicInteger(0);
        mUploadSuccess = new AtomicInteger(0);
        mUploadFailure = new AtomicInteger(0);
    }

    /**
     * Creates the instance on the first call; after releaseInstance, the next call builds a fresh
     * one with all four counters back at zero.
     */
    public static ProcessLog getInstance() {
        if (mProcessLog == null) {
            mProcessLog = new ProcessLog();
        }
        return mProcessLog;
    }

    public static void releaseInstance() {
        mProcessLog = null;
    }

    /**
     * All four increase methods lock the same object, so the value returned is the one this call
     * produced, such as 4 after a count of 3, even with concurrent callers.
     */
    public synchronized int increaseDownloadAndGet() {
        mTotalDownload.incrementAndGet();
        update();
        return mTotalDownload.get();
    }
    public synchronized int getDownloadCount() {
        return mTotalDownload.get();
    }

    // Increase
    public synchronized int increaseUploadAndGet() {
        mTotalUpload.incrementAndGet();
        update();
        return mTotalUpload.get();
    }
    public synchronized int getUploadCount() {
        return mTotalUpload.get();
    }

    public synchronized int increaseUploadSuccessAndGet() {
        mUploadSuccess.incrementAndGet();
        update();
        return mUploadSuccess.get();
    }
    public synchronized int getUploadSuceededCount() {
        return mUploadSuccess.get();
    }

    public synchronized int increaseUploadFailureAndGet() {
        mUploadFailure.incrementAndGet();
        update();
        return mUploadFailure.get();
    }
    public synchronized int getUploadFailedCount() {
        return mUploadFailure.get();
    }

    /**
     * Builds the intent from the application context held by AppManager and sends it only within
     * this app's process through LocalBroadcastManager.
     */
    private void update() {
        Intent broadcastIntent = new Intent(AppManager.getAppContext().getString(R.string.INTENT_PROCESS_LOG_UPDATED));
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(broadcastIntent);
    }
}
