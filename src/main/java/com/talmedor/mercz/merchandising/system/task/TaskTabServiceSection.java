/*
 * One text-style service tab, as built by TaskTabHeader. setupWithServiceId stores the id and tags
 * the inner text view with it. It also looks up resource ids from the service's category name and
 * shows the tab unselected. onSelect then switches between the service colour with white text and
 * the shared off background with black text.
 */
package com.talmedor.mercz.merchandising.system.task;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

public class TaskTabServiceSection extends RelativeLayout {
	private final String DEBUG_TAG = "TaskTabServiceSection";

	private int mOnButtonId;
	private int mOnBgImageId;
	private int mOffButtonId;
	private int mSelectedColorId;
	private int mOffBgImageId;
	
	private TextView mSectionTextView;
	
	private int mServiceId;
	private boolean mSelected;

	public TaskTabServiceSection(Context context) {
		super(context);
		init(context);
	}

	public TaskTabServiceSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TaskTabServiceSection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_task_tab_service_sectiontext, this);
		mSectionTextView = this.findViewById(R.id.task_tab_service_text);
	}
	
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		mSectionTextView.setOnClickListener(l);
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
		// Stored as a string; TaskTabHeader's click handler turns it back into the id with
		// Integer.parseInt.
		mSectionTextView.setTag(Integer.toString(serviceId));

		// Picture names are built from the category; a category "promo" would give "promo_on",
		// "promo_off" and "promo_bg_repeat". The off background name is the same for every
		// service.
		String categoryName = AppManager.getServiceCategoryWithServiceId(serviceId);
		String onButtonImageName = categoryName + "_on";
		mOnButtonId = AppManager.getPictureResourceIdWithName(onButtonImageName);
		String offButtonImageName = categoryName + "_off";
		mOffButtonId = AppManager.getPictureResourceIdWithName(offButtonImageName);
		String onBgImageName = categoryName + "_bg_repeat";
		mOnBgImageId = AppManager.getPictureResourceIdWithName(onBgImageName);
		String offBgImageName = "service_bg_repeat";

		mOffBgImageId = AppManager.getPictureResourceIdWithName(offBgImageName);

		String colorName = "SERVICE_COLOR_" +  serviceId;
		Log.i("test6",colorName);
		mSelectedColorId=AppManager.getColorResourceIdWithName(colorName);
		// Every tab starts unselected, so the first onSelect(true) always applies the selected
		// styling; the text colour is not set here.
		mSelected = false;
		mSectionTextView.setBackgroundResource(mOffBgImageId);
		mSectionTextView.setText(categoryName);
		
	}

	public void onSelect(boolean selected) {
		// Repeating the current state returns early, so onSelect(false) right after setup keeps
		// the text colour from the layout.
		if (mSelected == selected) { return; }
		
		mSelected = selected;
		if (mSelected) {
			mSectionTextView.setBackgroundResource(mSelectedColorId);
			mSectionTextView.setTextColor(Color.WHITE);

		} else {
			mSectionTextView.setBackgroundResource(mOffBgImageId);
			mSectionTextView.setTextColor(Color.BLACK);
		}

	}

}
