/*
 * A ProgressDialog in the Holo light theme that also carries a replaceable flag and a string tag.
 * The static show factory sets every property, but it only displays the dialog when the tag names
 * the camera fragment or task activity. For any other tag the caller gets back a configured dialog
 * that is not yet showing.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomProgressDialog extends ProgressDialog {
    /**
     * Stays false unless setReplacable is called; other code reads it through isReplacable.
     */
    private boolean mReplacable = false;
    private String mTag = "";

    public CustomProgressDialog(Context context) {
        super(context, THEME_HOLO_LIGHT);
    }

    public static CustomProgressDialog show(Context context, CharSequence title,
                                              CharSequence message, boolean indeterminate, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener, boolean replacable, String tag) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setReplacable(replacable);
        dialog.setTag(tag);

        // The tag must not be null here, or contains throws a NullPointerException before the
        // dialog is returned.
        if(tag.contains("camera_fragment")||tag.contains("task_activity"))
            dialog.show();

        return dialog;
    }

    public void setReplacable(boolean replacable) {
        mReplacable = replacable;
    }

    public boolean isReplacable() {
        return mReplacable;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

}
