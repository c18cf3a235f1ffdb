package com.draravel.connecteddiagnostics.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.AppTestBase;
import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.constants.DatabaseRequestFactory;
import com.draravel.connecteddiagnostics.data.base.DatabaseManager;
import com.draravel.connecteddiagnostics.model.Customer;
import com.draravel.connecteddiagnostics.model.CustomerList;
import com.draravel.connecteddiagnostics.util.PreferenceStore;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MultiCustomerTest extends AppTestBase {

    private static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("CURRENT");
    }

    private static Customer customer(String sk, String name) {
        Customer c = new Customer();
        c.setCustomerSk(sk);
        c.setCustomerName(name);
        return c;
    }

    @Test
    public void staleCache() throws Exception {
        startApi();
        PreferenceStore.putString("unameupdated", "org-0001");
        CustomerList old = new CustomerList();
        ArrayList<Customer> list = new ArrayList<>();
        list.add(customer("1002", "Riverside Transit"));
        list.add(customer("1001", "Northern Haulage"));
        old.setCustomerList(list);
        DatabaseManager.execute(DatabaseRequestFactory.createRequest("Customers", "insert", old, null, null, null));
        Activity nav = signOn();
        waitFor(() -> current(nav) instanceof MultiCustomerFragment);
        MultiCustomerFragment picker = (MultiCustomerFragment) current(nav);
        Thread.sleep(2000); waitFor(() -> true);
        ListView lv = picker.mPullToRefreshListView;
        StringBuilder b = new StringBuilder("ROWS");
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (lv.getAdapter().getItem(i) instanceof Customer) b.append(" ").append(((Customer) lv.getAdapter().getItem(i)).getCustomerName());
        System.out.println(b);
        View row = lv.getAdapter().getView(0, null, lv);
        String shown = ((TextView) row.findViewById(R.id.tvCustomer)).getText().toString();
        row.findViewById(R.id.checkBox).performClick();
        picker.getView().findViewById(R.id.btnOnlyOnce).performClick();
        waitFor(() -> current(nav) instanceof EquipmentStatusFragment);
        System.out.println("CHECKED " + shown + " STORED " + PreferenceStore.getStringOrEmpty("customerNameupdatted"));
    }
}
