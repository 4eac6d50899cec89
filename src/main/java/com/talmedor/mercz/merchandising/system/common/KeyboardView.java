/*
 * Custom keypad view that inflates a button layout into itself and forwards each key press to a
 * single KeyboardListener set by the host. A fixed list of text keys shares one click behaviour,
 * and three function keys share another. Text keys send their label, except the paste key, which
 * sends the clipboard's first item instead. Nothing is forwarded while no listener is set, so
 * presses before setKeyboardListener are only logged.
 */
package com.talmedor.mercz.merchandising.system.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmedor.mercz.merchandising.system.R;

public class KeyboardView extends LinearLayout {
    private String DEBUG_TAG = "KeyboardView";

    /**
     * Callbacks the host implements; every text key goes to onTextButtonPressed, and each of the
     * three function keys has its own method.
     */
    public interface KeyboardListener {
        void onTextButtonPressed(String keyValue);
        void onBackspacePressed();
        void onSpacePressed();
        void onKeyboardPressed();
    }
    /**
     * Kept from the constructor and used by the paste key to reach the clipboard service.
     */
    Context context;
    /**
     * May be null; every forwarding path checks it, and the host can replace or clear it at any
     * time.
     */
    private KeyboardListener mKeyboardListener;
    public KeyboardListener getKeyboardListener() {
        return mKeyboardListener;
    }
    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    // user manually creates view using code
    public KeyboardView(Context context) {
        this(context, null, 0);
    }
    // inflated programmatically from XML (with no styling properties)
    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // inflated programmatically from XML with styling properties
    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupView();
    }

    // Layout is inflated here
    private void setupView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this with attachToRoot true makes the layout's children descendants of this
        // view, so the findViewById calls below search the keys just inflated.
        li.inflate(R.layout.view_keyboard, this, true);

        // Ids that get TextButtonOnClickListener; setOnClickListener is called on each lookup
        // result without a check, so every id here and in functionButtons must exist in
        // view_keyboard.
        final int[] textButtons = {
                R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
                R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9,
                R.id.keyboard_buy, R.id.keyboard_prefix, R.id.keyboard_piece, R.id.keyboard_dis, R.id.keyboard_gift,
                R.id.keyboard_free, R.id.keyboard_plus, R.id.keyboard_minus, R.id.keyboard_na, R.id.keyboard_purple,
                R.id.keyboard_green, R.id.keyboard_sla, R.id.keyboard_coupon, R.id.keyboard_paste, R.id.keyboard_dollar,
                R.id.keyboard_dot
        };
        for (int i = 0; i < textButtons.length; i++) {
            Button button = findViewById(textButtons[i]);
            button.setOnClickListener(new TextButtonOnClickListener());
        }

        // Ids handled by FunctionButtonOnClickListener, which routes by id rather than by label.
        final  int[] functionButtons = {
                R.id.keyboard_backspace, R.id.keyboard_space, R.id.keyboard_keyboard
        };
        for (int i = 0; i < functionButtons.length; i++) {
            Button button = findViewById(functionButtons[i]);
            button.setOnClickListener(new FunctionButtonOnClickListener());
        }
    }

    /**
     * Shared behaviour for all text keys; each button gets its own instance, but it holds no
     * state, so the result depends only on the clicked view.
     */
    private class TextButtonOnClickListener implements OnClickListener {
        @Override public void onClick(View v) {
            Button button = (Button)v;
            // The label is read and logged even for the paste key, whose label is not forwarded.
            String value = button.getText().toString();
            Log.d(DEBUG_TAG, "onTextButtonClicked: " + value);
            if (mKeyboardListener != null) {
                if(v.getId() == R.id.keyboard_paste) {
                    ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With no clipboard service nothing is sent.
                    if (clipBoard == null) return;
                    ClipData clip = clipBoard.getPrimaryClip();
                    if(clip!= null) {
                        // Only the first clip item is used; an item with no text gives null and
                        // nothing is sent.
                        CharSequence clipText = clip.getItemAt(0).getText();
                        if (clipText != null)
                            mKeyboardListener.onTextButtonPressed(clipText.toString());
                    }
                }else{
                    mKeyboardListener.onTextButtonPressed(value);
                }

            }
        }
    }

    /**
     * Maps each function key id to its own callback; an id not listed in the switch is logged and
     * otherwise ignored.
     */
    private class FunctionButtonOnClickListener implements OnClickListener {
        @Override public void onClick(View v) {
            Button button = (Button)v;
            String value = button.getText().toString();
            Log.d(DEBUG_TAG, "onFunctionButtonClicked: " + value);
            int buttonId = v.getId();
            switch (buttonId) {
                case R.id.keyboard_backspace:
                    if (mKeyboardListener != null)
                    {mKeyboardListener.onBackspacePressed();}
                    break;
                case R.id.keyboard_space:
                    if (mKeyboardListener != null)
                    {mKeyboardListener.onSpacePressed();}
                    break;
                case R.id.keyboard_keyboard:
                    if (mKeyboardListener != null)
                    {mKeyboardListener.onKeyboardPressed();}
                    break;
            }
        }
    }
}
