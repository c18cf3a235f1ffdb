/*
 * Main screen after login: a toolbar menu icon opens a popup list of sections, and picking one
 * swaps the content fragment. The menu list and its adapter are static, so populateMenuItems can
 * rebuild the entries from anywhere and tell the live adapter to refresh. Startup picks the first
 * fragment from the intent action. Failing that, it shows the customer picker when no customer is
 * saved outside demo mode, and otherwise the first menu entry. Opening a screen is a two-step
 * handoff: targetFragmentClass is set first, then showFragment opens it and clears the field.
 */
package com.draravel.connecteddiagnostics.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.adapter.NavListAdapter;
import com.draravel.connecteddiagnostics.core.BaseActivity;
import com.draravel.connecteddiagnostics.core.BaseFragment;
import com.draravel.connecteddiagnostics.fragments.CumminsCareFragment;
import com.draravel.connecteddiagnostics.fragments.DiagnosticsSummaryFragment;
import com.draravel.connecteddiagnostics.fragments.EquipmentStatusFragment;
import com.draravel.connecteddiagnostics.fragments.IntroductionFragment;
import com.draravel.connecteddiagnostics.fragments.LogoutFragment;
import com.draravel.connecteddiagnostics.fragments.MultiCustomerFragment;
import com.draravel.connecteddiagnostics.fragments.SettingsFragment;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.model.MenuItem2;
import com.draravel.connecteddiagnostics.util.Analytics;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity {

    PopupWindow popupWindow;
    /**
     * Shared by all instances; populateMenuItems clears and refills this same list, creating one
     * only when it is null.
     */
    private static ArrayList<MenuItem2> menuItems;
    private static NavListAdapter menuAdapter;
    private Engine engineBean;
    private Equipment equipmentBean;
    /**
     * Fragment chosen but not yet opened; showFragment consumes it and resets it to null.
     */
    private Class<?> targetFragmentClass;
    /**
     * True when the first screen should be the customer picker; loadInitialFragment resets it once
     * used.
     */
    private boolean showCustomerPicker = false;
    private boolean hasDefaultSetting = false;
    /**
     * Key taken from the single_cust_sk extra and forwarded to the picker screen when non-blank.
     */
    private String singleCustomerKey;

    private static ArrayList<MenuItem2> buildMenuItems(Resources res) {
        // A fresh list is assigned first, so every call returns a new list with all flags on: six
        // entries, or five in demo mode, where customers is left out.
        menuItems = new ArrayList<>();
        populateMenuItems(res, true, true, true, true,
                true, true);
        return menuItems;
    }

    /**
     * Entries go in a fixed order (diagnostics, customers, about, settings, contact, logout), and
     * only those whose flag is true are added. Indexes therefore shift when a flag is false; for
     * example, with custPicker off, index 1 becomes about.
     */
    public static void populateMenuItems(Resources res, boolean equipStatus, boolean custPicker, boolean intro,
                                         boolean settings, boolean support, boolean logout) {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        menuItems.clear();
        // Define the menu structure here
        String diagnostics = res.getString(R.string.diagnostics);
        String about = res.getString(R.string.about);
        String customers = res.getString(R.string.customers);
        String settingsStr = res.getString(R.string.settings);
        String contactCummins = res.getString(R.string.contact_cummins);
        String logoutStr = res.getString(R.string.logout);
        // In demo mode the last entry is labelled as leaving demo mode, but it still maps to
        // LogoutFragment.
        if(ReportUtils.isDemoMode()){
            logoutStr = res.getString(R.string.exit_demo_mode);
        }


        MenuItem2 item1 = new MenuItem2(diagnostics, R.drawable.menu_arrow,
                EquipmentStatusFragment.class);
        MenuItem2 item2 = new MenuItem2(customers, R.drawable.menu_arrow,
                MultiCustomerFragment.class);
        MenuItem2 item3 = new MenuItem2(about, R.drawable.menu_arrow,
                IntroductionFragment.class);
        MenuItem2 item4 = new MenuItem2(settingsStr, R.drawable.menu_arrow,
                SettingsFragment.class);

        MenuItem2 item5 = new MenuItem2(contactCummins, R.drawable.menu_arrow,
                CumminsCareFragment.class);
        MenuItem2 item6 = new MenuItem2(logoutStr, R.drawable.menu_arrow,
                LogoutFragment.class);


        if (equipStatus) {
            menuItems.add(item1);
        }
        if (custPicker && !ReportUtils.isDemoMode()) {
            menuItems.add(item2);
        }
        if (intro) {
            menuItems.add(item3);
        }
        if (settings) {
            menuItems.add(item4);
        }
        if (support) {
            menuItems.add(item5);
        }
        if (logout) {
            menuItems.add(item6);
        }
        // Null until loadInitialFragment first runs.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void initMenuPopup() {
        popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);
        listView.setDivider(ContextCompat.getDrawable(this, R.color.white));
        listView.setDividerHeight(1);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only a row tagged with a NavListAdapter.ViewHolder triggers navigation; any
                // other row just gets the selection highlight.
                Object object = view.getTag();
                menuAdapter.setSelection(position, view);
                if (object != null && object instanceof NavListAdapter.ViewHolder) {
                    MenuItem2 selectedItem = ((NavListAdapter.ViewHolder) object).item;
                    targetFragmentClass = selectedItem.getFragmentClass();
                    // Class.toString yields "class " plus the full name, so matching the simple
                    // name detects LogoutFragment; this path logs out without dismissing the
                    // popup.
                    if (targetFragmentClass.toString().contains(
                            LogoutFragment.class.getSimpleName())) {
                        Analytics.sendEvent("Logout", "Menu_Item", 1, "Logout");
                        ReportUtils.logout(NavigationActivity.this);
                    } else {
                        // Null arguments make showFragment add the intent_is_from_menu flag.
                        showFragment((Bundle) null);
                        popupWindow.dismiss();
                    }
                }
            }
        });
        popupWindow.setFocusable(true);
        // Screens narrower than 800 get two thirds of the width, e.g. 720 gives 480; wider ones
        // use the menu_width dimension.
        if (DeviceUtils.getScreenWidth(this) < 800.0F) {
            popupWindow.setWidth((int) (DeviceUtils.getScreenWidth(this) / 1.5));
        } else {
            popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.menu_width));
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.menu_shadow));
        popupWindow.setContentView(listView);
    }

    private void centerBaseContainer() {
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.llBaseContainer);
        if (baseLayout != null) {
            baseLayout.setGravity(Gravity.CENTER);
        }
    }

    protected void loadInitialFragment(Bundle bundle) {
        // Each call builds a new adapter over a fresh full menu, replacing the static one any
        // earlier instance set.
        menuAdapter = new NavListAdapter(this, buildMenuItems(getResources()));
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }
        MenuItem2 defaultItem;
        // Index 1 is the customers entry here: showCustomerPicker is only true outside demo mode,
        // where buildMenuItems adds all six entries.
        if (showCustomerPicker) {
            defaultItem = menuItems.get(1);
            showCustomerPicker = false;
        } else {
            defaultItem = menuItems.get(0);
        }

        // An intent action overrides the default screen. The diagnostics summary action builds its
        // own bundle from the esn, smn, vin and equipment_id extras and discards the incoming one.
        if ("com.draravel.connecteddiagnostics.settings".equals(getIntent().getAction())) {
            targetFragmentClass = SettingsFragment.class;
        } else if ("com.draravel.connecteddiagnostics.cumminscare".equals(getIntent().getAction())) {
            targetFragmentClass = CumminsCareFragment.class;
        } else if ("com.draravel.connecteddiagnostics.diagnosticsummary".equals(getIntent().getAction())) {
            equipmentBean = new Equipment();
            engineBean = new Engine();
            engineBean.setEngineSerialNumber(getIntent().getStringExtra("esn"));
            engineBean.setServiceModelName(getIntent().getStringExtra("smn"));
            equipmentBean.setVin(getIntent().getStringExtra("vin"));
            equipmentBean.setEquipmentId(getIntent().getStringExtra("equipment_id"));
            bundle = new Bundle();
            bundle.putSerializable("engine_bean", engineBean);
            bundle.putSerializable("equipment_bean", equipmentBean);
            targetFragmentClass = DiagnosticsSummaryFragment.class;
        } else {
            targetFragmentClass = defaultItem.getFragmentClass();
        }
        showFragment(bundle);
    }

    public void showFragment(Bundle arguments) {
        if (targetFragmentClass != null) {
            // A null bundle is replaced by one flagged as coming from the menu. A non-null empty
            // bundle, such as onCreate passes for the picker, gets no flag.
            if (arguments == null) {
                arguments = new Bundle();
                arguments.putBoolean("intent_is_from_menu", true);
            }

            try {
                // Two throwaway instances are made only to ask isNewFragment whether to pop the
                // back stack first. If instantiation fails, the error is only logged and the
                // fragment is still opened.
                if(targetFragmentClass.newInstance() instanceof BaseFragment &&
                (isNewFragment((BaseFragment)targetFragmentClass.newInstance()))){
                    popBackStack();
                }
            } catch (InstantiationException e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            } catch (IllegalAccessException e) {
                ReportUtils.logMessagePair("MCD", e.getMessage());
            }
            openFragment(targetFragmentClass, arguments, true, 0);
            // Clearing the target makes a repeated call do nothing until a new target is set.
            targetFragmentClass = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The popup is rebuilt so its width follows the new screen width, and it is shown again at
        // the same spot only if it was open before.
        boolean popupVisible = false;
        if (popupWindow != null) {
            popupVisible = popupWindow.isShowing();
            popupWindow.dismiss();
        }
        popupWindow = null;
        initMenuPopup();
        if (popupWindow != null && popupVisible) {
            popupWindow.showAtLocation(getToolbar(), Gravity.TOP | Gravity.RIGHT, 0,
                    getToolbar().getHeight()
                            + ReportUtils.getStatusBarHeight(NavigationActivity.this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);
        centerBaseContainer();
        setMenuIconVisible(true);
        // The popup is built lazily on the first tap and reused after that; it is anchored top
        // right, below the toolbar and status bar.
        getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    initMenuPopup();
                }

                popupWindow.showAtLocation(getToolbar(), Gravity.TOP | Gravity.RIGHT, 0,
                        getToolbar().getHeight()
                                + ReportUtils.getStatusBarHeight(NavigationActivity.this));
            }
        });
        if(getIntent().getStringExtra("single_cust_sk") != null){
        singleCustomerKey = getIntent().getStringExtra("single_cust_sk");
        }
        // Show the customer selection screen first unless in demo mode or a
        // customer was already chosen.
        showCustomerPicker = !ReportUtils.isDemoMode()
                && !ReportUtils.isNotBlank(PreferenceStore
                .getStringOrEmpty("customerNameupdatted"));
        // hasDefaultSetting is true when the stored user name has either a setAsDefault or a
        // setOnlyOnce value, the latter written by LoadingActivity.
        String currentUser = PreferenceStore.getStringOrEmpty("unameupdated");
        hasDefaultSetting = ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty(currentUser
                + "setAsDefault"))
                || ReportUtils.isNotBlank(PreferenceStore.getStringOrEmpty(currentUser
                + "setOnlyOnce"));
        // Only the picker gets a bundle, carrying single_cust_sk when known; otherwise null lets
        // showFragment add the menu flag.
        Bundle data = null;
        if(showCustomerPicker){
            data = new Bundle();
            if(ReportUtils.isNotBlank(singleCustomerKey)){
                data.putString("single_cust_sk",singleCustomerKey);
            }
        }
        loadInitialFragment(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, because navigation uses the custom popup rather than an options
        // menu.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps the popup from staying attached after the activity leaves the
        // screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}
