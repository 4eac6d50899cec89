/*
 * An abstract fragment contract. Subclasses implement keyword filtering, keyboard hiding and
 * finishing all tasks, and report back through a listener that the host sets.
 */
package com.talmedor.mercz.merchandising.system.common;

import androidx.fragment.app.Fragment;

public abstract class TaskFragment extends Fragment {
    /**
     * Null until setTaskFragmentListener is called, so subclasses must check it before calling it.
     */
    protected TaskFragmentListener mTaskFragmentListener = null;
    public void setTaskFragmentListener(TaskFragmentListener listener) {
        mTaskFragmentListener = listener;
    }
    public interface TaskFragmentListener {
        void onTaskFragmentDidFinishedLoading();
        void onRequestToHideKeyboard();
    }
    public abstract void filterDataWithKeyword(String keyword);
    public abstract void hideKeyboard();
    public abstract void requestToFinishAllTasks();
}
