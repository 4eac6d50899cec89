/*
 * Shows one PSP4ListData row in a dialog. The three-argument constructor takes the row and the
 * answer listener, and onCreateView builds a PSP4AnswerView, fills it from the row and gives it
 * the listener. The no-argument constructor leaves both fields null, which onCreateView treats as
 * a cue to close.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Dialog holding the PSP4AnswerView for one PSP row
public class PSP4AnswerFragment extends DialogFragment {
    private PSP4ListData mPSP;
    private PSP4AnswerView.PSP4AnswerViewListener mAnswerListener;

    public PSP4AnswerFragment() {
    }

    public PSP4AnswerFragment(Context context, PSP4ListData psp, PSP4AnswerView.PSP4AnswerViewListener answerListener) {
        mPSP = psp;
        mAnswerListener = answerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system: the row and the listener are gone
        if (mPSP == null) {
            // Turns off the dialog window, then dismisses in a way that is still allowed after the
            // state has been saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        PSP4AnswerView answerView = new PSP4AnswerView(getActivity());
        answerView.parseData(mPSP);
        answerView.setAnswerListener(mAnswerListener);
        return answerView;
    }
}
