/*
 * Robolectric tests of sign-on and the customer picker against the local API. They cover listing
 * customers, search filtering with its no-results and no-customers headers, and the choices "only
 * once" and "set as default". These choices are stored encrypted under keys prefixed with the user
 * name "org-0001". They also check that a default or single customer is chosen without the picker,
 * and that cached customer lists are read back from the database. The helpers read the picker
 * fragment's list field directly and keep only Customer rows.
 */
package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.controllers.MultiCustomerController;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.model.Customer;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.model.ServiceResponse;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign on and the customer picker, against the web API replacement.
 */
public class MultiCustomerTest extends AppTestBase {

    private static ListView pickerList(Activity navigation) {
        // This cast holds only while the picker fragment is the shown fragment, which is why
        // callers wait for it first.
        return ((MultiCustomerFragment) shownFragment(navigation)).mPullToRefreshListView;
    }

    private static List<String> names(Activity navigation) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = pickerList(navigation).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Customer) {
                names.add(((Customer) adapter.getItem(i)).getCustomerName());
            }
        }
        return names;
    }

    /** Ticks the check box of the row at the position and returns the name the row shows. */
    private static String tick(Activity navigation, int position) {
        ListView list = pickerList(navigation);
        // The row is built fresh for the position. Its displayed name is returned so the test can
        // compare the row the user saw with the customer that was stored.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.checkBox).performClick();
        return ((TextView) row.findViewById(R.id.tvCustomer)).getText().toString();
    }

    private static String stored(String key) {
        // The key joins the user name and a choice name, so "setOnlyOnce" reads
        // "org-0001setOnlyOnce". The stored value is decrypted to the customer id, for example
        // "1002".
        return EncryptionHelper.decryptForStorage(PreferenceStore.getStringOrEmpty("org-0001" + key));
    }

    @Test
    public void signOnListsCustomersToSearchAndPickOnce() throws Exception {
        startApi();
        Activity navigation = signOn();
        waitFor(() -> shownFragment(navigation) instanceof MultiCustomerFragment
                && names(navigation).equals(Arrays.asList("Northern Haulage", "Riverside Transit")));

        navigation.findViewById(R.id.btnSearch).performClick();
        ((TextView) navigation.findViewById(R.id.searchBar)).setText("river");
        waitFor(() -> names(navigation).equals(Arrays.asList("Riverside Transit")));
        ((TextView) navigation.findViewById(R.id.searchBar)).setText("quarry");
        // With no match, the list carries a single header view holding the no-results text in
        // place of any rows.
        waitFor(() -> pickerList(navigation).getHeaderViewsCount() == 1);
        assertEquals("No results found\n", ((TextView) navigation.findViewById(R.id.tv_no_status_header)).getText().toString());
        ((TextView) navigation.findViewById(R.id.searchBar)).setText("river");
        waitFor(() -> names(navigation).equals(Arrays.asList("Riverside Transit")));

        assertEquals("Riverside Transit", tick(navigation, 0));
        navigation.findViewById(R.id.btnOnlyOnce).performClick();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        assertEquals("Riverside Transit", ((TextView) navigation.findViewById(R.id.tvCustomerName)).getText().toString());
        // Picking only once stores the customer id under the only-once key and leaves the default
        // key empty.
        assertEquals("1002", stored("setOnlyOnce"));
        assertEquals("", PreferenceStore.getStringOrEmpty("org-0001setAsDefault"));
    }

    @Test
    public void searchTypedBeforeAnyCustomerArrivedKeepsTheScreen() throws Exception {
        startApi();
        // The service is out at sign-on, so no customer has arrived when the user types.
        api.answerNext("/customer/names", 503, "");
        Activity navigation = signOn();
        waitFor(() -> shownFragment(navigation) instanceof MultiCustomerFragment
                && pickerList(navigation).getHeaderViewsCount() == 1);
        navigation.findViewById(R.id.btnSearch).performClick();
        ((TextView) navigation.findViewById(R.id.searchBar)).setText("river");
        // Typing a search while no customer has arrived keeps the no-customers header, with its
        // trailing newline, instead of switching to no results.
        assertEquals(navigation.getString(R.string.no_customers_error_header) + "\n",
                ((TextView) navigation.findViewById(R.id.tv_no_status_header)).getText().toString());
    }

    @Test
    public void defaultAndSingleCustomerAreChosenWithoutAsking() throws Exception {
        startApi();
        Activity navigation = signOn();
        waitFor(() -> shownFragment(navigation) instanceof MultiCustomerFragment && names(navigation).size() == 2);
        assertEquals("Riverside Transit", tick(navigation, 1));
        // Set as default stores the id under the user's default key. Because that key survives
        // clearSessionPrefs, the next sign-on skips the picker.
        navigation.findViewById(R.id.btnSetAsDefault).performClick();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        assertEquals("1002", stored("setAsDefault"));

        // The next session (logout clears the session) opens on the default without the picker.
        ReportUtils.clearSessionPrefs();
        Activity again = signOn();
        waitFor(() -> shownFragment(again) instanceof EquipmentStatusFragment);
        assertEquals("Riverside Transit", PreferenceStore.getStringOrEmpty("customerNameupdatted"));

        // A user whose customer list holds one customer gets it without the picker.
        ReportUtils.clearSessionPrefs();
        // The default is emptied and the stored customer key is set to the single customer 1001,
        // so this sign-on also skips the picker and names that customer.
        PreferenceStore.putString("org-0001setAsDefault", "");
        PreferenceStore.putString("customerSK_String", EncryptionHelper.encryptForStorage("1001"));
        Activity single = signOn();
        waitFor(() -> shownFragment(single) instanceof EquipmentStatusFragment);
        assertEquals("Northern Haulage", PreferenceStore.getStringOrEmpty("customerNameupdatted"));
    }

    @Test
    public void tickedRowIsTheCustomerStoredAfterTheListChanged() throws Exception {
        // An earlier sign-on cached the customers in another order; the service answers with the
        // current list after the cached one is shown.
        startApi();
        // The user name is stored before the cached list is inserted, so this sign-on begins as
        // the same user for whom the list was cached.
        PreferenceStore.putString("unameupdated", "org-0001");
        CustomerList cached = new CustomerList();
        cached.setCustomerList(new ArrayList<>(Arrays.asList(customer("1002", "Riverside Transit"),
                customer("1001", "Northern Haulage"))));
        // The cached order is the reverse of the service's. The test then checks that the row
        // ticked after the list changed is the one that gets stored.
        DatabaseManager.execute(DatabaseRequestFactory.createRequest("Customers", "insert", cached, null, null, null));
        Activity navigation = signOn();
        waitFor(() -> shownFragment(navigation) instanceof MultiCustomerFragment
                && names(navigation).equals(Arrays.asList("Northern Haulage", "Riverside Transit")));
        // The pause and the always-true wait give the service's answer time to replace the cached
        // list before a row is ticked.
        Thread.sleep(300);
        waitFor(() -> true);

        String ticked = tick(navigation, 1);
        navigation.findViewById(R.id.btnOnlyOnce).performClick();
        waitFor(() -> shownFragment(navigation) instanceof EquipmentStatusFragment);
        assertEquals(ticked, PreferenceStore.getStringOrEmpty("customerNameupdatted"));
        // Position 1 now shows the second customer in the service's order, and its id 1002 is the
        // one stored.
        assertTrue(stored("setOnlyOnce").equals("1002"));
    }

    @Test
    public void cachedCustomerWithoutNameIsReadBackWithoutTheNameBeforeIt() throws Exception {
        // An earlier sign-on cached a list whose second customer came without a name; the picker
        // reads the cached list first.
        startApi();
        useCustomer("1001");
        CustomerList cached = new CustomerList();
        cached.setCustomerList(new ArrayList<>(Arrays.asList(customer("1001", "Northern Haulage"), customer("1002", null))));
        DatabaseManager.execute(DatabaseRequestFactory.createRequest("Customers", "insert", cached, null, null, null));
        // The controller method is invoked through the call helper with true and the two ids. The
        // first response is expected to come from the cache.
        ServiceResponse stored = call(RuntimeEnvironment.getApplication(), MultiCustomerController.class, "getMultiCustomer",
                true, new ArrayList<>(Arrays.asList("1001", "1002"))).get(0);
        assertTrue(stored.isCached());
        Customer second = ((CustomerList) stored.getData()).getCustomerList().get(1);
        assertEquals("1002", second.getCustomerSk());
        // The second customer is read back with a null name, not with the name of the row before
        // it.
        assertNull(second.getCustomerName());
    }

    /**
     * Builds a Customer with only its id and name set; other fields keep their defaults.
     */
    private static Customer customer(String sk, String name) {
        Customer customer = new Customer();
        customer.setCustomerSk(sk);
        customer.setCustomerName(name);
        return customer;
    }
}
