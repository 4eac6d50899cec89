/*
 * Shows one CRPListData row in a dialog. The three-argument constructor takes the row and the
 * answer listener, and onCreateView builds a CRPAnswerView, fills it from the row and gives it the
 * listener. The no-argument constructor leaves both fields null, which onCreateView treats as a
 * cue to close.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Dialog holding the CRPAnswerView for one CRP row
public class CRPAnswerFragment extends DialogFragment {
    private CRPListData mTask;
    private CRPAnswerView.CRPAnswerViewListener mAnswerListener;

    public CRPAnswerFragment() {
    }

    public CRPAnswerFragment(Context context, CRPListData task, CRPAnswerView.CRPAnswerViewListener answerListener) {
        mTask = task;
        mAnswerListener = answerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system: the row and the listener are gone
        if (mTask == null) {
            // Turns off the dialog window, then dismisses in a way that is still allowed after the
            // state has been saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        CRPAnswerView answerView = new CRPAnswerView(getActivity());
        answerView.parseData(mTask);
        answerView.setAnswerListener(mAnswerListener);
        return answerView;
    }
}
