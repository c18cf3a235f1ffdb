/*
 * Base class for fragments hosted by a BaseActivity. onAttach caches the host activity.
 * getCompleteView wraps a subclass's content in a FrameLayout together with hidden loading,
 * no-connection and no-faults overlays. showProgress and hideProgress toggle those overlays, and
 * they do nothing until getCompleteView has created them, because every branch null-checks the
 * overlay references. Navigation, action bar and top error banner calls are passed to the host
 * activity. onResume reports a screen view for fragments that implement AnalyticsScreenProvider,
 * and the timing fields start at -1, which sentPerformanceForAnalytics treats as not recorded.
 */
package com.draravel.connecteddiagnostics.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.AnalyticsScreenProvider;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach from the attached activity and null before that, so each "mContext
	 * instanceof BaseActivity" check below is false only until onAttach has run.
	 */
	protected BaseActivity mContext;
	protected LayoutInflater mLayoutInflator;
	protected WeakReference<BaseActivity> weakActivity;

	/**
	 * Created by getCompleteView; the show and hide methods null-check them, so calling those
	 * methods before a content view is built changes nothing.
	 */
	private View mLoadingView, mNoConnectionView, mNoFaultsView;
	private ProgressBar mProgressBar;
	private TextView tvProgressMessage;

    /**
     * -1 means not recorded; sentPerformanceForAnalytics sends nothing for a pair in which either
     * end is still -1.
     */
    protected long initialTime = -1;
    protected long databaseTime = -1;
    protected long serverTime = -1;

    /**
     * Chooses which message MPullToRefreshListView.buildStatusView puts in its empty-list status
     * header.
     */
    public enum EquipmentStatus {
        STOP_NOW,
        SERVICE_NOW,
        SERVICE_SOON,
        INFORMATION,
        OK,
        ALL,
        INACTIVE,
        ACTIVE,
        NO_CUSTOMERS,
        NO_RESULTS_FOUND
    }


	/**
	 * Passes popup menu clicks to onPopupMenuClicked and returns true, so every click counts as
	 * handled.
	 */
	private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onPopupMenuClicked(item);
			return true;
		}
	};

	protected View getCompleteView(View actualView, boolean addFloatingSupport) {
		return getCompleteView(actualView);
	}

	/**
	 * Wraps the given view in a frame together with the progress, no-connection
	 * and no-faults views.
	 */
	public View getCompleteView(View actualView) {
		// Needs mContext, so it must be called from onCreateView or later, never before onAttach.
		FrameLayout frameLayout = new FrameLayout(mContext);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(lp);
		frameLayout.addView(actualView);

		// A FrameLayout draws later children on top, so these full-size overlays, added after the
		// content, cover it when they are made visible.
		injectProgressBar(frameLayout);
		injectNoConnectionView(frameLayout);
		injectNoFaultsView(frameLayout);

		if (mContext instanceof BaseActivity) {
			// Building a new content view also clears any top error banner that an earlier screen
			// left on the activity.
			mContext.showErrorView(false, "", "", "", "", false, R.drawable.up_down_selector_big);
		}

		return frameLayout;
	}


	public void changeContentFragment(BaseFragment fragment) {
		if (mContext instanceof BaseActivity) {
			mContext.showFragment(fragment);
		}
	}

	public void changeContentFragment(Class<?> frgClass, Bundle bundle, boolean addToBackStack) {
		changeContentFragment(frgClass, bundle, addToBackStack, 0);
	}

	public void changeContentFragment(Class<?> frgClass, Bundle bundle, boolean addToBackStack, int mode) {
		if (mContext instanceof BaseActivity) {
			mContext.openFragment(frgClass, bundle, addToBackStack, mode);
		}
	}

	public android.support.v7.app.ActionBar getActionBar() {
		if (mContext instanceof BaseActivity) {
			return mContext.getSupportBar();
		}

		return null;
	}


	private void injectProgressBar(FrameLayout frameLayout) {
		// Inflated without a parent, so its layout params are set by hand below.
		mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.progress_layout, null);
		mLoadingView.setVisibility(View.GONE);

		// showProgress reads these two; they are assigned together with mLoadingView, so its null
		// check covers them too.
		mProgressBar = (ProgressBar) mLoadingView.findViewById(R.id.pbProgress);
		tvProgressMessage = (TextView) mLoadingView.findViewById(R.id.tvProgressMessage);

		hideProgress();
		RelativeLayout.LayoutParams launchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLoadingView.setLayoutParams(launchParams);
		frameLayout.addView(mLoadingView);
	}


	/**
	 * Adds the hidden view that is shown when there is no Internet connection.
	 */
	protected void injectNoConnectionView(FrameLayout frameLayout) {
		mNoConnectionView = LayoutInflater.from(mContext).inflate(R.layout.no_connection, null);
		mNoConnectionView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams launchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mNoConnectionView.setLayoutParams(launchParams);
		frameLayout.addView(mNoConnectionView);
	}


	/**
	 * This method is used when no Faults Found
	 */
	protected void injectNoFaultsView(FrameLayout frameLayout) {
		mNoFaultsView = LayoutInflater.from(mContext).inflate(R.layout.no_faults, null);
		mNoFaultsView.setVisibility(View.GONE);

		RelativeLayout.LayoutParams launchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mNoFaultsView.setLayoutParams(launchParams);
		frameLayout.addView(mNoFaultsView);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast needs the host to be a BaseActivity; any other activity type throws
		// ClassCastException here.
		weakActivity = new WeakReference<BaseActivity>((BaseActivity) activity);
		mContext = weakActivity.get();
		mLayoutInflator = LayoutInflater.from(mContext);
		// Every subclass joins the options menu without opting in itself.
		setHasOptionsMenu(true);

		super.onAttach(activity);
	}

	/**
	 * Empty, so results delivered to the fragment are dropped unless a subclass overrides this.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Handles a received broadcast.
	 * 
	 * @return true when broadcast is used.
	 */
	public boolean onBroadcastReceived(Context context, Intent intent) {
		return false;
	};

	/**
	 * Handles the back press.
	 * 
	 * @return true when the back press is consumed.
	 */
	public boolean onBackPressed() {
		return false;
	};

	protected void onPopupMenuClicked(MenuItem menuItem) {
	};

	/**
	 * If showUpOption is TRUE, then Up Arrow needs to be shown else nothing,
	 * this fucntion is only to manage these things.
	 */
	protected void showHomeAsUpIcon(Context context, boolean showUpOption) {
		if (getActionBar() != null) {
			// getActionBar returns null before attach, and the check above skips this call in that
			// case.
			getActionBar().setDisplayHomeAsUpEnabled(showUpOption);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerForAnalytics();
	}

	/**
	 * This method will call by default every Fragment for analytics screen View
	 * if new analytics screen views method needs to be added remove the call
	 * for registerForAnalytics() in the onResume method of fragment.
	 */
	protected void registerForAnalytics() {

		// A screen view is sent only when the subclass implements AnalyticsScreenProvider, returns
		// a non-blank name and the fragment is visible at resume time.
		AnalyticsScreenProvider analyticsScreenProvider = null;
		if (this instanceof AnalyticsScreenProvider) {
			analyticsScreenProvider = ((AnalyticsScreenProvider) this);
		}
		if (analyticsScreenProvider != null && ReportUtils.isNotBlank(analyticsScreenProvider.getAnalyticsScreenName())
				&& this instanceof BaseFragment && isVisible()) {
			Analytics.sendScreen(analyticsScreenProvider.getAnalyticsScreenName());
		}
	}

	protected void sentPerformanceForAnalytics(String category, long startTime, long endTime, String variableName,
			String label) {
		// A timestamp still at its -1 default means the measurement never happened, so no timing
		// is sent.
		if (startTime != -1 && endTime != -1) {
			long diffInMillis = DateUtils.diffMillis(endTime, startTime);
			Analytics.sendTiming(category, diffInMillis, variableName, label);
		}
	}


	public void hideProgress() {
		// Acts only while the loading overlay is visible; the no-connection and no-faults views
		// keep their state.
		if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
			mLoadingView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void showOrHideTopError(Context context, boolean show, String label, String label2, String label3,
			String label4) {
		// Defaults to no button and the up_down_selector_big drawable as location.
		showOrHideTopError(context, show, label, label2, label3, label4, false, R.drawable.up_down_selector_big);
	}

	public void showOrHideTopError(Context context, boolean show, String label, String label2, String label3,
			String label4, boolean showButton, int location) {
		// For a context that is not a BaseActivity, null included, this does nothing.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showErrorView(show, label, label2, label3, label4, showButton, location);
		}
	}

	public void showProgress() {
		// Shows an empty message over a transparent background.
		showProgress("");
	}

	public void showProgress(int color, String text) {
		// isShown() is true only when the view and all its ancestors are visible and attached, so
		// an overlay that is already showing keeps its old text and color.
		if (mLoadingView != null && !mLoadingView.isShown()) {
			tvProgressMessage.setText(text);
			// Unlike the String overloads, this one sets the text color and leaves the background
			// as it is.
			tvProgressMessage.setTextColor(color);
			mLoadingView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// Hidden on every call, even when the spinner branch above was skipped.
		if (mNoConnectionView != null) {
			mNoConnectionView.setVisibility(View.GONE);
		}

		if (mNoFaultsView != null) {
			mNoFaultsView.setVisibility(View.GONE);
		}
	}

	public void showProgress(String text) {
		showProgress(text, android.R.color.transparent);
	}

	public void showProgress(String text, int drawable) {

		if (mLoadingView != null && !mLoadingView.isShown()) {
			tvProgressMessage.setText(text);
			mLoadingView.setVisibility(View.VISIBLE);
			// drawable is a resource id used as the overlay background; showProgress(String)
			// passes android.R.color.transparent.
			mLoadingView.setBackgroundResource(drawable);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		if (mNoConnectionView != null) {
			mNoConnectionView.setVisibility(View.GONE);
		}

		if (mNoFaultsView != null) {
			mNoFaultsView.setVisibility(View.GONE);
		}
	}

}
