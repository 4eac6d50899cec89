/*
 * Title bar for the store screens, with logout, camera and back buttons and two modes: store and
 * camera. init inflates the layout, wires the three buttons to click listeners and starts in STORE
 * mode. A click on back or camera switches the mode and title here before it tells the registered
 * StoreHeaderListener; a click on logout only notifies the listener. The listener is optional, and
 * each callback is skipped when none is set.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

public class StoreHeader extends RelativeLayout {
    private final String DEBUG_TAG = "StoreHeader";

    /**
     * STORE shows logout and camera; CAMERA shows only back.
     */
    public enum HeaderMode {
        STORE,
        CAMERA
    }

    /**
     * For back and camera, these fire after the header has already switched its own mode and
     * title.
     */
    public interface StoreHeaderListener {
        void onLogoutPressed();
        void onBackPressed();
        void onCameraPressed();
    }

    private ImageButton mLogoutButton;
    private ImageButton mCameraButton;
    private ImageButton mBackButton;
    private TextView mTitleView;
    private StoreHeaderListener mHeaderListener;

    public StoreHeader(Context context) {
        super(context);
        init(context);
    }

    public StoreHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this, and it must run before any getter or switchHeaderMode
     * call, since those use the views found here. Inflating with this view as root attaches the
     * layout's views to the header.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_store_header, this);

        mLogoutButton = findViewById(R.id.store_header_btn_logout);
        mLogoutButton.setOnClickListener(new StoreHeaderOnClickListener());

        mCameraButton = findViewById(R.id.store_header_btn_camera);
        mCameraButton.setOnClickListener(new StoreHeaderOnClickListener());

        //disable camera button if app now in preview mode
        if(AppManager.getInstance(context).isPreview()){
            mCameraButton.setEnabled(false);
        }

        mBackButton = findViewById(R.id.store_header_btn_back);
        mBackButton.setOnClickListener(new StoreHeaderOnClickListener());

        mTitleView = findViewById(R.id.store_header_title_view);

        //switch to default state
        switchHeaderMode(HeaderMode.STORE);
    }

    public ImageButton getLogoutButton() {
        return mLogoutButton;
    }

    public ImageButton getBackButton() {
        return mBackButton;
    }

    public ImageButton getCameraButton() {
        return mCameraButton;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public StoreHeaderListener getStoreHeaderListener() {
        return mHeaderListener;
    }

    public void setStoreHeaderListener(StoreHeaderListener headerListener) {
        mHeaderListener = headerListener;
    }

    /**
     * Hidden buttons are set INVISIBLE rather than GONE, so they keep their layout space. A mode
     * outside the two cases leaves visibility unchanged.
     */
    public void switchHeaderMode(HeaderMode mode) {
        switch (mode) {
            case STORE:
                mLogoutButton.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.INVISIBLE);
                mCameraButton.setVisibility(View.VISIBLE);
                break;
            case CAMERA:
                mLogoutButton.setVisibility(View.INVISIBLE);
                mBackButton.setVisibility(View.VISIBLE);
                mCameraButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private class StoreHeaderOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // A single listener class serves all three buttons and dispatches on the clicked
            // view's id; an id that matches no case does nothing.
            switch (v.getId()) {
                case R.id.store_header_btn_back:
                    // Going back to store mode also restores the STORE_LIST title before the
                    // listener hears of it.
                    switchHeaderMode(HeaderMode.STORE);
                    setTitle(getResources().getString(R.string.STORE_LIST));

                    if (mHeaderListener != null) {
                        mHeaderListener.onBackPressed();
                    }

                    break;
                case R.id.store_header_btn_camera:
                    switchHeaderMode(HeaderMode.CAMERA);
                    setTitle(getResources().getString(R.string.CAMERA));

                    if (mHeaderListener != null) {
                        mHeaderListener.onCameraPressed();
                    }
                    break;
                case R.id.store_header_btn_logout:
                    if (mHeaderListener != null) {
                        mHeaderListener.onLogoutPressed();
                    }
                    break;
            }
        }
    }
}
