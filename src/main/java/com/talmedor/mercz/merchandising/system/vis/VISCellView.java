/*
 * A list cell that builds its layout inside itself when constructed, keeps a title view and six
 * value views, and fills them from one VISListData item in parseData. It keeps that item so
 * callers can read it back through getProcessingData.
 */
package com.talmedor.mercz.merchandising.system.vis;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class VISCellView extends RelativeLayout {

    // Data to show
    private TextView mGroupTitleTextView;
    private TextView mdarlie;
    private TextView mcolgate;
    private TextView msensodyne;
    private TextView moralb;
    private TextView mothers;
    private TextView mbrand6;
    /**
     * Set by parseData and returned by getProcessingData; null until parseData is first called.
     */
    private VISListData mProcessData;

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }
    public void setGroupTitle(String labelText) { mGroupTitleTextView.setText(labelText); }
    public VISListData getProcessingData() { return mProcessData; }

    public VISCellView(Context context) {
        super(context);

        setupView();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which is
     * why the findViewById calls below can find them; an id missing from view_vis_top leaves its
     * field null.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_vis_top, this, true);
        mGroupTitleTextView = findViewById(R.id.vistitle);
        mdarlie = findViewById(R.id.darlieeditt);
        mcolgate = findViewById(R.id.colgateeditt);
        msensodyne = findViewById(R.id.sensodyneeditt);
        moralb = findViewById(R.id.oralbeditt);
        mothers = findViewById(R.id.otherseditt);
        mbrand6 = findViewById(R.id.brand6edit);
    }

    /**
     * The title is overwritten with the item's name, replacing any text given earlier through
     * setGroupTitle.
     */
    public void parseData(VISListData vis) {
        mProcessData = vis;
        mGroupTitleTextView.setText(vis.getItemName());
        mdarlie.setText(vis.getdarlie());
        mcolgate.setText(vis.getcolgate());
        msensodyne.setText(vis.getsensodyne());
        moralb.setText(vis.getoralb());
        mothers.setText(vis.getothers());
        mbrand6.setText(vis.getbrand6());
    }


}
