/*
 * Image-based service tab: an ImageButton over a background ImageView. setupWithServiceId tags the
 * button with the service id and looks up on and off button pictures and backgrounds from the
 * service's category name, starting unselected. onSelect switches both the button picture and the
 * background between the on and off sets. The click listener goes to the button, whose tag the
 * caller can parse back into the service id.
 */
package com.talmedor.mercz.merchandising.system.task;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

public class TaskTabServiceSectionimg extends RelativeLayout {
	private final String DEBUG_TAG = "TaskTabServiceSection";

	private int mOnButtonId;
	private int mOnBgImageId;
	private int mOffButtonId;
	private int mOffBgImageId;
	
	private ImageButton mSectionButton;
	private ImageView mSectionBgImageView;
	
	private int mServiceId;
	private boolean mSelected;

	public TaskTabServiceSectionimg(Context context) {
		super(context);
		init(context);
	}

	public TaskTabServiceSectionimg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TaskTabServiceSectionimg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_task_tab_service_section, this);
		mSectionBgImageView = this.findViewById(R.id.task_tab_service_section_bg);
		mSectionButton = this.findViewById(R.id.task_tab_service_section_button);
	}
	
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		mSectionButton.setOnClickListener(l);
	}
	
	public ImageView getBgImageView(){
		return mSectionBgImageView;
	}

	public int getServiceId() {
		return mServiceId;
	}
	
	/**
	 * Overrides View.isSelected to report the tab state kept in mSelected rather than the view's
	 * built-in selected state.
	 */
	public boolean isSelected() {
		return mSelected;
	}

	public void setupWithServiceId(int serviceId) {

		Log.i("dhskadhjask",""+ serviceId);
		mServiceId = serviceId;
		// The id is stored as a decimal string and must be parsed back with Integer.parseInt.
		mSectionButton.setTag(Integer.toString(serviceId));

		String categoryName = AppManager.getServiceCategoryWithServiceId(serviceId);
		String onButtonImageName = categoryName + "_on";
		mOnButtonId = AppManager.getPictureResourceIdWithName(onButtonImageName);
		String offButtonImageName = categoryName + "_off";
		mOffButtonId = AppManager.getPictureResourceIdWithName(offButtonImageName);
		String onBgImageName = categoryName + "_bg_repeat";
		mOnBgImageId = AppManager.getPictureResourceIdWithName(onBgImageName);
		String offBgImageName = "service_bg_repeat";
		// The off background is the same for every service; only the on pictures and the off
		// button depend on the category.
		mOffBgImageId = AppManager.getPictureResourceIdWithName(offBgImageName);

		// Starts unselected, so the first onSelect(true) always switches to the on pictures.
		mSelected = false;
		mSectionButton.setImageResource(mOffButtonId);
		mSectionBgImageView.setBackgroundResource(mOffBgImageId);
		
	}

	public void onSelect (boolean selected) {
		// Repeating the current state returns early, so the resources already showing are not set
		// again.
		if (mSelected == selected) { return; }
		
		mSelected = selected;
		mSectionButton.setImageResource(selected ? mOnButtonId : mOffButtonId);
		mSectionBgImageView.setBackgroundResource(
				selected ? mOnBgImageId : mOffBgImageId);
	}

}
