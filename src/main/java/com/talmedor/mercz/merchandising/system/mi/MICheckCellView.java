/*
 * Builds a collapsible group header: it inflates a title and an expand/collapse indicator into
 * this RelativeLayout. parseData then sets the title from an MICheckData record and keeps that
 * record for getProcessingData.
 */
package com.talmedor.mercz.merchandising.system.mi;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.mercz.merchandising.system.R;

public class MICheckCellView extends RelativeLayout {
    private TextView mGroupTitleTextView;
    private ImageView mGroupIndicator;
    private MICheckData mProcessData;
    private Context mcontext;

    public MICheckCellView(Context context) {
        super(context);
        mcontext = context;
        // setupView runs inside the constructor so the title and indicator references exist before
        // any setter, onExpand, onCollapse or parseData call; without it those calls would hit
        // null.
        setupView();
    }

    public TextView getGroupTitleTextView() {
        return mGroupTitleTextView;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitleTextView.setText(groupTitle);
    }

    public MICheckData getProcessingData() {
        return mProcessData;
    }

    public ImageView getGroupIndicator() {
        return mGroupIndicator;
    }

    public void onExpand() {
        mGroupIndicator.setImageResource(R.drawable.group_expand);
    }

    public void onCollapse() {
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view, which is
        // why findViewById on this view finds them.
        inflater.inflate(R.layout.view_task_group, this, true);

        mGroupTitleTextView = findViewById(R.id.task_group_title);
        mGroupIndicator = findViewById(R.id.task_group_indicator);
    }

    public void parseData(MICheckData miCheck) {
        mProcessData = miCheck;
        String endDateText = "";
        // The " to <end>" part is added only when the end date is a non-empty string.
        if (!miCheck.getEndDate().equals("")){
            endDateText = " to " + miCheck.getEndDate();
        }

        // The title format depends on the "client" string stored in the private "client"
        // preferences. For six listed values the title is the last update time followed by the
        // date range, for example last update T, start S and empty end give "T (From S)". For any
        // other value, including a missing one, the title is the brand.
        if (mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("darlie")
                || mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("danone")
                || mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("rb")
                || mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("meadjohnson")
                || mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("abbott")
                || mcontext.getSharedPreferences("client", Context.MODE_PRIVATE).getString("client", "").equals("uniliver")) {
            mGroupTitleTextView.setText(miCheck.getLastUpdateTime()+" (" +
                    "From " + miCheck.getStartDate() + endDateText + ")");
        }else {
            mGroupTitleTextView.setText(miCheck.getbrand());
        }
        // The indicator is reset to the collapsed image on every call, so a caller showing an open
        // group must call onExpand afterwards.
        mGroupIndicator.setImageResource(R.drawable.group_hide);
    }
}
