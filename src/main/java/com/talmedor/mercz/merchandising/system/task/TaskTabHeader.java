/*
 * Header for the tabbed task screen: a row of service tabs, a coloured strip, a title, a search
 * box, "finish all" and "view PDF" buttons, and a camera preview area. Tabs are built from the
 * registered services. The first is selected at once, and later tab clicks go through
 * selectButtonWithServiceId, which recolours the strip, sets the title and button visibility, and
 * asks AppManager whether a CameraView is needed. mSectionLoading blocks tab clicks from the
 * moment the listener hears of a selection until the host calls setSectionLoading(false). Camera
 * calls run in order: setupCameraView creates the view, attachCameraView places it,
 * startCamreaPreview and takePicture use it, and stopCameraPreview stops and drops it.
 */
package com.talmedor.mercz.merchandising.system.task;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.camera.CameraView;
import com.talmedor.mercz.merchandising.system.common_model.RegisteredService;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class TaskTabHeader extends RelativeLayout {
	private final String DEBUG_TAG = "TaskHeader";
	
	private PreviewView previewView;
	private CameraView mCameraView;
	
	private TextView mTitleView;
	
	private EditText mSearchText;
	
	private Button mFinishAllButton;
	
	private Button mViewPDFButton;
	
	private LinearLayout mSectionBlock;
	private RelativeLayout camholder;
	/**
	 * Holder and preview sizes saved just before enlarging, so the next tap can put them back.
	 */
	int oldcamwidth, oldcamheight,oldholderwidth, oldholderheight;
	
	private RelativeLayout mColorLayout;
	
	private FrameLayout mCameraPreview;
	
	private ArrayList<TaskTabServiceSection> mSections;
	
	/**
	 * Service id of the selected tab; stays 0 until a tab is selected.
	 */
	private int mShowingServiceId;
	
	private TaskTabHeaderListener mTabHeaderListener;
	
	private CameraView.CapturePictureListener mCaptureListener;
	
	/**
	 * True from a selection callback until the host calls setSectionLoading(false); while true,
	 * tab clicks are ignored.
	 */
	private boolean mSectionLoading = false;
	
	/**
	 * Whether the selected service uses the camera, as reported by AppManager; setupCameraView
	 * only creates a CameraView when this is true.
	 */
	private boolean mShouldShowCamera = false;

	public TaskTabHeader(Context context) {
		super(context);
		init(context);
	}

	public TaskTabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TaskTabHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Builds the tabs at once, before any listener can be set, so selecting the first tab sends no
	 * callback and mSectionLoading stays false.
	 */
	public TaskTabHeader(Context context, ArrayList<RegisteredService> registeredServices) {
		super(context);
		init(context);
		setupSectionBlocksWithRegisteredServices(registeredServices);
	}
	
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_task_tab_header, this);
		
		mSectionBlock = this.findViewById(R.id.task_tab_header_section_block);
		
		mColorLayout = this.findViewById(R.id.task_tab_header_color);
		
		mTitleView = this.findViewById(R.id.task_tab_header_title_view);
		mSearchText = this.findViewById(R.id.task_tab_header_search_text);
		mSearchText.addTextChangedListener(new SearchTextWatcher());
		
		mFinishAllButton = this.findViewById(R.id.task_tab_header_finish_all);
		mFinishAllButton.setOnClickListener(new CustomOnClickListener());
		
		mViewPDFButton = this.findViewById(R.id.task_tab_header_view_pdf);
		mViewPDFButton.setOnClickListener(new CustomOnClickListener());
		
		mCameraPreview = this.findViewById(R.id.task_tab_header_camrea_layout);

        previewView = findViewById(R.id.previewView);

		camholder=this.findViewById(R.id.larcam);


		// Toggle the camera preview between its original size and an enlarged size
		mCameraPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The preview counts as enlarged only when its width is exactly 80% of the screen
				// width, truncated to int; any other width is treated as the normal size.
				if (mCameraPreview.getWidth()==(int)(width*.8)){
					// Restores the sizes saved by the previous enlarge step; the preview gets
					// fresh LayoutParams, so vertical centring is added again.
					LayoutParams holder = new LayoutParams(oldholderwidth, oldholderheight);
					LayoutParams camsize = new LayoutParams(oldcamwidth, oldcamheight);
					camsize.addRule(RelativeLayout.CENTER_VERTICAL);
					mCameraPreview.setLayoutParams(camsize);
					camholder.setLayoutParams(holder);

				}
				else {
					oldholderwidth = camholder.getWidth();
					oldholderheight=camholder.getHeight();
					oldcamwidth =mCameraPreview.getWidth();
					oldcamheight =mCameraPreview.getHeight();
					// The enlarged preview is 80% of the screen width with a 3:4 width-to-height
					// ratio. On a 1080-pixel-wide screen it becomes 864 by 1152, and the holder
					// spans the full width at 1152 high.
					LayoutParams holder = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width * 0.8 / 0.75));
					LayoutParams camsize = new LayoutParams((int) (width * 0.8),(int) (width * 0.8 / 0.75));
					camsize.addRule(RelativeLayout.CENTER_VERTICAL);
					mCameraPreview.setLayoutParams(camsize);
					camholder.setLayoutParams(holder);
				}
			}
		});
	}
	
	public TextView getTitleView() {
		return mTitleView;
	}
	
	public void setTitle(String title) {
		mTitleView.setText(title);
	}
	
	public TaskTabHeaderListener getTaskHeaderListener() {
		return mTabHeaderListener;
	}
	
	public void setTaskHeaderListener(TaskTabHeaderListener headerListener) {
		mTabHeaderListener = headerListener;
	}
	
	public CameraView.CapturePictureListener getCaptureListener() {
		return mCaptureListener;
	}
	
	/**
	 * If the current service needs the camera, a new CameraView is created at once so that it
	 * receives this listener.
	 */
	public void setCaptureListener(CameraView.CapturePictureListener captureListener) {
		mCaptureListener = captureListener;
		
		if (mShouldShowCamera) {
			setupCameraView();
		}
	}
	
	public boolean isSectionLoading() {
		return mSectionLoading;
	}
	
	public void setSectionLoading(boolean sectionLoading) {
		mSectionLoading = sectionLoading;
	}
	
	/**
	 * getFocusedChild finds only a direct child that has or contains focus; if none does, the
	 * keyboard is left as it is.
	 */
	public void hideKeyboard() {
		//Hide Keyboard
		View view = this.getFocusedChild();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this.getContext()
	                .getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Needs a CameraView from setupCameraView; after stopCameraPreview the field is null until the
	 * next setup.
	 */
	public void startCamreaPreview() {
		mCameraView.startPreview();
	}
	
	public void stopCameraPreview() {
		// Does nothing when there is no camera view. Otherwise it stops the view and clears the
		// field, so the next camera service gets a fresh CameraView.
		if (mCameraView == null) { return; }
		mCameraView.stopPreview();
		mCameraView = null;
	}

	/**
	 * The androidx PreviewView from the layout is hidden on every call. When the camera is wanted,
	 * each call creates a new CameraView, which is not shown until attachCameraView adds it.
	 */
	public void setupCameraView() {
		previewView.setVisibility(View.GONE);
		if (mShouldShowCamera) {
			mCameraView = new CameraView(getContext());
			if (mCaptureListener != null) {
				mCameraView.setCapturePictureListener(mCaptureListener);
			}
		}
	}
	
	public void attachCameraView() {
		if (mCameraView != null) {
			// Clearing the frame first leaves exactly one camera view inside it.
			mCameraPreview.removeAllViews();
			mCameraPreview.addView(mCameraView);
		}
	}
	
	public void takePicture() {
		mCameraView.takePicture();
	}
	
	/**
	 * Creates one TaskTabServiceSection per service, in list order, and appends it to the section
	 * block. An empty list adds no tabs and selects nothing. mSections is replaced with a new list
	 * on each call.
	 */
	public void setupSectionBlocksWithRegisteredServices(ArrayList<RegisteredService> registeredServices) {
		mSections = new ArrayList<TaskTabServiceSection>();
		//SectionButtons
		for (int i = 0; i < registeredServices.size(); i++) {
			RegisteredService registeredService = registeredServices.get(i);
			final int serviceId = registeredService.getServiceId();
			
			TaskTabServiceSection section = new TaskTabServiceSection(this.getContext());
			section.setupWithServiceId(serviceId);
			section.setOnClickListener(new SectionButtonOnClickListener());
			mSectionBlock.addView(section);
			mSections.add(section);
			
			// The first service becomes the selected tab and gets the same header updates that
			// selectButtonWithServiceId applies on later clicks.
			if (i == 0) {
				mShowingServiceId = serviceId;
				section.onSelect(true);
				// Colour resources are looked up by name; service 3, for example, uses
				// "SERVICE_COLOR_3".
				String colorName = "SERVICE_COLOR_" + serviceId;
				int colorId = AppManager.getColorResourceIdWithName(colorName);
				mColorLayout.setBackgroundResource(colorId);
				
				mShouldShowCamera = AppManager.shouldShowCameraWithServiceId(serviceId);
				mCameraPreview.setVisibility(mShouldShowCamera ? View.VISIBLE : View.GONE);
				
				if (mShouldShowCamera) {
					// An existing CameraView is kept, so moving between two camera services reuses
					// it.
					if (mCameraView == null) {
						setupCameraView();
					}
				} else {
					stopCameraPreview();
				}
				
				mTitleView.setText(AppManager.getHeaderTitleWithServiceId(getContext(), serviceId));
                mFinishAllButton.setVisibility(AppManager.shouldShowFinishAllWithServiceId(serviceId)
						? View.VISIBLE : View.GONE);
				mViewPDFButton.setVisibility(AppManager.shouldShowViewPDFWithServiceId(serviceId)
						? View.VISIBLE : View.GONE);
				
				// The loading flag is set only when a listener is told, so without a listener tab
				// clicks stay enabled.
				if (mTabHeaderListener != null) {
					mTabHeaderListener.onServiceSectionSelected(serviceId);
					mSectionLoading = true;
				}
			}
		}
	}
	
	private void selectButtonWithServiceId(int serviceId) {
		// Reselecting the tab already shown changes nothing.
		if (mShowingServiceId == serviceId) { return; }
		
		mShowingServiceId = serviceId;
		// Every tab is visited. The matching tab is selected and restyles the header, and all
		// others are deselected; tabs sharing one id would all end up selected.
		for (TaskTabServiceSection section : mSections) {
			if (section.getServiceId() == serviceId) {
				section.onSelect(true);
				String colorName = "SERVICE_COLOR_" + serviceId;
				int colorId = AppManager.getColorResourceIdWithName(colorName);
				mColorLayout.setBackgroundResource(colorId);
				
				mShouldShowCamera = AppManager.shouldShowCameraWithServiceId(serviceId);
				mCameraPreview.setVisibility(mShouldShowCamera ? View.VISIBLE : View.GONE);
				
				if (mShouldShowCamera) {
					if (mCameraView == null) {
						setupCameraView();
					}
				} else {
					stopCameraPreview();
				}
				
				mTitleView.setText(AppManager.getHeaderTitleWithServiceId(getContext(), serviceId));
                mFinishAllButton.setVisibility(AppManager.shouldShowFinishAllWithServiceId(serviceId)
						? View.VISIBLE : View.GONE);
				mViewPDFButton.setVisibility(AppManager.shouldShowViewPDFWithServiceId(serviceId)
						? View.VISIBLE : View.GONE);
			} else {
				section.onSelect(false);
			}
		}
	}
	
	public interface TaskTabHeaderListener {
		void onRequestedToFinishAllTasks();
		void onRequestedToViewPDF();
		void onServiceSectionSelected(int serviceId);
		void onSearchTextChanged(String text);
	}
	
	private class CustomOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Finish-all and view-PDF share this listener and are told apart by view id; without a
			// listener the clicks do nothing.
			switch (v.getId()) {
			case R.id.task_tab_header_finish_all: {
				if (mTabHeaderListener != null) {
					mTabHeaderListener.onRequestedToFinishAllTasks();
				}
				break;
			}
			case R.id.task_tab_header_view_pdf: {
				if (mTabHeaderListener != null) {
					mTabHeaderListener.onRequestedToViewPDF();
				}
				break;
			}
			}
		}
		
	}
	
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit is logged, and the whole current text, not just the changed part, goes to
			// the listener.
			Log.d(DEBUG_TAG, "Text Changed: " + s);
			if (mTabHeaderListener != null) {
				mTabHeaderListener.onSearchTextChanged(s.toString());
			}
		}	
	}
	
	private class SectionButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks that arrive while a section is loading are dropped, not queued.
			if (mSectionLoading) { return; }
			
			// The tag is the service id string that the tab's setupWithServiceId put on the
			// clicked inner view, so parseInt gives the id back.
			int serviceId = Integer.parseInt((String) v.getTag());
			if (mShowingServiceId == serviceId) { return; }

			// Tab and header change before the listener is told, so the new section is already
			// shown when loading starts.
			selectButtonWithServiceId(serviceId);
			
			if (mTabHeaderListener != null) {
				mTabHeaderListener.onServiceSectionSelected(serviceId);
				mSectionLoading = true;
			}
		}
		
	}

}
