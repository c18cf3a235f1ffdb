package com.draravel.connecteddiagnostics.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.fragments.UpgradeFragment;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.ui.NavigationActivity;

/**
 * Class extends with AppCompatActivity class and provides functionalities to
 * add & replace fragments in {@link R.id#flContantMain} container both backward & forward navigation support.
 */
@SuppressLint("InflateParams")
public abstract class BaseActivity extends AppCompatActivity {
    // holds support action bar instance
    protected ActionBar actionBar;
    // holds currently loaded fragment instance
    protected BaseFragment currentFragment;
    private Toolbar toolbar;
    private RelativeLayout errorLayout;
    private TextView errorTitle;
    private TextView errorPara1;
    private TextView errorPara2;
    private TextView errorPara3;
    private ImageView errorImage;
    private ImageView menuIcon;
    private View menuIconSeparator;
    private View contentView;
    private boolean errorExpanded = false;
    private boolean errorMode = false;

    /**
     * The filter matches only the shared local action. The real action travels in an extra and is
     * copied onto the intent, so handlers can switch on getAction().
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.setAction(intent.getStringExtra("com.draravel.connecteddiagnostics.brdcast.key"));
            onBroadcastReceived(context, intent);
        }
    };

    /**
     * Load/attach the fragment to {@link R.id#flContantMain} container.
     *
     * @param extras      fragment arguments
     * @param addToStack  specifies to add / replace of {@link R.id#flContantMain} container with this fragment.
     * @param transaction specifies animation to be applied for current operation.
     * @param fragment    fragment needs to be loaded.
     */
    private void loadFragment(Bundle extras, boolean addToStack, final int transaction, BaseFragment fragment) {

        // check whether new fragment is attempted to load
        if (!isNewFragment(fragment)) {
            // A fragment of the same class as the current one counts as already loaded, even with
            // different extras, so nothing is replaced. A null fragment passes this check only
            // when no fragment is current.
            logMessage("Fragment already loaded.");
            return;
        }
        // not a valid instance of fragment
        if (fragment == null) {
            return;
        }

        currentFragment = fragment;
        // add extras to fragment arguments
        if (extras != null) {
            fragment.setArguments(extras);
        }
        FragmentTransaction fragmentTransaction = getAnimatedTransaction(transaction);

        // The CURRENT tag is how refreshCurrentFragment and onConfigurationChanged find this
        // fragment again.
        fragmentTransaction.replace(R.id.flContantMain, fragment, "CURRENT");

        // Every load adds a back stack entry. Unnamed entries are the stops for back navigation;
        // entries named To Remove are popped together with the next unnamed entry below them.
        fragmentTransaction.addToBackStack(addToStack ? null : "To Remove");

        fragmentTransaction.commit();
        // This runs right after commit is scheduled; the commit is asynchronous, so the fragment
        // may not be attached yet.
        onFragmentLoaded();
    }

    /**
     * Bind all error info view's from given view
     *
     * @param view root view holder of error view's
     */
    private void bindErrorViews(View view) {
        errorLayout = (RelativeLayout) view.findViewById(R.id.rlErrorLayout);
        errorTitle = (TextView) view.findViewById(R.id.tvErrorTitle);
        errorPara1 = (TextView) view.findViewById(R.id.tvErrorPara1);
        errorPara2 = (TextView) view.findViewById(R.id.tvErrorPara2);
        errorPara3 = (TextView) view.findViewById(R.id.tvErrorPara3);
        errorImage = (ImageView) view.findViewById(R.id.ivErrorImage);
    }

    /**
     * Based on specified transition level is define the animation to be applied while fragment operations.
     *
     * @param transaction level of animation type
     * @return returns instance of FragmentTransaction with specified animation type
     */
    private FragmentTransaction getAnimatedTransaction(final int transaction) {
        // Codes 1 to 5 pick an animation set. Any other value, including the 0 used by
        // showFragment and the openFragment overloads, fades.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (transaction) {
            case 3:
                fragmentTransaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, R.anim.card_flip_left_in, R.anim.card_flip_left_out);
                break;
            case 2:
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
                break;
            case 4:
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, android.R.animator.fade_in, android.R.animator.fade_out);
                break;
            case 1:
                fragmentTransaction.setCustomAnimations(R.anim.object_animation_fade_in, R.anim.object_animation_slide_out, R.anim.object_animation_pop_enter, R.anim.object_animation_fade_out);
                break;
            case 5:
                fragmentTransaction.setCustomAnimations(R.anim.slide_from_top_in, R.anim.slide_to_down_out, android.R.animator.fade_in, android.R.animator.fade_out);
                break;
            default:
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
                break;
        }
        return fragmentTransaction;
    }

    /**
     * Update the background with the given screen orientation & error mode.
     */
    private void updateBackground() {
        // This does nothing until setContentView has run. Without braces, the first else belongs
        // to the errorMode check and the second to the landscape check.
        if (contentView != null) {
            // check the screen orientation
            if (DeviceUtils.isLandscape(this))
                if (errorMode) {
                    // error mode
                    contentView.setBackground(ContextCompat.getDrawable(this, R.drawable.fadingblack_error_mode_land));
                } else {
                    // normal mode
                    contentView.setBackground(ContextCompat.getDrawable(this, R.drawable.fadingblack_land));
                }
            else if (!DeviceUtils.isLandscape(this)) {
                if (errorMode) {
                    // error mode
                    contentView.setBackground(ContextCompat.getDrawable(this, R.drawable.fadingblack_error_mode));
                } else {
                    // normal mode
                    contentView.setBackground(ContextCompat.getDrawable(this, R.drawable.fadingblack));
                }
            }
        }
    }

    /**
     * Method to identify current Activity is of Navigation type or not.
     */
    private boolean isNavigationActivity() {
        // The match is on the exact class name, ignoring case, so a subclass of NavigationActivity
        // does not count.
        if (getClass().getName().equalsIgnoreCase(NavigationActivity.class.getName()))
            return true;
        return false;
    }

    /**
     * set the current fragment instance
     */
    private void refreshCurrentFragment() {
        // This is null when no fragment carries the CURRENT tag.
        currentFragment = (BaseFragment) getFragmentManager().findFragmentByTag("CURRENT");
        logMessage("Current fragment : " + currentFragment);
    }


    /**
     * Registers the local receiver instance to respond broadcast actions.
     */
    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter("com.draravel.connecteddiagnostics.localbroadcast");
        // The receiver is registered in onResume and removed in onPause, so broadcasts sent while
        // paused are not delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Un-registers the local receiver instance.
     */
    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }



    /**
     * Update error info elements.
     */
    private void toggleErrorMode() {
        // if error expanded then collapse else vice versa
        if (!errorExpanded) {
            // expanded
            errorMode = true;
            // errorMode follows errorExpanded, and updateBackground below picks the error
            // background from it. The error views must already be bound by setContentView.
            errorExpanded = true;
            errorPara1.setVisibility(View.VISIBLE);
            errorPara2.setVisibility(View.VISIBLE);
            errorPara3.setVisibility(View.VISIBLE);
            errorImage.setSelected(true);
        } else {
            // collapsed
            errorMode = false;
            errorExpanded = false;
            // Collapsing hides only paragraphs 2 and 3; paragraph 1 stays visible once shown.
            errorPara2.setVisibility(View.GONE);
            errorPara3.setVisibility(View.GONE);
            errorImage.setSelected(false);
        }
        updateBackground();
    }

    /**
     * Configure the support action bar with an empty title and the back drawable.
     */
    private void setupActionBar() {
        // This reads the toolbar set by setSupportActionBar in setContentView, so it must run
        // after that call.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // set home title empty.
        actionBar.setTitle("");
        // set up the back drawable
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    /**
     * Adds/Attach the given fragment object directly
     *
     * @param baseFragment instance of fragment
     */
    public void showFragment(BaseFragment baseFragment) {
        loadFragment(null, true, 0, baseFragment);
    }

    /**
     * Open specified the fragment class by using fragment manager
     *
     * @param fragmentClass className of fragment needs to be loaded in {@link R.id#flContantMain} container
     * @param data          extras can be passed to fragment instance
     */
    public void openFragment(Class<?> fragmentClass, Bundle data) {
        openFragment(fragmentClass, data, true);
    }

    public void openFragment(Class<?> fragmentClass, Bundle data, boolean addToStack) {
        openFragment(fragmentClass, data, addToStack, 0);
    }

    public void openFragment(Class<?> fragmentClass, Bundle data, boolean addToStack, final int transaction) {
        try {
            // fragmentClass must be a BaseFragment with a public no-argument constructor; any
            // other class fails the cast with an uncaught ClassCastException.
            Object fragmentInstance = fragmentClass.newInstance();
            loadFragment(data, addToStack, transaction, (BaseFragment) fragmentInstance);
        } catch (InstantiationException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        } catch (IllegalAccessException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        } catch (IllegalStateException e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }
    }

    /**
     * logs the messages
     *
     * @param strLog message to be print
     */
    protected void logMessage(String strLog) {
        Log.i(getClass().getName(), strLog);
    }

    /**
     * Update the given data to error layout & initialize error functionality.
     *
     * @param hasValues           flag specifies whether the error layout has values or not
     * @param strTitle            title of the error
     * @param strPara1            error information first paragraph.
     * @param strPara2            error information second paragraph.
     * @param strPara3            error information third paragraph (optional).
     * @param skipErrorLayoutTap  flag specifies whether to disable error layout tap functionality
     * @param errorImageResource  resource id of the drawable to be apply on error indicator icon.
     */
    public void showErrorView(boolean hasValues, String strTitle, String strPara1, String strPara2, String strPara3,
                              boolean skipErrorLayoutTap, int errorImageResource) {
        // errorExpanded is set to true so the toggle below collapses. The view therefore always
        // opens collapsed, with the normal background.
        errorExpanded = true;
        // skip error layout tap feature
        if (!skipErrorLayoutTap) {
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleErrorMode();
                }
            });
        } else {
            errorLayout.setClickable(false);
        }

        errorImage.setImageResource(errorImageResource);
        toggleErrorMode();
        // need to hide error layout
        if (!hasValues) {
            // The toggle has already run, so errorMode is reset even when the layout is hidden.
            errorLayout.setVisibility(View.GONE);
            return;
        }

        errorLayout.setVisibility(View.VISIBLE);


        errorTitle.setText(strTitle);
        errorPara1.setText(strPara1);
        errorPara2.setText(strPara2);
        errorPara3.setText(strPara3);

    }

    /**
     * Provides a callback when any broadcast receives.
     *
     * @param context local context
     * @param intent  broadcast data
     * @return true if need to proceed otherwise false.
     */
    protected boolean onBroadcastReceived(Context context, Intent intent) {
        if (currentFragment != null) {
            currentFragment.onBroadcastReceived(context, intent);
        }
        // The current fragment is notified first; this base version always returns false.
        return false;
    }

    /**
     * Set the menu icon visibility.
     *
     * @param isVisible true if need to show menu icon otherwise false
     */
    public void setMenuIconVisible(boolean isVisible) {
        int visibleStatus;
        if (isVisible)
            visibleStatus = View.VISIBLE;
        else
            visibleStatus = View.INVISIBLE;
        // INVISIBLE keeps the icon's space in the toolbar, so the layout does not shift.
        menuIcon.setVisibility(visibleStatus);
        menuIconSeparator.setVisibility(visibleStatus);
    }

    /**
     * Method returns valid status of given fragment instance.
     *
     * @param baseFragment instance of fragment needs to check.
     * @return true if given fragment is new one otherwise false.
     */
    protected boolean isNewFragment(BaseFragment baseFragment) {
        // With no current fragment, any argument counts as new. Otherwise a null argument is never
        // new, and a fragment is new only when its class name differs, ignoring case.
        boolean validStatus = false;
        if (currentFragment == null) {
            validStatus = true;
        } else if (baseFragment != null && currentFragment != null) {
            if (!currentFragment.getClass().getName().equalsIgnoreCase(baseFragment.getClass().getName())) {
                validStatus = true;
            }
        }
        return validStatus;
    }

    /**
     * Shows the upgrade screen; a non-critical upgrade is shown at most once every 7 days.
     */
    public void showUpgrade(boolean isCriticalUpdate) {

        // 604800000 ms is 7 days. A critical update is opened on every call. A non-critical one
        // opens only when no time is stored (0) or the stored time is more than 7 days old. The
        // time is saved before openFragment, so it is recorded even if UpgradeFragment is already
        // current and not reopened.
        if (isCriticalUpdate) {
            Bundle bundle = new Bundle();
            // hide the menu icon
            setMenuIconVisible(false);
            bundle.putBoolean("is_critical_update", isCriticalUpdate);
            bundle.putBoolean("is_os_upgrade", false);
            openFragment(UpgradeFragment.class, bundle);
        } else {
            //checking if the upgrade screen has already been displayed in last 7 days
            if (PreferenceStore.getLong("upgrade_initiate_time", 0L) == 0L || DateUtils.diffMillis(System.currentTimeMillis(), PreferenceStore.getLong("upgrade_initiate_time", 0L)) > 604800000L) {
                PreferenceStore.putLong("upgrade_initiate_time", System.currentTimeMillis());
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_critical_update", isCriticalUpdate);
                openFragment(UpgradeFragment.class, bundle);
            }
        }


    }

    /**
     *  Provides a callback when fragment successfully loaded in {@link R.id#flContantMain} container.
     */
    public void onFragmentLoaded() {

    }

    /**
     * The base version returns null, so finishWithResult sends RESULT_OK without data.
     */
    public Intent getResultIntent() {
        return null;
    }

    /**
     * Method handles result for the current activity & finish itself.
     */
    public void finishWithResult() {
        Intent intent = getResultIntent();
        // An embedded activity reports its result through its parent.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * @return toolbar of current Activity
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * @return reference of menuIcon of current Activity
     */
    public ImageView getMenuIcon() {
        return menuIcon;
    }

    @Override
    public void onBackPressed() {
        try {
            // A fragment's onBackPressed returning true means the activity should close.
            if (currentFragment == null || currentFragment.onBackPressed()) {
                finish();
                return;
            }
            boolean needToFinish = true;
            FragmentManager manager = getFragmentManager();
            // The loop walks from the newest entry to the newest unnamed one and pops it together
            // with everything above it. With unnamed entries A and B, B is popped and A stays.
            // With only A, A is popped and the activity finishes, also when named entries sit above
            // it. With no unnamed entry, nothing is popped and the activity finishes.
            for (int index = manager.getBackStackEntryCount() - 1; index >= 0; index--) {
                final FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(index);
                if (TextUtils.isEmpty(backStackEntry.getName())) {
                    if (index > 0) {
                        needToFinish = false;
                    }
                    manager.popBackStackImmediate(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }

            // Both branches finish; only non-navigation activities add the fade transition.
            if (needToFinish && isNavigationActivity()) {
                finishWithResult();
            } else if (needToFinish) {
                finishWithResult();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            // popBackStackImmediate has already applied the pop, so the CURRENT lookup sees the
            // new top.
            refreshCurrentFragment();
            onFragmentLoaded();
        } catch (IllegalStateException ex) {
            // A pop after the state has been saved throws IllegalStateException, which is only
            // logged here.
            ReportUtils.logMessagePair("MCD", ex.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BaseFragment bfragment = (BaseFragment) getFragmentManager().findFragmentByTag("CURRENT");
        try {
            // Detach and attach rebuild the fragment's view for the new configuration. Any failure
            // is only logged, so the background is still updated.
            getFragmentManager().beginTransaction().detach(bfragment).attach(bfragment).commit();
        } catch (Exception e) {
            ReportUtils.logMessagePair("MCD", e.getMessage());
        }
        updateBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.action_bar_end));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterLocalReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBackground();
        registerLocalReceiver();
    }

    public void popBackStack() {
        // A null name with the inclusive flag pops every entry, not only the top one. No fragment
        // counts as current then, so the next openFragment loads even the class shown before.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentFragment = null;
    }

    public ActionBar getSupportBar() {
        return actionBar;
    }
    /**
     * Shows the OS upgrade screen depending on the minimum supported OS date.
     */
    public void checkOsUpgrade() {
        /*date should be within 120days  for forcing user to upgrade os*/
        long minSupportDate = DateUtils.parseDateToMillis(PreferenceStore.getStringOrEmpty("minSuppOsDate"));
        // No screen is shown when isOlderThanDays reports the minimum date as older than 120 days.
        if (DateUtils.isOlderThanDays(minSupportDate, System.currentTimeMillis(), 120)){
            return;
        }
        Bundle bundle = null;
        // The critical branch applies when a screen was shown before and that was within 7 days,
        // or no minimum date is set, or that date has passed; before the date this branch still
        // shows nothing. With a future date, the first call is non-critical, later calls within 7
        // days show nothing, and after 7 days it is non-critical again. From the date on, every
        // call is critical once a time is stored.
        if (PreferenceStore.getLong("osUpgradeInitiateTime", 0L) != 0L && (DateUtils.diffMillis(System.currentTimeMillis(), PreferenceStore.getLong("osUpgradeInitiateTime", 0L)) <= 604800000L || minSupportDate <= 0 || System.currentTimeMillis() >= minSupportDate)) {
            if (System.currentTimeMillis() < minSupportDate) {
                return;
            }
            // hide the menu icon
            bundle = new Bundle();
            setMenuIconVisible(false);
            bundle.putBoolean("is_critical_update", true);
        } else {
            // remember when the non-critical upgrade screen was shown
            PreferenceStore.putLong("osUpgradeInitiateTime", System.currentTimeMillis());
            bundle = new Bundle();
            bundle.putBoolean("is_critical_update", false);
        }
        // This marks the OS upgrade case for UpgradeFragment; showUpgrade sets it false only for
        // critical app updates.
        bundle.putBoolean("is_os_upgrade", true);
        openFragment(UpgradeFragment.class, bundle);

    }

    @Override
    public void setContentView(int layoutResID) {
        View baseView = LayoutInflater.from(this).inflate(R.layout.base_layout, null);
        // attach error views
        bindErrorViews(baseView);

        // bind the toolbar and its menu icon
        toolbar = (Toolbar) baseView.findViewById(R.id.toolbar_actionbar);
        // The menu icon and separator are looked up inside the toolbar. setMenuIconVisible needs
        // them, so subclasses must set their layout through this method.
        menuIcon = (ImageView) toolbar.findViewById(R.id.menu_icon);
        menuIconSeparator = toolbar.findViewById(R.id.menu_icon_separator);
        LinearLayout llBaseContainer = (LinearLayout) baseView.findViewById(R.id.llBaseContainer);

        // get container from child layout and attach layoutResID to it
        contentView = getLayoutInflater().inflate(layoutResID, null);
        llBaseContainer.addView(contentView);
        // This must run before setupActionBar reads getSupportActionBar. The final call uses the
        // View overload, so this method is not re-entered.
        setSupportActionBar(getToolbar());
        // initialize the supportActionBar
        setupActionBar();
        // set this base layout as root layout of activity
        setContentView(baseView);
    }


}
