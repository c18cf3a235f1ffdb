/*
 * A ListView with end-of-list paging and a footer label and spinner, plus an empty-state status
 * header. buildStatusView fills one shared inflated header layout with text chosen by a
 * BaseFragment.EquipmentStatus and an optional label, and it returns that same view on every call.
 * replaceStatusHeader and removeStatusHeader call it and then reattach or detach that view, so
 * they also rewrite its text. onScroll calls an EndOfListViewListener once per end position of a
 * list longer than five rows, and init makes the view its own scroll listener for that purpose.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.util.ReportUtils;

public class MPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private View footerView;
    private EndOfListViewListener endOfListViewListener;
    private ProgressBar footerProgress;
    private TextView headerText, footerText;
    /**
     * Row count at which onEndReached last fired; it blocks repeat calls at the same position and
     * is set back to 0 after scrolling back up.
     */
    private int lastScrollBottom;

    //custom click listener
    private CustomClickListener customClickListener;

    //for no status header
    private View headerView;
    /**
     * Child views of headerView that buildStatusView shows, hides and fills; they exist from
     * construction on, so buildStatusView works from then on.
     */
    private TextView noStatusTextA, noStatusTextB, noStatusHeaderText, noStatusTextC, zeroText;

    private Context context;

    public MPullToRefreshListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // Eight times the default scroll friction, so flings stop sooner.
        setFriction(ViewConfiguration.getScrollFriction() * 8);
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
            // headerText and noStatusHeaderText are the same TextView, so setHeader and
            // buildStatusView write the same title.
            headerText = noStatusHeaderText;
            noStatusTextB = (TextView) headerView.findViewById(R.id.tv_no_status_b);
            noStatusTextC = (TextView) headerView.findViewById(R.id.tv_no_status_c);

            headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /**
     * Changes and returns the single headerView, so anyone holding it from an earlier call sees
     * the new content. Example: label "Fleet A" with SERVICE_NOW hides zeroText and line A, shows
     * "Fleet A" plus a newline as the title, and line B holds the service_now text, with line C
     * visible.
     */
    public View buildStatusView(String status, BaseFragment.EquipmentStatus equipmentStatus) {

        // B and C are shown on every build; the statuses below hide them where needed.
        noStatusTextB.setVisibility(VISIBLE);
        noStatusTextC.setVisibility(VISIBLE);
        // A non-blank label takes the place of the zero count and line A as the title, and line B
        // starts empty so that it holds only the status text.
        if (ReportUtils.isNotBlank(status)) {
            zeroText.setVisibility(GONE);
            noStatusTextA.setVisibility(GONE);
            noStatusHeaderText.setVisibility(VISIBLE);
            noStatusHeaderText.setText(status + "\n");
            noStatusTextB.setText("");
        } else {
            // Without a label, the zero count and line A are shown, and line B starts with a
            // newline, so the appended status text sits on its own line.
            zeroText.setVisibility(VISIBLE);
            noStatusHeaderText.setVisibility(GONE);
            noStatusTextA.setVisibility(VISIBLE);
            noStatusTextA.setText("  ");
            noStatusTextA.append(context.getString(R.string.no_equipment_status_a));
            noStatusTextB.setText("\n");
        }

        // equipmentStatus must not be null; switching on a null enum throws NullPointerException.
        // STOP_NOW and any unlisted value append the stop-now text.
        switch (equipmentStatus) {
            case SERVICE_NOW:
                noStatusTextB.append(context.getString(R.string.service_now));
                break;

            case SERVICE_SOON:
                noStatusTextB.append(context.getString(R.string.service_soon));
                break;
            case INFORMATION:
                noStatusTextB.append(context.getString(R.string.information));
                break;

            case OK:
                noStatusTextB.append(context.getString(R.string.ok));
                break;

            case ALL:
                // ALL and NO_CUSTOMERS replace line B with a whole message instead of appending to
                // it, which drops the leading newline.
                noStatusTextB.setText(context.getString(R.string.no_equipment));
                break;

            case ACTIVE:
                noStatusTextB.append(context.getString(R.string.active));
                break;
            case INACTIVE:
                noStatusTextB.append(context.getString(R.string.inactive));
                break;

            case NO_CUSTOMERS:
                noStatusTextB.setText(context.getString(R.string.no_customers_error_message));
                break;

            case NO_RESULTS_FOUND:
                // Hides all three lines, so only the title (with a label) or the zero count
                // (without one) stays visible.
                noStatusTextA.setVisibility(GONE);
                noStatusTextC.setVisibility(GONE);
                noStatusTextB.setVisibility(GONE);
                break;

            case STOP_NOW:
            default:
                noStatusTextB.append(context.getString(R.string.stop_now));
                break;
        }

        // Example: a null label with ALL leaves only zeroText and line B's no-equipment message
        // visible.
        if (equipmentStatus == BaseFragment.EquipmentStatus.ALL || equipmentStatus == BaseFragment.EquipmentStatus.NO_CUSTOMERS) {
            noStatusTextA.setVisibility(GONE);
            noStatusTextC.setVisibility(GONE);

        } else if (equipmentStatus == BaseFragment.EquipmentStatus.ACTIVE || equipmentStatus == BaseFragment.EquipmentStatus.INACTIVE) {
            // INACTIVE keeps C shown; only ACTIVE hides it.
            if (equipmentStatus == BaseFragment.EquipmentStatus.ACTIVE) {
                noStatusTextC.setVisibility(GONE);
            }
        }

        return headerView;
    }

    public void resetScrollPosition() {
        lastScrollBottom = 0;
    }

    public boolean removeStatusHeader(BaseFragment.EquipmentStatus equipmentStatus) {
        // Rewrites the header text with no label, then detaches it; the result is false when the
        // header was not attached.
        View view = buildStatusView(null, equipmentStatus);
        return removeHeaderView(view);
    }

    @Override
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        super.addHeaderView(view, data, isSelectable);
    }

    public void hideFooter() {
        // Only setFooterProgress, given a non-blank label outside demo mode, makes the footer
        // visible again.
        footerView.setVisibility(View.GONE);
        invalidate();
    }

    public void replaceStatusHeader(BaseFragment.EquipmentStatus equipmentStatus) {
        View headerToRemove = buildStatusView(null, equipmentStatus);
        // Removing it first keeps the shared view from being added twice when it is already a
        // header.
        removeHeaderView(headerToRemove);

        View headerToAdd = buildStatusView(null, equipmentStatus);
        // Added with null data and as not selectable, so the status header cannot be tapped like a
        // row.
        addHeaderView(headerToAdd, null, false);

        // Drops the current data adapter, so existing rows are no longer shown.
        setAdapter(null);
    }

    public boolean removeStatusHeader(String label, BaseFragment.EquipmentStatus equipmentStatus) {
        // Same as the unlabeled form, except that the label becomes the header title.
        return removeHeaderView(buildStatusView(label, equipmentStatus));
    }

    public void replaceStatusHeader(String text, BaseFragment.EquipmentStatus equipmentStatus) {
        View headerToRemove = buildStatusView(text, equipmentStatus);
        removeHeaderView(headerToRemove);

        View headerToAdd = buildStatusView(text, equipmentStatus);
        addHeaderView(headerToAdd, null, false);

        setAdapter(null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: first 25, visible 10, total 35 gives 35, equal to the total and above 5, so the
        // end counts as reached.
        int scrollBottom = firstVisibleItem + visibleItemCount;
        // scroll bottom also check if content is enough to occupy whole screen or not ...
        if (scrollBottom == totalItemCount && totalItemCount > 5) {
            // Repeated callbacks at the same end stay quiet; an end at a larger total after
            // loading fires again.
            if (lastScrollBottom != scrollBottom && endOfListViewListener != null) {
                endOfListViewListener.onEndReached(totalItemCount);
            }

            lastScrollBottom = scrollBottom;

        } else if (scrollBottom < lastScrollBottom - 3) {
            // Example: after an end at 35, scrollBottom 31 is below 32, so the memory is cleared
            // and the next time the end is reached, it fires.
            resetScrollPosition();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (endOfListViewListener != null) {
            // Called on every scroll-state change, whatever the new scrollState is.
            endOfListViewListener.onScrollStopped();
        }
    }

    public void setCustomClickListener(CustomClickListener listener) {
        // CustomClickListener declares no methods; the listener is only stored.
        this.customClickListener = listener;
    }

    public void setEndOfListViewListener(EndOfListViewListener listener) {
        endOfListViewListener = listener;
    }

    public void setFooter(String label) {
        // A blank label only triggers a redraw; a non-blank label shows the text and hides the
        // spinner, but leaves a footer hidden by hideFooter hidden.
        if (ReportUtils.isNotBlank(label)) {
            footerText.setText(label);
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
        }

        invalidate();
    }

    public void setFooterProgress(String label) {
        // In demo mode the footer stays as it is and no redraw happens.
        if (ReportUtils.isDemoMode()) {
            return;
        }

        if (ReportUtils.isNotBlank(label)) {
            footerText.setText(label);
            footerText.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            // Makes a footer that hideFooter hid visible again.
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
        // addHeaderView, which makes it selectable, unlike the status header.
        removeHeaderView(headerText);
        addHeaderView(view);

        invalidate();
    }

    public interface CustomClickListener {

    }

    public interface EndOfListViewListener {

        void onEndReached(int totalItemCount);

        void onScrollStopped();
    }
}
