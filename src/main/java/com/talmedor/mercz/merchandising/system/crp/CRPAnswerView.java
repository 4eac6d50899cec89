/*
 * A form for answering one CRP list item. parseData loads the item's name, suggested price, price
 * and remark into the inflated layout, and the price and remark fields then take keys from an
 * embedded KeyboardView. Focus changes choose which field receives those keys and hide the soft
 * keyboard. The KeyboardView's keyboard button can reopen the soft keyboard with an input type
 * suited to the field. The finish button passes getUpdatedData's result to the listener and the
 * cancel button calls onCancel; both buttons first hide the soft keyboard, and parseData must run
 * before finish because getUpdatedData reads the stored item.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.KeyboardView;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

public class CRPAnswerView extends RelativeLayout {

    private TextView mItemNameTextView;

    private TextView mSuggestedPriceTextView;

    private EditText mPriceEditText;

    private EditText mRemarkEditText;

    private KeyboardView mKeyboardView;

    /**
     * Target of every KeyboardView key; it is set only by the focus listener, so it stays null
     * until the price or remark field gains focus.
     */
    private EditText mFocusedEditText;

    private Button mFinishButton;

    private Button mCancelButton;

    public interface CRPAnswerViewListener {

        void onDataFinishedInput(CRPListData data);

        void onCancel();
    }

    private CRPAnswerViewListener mAnswerListener;

    /**
     * The item given to parseData; getUpdatedData edits this same object rather than a copy.
     */
    private CRPListData mProcessingData;

    public CRPAnswerView(Context context) {
        super(context);
        setupView();
    }

    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }

    private void setItemName(String itemName) {
        this.mItemNameTextView.setText(itemName);
    }

    public TextView getSuggestedPriceTextView() {
        return mSuggestedPriceTextView;
    }

    private void setSuggestedPrice(String suggestedPrice) {
        this.mSuggestedPriceTextView.setText(suggestedPrice);
    }

    public EditText getPriceEditText() {
        return mPriceEditText;
    }

    public void setPrice(String price) {
        this.mPriceEditText.setText(price);
    }

    public EditText getRemarkEditText() {
        return mRemarkEditText;
    }

    public void setRemark(String remark) {
        this.mRemarkEditText.setText(remark);
    }

    public CRPAnswerViewListener getAnswerListener() {
        return mAnswerListener;
    }

    public void setAnswerListener(CRPAnswerViewListener answerListener) {
        this.mAnswerListener = answerListener;
    }

    /**
     * Compares the current field text with the stored item and returns that item, changed in
     * place, or null if neither check finds a change. For example, with the stored price "10" and
     * the field showing "12.5", the price becomes "12.5", priceChanged becomes true and the item
     * is returned.
     */
    public CRPListData getUpdatedData() {
        String price = mPriceEditText.getText().toString();
        String remark = mRemarkEditText.getText().toString();

        CRPListData updatedData = null;
        // A remark change also sets the priceChanged flag.
        if (!remark.equals(mProcessingData.getInputRemark())) {
            // Get the processed data for updating
            mProcessingData.setPriceChanged(true);
            mProcessingData.setInputRemark(remark);
            updatedData = mProcessingData;
        }

        // An empty price field is ignored, so clearing the price keeps the old value; if nothing
        // else changed, the result is null.
        if (!price.equals(mProcessingData.getPrice()) && !price.isEmpty()) {
            mProcessingData.setPriceChanged(true);
            mProcessingData.setPrice(price);
            updatedData = mProcessingData;
        }
        return updatedData;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true so the layout's children become children of this view, letting the
        // findViewById calls below locate them.
        inflater.inflate(R.layout.view_crp_answer, this, true);

        mItemNameTextView = findViewById(R.id.crp_answer_item_name);

        mSuggestedPriceTextView = findViewById(R.id.crp_answer_suggested_price);

        mPriceEditText = findViewById(R.id.crp_answer_price);
        // Both fields get the same kind of listener, so whichever one gains focus becomes the
        // KeyboardView's target.
        mPriceEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());

        mRemarkEditText = findViewById(R.id.crp_answer_remark);
        mRemarkEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());

        // Makes the price field the initial focus, and so the initial key target once its focus
        // listener runs.
        mPriceEditText.requestFocus();

        mKeyboardView = findViewById(R.id.crp_answer_keyboard);
        mKeyboardView.setKeyboardListener(new CustomKeyboardListener());

        mFinishButton = findViewById(R.id.crp_answer_ok);
        mFinishButton.setOnClickListener(new CustomOnClickListener());

        mCancelButton = findViewById(R.id.crp_answer_cancel);
        mCancelButton.setOnClickListener(new CustomOnClickListener());

    }

    public void parseData(CRPListData data) {
        mProcessingData = data;
        setItemName(data.getItemName());
        setSuggestedPrice(data.getSuggestedPrice());
        setPrice(data.getPrice());
        setRemark(data.getInputRemark());
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) AppManager
                .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields sit in this view's window, so either token hides the soft keyboard.
        inputManager.hideSoftInputFromWindow(mRemarkEditText.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mPriceEditText.getWindowToken(), 0);
    }

    private class CustomKeyboardListener implements KeyboardView.KeyboardListener {

        @Override
        public void onTextButtonPressed(String text) {
            // Appends at the end of the text regardless of the cursor position.
            mFocusedEditText.append(text);
        }

        @Override
        public void onBackspacePressed() {
            // Skips empty text; otherwise it deletes the range from length-1 to length, which is
            // the last character.
            if (mFocusedEditText.getText().length() > 0) {
                mFocusedEditText.getText().delete(
                        mFocusedEditText.getText().length() - 1,
                        mFocusedEditText.getText().length());
            }
        }

        @Override
        public void onSpacePressed() {
            mFocusedEditText.append(" ");
        }

        @Override
        public void onKeyboardPressed() {
            // Replaces the TYPE_NULL set on focus so the soft keyboard can type into the field:
            // decimal numbers for price and multi-line text for remark.
            if (mFocusedEditText.getId() == R.id.crp_answer_price) {
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (mFocusedEditText.getId() == R.id.crp_answer_remark) {
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            }

            InputMethodManager inputManager = (InputMethodManager) AppManager
                    .getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Open Soft Keyboard to adjust input type
            inputManager.showSoftInput(mFocusedEditText, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    private class CustomOnFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mFocusedEditText = (EditText) v;
                // TYPE_NULL keeps the soft keyboard away, so input arrives only through
                // KeyboardView until its keyboard button changes the type.
                mFocusedEditText.setInputType(InputType.TYPE_NULL);

                // Hide soft keyboard
                InputMethodManager inputManager = (InputMethodManager) AppManager
                        .getAppContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        mFocusedEditText.getWindowToken(), 0);
            }
        }
    }

    private class CustomOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the finish and cancel buttons use this listener; any other id does nothing.
            switch (v.getId()) {
                case R.id.crp_answer_ok:
                    hideKeyboard();
                    if (mAnswerListener != null) {
                        // Receives null when getUpdatedData finds no change.
                        mAnswerListener.onDataFinishedInput(getUpdatedData());
                    }
                    break;
                case R.id.crp_answer_cancel:
                    hideKeyboard();
                    if (mAnswerListener != null) {
                        mAnswerListener.onCancel();
                    }
                    break;
            }

        }

    }

}
