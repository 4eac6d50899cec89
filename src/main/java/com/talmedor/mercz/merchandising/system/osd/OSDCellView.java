/*
 * Displays one row of the list as a photo button plus task, reason category and reason code texts,
 * all inflated from view_osd_cell into this layout itself. parseData binds an OSDListData record:
 * it stores the record and then fills the image and text views from it. A tap on the photo button
 * is forwarded, with the bound record, to the capture listener when one is set. parseData should
 * run before any tap, or the listener receives a null record.
 */
package com.talmedor.mercz.merchandising.system.osd;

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

public class OSDCellView extends RelativeLayout {
    private ImageButton mPhotoButton;
    private TextView mTaskTextView;
    private TextView mReasonCategoryTextView;
    private TextView mReasonCodeTextView;


    private OSDListData mProcessData;

    /**
     * Package-private and null by default; while it is null, taps on the photo button are ignored.
     */
    OSDFragment.CellCapturePictureListener mCapturePictureListener = null;

    public OSDCellView(Context context) {
        super(context);
        setupView();
    }

    public ImageButton getPhotoButton() {
        return mPhotoButton;
    }

    /**
     * An empty path restores the default photo drawable, so a cell with no picture yet shows the
     * camera button instead of a stale bitmap.
     */
    public void setImage(String path) {

        if (path.isEmpty()) {
            mPhotoButton.setImageResource(R.drawable.btn_photo);
        }
        else {
            Bitmap bitmap = AppManager.getScaledImageFromInternal(path);
            mPhotoButton.setImageBitmap(bitmap);
        }
    }

    public TextView getTaskTextView() {
        return mTaskTextView;
    }

    public void setTask(String task)
    {
        mTaskTextView.setText(task);
    }

    public TextView getReasonCategoryTextView() {
        return mReasonCategoryTextView;
    }

    public void setReasonCategory(String reasonCategory)
    {
        mReasonCategoryTextView.setText(reasonCategory);
    }

    public TextView getReasonCodeTextView() {
        return mReasonCodeTextView;
    }

    /**
     * GONE, not INVISIBLE, frees the layout space when there is no code; the explicit VISIBLE in
     * the else branch brings back a view that an earlier call on this same cell had hidden.
     */
    public void setReasonCode(String reasonCode)
    {
        if (reasonCode == null || reasonCode.isEmpty()) {
            mReasonCodeTextView.setVisibility(GONE);
        }
        else {
            mReasonCodeTextView.setText(reasonCode);
            mReasonCodeTextView.setVisibility(VISIBLE);
        }
    }

    public OSDListData getProcessingData() {
        return mProcessData;
    }

    public OSDFragment.CellCapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }
    public void setCapturePictureListener(OSDFragment.CellCapturePictureListener capturePictureListener) {
        this.mCapturePictureListener = capturePictureListener;
    }

    /**
     * Reads mCapturePictureListener and mProcessData when the click happens, so it always passes
     * the most recently set listener and the record bound last by parseData; the cast holds
     * because ImageButton is an ImageView.
     */
    private class CustomOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            if (mCapturePictureListener != null)
                mCapturePictureListener.onRequestToCapturePicture((ImageView)view, mProcessData);
        }
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_osd_cell, this, true);

        mPhotoButton = findViewById(R.id.osd_cell_photo_button);
        // Keeps the button from taking focus, so focus stays with the enclosing row.
        mPhotoButton.setFocusable(false);
        mPhotoButton.setFocusableInTouchMode(false);
        mPhotoButton.setOnClickListener(new CustomOnClickListener());
        // In preview mode the button is disabled, so taps never reach the capture listener.
        if (AppManager.getInstance(getContext()).isPreview()) {
            mPhotoButton.setEnabled(false);
        }
        mTaskTextView = findViewById(R.id.osd_cell_task);
        mReasonCategoryTextView = findViewById(R.id.osd_cell_reason_category);
        mReasonCodeTextView = findViewById(R.id.osd_cell_reason_code);
    }

    /**
     * The record is stored before the views are filled, so the click listener hands this record to
     * the capture listener.
     */
    public void parseData(OSDListData data) {
        mProcessData = data;

        setImage(data.getFilePath());
        setTask(data.getTask());
        setReasonCategory(data.getReasonCategory());
        setReasonCode(data.getReasonCode());
    }
}
