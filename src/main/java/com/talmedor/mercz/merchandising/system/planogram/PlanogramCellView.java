/*
 * Builds a group header row by inflating a layout into itself and keeping its title text and
 * indicator image, which callers then update through the title setter and the expand and collapse
 * methods.
 */
package com.talmedor.mercz.merchandising.system.planogram;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class PlanogramCellView extends RelativeLayout {
	private TextView mGroupTitleTextView;
	private PlanogramData mProcessData;
	private ImageView mGroupIndicator;
	
	public PlanogramCellView(Context context) {
		super(context);
		setupView();
	}
	
	public TextView getGroupTitleTextView() {
		return mGroupTitleTextView;
	}
	
	public void setGroupTitle(String title) {
		mGroupTitleTextView.setText(title);
	}
	
	public PlanogramData getProcessingData() {
		return mProcessData;
	}
	
	public ImageView getGroupIndicator() {
		return mGroupIndicator;
	}
	
	/**
	 * Nothing here records whether the group is open, so the caller must call onExpand or
	 * onCollapse to match the list's real state.
	 */
	public void onExpand() {
		mGroupIndicator.setImageResource(R.drawable.group_expand);
	}
	
	public void onCollapse() {
		mGroupIndicator.setImageResource(R.drawable.group_hide);
	}
	
	private void setupView() {
        // Passing true attaches the inflated views to this RelativeLayout, so the findViewById
        // calls below search them; this runs in the constructor, so the view fields are set before
        // any other method runs.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_task_group, this, true);
        mGroupTitleTextView = findViewById(R.id.task_group_title);
        mGroupIndicator = findViewById(R.id.task_group_indicator);
	}
}
