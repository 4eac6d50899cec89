/*
 * Edit form for one PSP4ListData item. parseData shows the item's labels and remark and keeps the
 * item, an on-screen KeyboardView types into whichever of the price or remark fields last gained
 * focus, and the finish button passes getUpdatedData's result to the registered listener. The
 * system soft keyboard is hidden whenever a field gains focus and only shown when the custom
 * keyboard's keyboard key is pressed. The ODS and FDS checkboxes are kept mutually exclusive and
 * choose which price the entered value is written to. parseData must run before finish is pressed,
 * because getUpdatedData reads the kept item.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.KeyboardView;
import com.talmedor.mercz.merchandising.system.manager.AppManager;

/*
View that handles the question answer
 */
public class PSP4AnswerView extends RelativeLayout {
    private TextView mItemNameTextView;
    private TextView mItemCodeTextView;
    private TextView mSuggestedPriceTextView;
    private EditText mPriceEditText;
    private EditText mRemarkEditText;
    private CheckBox mOdsCheckBox;
    private CheckBox mFdsCheckBox;
    private KeyboardView mKeyboardView;
    private Button mFinishButton;
    private Button mCancelButton;
    /**
     * Set only by CustomOnFocusChangeListener; every keyboard callback dereferences it, so they
     * rely on a field having gained focus first.
     */
    private EditText mFocusedEditText;
    /**
     * Same object that was passed to parseData; getUpdatedData writes changes straight into it
     * rather than into a copy.
     */
    private PSP4ListData mProcessingData; //The data that is being updated with this form
    private PSP4AnswerViewListener mAnswerListener;
    public TextView getItemNameTextView() {
        return mItemNameTextView;
    }
    private void setItemName(String itemName){
        mItemNameTextView.setText(itemName);
    }
    public TextView getItemCodeTextView() {
        return mItemCodeTextView;
    }
    public void setItemCode(String itemCode){
        mItemCodeTextView.setText(itemCode);
    }
    public TextView getSuggestedPriceTextView() {
        return mSuggestedPriceTextView;
    }

    public void setSuggestedPrice(String suggestedPrice) {
        mSuggestedPriceTextView.setText(suggestedPrice);
    }

    public EditText getPriceEditText() {
        return mPriceEditText;
    }
    /**
     * price must not be null, because its length is read to place the cursor.
     */
    public void setPrice(String price){
        mPriceEditText.setText(price);
        mPriceEditText.setSelection(price.length()); //put the cursor at the end of the string
    }

    public EditText getRemarkEditText() {
        return mRemarkEditText;
    }

    public void setRemark(String remark) {
        mRemarkEditText.setText(remark);
        // Cursor goes to the end so keyboard input continues after the existing remark.
        mRemarkEditText.setSelection(remark.length());
    }
    public void setIsOds(boolean isOds){
        mOdsCheckBox.setChecked(isOds);
    }

    public void setIsFds(boolean isFds){
        mFdsCheckBox.setChecked(isFds);
    }

    public void setAnswerListener(PSP4AnswerViewListener answerListener){
        this.mAnswerListener = answerListener;
    }

    /**
     * Compares the form against mProcessingData, writes each difference into that object and
     * returns it, or returns null when nothing differed. A changed remark sets the price-changed
     * flag. For example, with ODS checked, "2.50" typed and an ODS price of "2.00", the ODS price
     * becomes "2.50", its changed flag is set and the item is returned.
     */
    public PSP4ListData getUpdatedData(){
        String enteredPrice = mPriceEditText.getText().toString();
        String enteredRemark = mRemarkEditText.getText().toString();
        boolean isEnteredOds = mOdsCheckBox.isChecked();
        boolean isEnteredFds = mFdsCheckBox.isChecked();
        PSP4ListData updatedData = null;

        // Any difference counts, including clearing the remark to an empty string.
        if(!enteredRemark.equals(mProcessingData.getRemark())){
            mProcessingData.setPriceChanged(true);
            mProcessingData.setRemark(enteredRemark); //Save the remark
            updatedData = mProcessingData;
        }

        // At most one price branch runs and ODS takes precedence. An empty entry here still
        // replaces a non-empty ODS or FDS price, unlike the plain price branch.
        if(isEnteredOds){
            if(!enteredPrice.equals(mProcessingData.getOdsPrice())){
                mProcessingData.setOdsPriceChanged(true);
                mProcessingData.setOdsPrice(enteredPrice);
                updatedData = mProcessingData;
            }
        }
        else if (isEnteredFds){
            if(!enteredPrice.equals(mProcessingData.getFdsPrice())){
                mProcessingData.setFdsPriceChanged(true);
                mProcessingData.setFdsPrice(enteredPrice);
                updatedData = mProcessingData;
            }
        }
        else if (!enteredPrice.equals(mProcessingData.getPrice()) && !enteredPrice.isEmpty()){
            // Reached only with neither box checked; an empty entry is skipped, so a cleared field
            // leaves the stored price as it was.
            mProcessingData.setPriceChanged(true); //Price has been changed
            mProcessingData.setPrice(enteredPrice); //Save the price
            updatedData = mProcessingData;
        }

        // Null tells the listener that no field changed.
        return updatedData;
    }

    /**
     * Receives the result of the finish and cancel buttons; onDataFinishedInput may be given null
     * when nothing was edited.
     */
    public interface PSP4AnswerViewListener{
        void onCancel(); //Cancel the PSP answer view
        void onDataFinishedInput(PSP4ListData updatedData);
    }
    public PSP4AnswerView(Context context) {
        super(context);

        setupView();
    }

    /**
     * Inflates the layout directly into this view, finds each child and attaches all listeners; it
     * runs once from the constructor.
     */
    private void setupView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_psp_4_answer, this, true);

        mItemNameTextView = findViewById(R.id.psp_4_answer_item_name);
        mItemCodeTextView = findViewById(R.id.psp_4_answer_item_code);
        mSuggestedPriceTextView = findViewById(R.id.psp_4_answer_suggested_price);
        mPriceEditText = findViewById(R.id.psp_4_answer_price);
        mPriceEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        // Every touch event on the field copies its current text to the clipboard. Returning false
        // lets the EditText still take focus and move its cursor.
        mPriceEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClipboardManager clipboard = (ClipboardManager) AppManager.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", mPriceEditText.getText().toString());
                clipboard.setPrimaryClip(clip);

                //Let the event continue to the default handling
                return false;
            }
        });
        mRemarkEditText = findViewById(R.id.psp_4_answer_remark);
        mRemarkEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        // Same clipboard copy as the price field, using the remark text.
        mRemarkEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ClipboardManager clipboard = (ClipboardManager) AppManager.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", mRemarkEditText.getText().toString());
                clipboard.setPrimaryClip(clip);

                //Let the event continue to the default handling
                return false;
            }
        });
        // The focus listeners are attached above first, so if focus is granted here the price
        // field becomes mFocusedEditText.
        mPriceEditText.requestFocus();

        mOdsCheckBox = findViewById(R.id.psp_4_answer_ods_checkbox);
        mOdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheck(R.id.psp_4_answer_ods_checkbox, isChecked);
            }
        });

        mFdsCheckBox = findViewById(R.id.psp_4_answer_fds_checkbox);
        mFdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheck(R.id.psp_4_answer_fds_checkbox, isChecked);
            }
        });

        mKeyboardView = findViewById(R.id.psp_4_answer_keyboard);
        mKeyboardView.setKeyboardListener(new CustomKeyboardListener());
        mFinishButton = findViewById(R.id.psp_4_answer_ok);
        mFinishButton.setOnClickListener(new CustomOnClickListener());
        mCancelButton = findViewById(R.id.psp_4_answer_cancel);
        mCancelButton.setOnClickListener(new CustomOnClickListener());
    }
    /**
     * Checking one box unchecks the other. The resulting unchecked callback has isChecked false
     * and does nothing, so the two listeners do not loop.
     */
    private void onCheck(int checkboxID, boolean isChecked){
        switch (checkboxID){
            case R.id.psp_4_answer_ods_checkbox:{
                if (isChecked && mFdsCheckBox.isChecked())
                    mFdsCheckBox.setChecked(false);
                break;
            }
            case R.id.psp_4_answer_fds_checkbox:{
                if (isChecked && mOdsCheckBox.isChecked())
                    mOdsCheckBox.setChecked(false);
                break;
            }
        }
    }
    /*
    Read the data from the PSPListData argument and fill in the appropriate views
     */
    public void parseData(PSP4ListData pspListData){
        // Price and checkboxes are not filled here, so they keep whatever the view last held.
        mProcessingData = pspListData;
        setItemName(pspListData.getItemName());
        setItemCode(pspListData.getItemCode());
        setSuggestedPrice(pspListData.getSuggestedPrice());
        setRemark(pspListData.getRemark());
    }

    /**
     * Hides the keyboard from both fields' windows, so it closes whichever field raised it.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRemarkEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPriceEditText.getWindowToken(), 0);
    }
    /**
     * One class serves both buttons and tells them apart by view id.
     */
    private class CustomOnClickListener implements OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.psp_4_answer_ok:{
                    hideKeyboard();
                    if(mAnswerListener != null){
                        // getUpdatedData mutates mProcessingData before the listener receives the
                        // result.
                        mAnswerListener.onDataFinishedInput(getUpdatedData());
                    }
                    break;
                }
                case R.id.psp_4_answer_cancel:{
                    hideKeyboard();
                    if(mAnswerListener != null){
                        mAnswerListener.onCancel();
                    }
                    break;
                }
            }
        }
    }
    /**
     * On gaining focus, the field becomes the keyboard target, its input type is set to TYPE_NULL
     * so touching it does not raise the system keyboard, and any open keyboard is hidden. Losing
     * focus does nothing, so mFocusedEditText keeps the last field.
     */
    private class CustomOnFocusChangeListener implements OnFocusChangeListener{

        @Override
        public void onFocusChange(View view, boolean focused) {
            if(focused){
                mFocusedEditText = (EditText)view;
                mFocusedEditText.setInputType(InputType.TYPE_NULL);
                InputMethodManager imm = (InputMethodManager)AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFocusedEditText.getWindowToken(), 0);
            }
        }
    }
    private class CustomKeyboardListener implements KeyboardView.KeyboardListener{

        @Override
        public void onTextButtonPressed(String text) {
            // Appends at the end of the text, whatever the cursor position.
            mFocusedEditText.append(text);
        }

        @Override
        public void onBackspacePressed() {
            // Removes the last character rather than the one at the cursor; an empty field is left
            // as is.
            if(mFocusedEditText.getText().length() > 0)
                mFocusedEditText.getText().delete(mFocusedEditText.getText().length() - 1, mFocusedEditText.getText().length());
        }

        @Override
        public void onSpacePressed() {
            mFocusedEditText.append(" ");
        }

        @Override
        public void onKeyboardPressed() {
            // Restores a real input type for the focused field (decimal number for price,
            // multi-line text for remark) and then asks for the system keyboard. The type stays
            // until the field next gains focus, which resets it to TYPE_NULL.
            if (mFocusedEditText.getId() == R.id.psp_4_answer_price)
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else if (mFocusedEditText.getId() == R.id.psp_4_answer_remark)
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

            InputMethodManager imm = (InputMethodManager)AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mFocusedEditText, InputMethodManager.SHOW_IMPLICIT);

        }
    }

}
