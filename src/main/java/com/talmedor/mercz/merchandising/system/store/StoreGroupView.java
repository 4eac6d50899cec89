/*
 * Header row for one area in the expandable store list. The constructor inflates the group layout
 * into this RelativeLayout and caches the area name text, the store count text and the indicator
 * image. StoreListAdapter.getGroupView then fills these on each bind and swaps the indicator
 * between expanded and collapsed drawables.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

import java.util.Locale;

public class StoreGroupView extends RelativeLayout {
    private TextView mAreaNameTextView;
    private TextView mNoOfStoreTextView;
    private ImageView mGroupIndicator;

    public StoreGroupView(Context context) {
        super(context);

        setupView();
    }

    public TextView getAreaNameTextView() {
        return mAreaNameTextView;
    }

    public void setAreaName(String areaName) {
        mAreaNameTextView.setText(areaName);
    }

    public TextView getNoOfStoreTextView() {
        return mNoOfStoreTextView;
    }

    public void setNoOfStore(int noOfStore) {
        // The count goes into the NO_OF_STORE string resource, formatted with the default locale,
        // so the resource's placeholder decides how the number reads.
        String noOfStoreFormat = this.getResources().getString(R.string.NO_OF_STORE);
        String noOfStoreString = String.format(Locale.getDefault(), noOfStoreFormat, noOfStore);
        mNoOfStoreTextView.setText(noOfStoreString);
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    /**
     * The adapter calls this or onCollapse on every bind, because a recycled view keeps whatever
     * drawable it showed last.
     */
    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.view_store_group, this, true);

        mAreaNameTextView = findViewById(R.id.store_group_area_name);
        mNoOfStoreTextView = findViewById(R.id.store_group_no_text);

        mGroupIndicator = findViewById(R.id.store_group_indicator);
    }
}
