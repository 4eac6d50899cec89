/*
 * Shows the PSP list for the selected store in an expandable list, lets the user edit a child item
 * in a dialog, and batches edits before uploading them. Each onStart loads the list for the
 * current user, store and viewing date on a background thread and passes it to the adapter. Each
 * confirmed edit goes into a pending queue and restarts a 2.5-second timer. When the timer fires,
 * submitQueueDatas saves and uploads the price, ODS and FDS data of every queued item according to
 * which changed flags are set. requestToFinishAllTasks fills empty prices from the suggested price
 * and sends the queue through the same path.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class PSP4Fragment extends TaskFragment {
	private final static String DEBUG_TAG = "PSP4Fragment";

	private Context mContext;

	private ExpandableListView mPSPListView;
	private PSP4ListAdapter mPSPListAdapter;
	/**
	 * Null until the first load completes. It is replaced on every reload and read by
	 * requestToFinishAllTasks.
	 */
	private ArrayList<PSP4ListData> mProcessingDatas;

	/**
	 * Each edited item appears here at most once. Editing it again moves it to the end instead of
	 * adding a duplicate.
	 */
	private ArrayList<PSP4ListData> mPendingDataQueue;
	private Handler mPendingQueueHandler;
	private Runnable mPendingQueueRunnable;

	private PSP4AnswerFragment mAnswerFragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_psp_4, container, false);

		mContext = getActivity();
		mPSPListView = view.findViewById(R.id.psp_4_list);
		mPSPListView.setOnChildClickListener(new CustomChildClickListener());

		mPendingDataQueue = new ArrayList<PSP4ListData>();
		// Created on the thread that runs onCreateView, so the queued runnable and every delayed
		// submit run on the UI thread.
		mPendingQueueHandler = new Handler();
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
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start refreshes the list when the fragment comes back into view.
		loadPSPTasks();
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

	public void loadPSPTasks() {
		(new AsyncTask<Void, Void, ArrayList<PSP4ListData>>() {
			@Override
			protected void onPreExecute() {
				// The tag "psp_4_list_data" pairs this HUD with the hide calls in onCancelled and
				// onPostExecute.
				AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "psp_4_list_data");
				super.onPreExecute();
			}

			@Override
			protected ArrayList<PSP4ListData> doInBackground(Void... params) {
				StoreListData store = AppManager.getInstance(mContext).getSelectedStore();
				// With no store selected, null is returned, so onPostExecute leaves the list as it
				// was and does not notify the listener.
				if (store == null) {
					return null;
				}

				int userId = AppManager.getInstance(mContext).getUserId();
				String channelCode = store.getChannelCode();
				String storeCode = store.getStoreCode();
				String date = AppManager.getInstance(mContext).getViewingDate();

				return DataManager.getInstance(mContext).getPSP4ListDatas(userId, channelCode, storeCode, date);
			}

			@Override
			protected void onCancelled() {
				AppManager.hideProgressHud("psp_4_list_data");
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(ArrayList<PSP4ListData> psps) {
				AppManager.hideProgressHud("psp_4_list_data");

				if (psps == null)
					return;

				mProcessingDatas = psps;
				updateWithDatas(psps);

				if (mTaskFragmentListener != null)
					mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
			};
		}).execute();
	}

	public void updateWithDatas(ArrayList<PSP4ListData> psps) {
		// The adapter is created only on the first load. Later loads reuse it through
		// updateDataSet.
		if (mPSPListView.getExpandableListAdapter() == null) {
			mPSPListAdapter = new PSP4ListAdapter(mContext, psps);
			mPSPListView.setAdapter(mPSPListAdapter);
		}

		mPSPListAdapter.updateDataSet(psps);
		filterDataWithKeyword("");
	}

	@Override
	public void filterDataWithKeyword(String keyword) {
		mPSPListAdapter.updateDisplayWithKeyword(keyword);
	}

	private void attachAnswerView(PSP4ListData psp) {
		if (psp == null)
			return;

		FragmentManager fm = getActivity().getFragmentManager();
		// Both callbacks dismiss the dialog, but only a non-null result is queued.
		mAnswerFragment = new PSP4AnswerFragment(mContext, psp, new PSP4AnswerView.PSP4AnswerViewListener() {
			@Override
			public void onDataFinishedInput(PSP4ListData psp) {
				if (psp != null) {
					answerDidChange(psp);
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

	private void dismissAnswerFragment() {
		if (mAnswerFragment != null)
			mAnswerFragment.dismiss();
	}

	private void answerDidChange(PSP4ListData psp) {
		psp.setsync_status(1);
		mPSPListAdapter.notifyDataSetChanged();

		// The remove-then-add sequence keeps the queue free of duplicates and places the latest
		// edit last.
		if (mPendingDataQueue.contains(psp))
			mPendingDataQueue.remove(psp);

		mPendingDataQueue.add(psp);

		// Debounce: each edit cancels the pending run and restarts the 2500 ms delay. Edits that
		// each come within 2.5 s of the previous one are therefore submitted together, 2.5 s after
		// the last one.
		mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
		mPendingQueueHandler.postDelayed(mPendingQueueRunnable, 2500);

		mPSPListAdapter.notifyDataSetChanged();
	}

	private void submitQueueDatas() {
		// Loops over a snapshot; a single item can start up to three uploads if its price, ODS and
		// FDS flags are all set.
		ArrayList<PSP4ListData> copyQueue = new ArrayList<PSP4ListData>(mPendingDataQueue);
		for (PSP4ListData psp : copyQueue) {
			if (psp.isPriceChanged()) {
				AppManager.getInstance(mContext).saveAndUploadPSP4PriceData(psp);
			}
			if (psp.isOdsPriceChanged()) {
				AppManager.getInstance(mContext).saveAndUploadPSP4OdsData(psp);
			}
			if (psp.isFdsPriceChanged()) {
				AppManager.getInstance(mContext).saveAndUploadPSP4FdsData(psp);
			}
		}

		mPSPListAdapter.notifyDataSetChanged();
		// The queue is emptied once every item has been handed to AppManager.
		mPendingDataQueue.clear();
	}

	@Override
	public void requestToFinishAllTasks() {
		// In preview mode the confirmation dialog never appears.
		if (AppManager.getInstance(mContext).isPreview())
			return;

		Log.d(DEBUG_TAG, "requestToFinishAllTasks");

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.COMMON_FONFIRM_PROCEED);
		builder.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				(new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						AppManager.showProgressHud(mContext, getString(R.string.LOADING), true, false, null, true, "finish_all");
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Cancels any pending debounce so that edits already queued are submitted
						// by this flow instead.
						mPendingQueueHandler.removeCallbacks(mPendingQueueRunnable);
						for (PSP4ListData psp : mProcessingDatas) {
							// Items where the user already entered a price are left as they are.
							if (psp.getPrice() != null && !psp.getPrice().isEmpty())
								continue;

							String price = psp.getSuggestedPrice();
							// Skips empty or zero suggestions. For example, "0.00" parses to 0.0
							// and is skipped, while "12.5" becomes the item's price.
							if (price == null || price.isEmpty() || Float.parseFloat(price) == 0.0)
								continue;

							if (mPendingDataQueue.contains(psp))
								mPendingDataQueue.remove(psp);

							psp.setPrice(price);
							psp.setPriceChanged(true);

							mPendingDataQueue.add(psp);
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
						// Waits 1000 ms and then submits the queue, hiding the HUD only after
						// submitting. With nothing queued, the HUD is hidden at once.
						if (mPendingDataQueue.size() > 0) {
							mPSPListAdapter.notifyDataSetChanged();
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
							mPSPListAdapter.notifyDataSetChanged();
							AppManager.hideProgressHud("finish_all");
						}
					}
				}).execute();
			}
		});
		builder.setNegativeButton(R.string.COMMON_CANCEL, null);

		final AlertDialog alert = builder.show();
		TextView messageTextView = alert.findViewById(android.R.id.message);
		// The message view and buttons are available only after show, so their text sizes are set
		// here.
		messageTextView.setTextSize(30);

		Button button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setTextSize(22);
		button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setTextSize(22);
	}

	// Event listener

	private class CustomChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Hides the keyboard before the answer dialog opens.
			hideKeyboard();

			PSP4ListData psp = (PSP4ListData) mPSPListAdapter.getChild(groupPosition, childPosition);
			// Returning false leaves the click unconsumed when the adapter has no item at that
			// position.
			if (psp == null)
				return false;

			Log.d(DEBUG_TAG, "onChildClick, PSP: " + psp);
			attachAnswerView(psp);
			mPSPListAdapter.notifyDataSetChanged();
			return true;
		}

	}

	/**
	 * Does nothing unless a listener is attached.
	 */
	@Override
	public void hideKeyboard() {
		if (mTaskFragmentListener != null)
			mTaskFragmentListener.onRequestToHideKeyboard();
	}

}
