/*
 * Top bar for task screens with a back button, two camera buttons and a title. It runs in one of
 * two modes. init inflates the layout, wires every button to one shared click handler and starts
 * in TASK mode, whose title is built from the store selected in AppManager. Pressing either camera
 * button first switches the bar to CAMERA mode, hiding both camera buttons, and then notifies the
 * listener. The back button only notifies, so going back to TASK mode is left to whoever handles
 * the callback, by calling switchHeaderMode.
 */
package com.talmedor.mercz.merchandising.system.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

public class TaskHeader extends RelativeLayout {
	private final String DEBUG_TAG = "TaskHeader";
	
	public enum HeaderMode {
		TASK, CAMERA
	};
	
	public interface TaskHeaderListener {
		void onBackPressed();
		void onCameraPressed();
		void onCameraPressedx();
	}
	
	private ImageButton mCameraButton;
	
	private ImageButton mCameraButtonx;
	
	private ImageButton mBackButton;
	
	private TextView mTitleView;
	
	private HeaderMode mMode;
	
	private TaskHeaderListener mHeaderListener;

	public TaskHeader(Context context) {
		super(context);
		init(context);
	}

	public TaskHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TaskHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_task_header, this);
		mCameraButton = this.findViewById(R.id.task_header_btn_camera);
		mCameraButton.setOnClickListener(new TaskeHeaderOnClickListener());
		// In preview mode only the first camera button is disabled; its click listener stays
		// attached, but a disabled button receives no clicks.
		if (AppManager.getInstance(context).isPreview()) {
			mCameraButton.setEnabled(false);
		}
		
		
		mCameraButtonx = this.findViewById(R.id.task_header_btn_camerax);
		mCameraButtonx.setOnClickListener(new TaskeHeaderOnClickListener());
		
		mBackButton = this.findViewById(R.id.task_header_btn_back);
		mBackButton.setOnClickListener(new TaskeHeaderOnClickListener());
		
		mTitleView = this.findViewById(R.id.task_header_title_view);
		
		// The TASK branch reads the selected store from AppManager and dereferences it, so a store
		// must already be selected when this view is built.
		switchHeaderMode(HeaderMode.TASK);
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
	
	public TaskHeaderListener getTaskHeaderListener() {
		return mHeaderListener;
	}
	
	public void setTaskHeaderListener(TaskHeaderListener headerListener) {
		mHeaderListener = headerListener;
	}
	
	public HeaderMode getMode() {
		return mMode;
	}
	
	/**
	 * Only records the mode; button visibility and title are left as they are, unlike
	 * switchHeaderMode, which updates all three.
	 */
	public void setMode(HeaderMode mode) {
		mMode = mode;
	}
	
	/**
	 * Keeps the mode field, button visibility and title in step; calling it with the current mode
	 * simply applies the same settings again.
	 */
	public void switchHeaderMode(HeaderMode mode) {
		switch (mode) {
		case TASK: {
			mMode = HeaderMode.TASK;
			mBackButton.setVisibility(View.VISIBLE);
			mCameraButton.setVisibility(View.VISIBLE);
			mCameraButtonx.setVisibility(View.VISIBLE);
			StoreListData store = AppManager.getInstance(this.getContext())
					.getSelectedStore();
			String areaName = store.getAreaName();
			String channelCode = store.getChannelCode();
			String storeCode = store.getStoreCode();
			// For area "North", channel "GT" and store "S01" the title reads "North GT (S01)".
			this.setTitle(areaName + " " + channelCode + " (" + storeCode + ")");
			break;
		}
		case CAMERA: {
			mMode = HeaderMode.CAMERA;
			mBackButton.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the space these buttons take in the layout.
			mCameraButton.setVisibility(View.INVISIBLE);
			mCameraButtonx.setVisibility(View.INVISIBLE);
			this.setTitle(this.getResources().getString(R.string.CAMERA));
			
			break;
		}
		}
	}
	
	
	
	private class TaskeHeaderOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves all three buttons and tells them apart by view id. The
			// camera cases switch mode before the callback, so a listener calling getMode already
			// sees CAMERA.
			switch (v.getId()) {
			case R.id.task_header_btn_camera: {
				switchHeaderMode(HeaderMode.CAMERA);
				// With no listener set the callback is skipped, but the mode switch above has
				// already happened.
				if (mHeaderListener != null) {
					mHeaderListener.onCameraPressed();
				}
				break;
			}
			case R.id.task_header_btn_camerax: {
				switchHeaderMode(HeaderMode.CAMERA);
				if (mHeaderListener != null) {
					mHeaderListener.onCameraPressedx();
				}
				break;
			}
			case R.id.task_header_btn_back: {
				if (mHeaderListener != null) {
					mHeaderListener.onBackPressed();
				}
				break;
			}
			}
		}
		
	}

}
