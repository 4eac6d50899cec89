/*
 * Shows one item-price row by inflating a layout into itself and keeping references to its four
 * text views. parseData records the row it shows and copies the row's code, name, price and remark
 * into those views. Code, price and remark are hidden when empty so that the layout closes up
 * around them, while the name is always shown.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class ItemPriceCellView extends RelativeLayout {

    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mPriceTextView;
    private TextView mRemarkTextView;

    /**
     * The row last passed to parseData; it is null until the first call.
     */
    private ItemPriceListData mProcessData;

    public ItemPriceCellView(Context context) {

        super(context);

        setupView();
    }

    public TextView getItemCodeTextView() {

        return mItemCodeTextView;
    }

    public void setItemCode(String itemCode) {

        mItemCodeTextView.setText(itemCode);

        // GONE rather than INVISIBLE means an empty code takes no space. The VISIBLE branch is
        // needed because an earlier call may have hidden the view.
        if (itemCode.isEmpty()) {

            mItemCodeTextView.setVisibility(GONE);
        } else {

            mItemCodeTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getItemNameTextView() {

        return mItemNameTextView;
    }

    public void setItemName(String itemName) {

        mItemNameTextView.setText(itemName);
    }

    public TextView getPriceTextView() {

        return mPriceTextView;
    }

    public void setPrice(String price) {

        // The dollar sign is added only to the displayed text, and the emptiness check uses the
        // raw price. An empty price therefore hides the view instead of showing a lone "$", while
        // "12.50" shows as "$12.50".
        mPriceTextView.setText("$" + price);

        if (price.isEmpty()) {

            mPriceTextView.setVisibility(GONE);
        } else {

            mPriceTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getRemarkTextView() {

        return mRemarkTextView;
    }

    public void setRemark(String remark) {

        mRemarkTextView.setText(remark);

        if (remark.isEmpty()) {

            mRemarkTextView.setVisibility(GONE);
        } else {

            mRemarkTextView.setVisibility(VISIBLE);
        }
    }

    public ItemPriceListData getProcessingData() {

        return mProcessData;
    }

    private void setupView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.view_item_price_cell, this, true);

        mItemCodeTextView = findViewById(R.id.item_price_cell_item_code);
        mItemNameTextView = findViewById(R.id.item_price_cell_item_name);
        mPriceTextView = findViewById(R.id.item_price_cell_price);
        mRemarkTextView = findViewById(R.id.item_price_cell_remark);
    }

    public void parseData(ItemPriceListData data) {

        // Stored before the setters run, so getProcessingData returns the row these views
        // currently show.
        mProcessData = data;

        setItemCode(data.getItemCode());
        setItemName(data.getItemName());
        setPrice(data.getPrice());
        setRemark(data.getRemark());
    }
}
