/*
 * Shows the out-of-stock checks for the selected store, signed-in user and viewing date in an
 * expandable list, and uploads the answers chosen for them. loadOOSTasks runs on each onStart and
 * reads the items in a background task; its result is kept in mProcessingDatas and passed to
 * updateWithDatas for display. Tapping an item opens a dialog of answer options taken from shared
 * preferences. Choosing one sets the answer, moves the item to the end of mPendingDataQueue and
 * restarts a 2.5 second timer whose runnable submits the whole queue. requestToFinishAllTasks
 * fills default answers, queues every loaded item and submits them after a one second delay;
 * onCreateView must run first, since it creates the list view, the queue and the handler these
 * methods use.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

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
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OOSCheckFragment extends TaskFragment {

    private static final String DEBUG_TAG = "OOSCheckFragment";

    private Context mContext;
    private OOSCheckListAdapter mOOSListAdapter;
    private ExpandableListView mOOSListView;

    /**
     * Items waiting for upload, in the order of their latest change; toggleAnswer and
     * requestToFinishAllTasks keep each item in it at most once by removing an equal one before
     * adding.
     */
    private ArrayList<OOSCheckListData> mPendingDataQueue;
    /**
     * Created in onCreateView without a Looper argument, so it is bound to the thread that ran
     * onCreateView (the main thread), and the submit runnable runs there.
     */
    private Handler mPendingQueueHandler;
    private Runnable mPendingQueueRunnable;
    /**
     * The full list from the last load; it stays null until a load with a selected store finishes,
     * and requestToFinishAllTasks checks for that before doing anything.
     */
    private ArrayList<OOSCheckListData> mProcessingDatas;

    private Executor executor = Executors.newSingleThreadExecutor();
    private boolean isLiveScanImageRunning = false;

    // Inflates the view and sets up the pending submission queue
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        View rootView = inflater.inflate(R.layout.fragment_oos_check, container, false);

        // Set Context
        mContext = this.getActivity();

        // Set Views
        mOOSListView = rootView.findViewById(R.id.oos_check_list);
        mOOSListView.setOnChildClickListener(new CustomChildClickListener());


        // Handler Submission
        mPendingDataQueue = new ArrayList<>();
        mPendingQueueHandler = new Handler();
        mPendingQueueRunnable = new Runnable() {
            @Override
            public void run() {
                submitQueueDatas();
            }
        };
        return rootView;
    }

    // On Pause
    @Override
    public void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
    }

    // onResume
    @Override
    public void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
    }

    // onStart
    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
        // Reloads on every start, replacing mProcessingDatas and the adapter's data.
        loadOOSTasks();
    }

    // onStop
    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
    }

    // onDestroy
    @Override
    public void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // loadOOSTasks
    // loads oos list datas from db
    public void loadOOSTasks() {
        new AsyncTask<Void, Void, ArrayList<OOSCheckListData>>() {

            //Show progress hud
            @Override
            protected void onPreExecute() {
                // The tag "oos_check_list_data" pairs this show with the hides in onCancelled and
                // onPostExecute, so all three must use the same tag.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "oos_check_list_data");
                super.onPreExecute();
            }

            //Load local oos checks from DB
            @Override
            protected ArrayList<OOSCheckListData> doInBackground(Void... params) {

                // Check if there is a selected store
                StoreListData selectedStore = AppManager.getInstance(mContext).getSelectedStore();
                // With no store selected, the null result makes onPostExecute return early, so the
                // list keeps its previous content and the listener is not told that loading
                // finished.
                if (selectedStore == null) {
                    return null;
                }

                // Get User ID
                int userId = AppManager.getInstance(mContext).getUserId();

                // Selected Store
                String channelCode = selectedStore.getChannelCode();
                String storeCode = selectedStore.getStoreCode();

                // Viewing date
                String scheduledDate = AppManager.getInstance(mContext).getViewingDate();
                //return loaded oos checks
                return DataManager.getInstance(mContext).getOOSCheckListDatas(
                        userId, channelCode, storeCode, scheduledDate);
            }

            // cancel
            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("oos_check_list_data");
                super.onCancelled();
            }

            // When postExecuting
            @Override
            protected void onPostExecute(ArrayList<OOSCheckListData> oosChecks) {
                AppManager.hideProgressHud("oos_check_list_data");

                // Nothing loaded
                if (oosChecks == null) {
                    return;
                }

                // Stored before display, so a later finish-all request works on exactly the items
                // just loaded.
                mProcessingDatas = oosChecks;

                updateWithDatas(oosChecks);

                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    // updateWithDatas: ExpandableListView
    public void updateWithDatas(ArrayList<OOSCheckListData> oosChecks) {
        // The adapter is created only on the first load; later loads reuse it and swap its data,
        // so mOOSListAdapter is non-null after any successful load and null before one.
        if (mOOSListView.getExpandableListAdapter() == null) {
            mOOSListAdapter = new OOSCheckListAdapter(mContext, oosChecks);
            mOOSListView.setAdapter(mOOSListAdapter);
        }

        //set data
        mOOSListAdapter.updateDataSet(oosChecks);
        // Reapplies the filter with an empty keyword after the data changes.
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String query) {
        //Filter OOS checks by keyword
        mOOSListAdapter.updateDisplayWithKeyword(query);
    }

    // Sets the answer and queues the item for submission
    private void toggleAnswer(OOSCheckListData oosCheck, String answer) {
        //update data in adapter
        oosCheck.setAnswer(answer);
        oosCheck.setsync_status(1);
        mOOSListAdapter.notifyDataSetChanged();

        // Debounces submission: a same item already in the queue is replaced,
        // and the submission timer restarts on every change.
        if (mPendingDataQueue.contains(oosCheck))
        {
            mPendingDataQueue.remove(oosCheck);
        }

        mPendingDataQueue.add(oosCheck);
        // Example: answers picked at 0 s and 1.0 s cancel the first timer, so the queue holds both
        // items (or one, if it was the same item) and is submitted once, at 3.5 s.
        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
        mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);
    }
    private void submitQueueDatas() {
        // Iterates a copy and clears the original afterwards, so everything queued is submitted in
        // a single pass, in queue order.
        ArrayList<OOSCheckListData> currentQueue = new ArrayList<>(mPendingDataQueue);
        for (OOSCheckListData oosCheck : currentQueue) {
            // Submit queued OOS checks
            AppManager.getInstance(mContext).saveAndUploadOOSCheckData(oosCheck);
        }
        Log.i("ooscheck", "yes");
        mOOSListAdapter.notifyDataSetChanged();
        mPendingDataQueue.clear();
    }

    @Override
    public void requestToFinishAllTasks() {
        // Preview mode skips the confirmation and the whole finish flow.
        if (AppManager.getInstance(mContext).isPreview()) {
            return;
        }

        Log.d(DEBUG_TAG, "requestToFinishAllTasks");

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        alert.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "finish_all");
                        Log.d("999","aaa");
                        super.onPreExecute();
                    }

                    // Runs off the main thread; it first stops the pending debounce timer, so
                    // items already queued wait for the delayed submit in onPostExecute instead of
                    // being sent separately.
                    @Override
                    protected Void doInBackground(Void... params) {
                        //Cancel submitting queued datas
                        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
                        if (mProcessingDatas == null) {
                            // cancel(false) routes the task to onCancelled instead of
                            // onPostExecute, which hides the HUD without touching the adapter.
                            cancel(false); // nothing loaded to finish, and no list adapter yet
                            return null;
                        }

                        // Queue every item; unanswered ones get the client's default answer
                        for (OOSCheckListData data : mProcessingDatas) {
                            // For two of the client values read from shared preferences, an
                            // existing answer of "C" is rewritten to "1" before the item is
                            // queued.
                            if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("pernod2") && "C".equals(data.getAnswer()))
                            {
                                data.setAnswer("1");
                            }
                            if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("ms2") && "C".equals(data.getAnswer()))
                            {
                                data.setAnswer("1");
                            }

                                // Each item, answered or not, is moved to the end of the queue, so
                                // the bulk submit covers all loaded items.
                                if (mPendingDataQueue.contains(data))
                                {
                                    mPendingDataQueue.remove(data);
                                }
                                mPendingDataQueue.add(data);
                                // Unanswered items get a default chosen by the stored client
                                // value: "1" for the two values checked above, "A" for the three
                                // listed below, and "C" for any other value, including an empty
                                // one. The item is removed and re-added so it ends up in the queue
                                // only once. Example: with no client stored, an item with an empty
                                // answer leaves the loop with the answer "C".
                                if (data.getAnswer() == null || data.getAnswer().isEmpty()) {
                                if (mPendingDataQueue.contains(data))
                                {
                                    mPendingDataQueue.remove(data);
                                }
                                if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("ms2"))
                                {
                                    data.setAnswer("1");
                                }else{
                                    if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("pernod2"))
                                    {
                                        data.setAnswer("1");
                                    }else{
                                        if(mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("abbott") || mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("friesland") || mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("client","").equals("friso"))
                                        {
                                            data.setAnswer("A");
                                        }else{
                                            data.setAnswer("C");
                                        }
                                    }
                                }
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

                        // With an empty queue the HUD is hidden here; otherwise it stays up until
                        // the delayed submit below hides it.
                        if (mPendingDataQueue.size() <= 0) {
                            Log.d("999", "aaa4");
                            AppManager.hideProgressHud("finish_all");
                        }

                        mOOSListAdapter.notifyDataSetChanged();

                        //Upload queued datas after a short delay
                        mPendingQueueHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The second post places the submit behind any messages already
                                // waiting on the handler's thread; it runs about one second after
                                // onPostExecute, then uploads the queue, redraws the list and
                                // hides the HUD.
                                mPendingQueueHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitQueueDatas();
                                        mOOSListAdapter.notifyDataSetChanged();
                                        AppManager.hideProgressHud("finish_all");
                                    }
                                });
                            }
                        }, 1000);

                    }
                }.execute();
            }
        });
        alert.setNegativeButton(R.string.COMMON_CANCEL, null);
        // Text sizes are changed only after show(), because the dialog's message view and buttons
        // are created when it is shown.
        AlertDialog dialog = alert.show();
        //Changing message text size
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(30);
        // Changing button text size
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }


    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            return oosclick(groupPosition, childPosition);

        }
    }


    // Shows a dialog listing the configured answer options for the clicked item
    private boolean oosclick(int groupPosition, int childPosition){
        Log.i("new","new");
        hideKeyboard();

        // A null child at that position returns false, so the click is not consumed.
        final OOSCheckListData oosCheck = (OOSCheckListData) mOOSListAdapter.getChild(groupPosition, childPosition);
        if (oosCheck == null) {
            return false;
        }

        Log.d(DEBUG_TAG, "onChildClick, OOS: " + oosCheck);
        final Dialog dialog = new Dialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom);
        LinearLayout optionsLayout = dialog.findViewById(R.id.cusddatelin);
        optionsLayout.setMinimumWidth(500);
        TextView oostitletext = dialog.findViewById(R.id.oostitletext);
        // Options come from the comma-separated "oosarr" preference; when it is missing, split
        // returns one empty string, so the dialog shows a single blank option.
        final String[] oosarray = mContext.getSharedPreferences("client",Context.MODE_PRIVATE).getString("oosarr","").split(",");
        oostitletext.setText(oosCheck.getItemName());
        // index starts at 1, so the first option is grey and the options alternate grey and white
        // from there.
        int index = 1;
        for (final String option : oosarray) {
            TextView optionView = new TextView(mContext);
            optionView.setTextColor(Color.parseColor("#000000"));
            optionView.setTextSize(30);
            optionView.setPadding(30,30,30,30);
            if(index % 2 == 0)
            {
                optionView.setBackgroundColor(Color.WHITE);
            }else{
                optionView.setBackgroundColor(Color.parseColor("#EFEFEF"));
            }
            optionView.setGravity(Gravity.CENTER);
            optionView.setText(option);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the answer is recorded; e.g. an option "2 - text"
                    // gives the answer "2", and an option without "-" is used whole after
                    // trimming.
                    dialog.dismiss();
                    // The answer code is the part before the first "-"
                    toggleAnswer(oosCheck, option.split("-")[0].trim());
                }
            });
            optionsLayout.addView(optionView);
            index ++;
        }
        dialog.show();
        // Returning true marks the click as handled.
        return true;

    }
}
