/*
 * List cell that displays one PSP4ListData item. parseData stores the item, colours the name by
 * sync status and passes each value to a setter that decides the text and visibility of its field.
 * Suggested price, ODS and FDS are blanked when empty or zero, and are parsed as floats on the
 * way. Price, ODS price, FDS price and remark are hidden with GONE when empty. ODS and FDS values
 * are formatted through string resources with a "$" prefix.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

import java.util.Locale;

public class PSP4CellView extends RelativeLayout {
    /**
     * Item last passed to parseData, returned by getProcessingData; null until parseData runs.
     */
    private PSP4ListData mProcessData; //The data to be displayed

    private TextView mItemCodeTextView;
    private TextView mItemNameTextView;
    private TextView mSuggestedPriceTextView;
    private TextView mOdsTextView;
    private TextView mFdsTextView;
    private TextView mPriceTextView;
    private TextView mOdsPriceTextView;
    private TextView mFdsPriceTextView;
    private TextView mRemarkTextView;
    public TextView getItemCodeTextView() {
        return mItemCodeTextView;
    }
    public void setItemCode(String itemCode){
        mItemCodeTextView.setText(itemCode);
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }

    public void setItemName(String itemName) {
        mItemNameTextView.setText(itemName);
    }
    public TextView getSuggestedPriceTextView() {
        return mSuggestedPriceTextView;
    }
    //Set the suggested price
    public void setSuggestedPrice(String suggestedPrice) {
        // Cleared first so a reused cell never keeps an earlier value. For example, "0.00" parses
        // to 0.0f and leaves it blank, while "3.5" shows "$3.5". Text that is not a number throws
        // NumberFormatException.
        mSuggestedPriceTextView.setText("");
        if (!suggestedPrice.isEmpty())
            if (Float.parseFloat(suggestedPrice) != 0.0f)
                mSuggestedPriceTextView.setText("$" + suggestedPrice);
    }

    public TextView getOdsTextView() {
        return mOdsTextView;
    }

    //Set the Ods
    public void setOds(String ods) {
        // Same empty-or-zero rule as the suggested price, but the text goes through the ODS format
        // resource.
        mOdsTextView.setText("");
        if (!ods.isEmpty())
            if (Float.parseFloat(ods) != 0.0f)
                mOdsTextView.setText(getFormattedODSString(ods));
    }

    public TextView getFdsTextView() {
        return mFdsTextView;
    }

    //Set the Fds
    public void setFds(String fds){
        // Same rule again, using the FDS format resource.
        mFdsTextView.setText("");
        if (!fds.isEmpty())
            if (Float.parseFloat(fds) != 0.0f)
                mFdsTextView.setText(getFormattedFDSString(fds));
    }

    /*
     Return the view that displays the price.
     */
    public TextView getPriceTextView(){
        return mPriceTextView;
    }
    //Set the View's price
    public void setPrice(String price){
        // Text is set even for an empty price, giving "$" alone, but the view is then hidden.
        mPriceTextView.setText("$" + price);
        if (price.isEmpty())
            mPriceTextView.setVisibility(View.GONE);
        else
            mPriceTextView.setVisibility(View.VISIBLE);
    }

    public void setOdsPrice(String odsPrice){
        // An empty value comes back from the formatter unchanged and the view is hidden, so no
        // bare format text is shown.
        mOdsPriceTextView.setText(this.getFormattedODSString(odsPrice));
        if(odsPrice.isEmpty())
            mOdsPriceTextView.setVisibility(View.GONE);
        else
            mOdsPriceTextView.setVisibility(View.VISIBLE);
    }

    public TextView getOdsPriceTextView(){
        return mOdsPriceTextView;
    }

    public void setFdsPrice(String fdsPrice) {
        mFdsPriceTextView.setText(this.getFormattedFDSString(fdsPrice));
        if(fdsPrice.isEmpty())
            mFdsPriceTextView.setVisibility(View.GONE);
        else
            mFdsPriceTextView.setVisibility(View.VISIBLE);
    }
    public TextView getFdsPriceTextView(){
        return mFdsPriceTextView;
    }
    public void setRemark(String remark){
        // The remark field is shown only when there is text to display.
        mRemarkTextView.setText(remark);
        if (remark.isEmpty())
            mRemarkTextView.setVisibility(View.GONE);
        else
            mRemarkTextView.setVisibility(View.VISIBLE);
    }
    public TextView getRemarkTextView(){
        return mRemarkTextView;
    }
    public PSP4ListData getProcessingData() {
        return mProcessData;
    }


    public PSP4CellView(Context context) {
        super(context);
        setupView();
    }

    private void setupView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_psp_4_cell, this, true);

        mItemCodeTextView = findViewById(R.id.psp_4_cell_item_code);
        mItemNameTextView = findViewById(R.id.psp_4_cell_item_name);
        mSuggestedPriceTextView = findViewById(R.id.psp_4_cell_suggested_price);
        mOdsTextView = findViewById(R.id.psp_4_cell_ods);
        mFdsTextView = findViewById(R.id.psp_4_cell_fds);
        mPriceTextView = findViewById(R.id.psp_4_cell_price);
        mOdsPriceTextView = findViewById(R.id.psp_4_cell_ods_price);
        mFdsPriceTextView = findViewById(R.id.psp_4_cell_fds_price);
        mRemarkTextView = findViewById(R.id.psp_4_cell_remark);
    }

    public void parseData(PSP4ListData pspListData){
        mProcessData = pspListData;

        // A sync status of 1 shows the name in red and any other value shows it in black. Both
        // branches set a colour, so a reused cell resets.
        if(pspListData.getsync_status() == 1){
            mItemNameTextView.setTextColor(Color.RED);
        }
        else{
            mItemNameTextView.setTextColor(Color.BLACK);
        }

        setItemCode(pspListData.getItemCode());
        setItemName(pspListData.getItemName());
        setSuggestedPrice(pspListData.getSuggestedPrice());
        setOds(pspListData.getOds());
        setFds(pspListData.getFds());
        //Show price
        setPrice(pspListData.getPrice());

        //Show ods price
        setOdsPrice(pspListData.getOdsPrice());

        //Show fds price
        setFdsPrice(pspListData.getFdsPrice());

        setRemark(pspListData.getRemark());
        
    }

    /**
     * Empty input is returned as is. Otherwise "$" plus the value is inserted into the format
     * resource using the default locale.
     */
    private String getFormattedODSString(String ods){
        if(ods.isEmpty())
            return ods;
        return String.format(Locale.getDefault(), getResources().getString(R.string.PSP_CELL_ODS_FORMAT), "$" + ods);
    }

    private String getFormattedFDSString(String fds){
        if(fds.isEmpty())
            return fds;
        return String.format(Locale.getDefault(), getResources().getString(R.string.PSP_CELL_FDS_FORMAT), "$" + fds);
    }
}
