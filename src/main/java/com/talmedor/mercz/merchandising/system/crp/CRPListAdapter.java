/*
 * Backs a list of CRP rows with two lists: the full set handed in, and the filtered subset that
 * the list actually shows. Construction and updateDataSet point both fields at the same list, so
 * every row shows until updateDisplayWithKeyword rebuilds the filtered list from the full one and
 * asks the list to redraw. getView reuses recycled cells, or creates new ones, and fills each from
 * the filtered row at that position.
 */
package com.talmedor.mercz.merchandising.system.crp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class CRPListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Rows the list displays. This is the same object as mCrpListDatas until a keyword filter
     * builds a separate list.
     */
    private ArrayList<CRPListData> mFilteredCrpListDatas;
    private ArrayList<CRPListData> mCrpListDatas;
    private CRPFragment.CellCapturePictureListener mCapturePictureListener;

    public CRPListAdapter(Context context, ArrayList<CRPListData> crps) {

        mContext = context;
        updateDataSet(crps);
    }

    @Override
    public Object getItem(int position) {

        return mFilteredCrpListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they shift whenever the filter changes; hasStableIds
        // returning false is consistent with that.
        return position;
    }

    @Override
    public int getCount() {

        return mFilteredCrpListDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CRPCellView cellView;

        if (convertView != null) {

            // The cast holds because this adapter only ever creates CRPCellView instances.
            cellView = (CRPCellView) convertView;
        } else {

            cellView = new CRPCellView(mContext);
            // The listener is attached only when a cell is created, so a listener set later
            // reaches only cells created after that.
            cellView.setCapturePictureListener(mCapturePictureListener);
        }

        CRPListData crp = mFilteredCrpListDatas.get(position);
        cellView.parseData(crp);

        return cellView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row is disabled, whatever its position, while AppManager reports preview mode.
        return !AppManager.getInstance(mContext).isPreview();
    }

    public CRPFragment.CellCapturePictureListener getCapturePictureListener() {

        return mCapturePictureListener;
    }

    public void setCapturePictureListener(CRPFragment.CellCapturePictureListener capturePictureListener) {

        mCapturePictureListener = capturePictureListener;
    }

    public void updateDataSet(ArrayList<CRPListData> crpListDatas) {

        // Drops any earlier filter but does not call notifyDataSetChanged; the caller must do
        // that, or follow with updateDisplayWithKeyword, which does.
        mCrpListDatas = crpListDatas;
        mFilteredCrpListDatas = crpListDatas;
    }

    public void updateDisplayWithKeyword(String keyword) {

        // Builds a fresh list so that filtering never changes the full list held in mCrpListDatas.
        mFilteredCrpListDatas = new ArrayList<>();

        for (CRPListData data : mCrpListDatas) {

            if (data.isMatchKeyword(keyword)) {

                mFilteredCrpListDatas.add(data);
            }
        }
        notifyDataSetChanged();
    }
}
