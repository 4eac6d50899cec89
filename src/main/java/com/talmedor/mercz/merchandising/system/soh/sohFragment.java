/*
 * Shows the stock-on-hand list for the selected store and viewing date in an expandable list, and
 * lets the user edit SOH, facing and expiry month per item. Loading runs in an AsyncTask on every
 * onStart, then fills or refreshes a single adapter. Tapping a child opens a built-in-code dialog
 * whose save button writes the values into the item and appends it to a pending queue. A
 * main-thread Handler debounces uploads, so the queue is flushed 2.5 seconds after the last edit,
 * or on confirmation from requestToFinishAllTasks. The queue, handler and runnable are created in
 * onCreateView, so that must run before any edit or finish request.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * TaskFragment subclass; the load, filter, finish-all and keyboard hooks here are driven through
 * its listener and overrides.
 */
public class sohFragment extends TaskFragment {
    private static final String DEBUG_TAG = "sohFragment";
    private Executor executor = Executors.newSingleThreadExecutor();
    private Context mContext;
    private boolean isLiveScanImageRunning = false;
    private ExpandableListView mOOSListView;
    private sohListAdapter mOOSListAdapter;
    /**
     * Created with the no-argument constructor in onCreateView, so it posts to the thread that ran
     * onCreateView, and the queue is only touched from that thread.
     */
    private Handler mPendingQueueHandler;
    private Runnable mPendingQueueRunnable;
    /**
     * Edited items waiting for upload, in the order of their latest edit; an item appears at most
     * once.
     */
    private ArrayList<SOHListData> mPendingDataQueue;
    /**
     * Holds the most recent successfully loaded list.
     */
    private ArrayList<SOHListData> mProcessingDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oos_check, container, false);
        mContext = getActivity();
        mOOSListView = view.findViewById(R.id.oos_check_list);
        mOOSListView.setOnChildClickListener(new CustomChildClickListener());

        // Queue, handler and runnable must exist before toggleAnswer or requestToFinishAllTasks
        // run, since both use them without null checks.
        mPendingDataQueue = new ArrayList<>();
        mPendingQueueHandler = new Handler();
        // A single shared runnable instance, so removeCallbacks can cancel a pending flush before
        // a new one is scheduled.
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
        // Reloads the list each time the fragment starts, so returning to it picks up a changed
        // store or viewing date.
        loadOOSTasks();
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

    /**
     * Load SOH list data for the selected store and viewing date
     */
    public void loadOOSTasks() {
        new AsyncTask<Void, Void, ArrayList<SOHListData>>() {

            @Override
            protected void onPreExecute() {
                // The tag string pairs this HUD with the hide calls in onCancelled and
                // onPostExecute; both must use the same tag.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "oos_check_list_data");
                super.onPreExecute();
            }
            @Override
            protected ArrayList<SOHListData> doInBackground(Void... params) {

                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store the task returns null, and onPostExecute leaves the list
                // untouched and does not notify the listener.
                if (store == null) {
                    return null;
                }
                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();

                String date = AppManager.getInstance(mContext).getViewingDate();
                return DataManager.getInstance(mContext).getSOHListDatas( userId, channelCode, storeCode, date);
            }
            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("oos_check_list_data");
                super.onCancelled();
            }
            @Override
            protected void onPostExecute(ArrayList<SOHListData> oosChecks) {
                AppManager.hideProgressHud("oos_check_list_data");
                // A null result means no store or no data from DataManager; the previous list
                // stays on screen.
                if (oosChecks == null) {
                    return;
                }

                mProcessingDatas = oosChecks;
                updateWithDatas(oosChecks);

                if (mTaskFragmentListener != null) {
                    // The listener hears about completion only after the adapter holds the new
                    // data.
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    public void updateWithDatas(ArrayList<SOHListData> oosChecks) {
        // The adapter is created only on the first load; later loads reuse it and just swap its
        // data set.
        if(mOOSListView.getExpandableListAdapter() == null) {
            mOOSListAdapter = new sohListAdapter(mContext, oosChecks);
            mOOSListView.setAdapter(mOOSListAdapter);
        }
        mOOSListAdapter.updateDataSet(oosChecks);
        // Reapplies the display filter with an empty keyword after every data swap, so a keyword
        // typed before the reload is not kept.
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mOOSListAdapter.updateDisplayWithKeyword(keyword);
    }


    /**
     * Store the entered SOH, facing and expire date, mark the item as pending
     * upload and queue it for a delayed submit
     */
    private void toggleAnswer(SOHListData oosCheck, String soh,String facing, String expire) {
        oosCheck.setsoh(soh);
        oosCheck.setfacing(facing);
        oosCheck.setexpiredate(expire);
        // Status 1 is set before the upload is queued, and the adapter is refreshed so the row
        // redraws with it.
        oosCheck.setsync_status(1);
        mOOSListAdapter.notifyDataSetChanged();
        // Removing then re-adding keeps one entry per item and moves it to the end; for example,
        // edits at 0 s and 2 s cancel the first timer, so one flush runs at about 4.5 s.
        if (mPendingDataQueue.contains(oosCheck)) {
            mPendingDataQueue.remove(oosCheck);
        }
        mPendingDataQueue.add(oosCheck);

        // clear already pending tasks to avoid multiple tasks
        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);

        // create task to submit all queue datas after 2.5 seconds delay
        mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);
    }


    private void submitQueueDatas() {
        // Iterates over a copy and then clears the whole queue, so every item queued before this
        // call is sent once.
        ArrayList<SOHListData> dataQueue = new ArrayList<>(mPendingDataQueue);
        for (SOHListData oosCheck: dataQueue) {
            AppManager.getInstance(mContext).saveAndUploadSOHData(oosCheck);
        }
        mPendingDataQueue.clear();
    }

    @Override
    public void requestToFinishAllTasks() {

        // In preview mode the finish request is ignored and no dialog appears.
        if (AppManager.getInstance(mContext).isPreview()) {
            return;
        }

        Log.d(DEBUG_TAG, "requestToFinishAllTasks");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.COMMON_FONFIRM_PROCEED);
        builder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "finish_all");
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Cancels any pending debounce so the queue is flushed only once, by the
                        // delayed post below.
                        mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
                        return null;
                    }

                    @Override
                    protected void onCancelled() {
                        AppManager.hideProgressHud("finish_all");
                        super.onCancelled();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // An empty queue hides the HUD at once; otherwise it stays up until the
                        // delayed flush hides it.
                        if (mPendingDataQueue.size() <= 0) {
                            AppManager.hideProgressHud("finish_all");
                        }
                        mOOSListAdapter.notifyDataSetChanged();
                        // After 1000 ms this posts a second runnable to the same handler; that
                        // runnable sends the queue and then hides the HUD.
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
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.COMMON_CANCEL, null);
        AlertDialog dialog = builder.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        // Enlarged message and button text; findViewById and getButton are only usable after
        // show() has created the dialog.
        messageText.setTextSize(30);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);


    }

    @Override
    public void hideKeyboard() {
        // Keyboard hiding is delegated to the hosting listener; with no listener it does nothing.
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    private class CustomChildClickListener implements ExpandableListView.OnChildClickListener

    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // The return value tells the list whether the click was consumed.
            return oosclick(groupPosition,childPosition);
        }
    }

    /**
     * Returns false when the adapter has no child at that position, leaving the click unhandled;
     * otherwise opens the editor dialog and returns true.
     */
    private boolean oosclick(int groupPosition, int childPosition) {
        hideKeyboard();
        final SOHListData oosCheck = (SOHListData)mOOSListAdapter.getChild(groupPosition, childPosition);
        if (oosCheck == null) {
            return false;
        }
        Log.d(DEBUG_TAG, "onChildClick, OOS: "+oosCheck);

        // The layout supplies the title and the cusddatelin container; the rows, fields, checkbox
        // and button are added to that container in code.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom);
        // set up linlayout
        LinearLayout ttr = dialog.findViewById(R.id.cusddatelin);
        ttr.setMinimumWidth(500);
        ttr.setPadding(10, 10, 10, 10);
        //set up title
        TextView oostitletext = dialog.findViewById(R.id.oostitletext);
        oostitletext.setText(oosCheck.getItemName());
        // set up text lin
        LinearLayout sohttr = new LinearLayout(mContext);
        LinearLayout facttr = new LinearLayout(mContext);
        LinearLayout expttr = new LinearLayout(mContext);
        sohttr.setGravity(Gravity.NO_GRAVITY);
        facttr.setGravity(Gravity.NO_GRAVITY);
        expttr.setGravity(Gravity.NO_GRAVITY);


        // set up textview
        TextView sohlab = new TextView(mContext);
        TextView faclab = new TextView(mContext);
        TextView explab = new TextView(mContext);
        sohlab.setText("SOH: ");
        faclab.setText("FACING: ");
        explab.setText("Expire date: ");
        sohlab.setWidth(250);
        faclab.setWidth(250);
        explab.setWidth(250);

        // set edittext
        final EditText sohedt = new EditText(mContext);
        // Fields start with the item's stored values, so saving without edits writes the same
        // values back.
        sohedt.setText(oosCheck.getsoh());
        final EditText facedt = new EditText(mContext);
        facedt.setText(oosCheck.getfacing());
        final EditText expedt = new EditText(mContext);
        expedt.setText(oosCheck.getexpiredate());
        CheckBox nosell = new CheckBox(mContext);
        nosell.setText("無賣");
        // A generated id gives the checkbox a unique id.
        nosell.setId(View.generateViewId());

        // set enabled state ("-" marks an item that is not sold)
        if (oosCheck.getsoh().equals("-")) {
            // This setChecked runs before the change listener is attached, so opening an item
            // stored as "-" keeps the "-" texts instead of clearing them.
            sohedt.setEnabled(false);
            facedt.setEnabled(false);
            expedt.setEnabled(false);
            nosell.setChecked(true);
        } else {
            sohedt.setEnabled(true);
            facedt.setEnabled(true);
            expedt.setEnabled(true);
            nosell.setChecked(false);
        }


        //select date
        expedt.setFocusableInTouchMode(false);
        // With touch focus off, a tap opens the month picker instead of the keyboard, so the field
        // is filled only by the picker or the checkbox.
        expedt.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Calendar calendar = Calendar.getInstance();

                        MonthYearPickerDialog dialog = new MonthYearPickerDialog(mContext,
                                new MonthYearPickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(int year,int month) {
                                        // The day is fixed to 1 and only month and year are shown,
                                        // in the same "MM-yyyy" form that the parsing below
                                        // splits.
                                        calendar.set(Calendar.YEAR, year);
                                        calendar.set(Calendar.MONTH, month);
                                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yyyy");
                                        expedt.setText(dateFormat.format(calendar
                                                .getTime()));
                                    }
                                });

                        // The picker defaults to the current month and year unless a stored expiry
                        // is present.
                        int currentMonth = calendar.get(Calendar.MONTH);
                        int currentYear = calendar.get(Calendar.YEAR);

                        // stored expire date is in "MM-yyyy" form
                        if (oosCheck.getexpiredate() != null && !oosCheck.getexpiredate().equals("") && !oosCheck.getexpiredate().equals("-")) {
                            // Splits on "-": part 0 is the month, part 1 the year; a stored month
                            // of 07 gives currentMonth 6.
                            String[] dateParts =oosCheck.getexpiredate().split("-");
                            currentMonth = Integer.parseInt(dateParts[0]) - 1;
                            currentYear = Integer.parseInt(dateParts[1]);
                        }

                        // Passes a 1-based month back to the picker, so the 07 example above opens
                        // on month 7.
                        dialog.show(currentYear, currentMonth + 1);


                    }
                });


        // Each field fills the row width left after its fixed 250-pixel label.
        sohedt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        facedt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        expedt.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // limit editext
        sohedt.setInputType(InputType.TYPE_CLASS_NUMBER);
        facedt.setInputType(InputType.TYPE_CLASS_NUMBER);
        expedt.setInputType(InputType.TYPE_CLASS_DATETIME);




        // construct view
        sohttr.addView(sohlab);
        sohttr.addView(sohedt);
        facttr.addView(faclab);
        facttr.addView(facedt);
        expttr.addView(explab);
        expttr.addView(expedt);


        //button

        Button saveButton = new Button(mContext);

        saveButton.setText("save");



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current field texts to toggleAnswer, which stores them, marks the
                // item, and schedules the debounced upload; closing the dialog does not cancel
                // that upload.
                toggleAnswer(oosCheck,sohedt.getText().toString(),facedt.getText().toString(),expedt.getText().toString());
                dialog.dismiss();
            }
        });

        ttr.addView(sohttr);
        ttr.addView(facttr);
        ttr.addView(expttr);

        //no sell
        nosell.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Checking disables the three fields and fills them with "-", so saving stores "-"
                // for all three.
                if (isChecked) {
                    sohedt.setEnabled(false);
                    facedt.setEnabled(false);
                    expedt.setEnabled(false);

                    sohedt.setText("-");
                    facedt.setText("-");
                    expedt.setText("-");
                }else {
                    // Unchecking re-enables the fields and empties them; the earlier values are
                    // not restored.
                    sohedt.setEnabled(true);
                    facedt.setEnabled(true);
                    expedt.setEnabled(true);

                    sohedt.setText("");
                    facedt.setText("");
                    expedt.setText("");
                }
            }
        });



        // The checkbox and save button come after the three rows, in that order.
        ttr.addView(nosell);
        ttr.addView(saveButton);
        dialog.show();
        // The dismiss listener only logs; it does not save, so closing without pressing save
        // discards the edits.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i("ondiss","diss");
            }
        });

        return true;

    }


}
