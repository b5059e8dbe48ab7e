/*
 * Stand-in for the PullToRefreshListView library: a ListView whose header row tells the state.
 * Pulling the list down from its top by more than PULL_DISTANCE_DP calls onRefresh and shows that
 * it is refreshing; onRefreshComplete ends that and, when asked, shows the last update time. Item
 * clicks report adapter positions, the header row not counted.
 */
package eu.erikw;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshListView extends ListView {
    static final int PULL_DISTANCE_DP = 60;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private OnRefreshListener onRefreshListener;
    private boolean showLastUpdatedText;
    private SimpleDateFormat lastUpdatedDateFormat = new SimpleDateFormat("dd/MM HH:mm");
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        header = new TextView(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setText("Pull down to refresh");
        // The header row stays visible here as the list's first row and shows only text. The
        // library's header sits hidden above the list and is revealed only as the list is pulled
        // down.
        addHeaderView(header, null, false);
    }

    public void setShowLastUpdatedText(boolean show) {
        showLastUpdatedText = show;
    }

    public void setLastUpdatedDateFormat(SimpleDateFormat format) {
        lastUpdatedDateFormat = format;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(showLastUpdatedText
                ? "Last updated: " + lastUpdatedDateFormat.format(new Date()) : "Pull down to refresh");
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = atTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            float pulled = ev.getY() - downY;
            if (downY >= 0 && !refreshing && onRefreshListener != null
                    && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                refreshing = true;
                header.setText("Refreshing...");
                setSelection(0);
                onRefreshListener.onRefresh();
            }
            downY = -1;
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }
}
