/*
 * Loads the VIS rows for the selected store, user and viewing date on a background task each time
 * the fragment starts, and shows them in a list. Each cell has up to six numeric brand fields that
 * the user edits through a dialog. Edited rows go into a pending queue, and a 2.5-second debounce
 * on the main-thread handler uploads them once editing pauses. requestToFinishAllTasks asks for
 * confirmation, queues every loaded row and submits the queue after a one-second delay. The stored
 * "client" preference picks the header labels and whether the sixth column is visible.
 */
package com.talmedor.mercz.merchandising.system.vis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class VISFragment extends TaskFragment {
    private static final String DEBUG_TAG = "VISFragment";
    private Context mContext;
    private VISListAdapter mVISListAdapter;
    private ListView mVISListView;
    /**
     * Rows waiting for saveAndUploadVISData. A row is removed before it is re-added, so it appears
     * once and moves to the end. submitQueueDatas empties the queue after handing the rows off.
     */
    private ArrayList<VISListData> mPendingDataQueue;
    /**
     * Created in onCreateView, so the debounced and delayed submits run on the thread that built
     * the view.
     */
    private Handler mPendingQueueHandler;
    /**
     * Kept as a field so removeCallbacks can cancel the previously scheduled submit before a new
     * one is posted.
     */
    private Runnable mPendingQueueRunnable;
    /**
     * The list from the last successful load; the finish-all step queues each of its rows. It
     * stays null until a load returns a non-null list, and then finish-all queues nothing.
     */
    private ArrayList<VISListData> mProcessingDatas;

    /**
     * Backing list read directly by the adapter. updateDataSet assigns the loaded list itself, so
     * after a load this is the same object as mProcessingDatas.
     */
    private ArrayList<VISListData> visarray=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




        View view = inflater.inflate(R.layout.fragment_vis, container, false);
        mContext = getActivity();
        mVISListView = view.findViewById(R.id.vis_list);
        TextView brand1 =view.findViewById(R.id.visbrand1) ;
        TextView brand2 =view.findViewById(R.id.visbrand2);
        TextView brand3 =view.findViewById(R.id.visbrand3);
        TextView brand4 =view.findViewById(R.id.visbrand4);
        TextView brand5 =view.findViewById(R.id.visbrand5);
        TextView brand6 =view.findViewById(R.id.visbrand6);

        // The preference defaults to an empty string when unset. A value that matches no branch
        // leaves the layout's header texts and sixth-header visibility untouched. The first branch
        // hides the sixth header; the other two branches show it.
        if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("darlie")) {
            brand1.setText("Darlie");
            brand2.setText("Colgate");
            brand3.setText("Sensodyne");
            brand4.setText("Oral B");
            brand5.setText("Others");
            brand6.setText("");
            brand6.setVisibility(View.GONE);
        } else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("clorox") ||
                mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("gsk") ||
                mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2") ||
                mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("pernod2")) {
            brand1.setText("Coltain");
            brand2.setText("Colgate");
            brand3.setText("Sensodyne");
            brand4.setText("Panadol");
            brand5.setText("Physiogel");
            brand6.setText("Aveeno");
            brand6.setVisibility(View.VISIBLE);
        } else if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("danone") ||
                mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("unilever")) {
            brand1.setText("Danone");
            brand2.setText("Friso");
            brand3.setText("Meadjohnson");
            brand4.setText("Wyeth");
            brand5.setText("Abbott");
            brand6.setText("Others");
            brand6.setVisibility(View.VISIBLE);
        }

        // The queue, handler and runnable exist only after this runs, and togglechanged and
        // submitQueueDatas depend on them.
        mPendingDataQueue = new ArrayList<>();
        mPendingQueueHandler = new Handler();
        mPendingQueueRunnable = new Runnable() {
            @Override
            public void run() {
                // the delay passed without any new answer added,
                // it's safe to upload the data then
                submitQueueDatas();
            }
        };

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so the list reflects the store and viewing date selected at that
        // moment.
        loadVISTasks();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void loadVISTasks() {
        // The progress HUD is keyed "vis_list_data" so the cancel and post-execute paths both hide
        // the same HUD.
        AsyncTask<Void, Void, ArrayList<VISListData>> topTask = new AsyncTask<Void, Void, ArrayList<VISListData>>() {
            @Override
            protected void onPreExecute() {
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "vis_list_data");

                super.onPreExecute();
            }

            @Override
            protected ArrayList<VISListData> doInBackground(Void... params) {
                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store the task returns null. onPostExecute then only hides the
                // HUD: the list and mProcessingDatas keep their previous contents, and the
                // listener is not notified.
                if (store == null) {
                    return null;
                }

                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                String date = AppManager.getInstance(mContext).getViewingDate();
                // User id, channel code, viewing date and store code together select which rows
                // are returned.
                return DataManager.getInstance(mContext).getVISListDatas(userId, channelCode, date, storeCode);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("vis_list_data");

                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<VISListData> viss) {
                AppManager.hideProgressHud("vis_list_data");

                if (viss == null) {
                    return;
                }
                // Stored so that a later finish-all request can queue every loaded row, not only
                // the edited ones.
                mProcessingDatas = viss;
                updateWithDatas(viss);

                // The host is told loading finished only after a non-null result has been bound to
                // the list.
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        };

        topTask.execute();
    }

    public void updateWithDatas(ArrayList<VISListData> viss) {
        // The adapter is created on the first load and reused afterwards; later loads only swap
        // its data.
        if (mVISListView.getAdapter() == null) {
            mVISListAdapter = new VISListAdapter(mContext);
            mVISListView.setAdapter(mVISListAdapter);
            Log.i("djisak", "updatewithdatas");
        }
        mVISListAdapter.updateDataSet(viss);
        Log.i("djisak", "updatewithdatas out");
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
    }

    private void attachAnswerView(final VISListData vis) {

    }

    private void dismissAnswerFragment() {

    }

    private void answerDidChange(final VISListData vis) {

    }

    /**
     * Iterates a snapshot of the queue and then clears the live queue, so each row queued before
     * the call is passed once to saveAndUploadVISData. The method is reached only through the
     * debounce runnable or the finish-all path.
     */
    private void submitQueueDatas() {
        Log.i("chkvispda", "step 10");
        ArrayList<VISListData> dataQueue = new ArrayList<>(mPendingDataQueue);
        for (VISListData vis : dataQueue) {
            Log.i("chkvispda", "step 9");
            AppManager.getInstance(mContext).saveAndUploadVISData(vis);
        }
        mPendingDataQueue.clear();
    }

    @Override
    public void requestToFinishAllTasks() {
        // In preview mode no dialog is shown, and nothing is queued or uploaded.
        if (AppManager.getInstance(mContext).isPreview()) {
            return;
        }

        Log.d(DEBUG_TAG, "requestToFinishAllTasks");

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        alert.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AsyncTask<Void, Void, Void> topTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "finish_all");

                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Cancels any pending debounced submit, so queued edits are sent by this
                        // finish path instead of by the timer.
                        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
                        if (mProcessingDatas == null) {
                            return null;
                        }
                        // Rows already queued by an edit are moved to the end, not doubled.
                        // contains and remove compare with VISListData.equals. Example: 3 loaded
                        // rows, 1 already queued, gives a queue of 3.
                        for (VISListData data : mProcessingDatas) {
                            if (mPendingDataQueue.contains(data)) {
                                mPendingDataQueue.remove(data);
                            }
                            mPendingDataQueue.add(data);
                        }

                        return null;
                    }

                    @Override
                    protected void onCancelled() {
                        AppManager.hideProgressHud("finish_all");

                        super.onCancelled();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // An empty queue hides the HUD at once. Otherwise the submit waits 1000 ms
                        // and is then posted again to the handler. The HUD is hidden only after
                        // the upload calls have been made.
                        if (mPendingDataQueue.size() > 0) {
                            mVISListAdapter.notifyDataSetChanged();
                            mPendingQueueHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPendingQueueHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            submitQueueDatas();
                                            AppManager.hideProgressHud("finish_all");
                                        }
                                    });
                                }
                            }, 1000);
                        } else {
                            AppManager.hideProgressHud("finish_all");
                        }
                    }
                };

                topTask.execute();
            }
        });
        alert.setNegativeButton(R.string.COMMON_CANCEL, null);
        // The message view and buttons can be looked up only after show() builds the dialog; their
        // text is then enlarged to 30 and 22.
        AlertDialog dialog = alert.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTextSize(30);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);
    }

    @Override
    public void hideKeyboard() {
        // Keyboard hiding is delegated to the host; without a listener this does nothing.
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    /**
     * Count and items come from the outer visarray, so the adapter shows whichever list
     * updateDataSet last assigned.
     */
    public class VISListAdapter extends BaseAdapter {
        private Context mContext;

        public VISListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public VISListData getItem(int position) {
            return visarray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public int getCount() {
            return visarray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VISListData vis = getItem(position);

            VISCellView cellView;
            // A recycled view is cast back to VISCellView. parseData then refills it with this
            // position's row, replacing values from the row it showed earlier.
            if (convertView != null) {
                cellView = (VISCellView) convertView;
            } else {
                cellView = new VISCellView(mContext);
            }
            cellView.parseData(vis);
            TextView darlieedit = cellView.findViewById(R.id.darlieeditt);
            TextView colgateedit = cellView.findViewById(R.id.colgateeditt);
            TextView sensodyneedit = cellView.findViewById(R.id.sensodyneeditt);
            TextView oralbedit = cellView.findViewById(R.id.oralbeditt);
            TextView otheredit = cellView.findViewById(R.id.otherseditt);
            TextView brand6edit = cellView.findViewById(R.id.brand6edit);
            // Only the sixth field's visibility depends on the client. For a client value matching
            // neither branch, a recycled cell keeps whatever visibility it had.
            if (mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("darlie")) {
                brand6edit.setVisibility(View.GONE);
            } else if ((mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("clorox") ||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("gsk") ||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("ms2") ||
                    mContext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("pernod2"))) {
                brand6edit.setVisibility(View.VISIBLE);
            }

            // One listener serves all six fields. The tapped field comes from v, while vis and the
            // six TextViews are captured from this binding, so the dialog edits the row this cell
            // showed when getView last bound it.
            View.OnClickListener editClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
                    builder.setMessage(vis.getItemName());
                    // Set up the input
                    final EditText input = new EditText(mContext);
                    // Numeric input only
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(lp);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The dialog opens with the tapped field's current text and accepts numbers
                    // only.
                    input.setText(((TextView) v).getText().toString());
                    builder.setView(input);
                    // Set up the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TextView) v).setText(input.getText().toString());
                            // The tapped field is updated before this check. An empty entry
                            // therefore clears the field on screen, but the row is not changed or
                            // queued.
                            if (!input.getText().toString().equals("")) {


                                // All six fields are copied into the row, not only the tapped one,
                                // so the row matches the whole cell at the moment OK is pressed.
                                vis.setdarlie(darlieedit.getText().toString());
                                vis.setcolgate(colgateedit.getText().toString());
                                vis.setsensodyne(sensodyneedit.getText().toString());
                                vis.setoralb(oralbedit.getText().toString());
                                vis.setothers(otheredit.getText().toString());
                                vis.setbrand6(brand6edit.getText().toString());


                                // The row is stamped with the current user, channel and store
                                // before it is queued for upload.
                                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                                int userId = AppManager.getInstance(mContext).getUserId();
                                String channelCode = store.getChannelCode();
                                String storeCode = store.getStoreCode();
                                vis.setChannelCode(channelCode);
                                vis.setStoreCode(storeCode);
                                vis.setUserId(userId);

                                // Hands the row to the debounce queue, which uploads it once no
                                // further edit arrives for 2.5 seconds.
                                togglechanged(vis);

                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Toggles the soft keyboard after a non-empty value has been
                                // accepted.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    });

                    AlertDialog dialog = builder.show();
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(30);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);
                }
            };

            darlieedit.setOnClickListener(editClickListener);
            colgateedit.setOnClickListener(editClickListener);
            sensodyneedit.setOnClickListener(editClickListener);
            oralbedit.setOnClickListener(editClickListener);
            otheredit.setOnClickListener(editClickListener);
            brand6edit.setOnClickListener(editClickListener);

            return cellView;
        }



        /**
         * Assigns the list without copying. Setter calls made in the edit dialog therefore change
         * the same objects held in mProcessingDatas and in the pending queue.
         */
        public void updateDataSet(ArrayList<VISListData> viss) {
            visarray  = viss;
            notifyDataSetChanged();


            // Logs each row's item name and first brand value after the list is swapped.
            for (VISListData vis : visarray) {

                Log.i("ijitehfk",vis.getItemName()+"a");
                Log.i("ijitehfk",vis.getdarlie()+"b");
            }
        }
    }

    /**
     * Debounces uploads: each edit moves its row to the end of the queue, cancels the scheduled
     * submit and posts a new one 2500 ms out. Example: edits at 0 s and 2 s are submitted together
     * at about 4.5 s, and a row edited twice is uploaded once.
     */
    private void togglechanged(VISListData vis) {

        Log.i("ijitehfk", vis.getStoreCode());
        Log.i("ijitehfk", vis.getchannelcode());
        vis.toggledata(vis);
        // Refreshes the visible cells after toggledata changes the row.
        mVISListAdapter.notifyDataSetChanged();
        if (mPendingDataQueue.contains(vis)) {
            mPendingDataQueue.remove(vis);
        }
        mPendingDataQueue.add(vis);
        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
        mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);
    }
    /**
     * Hides the keyboard on any child click and returns true, which marks the click as handled.
     */
    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            hideKeyboard();
            return true;
        }
    }

}
