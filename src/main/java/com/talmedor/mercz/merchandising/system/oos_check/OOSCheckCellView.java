/*
 * Displays one out-of-stock checklist row as a cell showing item code, item name and an answer
 * label. The constructor inflates the cell layout into this view. parseData then binds a row,
 * colours the name by sync status and, when the row has no answer, picks a default from a stored
 * client setting.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class OOSCheckCellView extends RelativeLayout {

    private Context mContext;

    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private ImageView mCheckboxImageView;
    private OOSCheckListData mProcessData;
    private TextView mAnswerTextView;

    public OOSCheckCellView(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    public TextView getItemCodeTextView() { return mItemCodeTextView; }

    public void setItemCode(String itemCode) {
        mItemCodeTextView.setText(itemCode);
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }

    public void setItemName(String itemName) {
        mItemNameTextView.setText(itemName);
    }

    /**
     * Only a null or empty answer triggers the default lookup, which reads the "client" string
     * from the "client" shared preferences. Two client values give "1" and three others give "A";
     * any other value, or no stored value, gives "C".
     */
    public void setAnswer(String check) {
        if(check==null||check.isEmpty()) {
            if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2")) {
                mAnswerTextView.setText("1");
            }else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("pernod2")){
                mAnswerTextView.setText("1");
            } else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("abbott")
                    || mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friesland")
                    || mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("friso")) {
                mAnswerTextView.setText("A");
            } else {
                mAnswerTextView.setText("C");
            }
        }else{
            mAnswerTextView.setText(check);
        }
    }

    public OOSCheckListData getProcessingData() {
        return mProcessData;
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * so findViewById can find them afterwards. This runs from the constructor, so the setters
     * never see null views.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_oos_check_cell, this, true);

        mItemCodeTextView = findViewById(R.id.oos_check_item_code);
        mItemNameTextView = findViewById(R.id.oos_check_item_name);
        mAnswerTextView = findViewById(R.id.oossp);
    }

    public void parseData(OOSCheckListData data) {
        // Kept so getProcessingData can later return the row bound to this cell.
        mProcessData = data;

        // A sync status of exactly 1 shows the name in red; every other value shows it in black.
        if(mProcessData.getsync_status() == 1) {
            mItemNameTextView.setTextColor(Color.RED);
        } else {
            mItemNameTextView.setTextColor(Color.BLACK);
        }

        setItemCode(data.getItemCode());
        setItemName(data.getItemName());
        setAnswer(data.getAnswer());
    }
}
