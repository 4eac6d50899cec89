/*
 * A header row for an expandable price list group: it inflates its own layout into itself, then
 * exposes the title text and an indicator image. Callers set the title through setGroupTitle. They
 * switch the indicator's drawable with onExpand and onCollapse.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class ItemPriceGroupView extends RelativeLayout {

    private TextView mGroupTitleTextView;
    private ImageView mGroupIndicator;

    /**
     * This is the only constructor, and it runs setupView at once so both view fields are assigned
     * before any getter, setter or state method can use them.
     */
    public ItemPriceGroupView(Context context) {
        super(context);
        setupView();
    }

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitleTextView.setText(groupTitle);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    /**
     * The view keeps no expanded flag, so the caller must call onExpand or onCollapse on every
     * state change to keep the icon correct.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Setup view
    ////////////////////////////////////////////////////////////////////////////
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly under this layout, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_task_group, this, true);

        mGroupTitleTextView = findViewById(R.id.task_group_title);
        mGroupIndicator = findViewById(R.id.task_group_indicator);
    }

}
