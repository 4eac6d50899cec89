/*
 * Shows one CRP list row: it inflates the cell layout, fills its photo, item name, suggested
 * price, remark, entered price and entered remark from a CRPListData, and forwards taps on the
 * photo button to a CellCapturePictureListener. parseData is the normal way to bind a row. It
 * stores the item so a later photo tap reports the right task to the listener. The listener is set
 * from outside and may stay null, in which case taps do nothing.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

public class CRPCellView extends RelativeLayout {

    // Declare Views Part
    private ImageButton mPhotoButton;
    private TextView mItemNameTextView;
    private TextView mSuggestedPriceTextView;
    private TextView mRemarkTextView;

    private TextView mPriceTextView;
    private TextView mInputRemarkTextView;

    // Declare Data Part
    private CRPListData mProcessData;

    // Declare Click Listeners to handle callbacks
    CRPFragment.CellCapturePictureListener mCapturePictureListener = null;

    /**
     * setupView runs inside the constructor, so the view fields that every setter and getter uses
     * are assigned before any caller can reach them.
     */
    public CRPCellView(Context context) {
        super(context);
        this.setupView();
    }

    public ImageButton getPhotoButton() {
        return mPhotoButton;
    }

    /**
     * An empty path restores the default photo drawable, so a reused cell does not keep an earlier
     * item's picture. Any other path is loaded as a scaled bitmap. A null path is not accepted,
     * because isEmpty would throw.
     */
    public void setImage(String path) {

        if (path.isEmpty()) {
            mPhotoButton.setImageResource(R.drawable.btn_photo);
        } else {
            Bitmap bitmap = AppManager.getScaledImageFromInternal(path);
            mPhotoButton.setImageBitmap(bitmap);
        }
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

    /**
     * The text is cleared first, so an empty or zero price leaves the field blank instead of
     * showing a value from an earlier bind. The number is only used for the zero test, and the
     * original string is what gets displayed. For example, "0.00" gives a blank field and "12.5"
     * shows "$12.5". A non-numeric string makes parseFloat throw NumberFormatException.
     */
    public void setSuggestedPrice(String suggestedPrice) {

        mSuggestedPriceTextView.setText("");

        if (!suggestedPrice.isEmpty()) {

            float suggestedPriceFloat = Float.parseFloat(suggestedPrice);

            if (suggestedPriceFloat != 0) {
                mSuggestedPriceTextView.setText("$" + suggestedPrice);
            }
        }
    }

    public TextView getRemarkTextView() {
        return mRemarkTextView;
    }

    public void setRemark(String remark) {
        mRemarkTextView.setText(remark);
    }

    public TextView getPriceTextView() {
        return mPriceTextView;
    }

    /**
     * The "$" text is set even for an empty price, but the view is then set to GONE, so it takes
     * no space in the row until a price exists.
     */
    public void setPrice(String price) {
        mPriceTextView.setText("$" + price);

        if (price.isEmpty()) {
            mPriceTextView.setVisibility(View.GONE);
        } else {
            mPriceTextView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getInputRemarkTextView() {
        return mInputRemarkTextView;
    }

    /**
     * As with the price, an empty remark hides the view with GONE rather than leaving an empty
     * line in the row.
     */
    public void setInputRemark(String inputRemark) {

        mInputRemarkTextView.setText(inputRemark);

        if (inputRemark.isEmpty()) {
            mInputRemarkTextView.setVisibility(View.GONE);
        } else {
            mInputRemarkTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns the item last passed to parseData, or null if nothing has been bound yet.
     */
    public CRPListData getProcessingData() {
        return mProcessData;
    }


    /*
        LISTENER PART
     */
    public CRPFragment.CellCapturePictureListener getCapturePictureListener() {
        return this.mCapturePictureListener;
    }

    public void setCapturePictureListener(CRPFragment.CellCapturePictureListener listener) {
        mCapturePictureListener = listener;
    }

    /*
        INIT PART
     */
    private void setupView() {
        // Inflate view
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's views as children of this
        // RelativeLayout, which is what lets the findViewById calls below search this cell.
        li.inflate(R.layout.view_crp_cell, this, true);

        // Setup ImageButton
        mPhotoButton = findViewById(R.id.crp_cell_photo_button);
        // The button is kept from taking focus so that the row can still receive the list's item
        // click and long click, while the button keeps its own click listener.
        mPhotoButton.setFocusable(false);
        mPhotoButton.setFocusableInTouchMode(false);
        mPhotoButton.setOnClickListener(new CustomOnClickListener());

        // In preview mode the button is disabled, so no capture request can reach the listener
        // from this cell.
        if (AppManager.getInstance(getContext()).isPreview()) {
            mPhotoButton.setEnabled(false);
        }

        mItemNameTextView = findViewById(R.id.crp_cell_item_name);
        mSuggestedPriceTextView = findViewById(R.id.crp_cell_suggested_price);
        mRemarkTextView = findViewById(R.id.crp_cell_remark);

        mPriceTextView = findViewById(R.id.crp_cell_price);
        mInputRemarkTextView = findViewById(R.id.crp_cell_input_remark);
    }

    /**
     * The data is stored before the views are filled, so the click handler always passes the item
     * that is currently shown. Every getter on data must return a non-null string, because each
     * setter calls isEmpty or prints the value.
     */
    public void parseData(CRPListData data) {
        mProcessData = data;

        setImage(data.getFilePath());

        setItemName(data.getItemName());
        setSuggestedPrice(data.getSuggestedPrice());
        setRemark(data.getRemark());

        setPrice(data.getPrice());
        setInputRemark(data.getInputRemark());
    }

    /*
        ON CLICK LISTENERS
     */
    private class CustomOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mCapturePictureListener != null) {
                // The clicked view is the photo button, an ImageButton and so an ImageView, which
                // makes the cast hold. The data passed is whatever parseData stored last.
                mCapturePictureListener.onRequestToCapturePicture((ImageView) view, mProcessData);
            }
        }
    }
}
