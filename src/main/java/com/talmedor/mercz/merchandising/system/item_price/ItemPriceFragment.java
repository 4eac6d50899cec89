/*
 * Shows item prices for the selected store in an expandable list. On start it calls
 * AppManager.getLastPrice. While resumed, it listens on the local broadcast manager for the
 * last-item-price action, and on receiving it reads the selected store's prices from DataManager
 * on a background thread. The result replaces the adapter's data and resets the keyword filter to
 * empty, after which the task-fragment listener is told that loading has finished.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmedor.mercz.merchandising.system.R;
import com.talmedor.mercz.merchandising.system.common.TaskFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreListData;

import java.util.ArrayList;

public class ItemPriceFragment extends TaskFragment {

    private static final String DEBUG_TAG = "ItemPriceFragment";

    private ExpandableListView mItemPriceListView;
    private ItemPriceListAdapter mItemPriceListAdapter;
    /**
     * The hosting activity, captured in onCreateView. The lifecycle and loading methods below use
     * it, so they depend on the view having been created first.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_price, container, false);
        mContext = getActivity();
        mItemPriceListView = view.findViewById(R.id.item_price_list);

        return view;
    }

    /**
     * Registered only between onResume and onPause, so a broadcast sent while the fragment is
     * paused is missed and causes no reload.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            // Matched against the same string resource that onResume adds to the intent filter.
            if (getResources()
                    .getString(R.string.INTENT_LAST_ITEM_PRICE).equals(intentAction)) {
                loadItemPrice();
            }
        }
    };

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getResources()
                .getString(R.string.INTENT_LAST_ITEM_PRICE));
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("djs", "on start");
        // onStart runs each time the fragment becomes visible again, so each return calls
        // getLastPrice once more.
        loadItemPriceFromServer();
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

    private void loadItemPriceFromServer() {
        Log.i("djs", "loadItemPriceFromServer");
        AppManager.getInstance(mContext).getLastPrice();
    }

    public void loadItemPrice() {

        // doInBackground runs off the main thread, while the pre- and post-execute callbacks run
        // on it. The database read therefore does not block the UI while the progress indicator
        // shows.
        new AsyncTask<Void, Void, ArrayList<ItemPriceListData>>() {

            @Override
            protected void onPreExecute() {

                // The indicator is tagged "item_price_list_data". onCancelled and onPostExecute
                // pass the same tag to hideProgressHud, so either one closes this indicator.
                AppManager.showProgressHud(mContext, getString(R.string.LOADING),
                        true, false, null, true, "item_price_list_data");

                super.onPreExecute();
            }

            @Override
            protected ArrayList<ItemPriceListData> doInBackground(Void... params) {

                StoreListData store =
                        AppManager.getInstance(mContext).getSelectedStore();

                // With no selected store this returns null, which onPostExecute treats as nothing
                // to show, leaving the current list as it was.
                if (store == null) {
                    return null;
                }

                String channelCode = store.getChannelCode();

                return DataManager.getInstance(mContext)
                        .getItemPriceListData(channelCode);
            }

            @Override
            protected void onCancelled() {

                AppManager.hideProgressHud("item_price_list_data");

                super.onCancelled();
            }

            @Override
            protected void onPostExecute(ArrayList<ItemPriceListData> itemPrices) {

                // Hidden before the null check, so the indicator closes even when no store is
                // selected.
                AppManager.hideProgressHud("item_price_list_data");

                if (itemPrices == null) {
                    return;
                }

                updateWithDatas(itemPrices);

                // The listener is not told that loading finished when no store was selected, and
                // it is skipped when none is set.
                if (mTaskFragmentListener != null) {

                    mTaskFragmentListener.onTaskFragmentDidFinishedLoading();
                }
            }
        }.execute();
    }

    public void updateWithDatas(ArrayList<ItemPriceListData> itemPrices) {
        // The adapter is created only on the first load and reused afterwards. On that first load
        // the list is passed both to the constructor and to updateDataSet.
        if (mItemPriceListView.getExpandableListAdapter() == null) {
            mItemPriceListAdapter = new ItemPriceListAdapter(mContext, itemPrices);
            mItemPriceListView.setAdapter(mItemPriceListAdapter);
        }

        mItemPriceListAdapter.updateDataSet(itemPrices);
        // An empty keyword is applied after every reload, so a filter entered earlier does not
        // carry over to new data.
        filterDataWithKeyword("");
    }

    @Override
    public void requestToFinishAllTasks() {
    }

    @Override
    public void filterDataWithKeyword(String keyword) {

        // Depends on updateWithDatas having run at least once, because that is where
        // mItemPriceListAdapter is created.
        mItemPriceListAdapter.updateDisplayWithKeyword(keyword);
    }

    @Override
    public void hideKeyboard() {

        // Keyboard handling is passed on to the listener; with none set, nothing happens.
        if (mTaskFragmentListener != null) {

            mTaskFragmentListener.onRequestToHideKeyboard();
        }
    }
}
