/*
 * Lists the CRP items for the selected store, user and viewing date, reloading them in a
 * background task each time the fragment starts and showing a progress HUD meanwhile. A tap on a
 * row opens a CRPAnswerFragment dialog, and a confirmed answer is saved and uploaded through
 * AppManager. A long press shows the item's stored photo. photoDidCapture takes raw photo bytes
 * for a task. It saves them locally and externally, records the file path on the task, updates the
 * cell's button and uploads the photo. The capture listener is handed to the adapter only when the
 * adapter is first created, so it must be set before the first load completes.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class CRPFragment extends TaskFragment {

    private static final String DEBUG_TAG = "CRPFragment";

    /*
        DATA PART
     */
    private CRPListAdapter mCRPListAdapter;

    /*
        VIEW PART
     */
    private Context mContext;
    private ListView mCRPListView;

    /*
        ANSWER PART
     */
    private CRPAnswerFragment mAnswerFragment = null;

    /*
        LISTENER PART
     */
    private CellCapturePictureListener mCapturePictureListener = null;

    /*
        --------------------------------------------------------------
        ACTIVITY DELEGATE PART
        --------------------------------------------------------------
    */

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.fragment_crp, parent, false);

        // The activity is cached as the context used by the background tasks, the dialogs and
        // AppManager. It is assigned here, before onStart triggers the first load.
        mContext = getActivity();

        // Check List UI
        mCRPListView = view.findViewById(R.id.crp_list);
        mCRPListView.setOnItemClickListener(new CustomOnItemClickListener());
        mCRPListView.setOnItemLongClickListener(new CustomOnItemLongClickListener());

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

        // Loading on every start refreshes the list whenever the fragment becomes visible again.
        this.loadCRPTasks();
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


    /*
        DISPLAY PART
     */
    public CellCapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    /**
     * Only read in updateWithDatas when the adapter is first created, so a listener set after that
     * never reaches the existing adapter or its cells.
     */
    public void setCapturePictureListener(CellCapturePictureListener capturePictureListener) {
        mCapturePictureListener = capturePictureListener;
    }

    public void loadCRPTasks() {

        // The HUD is shown and hidden with the same tag "crp_list_data". That is why both
        // onCancelled and onPostExecute hide it.
        new AsyncTask<Void, Void, ArrayList<CRPListData>>() {

            @Override
            protected void onPreExecute() {
                AppManager.showProgressHud(
                        mContext, getString(R.string.LOADING), true, false, null, true, "crp_list_data");
                super.onPreExecute();
            }

            @Override
            protected ArrayList<CRPListData> doInBackground(Void... params) {

                // Check if selected store is null
                StoreListData selectedStore =
                        AppManager.getInstance(mContext).getSelectedStore();
                // With no selected store the task returns null, which makes onPostExecute only
                // hide the HUD.
                if (selectedStore == null) {
                    return null;
                }

                // Get necessary information
                int userId = AppManager.getInstance(mContext).getUserId();
                String channelCode = selectedStore.getChannelCode();
                String storeCode = selectedStore.getStoreCode();
                String viewingDate = AppManager.getInstance(mContext).getViewingDate();

                // Runs on the background thread; the rows are selected by user id, channel code,
                // store code and viewing date.
                return DataManager.getInstance(mContext).getCRPListDatas(
                        userId, channelCode, storeCode, viewingDate);
            }

            @Override
            protected void onCancelled() {
                AppManager.hideProgressHud("crp_list_data");
                super.onCancelled();
            }


            @Override
            protected void onPostExecute(ArrayList<CRPListData> crpListDatas) {

                AppManager.hideProgressHud("crp_list_data");

                // A null result leaves the list unchanged and does not report that loading
                // finished.
                if (crpListDatas == null) {
                    return;
                }

                updateWithDatas(crpListDatas);

                // The task-fragment listener hears about completion only after the list has
                // actually been updated.
                if (mTaskFragmentListener != null) {
                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    /**
     * The adapter is created the first time only and kept afterwards. Later calls just swap its
     * data set. The display is then rebuilt with an empty keyword after each update.
     */
    public void updateWithDatas(ArrayList<CRPListData> crpListDatas) {

        if (mCRPListView.getAdapter() == null) {
            mCRPListAdapter = new CRPListAdapter(mContext, crpListDatas);
            mCRPListAdapter.setCapturePictureListener(mCapturePictureListener);
            mCRPListView.setAdapter(mCRPListAdapter);
        }

        mCRPListAdapter.updateDataSet(crpListDatas);
        filterDataWithKeyword("");
    }

    @Override
    public void filterDataWithKeyword(String keyword) {
        // Needs an adapter, which exists only after updateWithDatas has run once; calling this
        // earlier would throw a NullPointerException.
        mCRPListAdapter.updateDisplayWithKeyword(keyword);
    }

    /*
        HANDLE ANSWER VIEW
     */

    private void attachAnswerView(CRPListData task) {
        // A null task is ignored, so no dialog is opened.
        if (task == null) {
            return;
        }

        FragmentManager fm = getActivity().getFragmentManager();
        // The dialog works on the given task. A finished input with non-null data is saved first
        // and the dialog is then dismissed, while a null result or a cancel only dismisses it.
        mAnswerFragment = new CRPAnswerFragment(mContext, task, new CRPAnswerView.CRPAnswerViewListener() {
            @Override
            public void onDataFinishedInput(CRPListData newData) {

                if (newData != null) {
                    answerDidChange(newData);
                }

                dismissAnswerFragment();
            }

            @Override
            public void onCancel() {
                dismissAnswerFragment();
            }
        });
        mAnswerFragment.show(fm, "psp_4_answer");
    }

    /**
     * Only the most recently created answer dialog is tracked, so this dismisses that one.
     */
    private void dismissAnswerFragment() {
        if (mAnswerFragment != null) {
            mAnswerFragment.dismiss();
        }
    }

    /**
     * The list is redrawn before the save so the row shows the new values right away; saving and
     * uploading are left to AppManager.
     */
    private void answerDidChange(CRPListData task) {
        mCRPListAdapter.notifyDataSetChanged();
        AppManager.getInstance(mContext).saveAndUploadCRPData(task);
    }

    /*
        DISPLAY PART
     */

    public void photoDidCapture(final byte[] data, final CRPListData task, final ImageView imageView) {
        // Null bytes end the call at once. Otherwise the background step builds a bitmap, saves it
        // to a local path named from the task, and stores that path on the task. It then saves the
        // task data, writes a copy to external storage under "photos", and returns a scaled
        // preview. On the UI thread the preview goes onto the button and the local file is
        // uploaded. The HUD tagged "task_activity" is hidden in both outcomes.
        Log.d(DEBUG_TAG, "photoDidCapture");

        if (data == null) {
            return;
        }

        new AsyncTask<Void, Void, Bitmap>() {
            // Carries the photo name from the background step to onPostExecute, where the upload
            // path is rebuilt from it.
            String photoName = null;

            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap bitmap = AppManager.getInstance(mContext).prepareBitmap(data);

                // Without a target view the task returns null, so nothing is saved, uploaded or
                // shown; onPostExecute then only hides the HUD.
                if (imageView == null) {
                    return null;
                }

                photoName = AppManager.getPhotoNameWithTaskData(mContext, task);

                // Save file to local
                String photoLocalPath = AppManager.getPhotoLocalPath(mContext, photoName);

                AppManager.saveImageToPath(bitmap, photoLocalPath);

                // Save task data to internal memory
                task.setFilePath(photoLocalPath);
                // The file path is set before this save, so the stored record already points at
                // the new photo.
                AppManager.getInstance(mContext).saveCRPData(task);

                // Save photo to external memory
                AppManager.saveImageToExternal(mContext, bitmap, "photos", photoName, null);

                // Create a preview photo for task view
                return AppManager.getScaledImageFromInternal(photoLocalPath);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {

                    // The cast requires the view to be an ImageButton, such as the cell's photo
                    // button that CRPCellView passes to the capture listener.
                    ImageButton photoBtn = (ImageButton) imageView;

                    if (photoBtn != null) {
                        photoBtn.setImageBitmap(bitmap);
                    }

                    // Save to API server
                    String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
                    // The upload uses the local file path and the task's item name.
                    AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, photoSavedPath, task.getItemName(), null, "", "");
                }

                AppManager.hideProgressHud("task_activity");
            }
        }.execute();
    }

    /**
     * Does nothing for an item without a photo. Otherwise it opens a plain dialog showing the full
     * stored image, not the scaled preview used in the cell.
     */
    private void showPhoto(CRPListData task) {
        if (task.getFilePath().isEmpty()) {
            return;
        }

        // Show photo dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        ImageView imageView = new ImageView(mContext);

        Bitmap bitmap = AppManager.getImageFromInternal(task.getFilePath());
        imageView.setImageBitmap(bitmap);

        builder.setView(imageView);

        builder.show();
    }

    /*
        HANDLE ACTIVITY DELEGATE CALLBACK
     */
    @Override
    public void requestToFinishAllTasks() {
        // Only logs; this fragment has no pending work to finish.
        Log.d(DEBUG_TAG, "requestToFinishAllTasks");
    }

    @Override
    public void hideKeyboard() {
        // The keyboard is hidden by the host through the task-fragment listener; without a
        // listener nothing happens.
        if (mTaskFragmentListener != null) {
            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }

    /*
        LISTENERS
     */
    public interface CellCapturePictureListener {
        /**
         * Called by a cell with its photo button and the item bound to it, so the receiver knows
         * both where to show the result and which task the photo belongs to.
         */
        void onRequestToCapturePicture(ImageView imageView, CRPListData task);
    }

    /*
        ON CLICK LISTENERS
     */
    private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(DEBUG_TAG, "ON ITEM CLICK");

            // The keyboard is closed before the answer dialog opens over the list.
            hideKeyboard();

            // The adapter's getItem decides which item a position maps to; a null item stops the
            // click.
            CRPListData crp = (CRPListData) mCRPListAdapter.getItem(position);

            if (crp == null) {
                return;
            }

            Log.d(DEBUG_TAG, "onChildClick, CRP : " + crp);

            // Show Task Answer Fragment
            attachAnswerView(crp);
        }
    }

    /**
     * Returning true consumes the long press, so a normal item click does not also fire. Returning
     * false when there is no item leaves the event to default handling.
     */
    private class CustomOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(DEBUG_TAG, "ON ITEM LONG CLICK");

            CRPListData crp = (CRPListData) mCRPListAdapter.getItem(position);

            if (crp == null) {
                return false;
            }

            Log.d(DEBUG_TAG, "onChildClick, CRP : " + crp);

            // Show the captured photo
            showPhoto(crp);

            return true;
        }
    }

}
