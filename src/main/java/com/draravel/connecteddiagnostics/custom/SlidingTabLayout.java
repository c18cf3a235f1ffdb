package com.draravel.connecteddiagnostics.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager. One tab view is inflated per page from the layout given to
 * setTabViewIds. The page title carries the text and the icon resource id joined by a comma,
 * "text,iconResId", and the tabs are rebuilt from the titles on every setViewPager call.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the line drawn under the selected tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabViewIconViewId;
    private boolean distributeEvenly;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private final TabStrip tabStrip;

    /**
     * Installed once on the pager; keeps the strip in step and forwards every call to the
     * listener given through setOnPageChangeListener.
     */
    private final ViewPager.OnPageChangeListener internalPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTab = tabStrip.getChildAt(position);
                scrollToTab(position, selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            markSelectedTab(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets evenly distributed tabs stretch over the whole width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Applies to the tabs built by the next setViewPager call.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * @param layoutResId layout inflated for each tab
     * @param textViewId  TextView in that layout that shows the title text
     * @param iconViewId  ImageView in that layout that shows the icon
     */
    public void setTabViewIds(int layoutResId, int textViewId, int iconViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewIconViewId = iconViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != viewPager) {
            if (this.viewPager != null) {
                this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
            }
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(internalPageChangeListener);
            }
            this.viewPager = viewPager;
        }
        if (viewPager != null) {
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            ImageView tabIconView = (ImageView) tabView.findViewById(tabViewIconViewId);

            // The text ends at the last comma; what follows is the icon resource id.
            String title = String.valueOf(adapter.getPageTitle(i));
            int separator = title.lastIndexOf(',');
            if (separator >= 0) {
                tabTitleView.setText(title.substring(0, separator));
                tabIconView.setImageResource(Integer.parseInt(title.substring(separator + 1).trim()));
            } else {
                tabTitleView.setText(title);
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        int current = viewPager.getCurrentItem();
        tabStrip.onViewPagerPageChanged(current, 0f);
        markSelectedTab(current);
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Keeps the previous tab partly in view while scrolling.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= selectedChild.getWidth() / 2;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Row of tab views that draws the selection line under the selected tab, sliding it towards
     * the next tab while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final int indicatorThickness;
        private final Paint indicatorPaint = new Paint();
        private TabColorizer tabColorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            indicatorThickness = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (tabColorizer == null || selectedPosition >= getChildCount()) {
                return;
            }
            View selectedTab = getChildAt(selectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View nextTab = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTab.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1.0f - selectionOffset) * right);
            }
            indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            int height = getHeight();
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
    }
}
