/*
 * Builds the group header row of the expandable list. It inflates view_task_group into itself and
 * exposes the title text and an indicator image, whose drawable is swapped when the group expands
 * or collapses.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class PSP4GroupView extends RelativeLayout {
	private TextView mGroupTitleTextView;
	private ImageView mGroupIndicator;

	public PSP4GroupView(Context context) {
		super(context);
		setupView();
	}

	public TextView getGroupTitleTextView() {
		return mGroupTitleTextView;
	}

	public void setGroupTitle(String title) {
		mGroupTitleTextView.setText(title);
	}

	public ImageView getGroupIndicator() {
		return mGroupIndicator;
	}

	public void onExpand() {
		mGroupIndicator.setImageResource(R.drawable.group_expand);
	}

	public void onCollapse() {
		mGroupIndicator.setImageResource(R.drawable.group_hide);
	}

	private void setupView() {
		LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true adds the layout's views as children of this
		// RelativeLayout, which is where the following findViewById calls look.
		inflator.inflate(R.layout.view_task_group, this, true);

		mGroupTitleTextView = findViewById(R.id.task_group_title);
		mGroupIndicator = findViewById(R.id.task_group_indicator);
	}
}
