/*
 * A list cell that inflates view_soh_cell into itself and shows one SOHListData: item code, item
 * name, and the soh, facing and expiredate values. The item name turns red when the record's
 * sync_status is 1. The constructor runs setupView before anything else, because every setter
 * writes into TextViews looked up there.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class sohCellView extends RelativeLayout {
    private Context mContext;
    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private ImageView mCheckboxImageView;
    private TextView sohsoh;
    private TextView sohfacing;
    private TextView sohexpiredate;
    private SOHListData mProcessData;

    public sohCellView(Context context) {
        super(context);
        mContext = context;

        setupView();
    }

    public TextView getItemCodeTextView() {
        return mItemCodeTextView;
    }

    public void setItemCode(String text) {
        mItemCodeTextView.setText(text);
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }

    public void setItemName(String text) {
        mItemNameTextView.setText(text);
    }

    public void setsoh(String text) {
        sohsoh.setText(text);
    }

    public void setfacing(String text) {
        sohfacing.setText(text);
    }

    public void setexpiredate(String text) {
        sohexpiredate.setText(text);
    }

    public SOHListData getProcessingData() {
        return mProcessData;
    }

    /**
     * attachToRoot is true, so the layout's views become children of this RelativeLayout and
     * findViewById finds them on this view.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_soh_cell, this, true);

        mItemCodeTextView = findViewById(R.id.oos_check_item_code);
        mItemNameTextView = findViewById(R.id.oos_check_item_name);
        sohsoh = findViewById(R.id.sohans);
        sohfacing = findViewById(R.id.facingans);
        sohexpiredate = findViewById(R.id.expiredateans);
    }
    /**
     * Keeps the record for getProcessingData and refreshes every widget from it. Both branches set
     * a colour, so a cell filled earlier from a record with sync_status 1 turns black again when
     * given one with another status.
     */
    public void parseData(SOHListData data) {
        mProcessData = data;

        if (data.getsync_status() == 1) {
            mItemNameTextView.setTextColor(Color.RED);
        }
        else {
            mItemNameTextView.setTextColor(Color.BLACK);
        }

        setItemCode(data.getItemCode());
        setItemName(data.getItemName());

        setsoh(data.getsoh());
        setfacing(data.getfacing());
        setexpiredate(data.getexpiredate());
    }
}
