/*
 * Builds one store row from an inflated layout, exposes its text views with setters for the list
 * adapter, and loads the channel logo in the background. loadChannelImage cancels any logo task
 * still held by this cell before starting a new one.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.RoundedImageView;
import com.talmedor.mercz.merchandising.system.common_model.ImageDownloadTask;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.NetworkManager;

public class StoreCellView extends RelativeLayout {
    private RoundedImageView mChannelImageView;
    private TextView mStoreCodeTextView;
    private TextView mAddressTextView;
    private TextView mPhoneTextView;
    private TextView mopenTextView;
    private TextView storevisitedv;
    /**
     * The latest logo task for this cell, kept so that the next load can cancel it.
     */
    private ImageDownloadTask mTask = null;




    public StoreCellView(Context context) {
        super(context);
        setupView();
    }

    public RoundedImageView getChannelImageView(){
        return mChannelImageView;
    }

    /**
     * cancel(true) may interrupt the previous task's worker thread, so a reused cell does not wait
     * for an old download to finish.
     */
    public void loadChannelImage(String fileName){
        if(mTask != null){
            mTask.cancel(true);
        }

        String localPath = AppManager.getChannelLocalPath(this.getContext(), fileName);
        Log.i("dhjskahdkasdma",localPath);
        String onlinePath = NetworkManager.getInstance(this.getContext())
                .getChannelLogoOnlinePath(fileName);
        Log.i("dhjskahdkasdma",onlinePath);
        // The local path is passed twice, once beside the online path and again as the last
        // argument, so the same file location is used on both sides of the download.
        mTask = new ImageDownloadTask(mChannelImageView,
                localPath, onlinePath, localPath);
        // Runs on the shared thread pool, so logos for several visible cells load in parallel
        // instead of one after another on AsyncTask's default serial executor.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public TextView getStoreCodeTextView(){
        return mStoreCodeTextView;
    }

    public void setStoreCode(String storeCode){
        mStoreCodeTextView.setText(storeCode);
    }

    public TextView getAddressTextView(){
        return mAddressTextView;
    }

    public void setAddress(String address){
        mAddressTextView.setText(address);
    }

    public TextView getPhoneTextView(){
        return mPhoneTextView;
    }

    public void setPhone(String phone){
        mPhoneTextView.setText(phone);
    }
    public TextView getopenTextView(){
        return mopenTextView;
    }

    public void setopen(String open){
        mopenTextView.setText(open);
    }
    /**
     * vis takes a View visibility constant such as View.VISIBLE or View.GONE, and ldate is set as
     * the text either way.
     */
    public void setvisit(int vis,String ldate){
        storevisitedv.setVisibility(vis);
        storevisitedv.setText(ldate);
    }
    private void setupView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent and attachToRoot true makes the layout's views
        // children of the cell, so the findViewById calls below find them.
        inflater.inflate(R.layout.view_store_cell, this, true);
        mChannelImageView = findViewById(R.id.store_cell_channel_logo);
        // A corner radius of 40dp is converted to pixels for the screen density before it is
        // applied to the logo.
        float cornerRadius = AppManager.convertDpToPixel(40, getContext());
        mChannelImageView.setCornerRadius(cornerRadius);
        mStoreCodeTextView = findViewById(R.id.store_cell_store_code);
        mAddressTextView = findViewById(R.id.store_cell_address_text);
        mPhoneTextView = findViewById(R.id.store_cell_phone_text);
        mopenTextView = findViewById(R.id.store_cell_open_text);
        storevisitedv = findViewById(R.id.storevisited);
    }
}
