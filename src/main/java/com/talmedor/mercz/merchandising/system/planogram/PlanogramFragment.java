/*
 * Runs a planogram photo task screen: a button starts a capture tagged with the category chosen in
 * a spinner, and the camera work is handed to a listener. That work later returns through
 * photoDidCapture, which saves, scales, shows and uploads the picture off the main thread. Loading
 * and finishing run in AsyncTasks that show a progress HUD under a string key and hide it with the
 * same key. The host hears through mTaskFragmentListener when loading ends and when the keyboard
 * should hide. Most fields are set in onCreateView, so the other methods need it to have run
 * first.
 */
package com.talmedor.mercz.merchandising.system.planogram;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class PlanogramFragment extends TaskFragment {

	private static final String DEBUG_TAG = "PlanogramFragment";
	private Context mContext;

	/**
	 * Replaced as a whole by each non-null load result; it is not merged with earlier data.
	 */
	private ArrayList<PlanogramData> mProcessingDatas;
	/**
	 * Read by the finish-all flow: when it is empty, the HUD is hidden as soon as the task ends.
	 */
	private ArrayList<PlanogramData> mPendingDataQueue;
	/**
	 * This is created in onCreateView on the main thread, so the runnables posted to it run on the
	 * UI thread.
	 */
	private Handler mPendingQueueHandler;
	/**
	 * Opens the camera for a capture request; while it is null, the capture button does nothing.
	 */
	private CellCapturePictureListener mCapturePictureListener;
	
	private Runnable mPendingQueueRunnable;


	private ListView milin;
	private ImageView plancap;

	private Spinner plancat;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_planogram, container, false);
		plancap=view.findViewById(R.id.plancap);
        plancat=view.findViewById(R.id.plancat);

        plancap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCapturePictureListener == null) {
					return;
				}
				PlanogramData planogram = new PlanogramData();
				// The category travels inside the PlanogramData so it can be used when the photo
				// is named; the spinner must have a selected item here.
				planogram.setcat(plancat.getSelectedItem().toString());
				mCapturePictureListener.onRequestToCapturePicture(plancap, planogram);
			}
		});
		mContext = getActivity();
		mPendingDataQueue = new ArrayList<>();
		mPendingQueueHandler = new Handler();
		
		// Called right after inflation, so the host learns the screen is ready before any data
		// load.
		if (mTaskFragmentListener != null) {
			mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
		}
		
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
	
	

	public CellCapturePictureListener getCapturePictureListener() {
		return mCapturePictureListener;
	}

	public void setCapturePictureListener(CellCapturePictureListener listener) {
		mCapturePictureListener = listener;
	}

	
	public void loadPlanogramTasks() {
		new AsyncTask<Void,Void,ArrayList<PlanogramData>>(){

			@Override
			protected void onPreExecute() {
				// The "mi_check_list_data" key pairs this HUD with the hide calls in onCancelled
				// and onPostExecute.
				AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "mi_check_list_data");
				super.onPreExecute();
			}

			@Override
			protected ArrayList<PlanogramData> doInBackground(Void... params) {
				StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
				// With no selected store there is nothing to load, and a null result makes
				// onPostExecute stop after hiding the HUD.
				if (store == null) {
					return null;
				}
				int userId = AppManager.getInstance(mContext).getUserId();
				String channelId = store.getChannelCode();
				String storeId = store.getStoreCode();
				String viewingDate = AppManager.getInstance(mContext).getViewingDate(); 
				
				return null;
			}

			@Override
			protected void onCancelled() {
				// AsyncTask skips onPostExecute after cancellation, so the HUD must be hidden here
				// as well.
				AppManager.hideProgressHud("mi_check_list_data");
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(ArrayList<PlanogramData> planograms) {
				AppManager.hideProgressHud("mi_check_list_data");
				if (planograms == null) {
					return;
				}
				// The listener is only told loading finished when there is a non-null result.
				mProcessingDatas = planograms;
				updateWithDatas(planograms);
				
				if (mTaskFragmentListener != null) {
					mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
				}
			}
		}.execute();
	}
	public void updateWithDatas(ArrayList<PlanogramData> planograms) {
		// Refreshes the display by applying an empty keyword.
		filterDataWithKeyword("");
	}
	
	@Override
	public void filterDataWithKeyword(String keyword) {
	}
	
	@Override
	public void requestToFinishAllTasks() {
		// In preview mode there is no confirmation and no finishing.
		if (AppManager.getInstance(mContext).isPreview()) {
			return;
		}
		Log.d(DEBUG_TAG, "requestToFinishAllTasks");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.COMMON_FONFIRM_PROCEED)
			.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new AsyncTask<Void,Void,Void>(){
						@Override
						protected void onPreExecute() {
							AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "finish_all");
							Log.d("999", "aaa");
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// Stops any pending post of mPendingQueueRunnable before the finish
							// completes.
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
							// When the queue is empty the HUD goes away at once; either way, the
							// runnable below hides it again after 1000 ms, and its inner post adds
							// one more pass through the message queue.
							if (mPendingDataQueue.size() <= 0) {
								Log.d("999", "aaa4");
								AppManager.hideProgressHud("finish_all");
							}
							mPendingQueueHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPendingQueueHandler.post(new Runnable() {
										@Override
										public void run() {
											AppManager.hideProgressHud("finish_all");
										}
									});
								}
							}, 1000);
						}
					}.execute();
				}
			})
			.setNegativeButton(R.string.COMMON_CANCEL, null);
		// The dialog's message and button views exist only once it is shown, so the text sizes (in
		// sp) are set after show.
		AlertDialog alert = builder.show();
		TextView messageText = alert.findViewById(android.R.id.message);
		messageText.setTextSize(30);
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(22);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(22);
	}
	@Override
	public void hideKeyboard() {
		if (mTaskFragmentListener != null) {
			mTaskFragmentListener.onRequestToHideKeyboard();
		}
	}
	

	private void clickmi(View v) {
		PlanogramData planogram = new PlanogramData();
		// Unlike the plancap handler, this sends an empty PlanogramData with no category, and it
		// needs a non-null listener.
		mCapturePictureListener.onRequestToCapturePicture((ImageView)v, planogram);
	}
	public void photoDidCapture(final byte[] data, final PlanogramData planogram, final ImageView view) {
		Log.d(DEBUG_TAG, "photoDidCapture");
		// A capture that returned no bytes is ignored, and no task starts.
		if (data == null) {
			return;
		}
		new AsyncTask<Void,Void,Bitmap>(){
			// Written in doInBackground and read in onPostExecute; AsyncTask makes background
			// results visible to the post-execute step.
			String photoName = null;
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				Bitmap previewImage = AppManager.getInstance(mContext).prepareBitmap(data);
				// With no target view, the task stops after decoding, so nothing is saved, shown
				// or uploaded.
				if (view == null) {
					return null;
				}
				
				photoName = AppManager.getPhotoNameWithTaskData(mContext, planogram);
				String savePath = AppManager.getPhotoLocalPath(mContext, photoName);
				AppManager.saveImageToPath(previewImage, savePath);
				
				AppManager.saveImageToExternal(mContext, previewImage, "photos", photoName, null);
				// The full image is saved inside the app and copied to external "photos" storage,
				// then reloaded as a scaled version from the internal path for display.
				previewImage = AppManager.getScaledImageFromInternal(savePath);
				
				return previewImage;
			}

			@Override
			protected void onPostExecute(Bitmap previewImage) {
				if (previewImage != null && view != null) {
					view.setImageBitmap(previewImage);
				}
				if (previewImage != null) {
					// The upload uses the same photoName that doInBackground used to build the
					// save path, so it finds the file written there.
					String photoSavedPath = AppManager.getPhotoLocalPath(mContext, photoName);
					AppManager.getInstance(mContext).saveAndUploadPhoto(mContext, 
							photoSavedPath, 
							photoName, 
							null, 
							null, 
							null);
				}
				// The "task_activity" HUD is hidden even when no picture was produced.
				AppManager.hideProgressHud("task_activity");
			}
		}.execute();
	}
	/**
	 * Builds a dialog from R.layout.custom with its date row at least 500 px wide, and returns
	 * true so the list treats the child click as handled.
	 */
	private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			hideKeyboard();
			Dialog cusdialog;
			final LinearLayout cusddatefrom;
			cusdialog= new Dialog(PlanogramFragment.this.mContext);
			cusdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cusdialog.setContentView(R.layout.custom);
			cusddatefrom = cusdialog.findViewById(R.id.cusddatelin);
			cusddatefrom.setMinimumWidth(500);
			return true;
		}
	}

	public static interface CellCapturePictureListener {
		abstract void onRequestToCapturePicture(ImageView imageView, PlanogramData planogram);
	}
	/**
	 * Shows a DatePickerDialog for the date passed in through arguments and reports the choice to
	 * the listener given in setCallBack, which must be set before the dialog is created.
	 */
	public static class DatePickerFragment extends DialogFragment {
		DatePickerDialog.OnDateSetListener ondateSet;
		private int year, month, day;
		public DatePickerFragment() {}
		public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
			ondateSet = ondate;
		}
		@Override
		public void setArguments(Bundle args) {
			super.setArguments(args);
			// Keys that are missing read as 0; month is passed on unchanged to DatePickerDialog,
			// which counts months from zero.
			year = args.getInt("year");
			month = args.getInt("month");
			day = args.getInt("day");
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
		}
	}
}
