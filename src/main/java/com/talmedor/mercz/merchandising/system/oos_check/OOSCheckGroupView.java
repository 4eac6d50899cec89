/*
 * Header row for one group of the expandable list: the constructor inflates the group layout into
 * this view and binds the title and indicator, and onExpand and onCollapse swap the indicator
 * image.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

/**
 * Group header view with a title and an expand/collapse indicator.
 */
public class OOSCheckGroupView extends RelativeLayout {

    private ImageView mGroupIndicator;
    private TextView mGroupTitleTextView;

    public OOSCheckGroupView(Context context) {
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

    /**
     * Callers decide when to call onExpand and onCollapse; the view keeps no expanded state of its
     * own.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    /**
     * Inflates the group layout and binds its views.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.view_task_group, this, true);

        // Set Views
        mGroupTitleTextView = findViewById(R.id.task_group_title);
        mGroupIndicator = findViewById(R.id.task_group_indicator);
    }
}
