/*
 * Builds one row of the tester form list by inflating a layout into a RelativeLayout and showing
 * an item's code, name and answer. The constructor inflates the layout and looks up the three text
 * views, so every setter depends on that having run first. parseData then keeps the row's data
 * object, which getProcessingData hands back, and copies its fields onto the views.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class testerformCellView extends RelativeLayout {
    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mAnswerTextView;
    private ImageView mCheckboxImageView;

    private testerformListData mProcessData;

    public testerformCellView(Context context) {
        super(context);
        setupView();
    }

    public TextView getItemCodeTextView() {
        return mItemCodeTextView;
    }
    public void setItemCode( String itemCode) {
        mItemCodeTextView.setText( itemCode);
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }
    public void setItemName( String itemName) {
        mItemNameTextView.setText( itemName);
    }

    /**
     * An absent or empty answer shows the letter C instead of leaving the field blank; any other
     * text is shown as given.
     */
    public void setAnswer(String answer) {
        if(answer == null || answer.isEmpty()) {
            mAnswerTextView.setText("C");
            return;
        }
        mAnswerTextView.setText(answer);
    }
    public testerformListData getProcessingData() { return mProcessData; }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Passing this view with true attaches the inflated layout as a child of this
        // RelativeLayout, which is what lets the findViewById calls below find its views.
        inflater.inflate(R.layout.view_testerform_cell, this, true);

       mItemCodeTextView = findViewById( R.id.testerform_item_code);
        mItemNameTextView = findViewById( R.id.testerform_item_name);
        mAnswerTextView = findViewById( R.id.testerformsp);

    }

    public void parseData(testerformListData data) {
        mProcessData = data;

        setItemCode(data.getItemCode());
        setItemName(data.getItemName());
        setAnswer(data.getAnswer());
    }
}
