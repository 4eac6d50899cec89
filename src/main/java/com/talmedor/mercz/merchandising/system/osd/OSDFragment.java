/*
 * Shows the selected store's OSD tasks for the viewing date in an expandable list, lets the user
 * answer each task's reason, and attaches photos and PDF documents. onStart loads the rows in the
 * background through DataManager and hands them to OSDListAdapter. A child tap fetches the reasons
 * for that row's category, and the first reason's input type picks a free-text, single-choice or
 * multiple-choice dialog. Every changed answer is written into the row, redrawn and passed to
 * AppManager to save and upload. Work that reaches the database or files runs in AsyncTasks, with
 * a progress HUD keyed by a string that is shown before the work and hidden afterwards.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.io.File;
import java.util.ArrayList;

/**
 * Host fragment for the OSD list. It reports load completion and keyboard requests through
 * mTaskFragmentListener, which is inherited from TaskFragment.
 */
public class OSDFragment extends TaskFragment {
    private static final String DEBUG_TAG = "OSDFragment";
    /**
     * The hosting activity, stored in onCreateView. The background tasks, dialogs and AppManager
     * calls all use it, so they need the view to have been created first.
     */
    private Context mContext;

    // UI
    private ExpandableListView mOSDListView;
    /**
     * Created once, on the first data load, and reused by every later update and dialog callback.
     */
    private OSDListAdapter mOSDListAdapter;

    /**
     * Lets the host take a picture for one row. The adapter calls it with the cell's image view
     * and the row's data, and the result comes back through photoDidCapture.
     */
    public interface CellCapturePictureListener {
        void onRequestToCapturePicture(ImageView view, OSDListData osd);
    }

    /**
     * Passed to the adapter only when the adapter is first created, so a listener set after the
     * first load does not reach it.
     */
    private CellCapturePictureListener mCapturePictureListener = null;

    public CellCapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the click handlers. The list stays without an adapter
        // until the first load finishes.
        View view = inflater.inflate(R.layout.fragment_osd, container, false);
        mContext = getActivity();

        mOSDListView = view.findViewById(R.id.osd_list);

        mOSDListView.setOnChildClickListener(new CustomOnChildClickListener());
        mOSDListView.setOnItemLongClickListener(new CustomOnItemLongClickListener());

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

        // Reloads on every start, so returning to the fragment shows the current rows for the
        // selected store and date.
        loadOSDTasks();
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

    /**
     * Loads the rows for the signed-in user, the selected store's channel and store codes, and the
     * viewing date. The listener hears about the load only when a non-null list comes back.
     */
    public void loadOSDTasks() {
        // Load tasks in the background
        new AsyncTask<Void, Void, ArrayList<OSDListData>>() {
            @Override
            protected void onPreExecute() {
                // The HUD key "osd_list_data" pairs this show with the hide in onCancelled and
                // onPostExecute.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "osd_list_data");

                // Do not forget to call super.onPreExecute()
                super.onPreExecute();
            }

            @Override
            protected ArrayList<OSDListData> doInBackground(Void... voids) {

                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store there is nothing to query. Returning null makes
                // onPostExecute skip the list update and the listener call.
                if (store == null)
                    return null;

                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = store.getChannelCode();
                String storeCode = store.getStoreCode();
                String date = AppManager.getInstance(mContext).getViewingDate();

                return DataManager.getInstance(mContext).getOSDListDatas(userId, channelCode, storeCode, date);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("osd_list_data");

                // Do not forget to call super.onCancelled()
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<OSDListData> osds) {

                AppManager.hideProgressHud("osd_list_data");

                // A null result leaves the current list as it is and does not notify the listener.
                if (osds == null) {
                    return;
                }

                updateWithDatas(osds);

                if (mTaskFragmentListener != null)
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
            }
        }.execute();
    }

    /**
     * The first call builds the adapter and attaches the capture listener. Every call then
     * replaces the adapter's data and clears any keyword filter by passing an empty keyword.
     */
    public void updateWithDatas(ArrayList<OSDListData> datas) {
        if (mOSDListView.getAdapter() == null) {
            mOSDListAdapter = new OSDListAdapter(mContext, datas);
            mOSDListAdapter.setCapturePictureListener(mCapturePictureListener);

            mOSDListView.setAdapter(mOSDListAdapter);
        }

        mOSDListAdapter.updateDataSet(datas);
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        mOSDListAdapter.updateDisplayWithKeyword(keyword);
    }

    /**
     * Opens the reason dialog for the tapped task. The reasons for its category are loaded off the
     * main thread, then shown.
     */
    private class CustomOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

            final OSDListData osd = (OSDListData) (mOSDListAdapter.getChild(groupPosition, childPosition));
            // Returning false when no row exists at that position leaves the click unhandled.
            if (osd == null)
                return false;

            Log.d(DEBUG_TAG, "onChildClick, OSD: " + osd);

            new AsyncTask<Void, Void, ArrayList<OSDReason>> () {
                @Override
                protected void onPreExecute() {
                    AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "get_osd_reason");

                    // Do not forget to call super.onPreExecute()
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<OSDReason> doInBackground(Void... voids) {

                    // Runs on a background thread. Only the row's reason category decides which
                    // reasons are offered.
                    return DataManager.getInstance(mContext).getOSDReasonsWithReasonCategory(osd.getReasonCategory());
                }

                @Override
                protected void onPostExecute(ArrayList<OSDReason> osdReasons) {
                    AppManager.hideProgressHud("get_osd_reason");

                    // Hides the keyboard before the dialog appears, so it does not cover the list.
                    hideKeyboard();
                    Log.i("traceeeeee", "1");

                    attachOSDReasonAlertDialog(osd, osdReasons);

                    super.onPostExecute(osdReasons);
                }

            }.execute();
            // Returns true at once so the list treats the tap as handled while the reasons are
            // still loading.
            return true;
        }
    }

    /**
     * A long press on a task row shows that row's saved photo. A long press on a group header is
     * not handled.
     */
    private class CustomOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Treats the id as a packed position and decodes its type and its group and child
            // indexes from it.
            int itemType = ExpandableListView.getPackedPositionType(l);
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                int childPosition = ExpandableListView.getPackedPositionChild(l);
                int groupPosition = ExpandableListView.getPackedPositionGroup(l);
                hideKeyboard();

                OSDListData osd = (OSDListData)(mOSDListAdapter.getChild(groupPosition, childPosition));
                showPhoto(osd);

                return true;
            } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

                // Returning false lets the list apply its default handling to group headers.
                return false;
            }
            return false;
        }
    }

    /**
     * Picks and builds the dialog from the first reason's input type. A negative value gives free
     * text, 1 gives single choice, and any other value gives multiple choice, where the value is
     * the most ticks allowed and 0 means no limit.
     */
    private void attachOSDReasonAlertDialog(OSDListData osd, ArrayList<OSDReason> osdReasons) {

        // Does nothing when the category has no reasons, so the tap shows no dialog.
        if (osdReasons == null || osdReasons.size() <= 0)
            return;

        OSDReason osdSample = osdReasons.get(0);

        Log.d(DEBUG_TAG, "attachOSDReasonAlertDialog");

        int inputType = osdSample.getInputType();
        // The saved answer, which is either free text or a comma-separated list of reason codes.
        String answer = osd.getReasonCode();

        if (inputType < 0) {
            createInputViewDialog(osd, answer);
        } else {

            // Splits the saved codes and drops spaces around the commas. For example, "A01, B02"
            // becomes ["A01", "B02"].
            String[] answerList = answer.split("\\s*,\\s*");

            boolean[] checkedItems = new boolean[osdReasons.size()];
            String[] choices = new String[osdReasons.size()];

            int savedIndex = -1;

            if (inputType >= 0) {
                for (int i = 0; i < osdReasons.size(); i++) {
                    OSDReason osdReason = osdReasons.get(i);
                    // Each row is labelled as "(code)" followed by two tabs and the reason text.
                    choices[i] = "(" + osdReason.getReasonCode() + ")" + "\t\t" + osdReason.getReasonText();
                    // Multiple choice ticks every reason whose code appears anywhere in the saved
                    // list. Single choice keeps the first row whose code equals the first saved
                    // code. After that match, savedIndex no longer changes.
                    if (inputType != 1 || savedIndex != -1) {
                        checkedItems[i] = false;
                        for (int jj = 0; jj < answerList.length; jj++) {
                            String answerCode = answerList[jj];
                            if (answerCode.equals(osdReason.getReasonCode())) {
                                checkedItems[i] = true;
                                break;
                            }
                        }
                    } else {
                        String answerCode = answerList[0];
                        if (answerCode.equals(osdReason.getReasonCode())) {
                            savedIndex = i;
                        }
                    }
                }
            }

            // Input type 1 is single selection, others are multiple selection with a choice limit
            if (inputType == 1) {
                // savedIndex stays -1 when no reason matches the saved code, so the dialog opens
                // with no row ticked.
                createSingleSelectionDialog(osdReasons, osd, choices, savedIndex);
            } else {
                createMultipleSelectionDialog(osdReasons, osd, choices, checkedItems, inputType);
            }
        }
    }

    /**
     * Shared state for the reason dialogs. Each dialog resets it when it opens, and its OK handler
     * reads it afterwards.
     */
    private int mSelectedIndex = -1;
    private boolean[] mOriginalCheckedItems;

    /**
     * Free-text answer dialog. The EditText starts with the saved answer and the cursor at its
     * end, and the answer is stored only when it has been edited.
     */
    private void createInputViewDialog(OSDListData osd, String answer) {

        final String originalAnswer = answer;

        // THEME_HOLO_LIGHT together with the title view's Black colour gives a dark title on a
        // light dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        TextView titleTextView = new TextView(mContext);
        titleTextView.setMaxLines(Integer.MAX_VALUE);
        titleTextView.setText(osd.getTask());
        titleTextView.setTextSize(30);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(getResources().getColor(R.color.Black));
        // 20 dp of padding, converted to pixels for the current screen density.
        int padding = Math.round(AppManager.convertDpToPixel(20, mContext));
        titleTextView.setPadding(padding, padding, padding, padding);
        builder.setCustomTitle(titleTextView);

        // Set input view
        final EditText input = new EditText(mContext);
        if (answer != null && answer.length() > 0) {
            input.setText(answer);
            input.setSelection(answer.length());
        }
        builder.setView(input);

        // Set up the buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons toggle the soft keyboard, so closing the dialog also changes the
                // keyboard opened by typing.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                String inputMsg = input.getText().toString();
                // An empty entry, or an entry that equals the original answer, closes the dialog
                // without saving or uploading.
                if (inputMsg != null && inputMsg.length() > 0 && !inputMsg.equals(originalAnswer)) {
                    answerDidChange(osd, inputMsg);
                }
            }
        });
        // Sizes the buttons after show(), because the buttons exist only once the dialog has been
        // shown.
        AlertDialog alertDialog = builder.show();
        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextSize(22);
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setTextSize(22);
    }

    /**
     * Single-choice reason dialog. savedIndex is the row to preselect, or -1 for none, and OK
     * saves only a selection that differs from it.
     */
    private void createSingleSelectionDialog(ArrayList<OSDReason> osdReasons, OSDListData osd,
                                             String[] choices, int savedIndex) {

        // Keeps the starting index so the OK handler can tell whether the user picked another row.
        final int originalIndex = savedIndex;
        mSelectedIndex = savedIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        TextView titleTextView = new TextView(mContext);
        titleTextView.setMaxLines(Integer.MAX_VALUE);
        titleTextView.setText(osd.getTask());
        titleTextView.setTextSize(30);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(getResources().getColor(R.color.Black));
        int padding = Math.round(AppManager.convertDpToPixel(20, mContext));
        titleTextView.setPadding(padding, padding, padding, padding);
        builder.setCustomTitle(titleTextView);

        // Set list view
        builder.setSingleChoiceItems(choices, mSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Set up the buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mSelectedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                // INVALID_POSITION means no row is ticked. In that case OK closes the dialog and
                // saves nothing.
                if (mSelectedIndex == ListView.INVALID_POSITION)
                    return;

                if (mSelectedIndex != originalIndex) {
                    answerDidChange(osdReasons, osd, mSelectedIndex);
                }
            }
        });
        // Uses create() rather than show() so the font-size hook can be installed before the
        // dialog appears.
        AlertDialog alertDialog = builder.create();
        configureAlertDialogListViewFontSize(22, alertDialog);
        alertDialog.show();
        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextSize(22);
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setTextSize(22);
    }

    /**
     * Multiple-choice reason dialog. checkedItems is shared with the dialog and changes as the
     * user taps, and choiceLimit caps how many rows may be ticked, with 0 meaning no cap.
     */
    private void createMultipleSelectionDialog(ArrayList<OSDReason> osdReasons, OSDListData osd,
                                               String[] choices, final boolean[] checkedItems, final int choiceLimit) {

        // Copies the starting ticks, because the dialog writes every tap into checkedItems and the
        // OK handler needs the original state to compare against.
        mOriginalCheckedItems = new boolean[checkedItems.length];
        System.arraycopy(checkedItems, 0, mOriginalCheckedItems, 0, checkedItems.length);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        TextView titleTextView = new TextView(mContext);
        titleTextView.setMaxLines(Integer.MAX_VALUE);
        titleTextView.setText(osd.getTask());
        titleTextView.setTextSize(30);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(getResources().getColor(R.color.Black));
        int padding = Math.round(AppManager.convertDpToPixel(20, mContext));
        titleTextView.setPadding(padding, padding, padding, padding);
        builder.setCustomTitle(titleTextView);

        builder.setMultiChoiceItems(choices, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                // Check choice limit if limit not equal to 0
                if (choiceLimit != 0) {
                    // The dialog has already recorded this tap in checkedItems, so the count
                    // includes the new tick. For example, with a limit of 2, a third tick gives 3
                    // > 2, and that tick is undone.
                    int num = getNumberOfCheckedItems(checkedItems);
                    if (num > choiceLimit) {
                        checkedItems[which] = false;

                        // Make sure UI sync with this array
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);

                        Toast.makeText(AppManager.getAppContext(),
                                "Can only choose " + choiceLimit + " options.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Set up the buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Saves only when at least one row's tick differs from the state the dialog opened with.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (isCheckedItemsChanged(mOriginalCheckedItems, checkedItems)) {
                    answerDidChange(osdReasons, osd, checkedItems);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        configureAlertDialogListViewFontSize(22, alertDialog);
        alertDialog.show();
        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextSize(22);
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setTextSize(22);
    }

    /**
     * Compares the two arrays position by position and stops at the first difference. Both arrays
     * are expected to have the same length.
     */
    private boolean isCheckedItemsChanged(boolean[] originalCheckedItems, boolean[] newCheckedItems) {

        for (int i = 0; i < newCheckedItems.length; i++) {
            if (originalCheckedItems[i] != newCheckedItems[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the true entries. For example, [true, false, true] gives 2.
     */
    private int getNumberOfCheckedItems(boolean[] checkedItems) {

        int num = 0;
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i])
                num++;
        }
        return num;
    }

    // Input

    private void answerDidChange(OSDListData osd, String inputStr) {

        osd.setReasonCode(inputStr);
        mOSDListAdapter.notifyDataSetChanged();
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    // Single selection

    private void answerDidChange(ArrayList<OSDReason> osdReasons, OSDListData osd, int savedIndex) {

        OSDReason osdReason = osdReasons.get(savedIndex);

        osd.setReasonCode(osdReason.getReasonCode());
        mOSDListAdapter.notifyDataSetChanged();
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    // Multiple selection

    private void answerDidChange(ArrayList<OSDReason> osdReasons, OSDListData osd, boolean[] checkedItems) {

        ArrayList<String> reasonCodeStrLs = new ArrayList<>();

        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                OSDReason reason = osdReasons.get(i);
                reasonCodeStrLs.add(reason.getReasonCode());
            }
        }

        String[] rcodes = reasonCodeStrLs.toArray(new String[reasonCodeStrLs.size()]);
        String phrase = TextUtils.join(",", rcodes);

        osd.setReasonCode(phrase);
        mOSDListAdapter.notifyDataSetChanged();
        AppManager.getInstance(mContext).saveAndUploadOSDData(osd);
    }

    /**
     * Handles a picture taken for a row. It decodes the bytes and saves the image on a background
     * thread, then shows a preview on the cell and uploads the row and the photo. Null data
     * returns at once.
     */
    public void photoDidCapture(final byte[] data, final OSDListData osd, final ImageView view) {

        Log.d(DEBUG_TAG, "photoDidCapture");

        if (data == null)
            return;

        new AsyncTask<Void, Void, Bitmap>() {

            // Set in doInBackground and read again in onPostExecute to rebuild the local path for
            // the upload.
            String photoName = null;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);

                // With no cell view to show the result, the method returns before naming or saving
                // anything, so the preview is null and onPostExecute skips the save and both
                // uploads.
                if (view == null)
                    return null;

                photoName = AppManager.getPhotoNameWithTaskData(mContext, osd);
                // Removes line breaks and surrounding spaces from the generated name before it is
                // used in file paths.
                photoName = photoName.replaceAll("[\n\r]", "").trim();

                // Save the image to internal memory
                String path = AppManager.getPhotoLocalPath(mContext, photoName);
                AppManager.saveImageToPath(bitmap, path);
                // Points the row at the newest image and counts one more photo. The upload in
                // onPostExecute sends this updated row.
                osd.setFilePath(path);
                osd.setNoOfPhoto(osd.getNoOfPhoto() + 1);

                // Save a copy of the image to external storage
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);

                // Preview the image
                return AppManager.getScaledImageFromInternal(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                // Only a loaded preview leads to the row save and the photo upload. A null preview
                // skips both, but the HUD is still hidden.
                if (bitmap != null) {
                    // Save the data
                    AppManager.getInstance(mContext).saveAndUploadOSDData(osd);

                    ImageButton cameraButton = (ImageButton) view;
                    if (cameraButton != null)
                        cameraButton.setImageBitmap(bitmap);

                    String localPath = AppManager.getPhotoLocalPath(mContext, photoName);
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, localPath, null, osd.getTask(), osd.getBrandName(), "");
                }

                AppManager.hideProgressHud("task_activity");
            }
        }.execute();
    }

    /**
     * Shows the row's saved image in a plain dialog. A row whose file path is empty shows nothing.
     */
    private void showPhoto(OSDListData osd) {

        if (osd.getFilePath().isEmpty())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // set image
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(AppManager.getImageFromInternal(osd.getFilePath()));

        builder.setView(imageView);

        builder.show();
    }

    /**
     * Lists the PDFs for the selected store's channel and the viewing date. When a list comes
     * back, it lets the user pick one to open.
     */
    private void loadOSDPdf() {
        new AsyncTask<Void, Void, ArrayList<OSDPdf>>() {
            @Override
            protected void onPreExecute() {
                Log.i("here1", "5");
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "osd_pdf");

                // Do not forget to call super.onPreExecute()
                super.onPreExecute();
            }

            @Override
            protected ArrayList<OSDPdf> doInBackground(Void... voids) {

                StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store there is no channel to query. The null result ends the
                // flow without a dialog.
                if (store == null)
                    return null;

                String channelCode = store.getChannelCode();
                String date = AppManager.getInstance(mContext).getViewingDate();

                return DataManager.getInstance(mContext).getOSDPdfs(channelCode, date);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("osd_list_data");

                // Do not forget to call super.onCancelled()
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<OSDPdf> osdPdfs) {

                Log.i("here1", "4");
                AppManager.hideProgressHud("osd_pdf");

                if (osdPdfs == null) {
                    return;
                }

                attachOSDPdfSelectionAlertDialog(osdPdfs);
            }
        }.execute();
    }

    /**
     * Lets the user pick one PDF. Each row is labelled with the file name taken from the file
     * path, and the save path decides whether the file is opened directly or downloaded first.
     */
    private void attachOSDPdfSelectionAlertDialog(ArrayList<OSDPdf> osdPdfs) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);

        final String[] choices = new String[osdPdfs.size()];

        for (int i = 0; i < osdPdfs.size(); i++) {
            OSDPdf osdPdf = osdPdfs.get(i);
            File pdfFile = new File(osdPdf.getFilePath());
            choices[i] = pdfFile.getName();
        }

        // Set list view
        int selectedIndex = 0;
        builder.setSingleChoiceItems(choices, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Set up the buttons
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int selectedIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                if (selectedIndex == ListView.INVALID_POSITION)
                    return;

                OSDPdf osdPdf = osdPdfs.get(selectedIndex);
                String path = osdPdf.getSavePath();
                // A PDF with no save path cannot be opened or downloaded, so the choice is
                // ignored.
                if (path == null || path.isEmpty())
                    return;

                File file = new File(path);
                // A file that already exists at the save path is opened without downloading it
                // again.
                if (file.exists()) {
                    // Open file if exists
                    openPDF(path);
                } else {
                    // Download file if not exists
                    downloadAndOpenPDF(osdPdf);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        configureAlertDialogListViewFontSize(22, alertDialog);
        alertDialog.show();
        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setTextSize(22);
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setTextSize(22);
    }

    /**
     * Downloads the PDF through AppManager. The HUD shows from the prepare callback until the
     * finish callback, which then opens the saved path.
     */
    private void downloadAndOpenPDF(OSDPdf osdPdf) {
        AppManager.getInstance(mContext).downloadOSDPdf(osdPdf, new OSDPdf.OSDPdfDownloadListener() {
            @Override
            public void onPDFPrepareToDownload() {
                Log.i("here1", "6");
                AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "download_osd_pdf");
            }

            @Override
            public void onPDFFinishedDownload(String path) {
                AppManager.hideProgressHud("download_osd_pdf");
                openPDF(path);
            }
        });
    }

    /**
     * Opens a PDF in an app the user chooses. A null path shows the download-failed toast instead,
     * which covers a download that produced no file.
     */
    public void openPDF(String savePath) {

        if (savePath == null) {
            Toast.makeText(mContext, getString(R.string.OSD_PDF_DOWNLOAD_FAILED), Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(DEBUG_TAG, savePath);

        File file = new File(savePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Shares the file through this app's FileProvider, whose authority is the package name
        // followed by ".provider", so the viewer receives a content URI instead of a file path.
        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), mContext.getApplicationContext().getPackageName() + ".provider", file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Read permission is added to both the inner intent and the chooser, so the app picked
        // from the chooser can open the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent2 = Intent.createChooser(intent, getActivity().getString(R.string.OPEN_PDF));
        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // When no app can handle the chooser, the exception is caught and nothing more
            // happens.
            startActivity(intent2);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Sets the font size of the list rows in a dialog. The list view and its adapter exist only
     * once the dialog is shown, so the work is done in an OnShowListener.
     */
    private void configureAlertDialogListViewFontSize(final float fontSize, final AlertDialog alertDialog) {

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                ListView listView = ((AlertDialog) dialogInterface).getListView();
                final ListAdapter originalAdapter = listView.getAdapter();
                // Read before replacing the adapter, because setting a new adapter clears the
                // list's choices.
                int checkedPosition = listView.getCheckedItemPosition();

                // Wrap the original adapter so every row gets the requested font size
                ListAdapter adapter = new ListAdapter()
                {

                    @Override
                    public int getCount()
                    {
                        return originalAdapter.getCount();
                    }

                    @Override
                    public Object getItem(int id)
                    {
                        return originalAdapter.getItem(id);
                    }

                    @Override
                    public long getItemId(int id)
                    {
                        return originalAdapter.getItemId(id);
                    }

                    @Override
                    public int getItemViewType(int id)
                    {
                        return originalAdapter.getItemViewType(id);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        // Lets the original adapter build or recycle the row, then resizes its
                        // text. This relies on every row view being a TextView.
                        View v = originalAdapter.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(fontSize);
                        return v;
                    }

                    @Override
                    public int getViewTypeCount()
                    {
                        return originalAdapter.getViewTypeCount();
                    }

                    @Override
                    public boolean hasStableIds()
                    {
                        return originalAdapter.hasStableIds();
                    }

                    @Override
                    public boolean isEmpty()
                    {
                        return originalAdapter.isEmpty();
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer)
                    {
                        // Observers are registered on the original adapter, so changes to its data
                        // still reach the list.
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer)
                    {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    @Override
                    public boolean areAllItemsEnabled()
                    {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int position)
                    {
                        return originalAdapter.isEnabled(position);
                    }
                };

                listView.setAdapter(adapter);
                // A new adapter clears the list's choices: tick the preselected row again
                if (checkedPosition != ListView.INVALID_POSITION)
                    listView.setItemChecked(checkedPosition, true);
            }
        });
    }

    // Override

    @Override
    public void requestToFinishAllTasks() {

        Log.d(DEBUG_TAG, "requestToFinishAllTasks");
    }

    @Override
    public void hideKeyboard() {
        if (mTaskFragmentListener != null)
            mTaskFragmentListener.onRequestToHideKeyboard();
    }

    /**
     * Entry point for the host to start the PDF list flow.
     */
    public void requestToViewOSDPdfs() {
        loadOSDPdf();

    }
}
