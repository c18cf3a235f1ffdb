/*
 * An ExpandableListView that calls an EndOfListListener once each time the user scrolls to the
 * last row of a list longer than five items, and also passes on every scroll-state change, so
 * callers can load more data. Every constructor runs init, which raises fling friction, makes the
 * view its own scroll listener and attaches a footer with a hidden label and spinner. setFooter
 * and setFooterProgress reveal that footer. A status header layout is inflated too, and setHeader
 * writes into its title text.
 */
package com.draravel.connecteddiagnostics.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.util.ReportUtils;

public class MPullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View footerView;
    private EndOfListListener endOfListListener;
    private ProgressBar footerProgress;
    private TextView headerText, footerText;
    /**
     * Row count at which onEndReached last fired; it keeps the same end position from firing twice
     * and is set back to 0 when the user scrolls away.
     */
    private int lastScrollBottom;

    //for no status header
    private View headerView;
    private TextView noStatusTextA, noStatusTextB, noStatusHeaderText, noStatusTextC, zeroText;

    private Context context;

    public MPullToRefreshExpandableListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MPullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // Eight times the default scroll friction makes flings slow down and stop sooner.
        setFriction(ViewConfiguration.getScrollFriction() * 8);
        // Because the view registers itself, a scroll listener set later by other code replaces
        // this one, and end detection stops.
        setOnScrollListener(this);
        initHeaderView();

        if (footerView == null) {
            footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to_refresh_list_footer, null);
            footerText = (TextView) footerView.findViewById(R.id.tvLoadingLabel);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.pbProgress);
            footerText.setVisibility(View.GONE);

            footerProgress.setVisibility(View.GONE);
        }
        addFooterView(footerView);
    }

    private void initHeaderView() {
        if (headerView == null) {
            headerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_equipment_reporting, null, true);

            noStatusTextA = (TextView) headerView.findViewById(R.id.tv_no_status_a);
            zeroText = (TextView) headerView.findViewById(R.id.zero);
            noStatusHeaderText = (TextView) headerView.findViewById(R.id.tv_no_status_header);
            // headerText refers to the status header's title view, so setHeader changes that text.
            headerText = noStatusHeaderText;
            noStatusTextB = (TextView) headerView.findViewById(R.id.tv_no_status_b);
            noStatusTextC = (TextView) headerView.findViewById(R.id.tv_no_status_c);

            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    public void resetScrollPosition() {
        lastScrollBottom = 0;
    }

    @Override
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        super.addHeaderView(view, data, isSelectable);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: first 12, visible 8, total 20 gives 20, equal to the total, so the end counts
        // as reached; a list of five rows or fewer never fires.
        int scrollBottom = firstVisibleItem + visibleItemCount;
        // scroll bottom also check if content is enough to occupy whole screen or not ...
        if (scrollBottom == totalItemCount && totalItemCount > 5) {
            // Fires once per end position: repeated callbacks at 20 stay quiet, but once a load
            // grows the list to 30, reaching 30 fires again.
            if (lastScrollBottom != scrollBottom && endOfListListener != null) {
                endOfListListener.onEndReached(totalItemCount);
            }

            lastScrollBottom = scrollBottom;

        } else if (scrollBottom < lastScrollBottom - 3) {
            // Example: after an end at 20, scrollBottom 16 is below 17, so the memory is cleared
            // and reaching 20 again fires again.
            resetScrollPosition();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Called on every scroll-state change, whatever the new scrollState is.
        if (endOfListListener != null) {
            endOfListListener.onScrollStopped();
        }
    }

    public void setEndOfListViewListener(EndOfListListener listener) {
        endOfListListener = listener;
    }

    public void setFooter(String label) {
        // A blank label only triggers a redraw; a non-blank label shows the text and hides the
        // spinner.
        if (ReportUtils.isNotBlank(label)) {
            footerText.setText(label);
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
        }

        invalidate();
    }

    public void setFooterProgress(String label) {
        // In demo mode the footer stays as it is and no redraw is requested.
        if (ReportUtils.isDemoMode()) {
            return;
        }

        if (ReportUtils.isNotBlank(label)) {
            footerText.setText(label);
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            // Also makes the whole footer visible, which setFooter does not do.
            footerView.setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    public void setHeader(String label) {
        if (ReportUtils.isNotBlank(label)) {
            headerText.setText(label);
        }

        invalidate();
    }

    public void setHeaderView(View view) {
        // Removes headerText from the header list, then adds the new view with the one-argument
        // addHeaderView, which adds it as selectable.
        removeHeaderView(headerText);
        addHeaderView(view);

        invalidate();
    }

    public interface EndOfListListener {

        void onEndReached(int totalItemCount);

        void onScrollStopped();
    }
}
