/*
 * Compound view showing four process counters: download total, upload total, uploads succeeded and
 * uploads failed. Each count is read from the ProcessLog singleton and written into its own
 * TextView through a format string from resources. The counts are filled once when the view is
 * built and again whenever update or onResume is called. Between onResume and onPause a local
 * broadcast receiver listens for the process-log-updated action and refreshes all four counts on
 * each broadcast. For that reason the host must call these two methods from its own lifecycle, in
 * pairs.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common_model.ProcessLog;

import java.util.Locale;

public class ProcessLogView extends RelativeLayout {
    private TextView mDownloadTextView;
    private TextView mUploadTextView;
    private TextView mUploadSuceededTextView;
    private TextView mUploadFailedTextView;
    /**
     * The action name comes from a string resource, so the sender must broadcast that same text
     * through LocalBroadcastManager; any other action is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (ProcessLogView.this.getResources().getString(R.string.INTENT_PROCESS_LOG_UPDATED).equals(intentAction)) {
                ProcessLogView.this.update();
            }
        }
    };

    // user manually creates view using code
    public ProcessLogView(Context context) {
        this(context, null, 0);
    }
    // inflated programmatically from XML (with no styling properties)
    public ProcessLogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    // inflated programmatically from XML with styling properties
    public ProcessLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public TextView getDownloadTextView() {
        return mDownloadTextView;
    }

    /**
     * These setters only format and display the given value; they do not change ProcessLog, so the
     * next update overwrites them with the singleton's counts.
     */
    public void setDownloadCount (int downloadCount) {
        mDownloadTextView.setText(getDownloadText(downloadCount));
    }

    public TextView getUploadTextView() {
        return mUploadTextView;
    }

    public void setUploadCount (int total) {
        mUploadTextView.setText(getUploadText(total));
    }

    public TextView getUploadSuceededTextView() {
        return mUploadSuceededTextView;
    }

    public void setUploadSuceeded (int suceededCount) {
        mUploadSuceededTextView.setText(getUploadSuceededText(suceededCount));
    }

    public TextView getUploadFailedTextView() {
        return mUploadFailedTextView;
    }

    public void setUploadFailed (int failedCount) {
        mUploadFailedTextView.setText(getUploadFailedText(failedCount));
    }

    // Layout is inflated here
    private void setupView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are attached to this view, so the four lookups below search the inflated
        // layout.
        li.inflate(R.layout.view_process_log, this, true);
        mDownloadTextView = findViewById(R.id.process_log_download_total);
        mUploadTextView = findViewById(R.id.process_log_upload_total);
        mUploadSuceededTextView = findViewById(R.id.process_log_upload_success);
        mUploadFailedTextView = findViewById(R.id.process_log_upload_failed);
        // Fills the counts at construction, so the view shows current values even before onResume
        // is called.
        this.update();
    }

    public void onResume() {
        // Refresh first because broadcasts sent while paused were not received; then register so
        // that later changes arrive.
        this.update();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources().getString(R.string.INTENT_PROCESS_LOG_UPDATED));
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void onPause() {
        // Pairs with the registration in onResume; after this call, log changes no longer reach
        // the view until the next onResume.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver (mBroadcastReceiver);
    }

    //// util
    public void update() {
        // Re-reads all four counts from ProcessLog on every call, so one broadcast refreshes the
        // whole view rather than a single field.
        this.setDownloadCount(ProcessLog.getInstance().getDownloadCount());
        this.setUploadCount(ProcessLog.getInstance().getUploadCount());
        this.setUploadSuceeded(ProcessLog.getInstance().getUploadSuceededCount());
        this.setUploadFailed(ProcessLog.getInstance().getUploadFailedCount());
    }

    /**
     * Each text helper uses its resource string as the format pattern with the count as the only
     * argument, so the pattern needs exactly one integer placeholder. The default locale decides
     * number formatting: for example, 1234 under a %,d pattern gives 1,234 in English but 1.234 in
     * German.
     */
    private String getDownloadText(int downloadCount) {
        return String.format(Locale.getDefault(),
                getResources().getString(R.string.PROCESS_DOWNLOAD),
                downloadCount);
    }

    private String getUploadText(int total) {
        return String.format(Locale.getDefault(),
                getResources().getString(R.string.PROCESS_UPLOAD),
                total);
    }

    private String getUploadSuceededText(int count) {
        return String.format(Locale.getDefault(),
                getResources().getString(R.string.PROCESS_UPLOAD_SUCEEDED),
                count);
    }

    private String getUploadFailedText(int count) {
        return String.format(Locale.getDefault(),
                getResources().getString(R.string.PROCESS_UPLOAD_FAILED),
                count);
    }

}
