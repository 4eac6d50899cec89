/*
 * Shows the selected store's items for the viewing date in an expandable list, lets the user pick
 * an answer for each item from a dialog, and uploads the changes. Each start loads the list off
 * the main thread and hands it to the adapter, which groups and filters it; the loaded list is
 * also kept for the finish-all action. Answer picks go into a pending queue whose upload waits a
 * fixed delay that restarts on every pick, so quick taps end up in one batch. The finish-all
 * action fills every blank answer with "C", queues all loaded items and submits them after a short
 * pause.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class testerformFragment extends TaskFragment {

    private static final String DEBUG_TAG = "testerformFragment";

    private ExpandableListView mtesterformListView;
    /**
     * Created in onCreateView, so it is bound to the main thread's looper; it runs the delayed
     * submission and the finish-all steps.
     */
    private Handler mPendingQueueHandler;
    /**
     * One shared runnable instance, so removeCallbacks can cancel the scheduled submission before
     * it is posted again.
     */
    private Runnable mPendingQueueRunnable;
    /**
     * Items awaiting upload, in order of their latest change; the remove-then-add steps keep at
     * most one entry per item, as judged by equals.
     */
    private ArrayList<testerformListData> mPendingDataQueue;
    /**
     * The list from the last successful load; finish-all walks it, and it is only set when loading
     * returns a non-null list.
     */
    private ArrayList<testerformListData> mProcessingDatas;
    private testerformListAdapter mtesterformListAdapter;

    private Context mContext;
    private Spinner testerformsp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_testerform, container, false);

        mContext = getActivity();

        // setup ui
        mtesterformListView = view.findViewById(R.id.testerform_list);
        // Child taps open the answer picker built in CustomChildClickListener.
        mtesterformListView.setOnChildClickListener(new CustomChildClickListener());

        // init local data
        mPendingDataQueue = new ArrayList<>();
        mPendingQueueHandler = new Handler();
        // Runs when the debounce delay set in toggleAnswer ends without another pick.
        mPendingQueueRunnable = new Runnable() {
            @Override
            public void run() {
                submitQueueDatas();
            }
        };


        return view;
    }

    @Override
    public void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();

        // Loading runs on every start, so coming back to the fragment reloads the list and
        // replaces the adapter's data.
        loadtesterformTasks();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //==============================================================================================
    // Class Private Methods
    //==============================================================================================

    public void loadtesterformTasks() {

        // load testerform items of the selected store
        new AsyncTask<Void, Void, ArrayList<testerformListData>>(){

            @Override
            protected void onPreExecute() {
                // The progress HUD is keyed by this tag; onPostExecute and onCancelled hide it
                // with the same tag.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false,null, true, "testerform_list_data");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<testerformListData> doInBackground(Void... voids) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // Without a selected store nothing is queried; the null result makes onPostExecute
                // stop after hiding the HUD.
                if(store == null){
                    return null;
                }

                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                // The viewing date held by AppManager, not the current date, decides which rows
                // the query returns.
                String date = AppManager.getInstance(mContext).getViewingDate();

                // load testerform list datas
                return DataManager
                        .getInstance(mContext)
                        .gettesterformListDatas(userId, channelCode, storeCode,date);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("testerform_list_data");
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<testerformListData> testerforms) {
                AppManager.hideProgressHud("testerform_list_data");
                // On a null list the list view keeps its old contents and the listener is not told
                // that loading finished.
                if(testerforms == null){
                    return ;
                }

                mProcessingDatas = testerforms;




                updateWithDatas(testerforms);

                // notify the task fragment that loading is finished.
                if(mTaskFragmentListener != null){
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    public void updateWithDatas(ArrayList<testerformListData> testerforms){

        // The adapter is made once, on the first load; later loads only pass the new list to the
        // existing adapter.
        if(mtesterformListView.getExpandableListAdapter() == null){
            mtesterformListAdapter = new testerformListAdapter(mContext, testerforms);
            mtesterformListView.setAdapter(mtesterformListAdapter);
        }
        // On the first load this regroups the same list the constructor already grouped, which
        // gives the same groups.
        mtesterformListAdapter.updateDataSet(testerforms);
        // Re-applies the filter with an empty keyword, which rebuilds the filtered groups and
        // calls notifyDataSetChanged so the list redraws.
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword){
        // Relies on the adapter that updateWithDatas creates, so it is only usable after the first
        // successful load.
        mtesterformListAdapter.updateDisplayWithKeyword(keyword);
    }

    /**
     * Sets the answer in memory at once and schedules the upload 2500 ms after the last pick. For
     * example, picks on item X at 0 ms, item Y at 1000 ms and X again at 2000 ms leave the queue
     * as Y then X, with X holding its latest answer, and one submission runs at 4500 ms.
     */
    private void toggleAnswer(testerformListData testerform, String answer){

        // in case user click too fast, add delay and queue the latest update

        // process the data in data list
        testerform.setAnswer(answer);
        // Redraws the cells so the new answer shows before it is uploaded.
        mtesterformListAdapter.notifyDataSetChanged();

        // save to queue for submission
        if(mPendingDataQueue.contains(testerform)){
            // Moves an already queued item to the end instead of queuing it twice.
            mPendingDataQueue.remove(testerform);
        }
        mPendingDataQueue.add(testerform);

        // check if there's any pending request, if yes, cancel previous and add schedule again
        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);

        mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);
    }

    private void submitQueueDatas(){
        // Iterates a copy of the queue, then clears the live queue once every item has been passed
        // to saveAndUploadtesterformData.
        ArrayList<testerformListData> dataQueue = new ArrayList<>(mPendingDataQueue);
        for(testerformListData testerform : dataQueue){
            // update db and upload data
            AppManager.getInstance(mContext).saveAndUploadtesterformData(testerform);
        }
        Log.i("testerform","yes");
        mPendingDataQueue.clear();
    }

    //==============================================================================================
    // Implements TaskFragmentListener Protocols
    //==============================================================================================
    @Override
    public void requestToFinishAllTasks() {

        // don't do anything if in preview
        if(AppManager.getInstance(mContext).isPreview()){
            // In preview mode no dialog is shown and no answer is changed.
            return;
        }
        Log.d(DEBUG_TAG, "requestToFinishAllTasks");

        // ask user is he/she sure to continue
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        alertDialog.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // do it in async task
                new AsyncTask<Void, Void, Void>(){

                    @Override
                    protected void onPreExecute() {
                        // Keyed as finish_all; it is hidden in onCancelled, in onPostExecute when
                        // the queue is empty, or after the delayed submission has run.
                        AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false,null, true, "finish_all");
                        Log.d("999", "aaa");
                        super.onPreExecute();
                    }

                    // First cancels any scheduled debounce submission, so the queued items are
                    // sent by the delayed step in onPostExecute instead.
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // mark all unanswered items with answer "C"
                        // 1. stop the queue
                        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);

                        // 2. loop through the loaded data and queue every item
                        for(testerformListData data : mProcessingDatas){

                            // Every loaded item is queued, answered or not, so finish-all uploads
                            // the whole list; an item already in the queue is moved to the end.
                            if(mPendingDataQueue.contains(data)){
                                mPendingDataQueue.remove(data);
                            }
                            mPendingDataQueue.add(data);

                            // Null or empty answers become "C". For example, with items answered
                            // A, blank and D, the queue ends up holding all three and the blank
                            // one now holds C.
                            if(data.getAnswer() == null || data.getAnswer().isEmpty()){
                                // if the answer is not been answered, mark as "C"
                                // 3. remove from the queue (if any) and add to the end
                                if(mPendingDataQueue.contains(data)){
                                    mPendingDataQueue.remove(data);
                                }
                                data.setAnswer("C");
                                mPendingDataQueue.add(data);
                            }
                        }


                        return null;
                    }

                    @Override
                    protected void onCancelled() {
                        AppManager.hideProgressHud("finish_all");
                        super.onCancelled();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // The HUD is only hidden here if nothing was queued; otherwise it stays up
                        // until the delayed submission has run.
                        if(mPendingDataQueue.size()<=0){
                            Log.d("999", "aaa4");
                            AppManager.hideProgressHud("finish_all");
                        }
                        // update display to view
                        mtesterformListAdapter.notifyDataSetChanged();

                        // wait a while for the data list to update
                        mPendingQueueHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After the 1000 ms wait the submission is posted once more to the
                                // same main-thread handler, so it runs after the messages already
                                // waiting there, such as the list redraw.
                                mPendingQueueHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // submit to server
                                        submitQueueDatas();
                                        AppManager.hideProgressHud("finish_all");
                                    }
                                });
                            }
                        }, 1000);
                    }
                }.execute();
            }
        });
        alertDialog.setNegativeButton(R.string.COMMON_CANCEL, null);
        // Font sizes are set after show(), because the dialog's message view and buttons only
        // exist once it has been shown.
        AlertDialog dialog = alertDialog.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTextSize(30);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);

    }

    @Override
    public void hideKeyboard() {
        // Forwards to the listener; with no listener set the call does nothing.
        if(mTaskFragmentListener != null){
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }


    //====================================================
    // Child Class
    //====================================================
    /** Listener for expandable list */
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {

        /**
         * Opens a picker dialog with one row per entry of the testerformarray resource; tapping a
         * row writes the answer into the cell's text view, closes the dialog and passes the answer
         * to toggleAnswer. Returns true to consume the click, or false when the adapter has no
         * item at that position.
         */
        @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            hideKeyboard();

            testerformListData testerform = (testerformListData) mtesterformListAdapter.getChild(groupPosition, childPosition);
            if(testerform == null){
                return false;
            }
            Log.d(DEBUG_TAG, "onChildClick, testerform: " + testerform);
            // The cell's answer view is updated directly on pick, ahead of the adapter's redraw
            // from the data.
            final TextView answerTextView=v.findViewById(R.id.testerformsp);
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom);
            LinearLayout ttr = dialog.findViewById(R.id.cusddatelin);
            ttr.setMinimumWidth(500);
            String [] testerformarray = getResources().getStringArray(R.array.testerformarray);
            // Row counter starting at 1, so odd rows (first, third, and so on) get the light grey
            // background and even rows white.
            int index = 1;
            for(final String answer : testerformarray) {
                TextView tview = new TextView(mContext);
                tview.setTextColor(Color.parseColor("#000000"));
                tview.setTextSize(30);
                tview.setPadding(30, 30, 30, 30);

                if (index % 2 == 0) {
                    tview.setBackgroundColor(Color.WHITE);
                } else {
                    tview.setBackgroundColor(Color.parseColor("#EFEFEF"));
                }
                tview.setGravity(Gravity.CENTER);
                // Entries A to D get a descriptive suffix after the letter; any other entry is
                // shown as it is.
                if(answer.equals("A")){
                    tview.setText(answer+" - 有貨");
                }else if(answer.equals("B")){
                    tview.setText(answer+" - testerform");
                }else if(answer.equals("C")){
                    tview.setText(answer+" - 冇此貨賣");
                }else if(answer.equals("D")){
                    tview.setText(answer+" - 少貨");
                }else{
                    tview.setText(answer);
                }
                tview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored answer is the raw array entry, without the suffix shown on
                        // the row.
                        answerTextView.setText(answer);

                        dialog.dismiss();
                        toggleAnswer(testerform,answer);
                    }
                });
                ttr.addView(tview);
                index++;
            }
            dialog.show();

            return true;
        }
	}
}
