/*
 * Shows a searchable, single-choice list of customers, each row a name beside a check box. The
 * constructor keeps the caller's list as the shown list, keeps a shallow clone as the full list,
 * and restores the chosen customer id from preferences. Typing goes through CustomerFilter, which
 * matches names against the full list and then either swaps in the matching list or asks the error
 * listener to show its message; resetCustomers puts the full list back. Clicking a box stores its
 * id, redraws so only that row is checked, and reports the row's index in the full list.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.analytics.CheckBoxStatusListener;
import com.draravel.connecteddiagnostics.analytics.ErrorMessageListener;
import com.draravel.connecteddiagnostics.model.Customer;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;
import com.draravel.connecteddiagnostics.crypto.EncryptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerListAdapter extends ArrayAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list the rows are drawn from. getCount and getItemAt read this field, so once a filter
     * publishes, it points at the filtered list instead of the one given to the constructor.
     */
    private ArrayList<Customer> customers;
    /**
     * Unfiltered copy taken once in the constructor. Filtering, resetCustomers and the index
     * reported on click all work from it.
     */
    private ArrayList<Customer> allCustomers;
    /**
     * Id of the checked customer, compared with each row's getCustomerSk. Only the row whose id
     * matches is checked, which makes the boxes act as a single choice.
     */
    private String selectedId;
    private CheckBoxStatusListener selectionListener;
    private ErrorMessageListener errorListener;
    private Filter filter;
    String previousSelection = "";

    //Flag to know whether error is already shown or not
    private boolean errorShown = false;

    @SuppressWarnings("unchecked")
    public CustomerListAdapter(Context context, ArrayList<Customer> customers) {
        super(context, 0, customers);
        this.context = context;
        this.customers = customers;
        // Shallow clone: the list object is new, but the Customer objects are shared with the
        // caller's list.
        allCustomers = (ArrayList<Customer>) customers.clone();
        inflater = LayoutInflater.from(context);

        // check whether the customer is already selected
        String userName;
        String storedSelection;
        userName = PreferenceStore.getStringOrEmpty("unameupdated");
        // The saved selection is keyed per user: the value stored under "unameupdated" is prefixed
        // to "setOnlyOnce", so each user name has its own saved id.
        storedSelection = PreferenceStore.getStringOrEmpty(userName + "setOnlyOnce");

        selectedId = storedSelection;
        // The stored value is replaced by its decryption only when both the value and its
        // decryption are non-blank; otherwise the raw stored value is kept.
        if (ReportUtils.isNotBlank(selectedId) && ReportUtils.isNotBlank(EncryptionHelper.decryptForStorage(selectedId))) {
            selectedId = EncryptionHelper.decryptForStorage(selectedId);
        }
    }

    /**
     * Linear search by customer id. Returns the first matching position, or -1 when the list is
     * null or has no match; null entries are skipped.
     */
    private int indexOfCustomer(String customerSk, ArrayList<Customer> customers) {
        Customer customer;
        if (customers != null) {
            for (int index = 0; index < customers.size(); index++) {
                customer = customers.get(index);
                if (customer != null && customer.getCustomerSk().equals(customerSk)) {
                    return index;
                }
            }
        }
        return -1;
    }

    public int getCount() {
        return customers.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Customer getItemAt(int position) {
        return customers.get(position);
    }

    /**
     * Refills the shown list with every customer from the full list. If the no-match error is
     * showing, the error listener gets the refreshed list and the flag is cleared; otherwise the
     * adapter notifies its own views.
     */
    public void resetCustomers() {
        if (customers != null) {
            customers.clear();
            customers.addAll(allCustomers);
            if (errorShown) {
                errorListener.showOrHideErrorMessage(false, customers);
                errorShown = false;
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void setSelectionListener(CheckBoxStatusListener listener) {
        this.selectionListener = listener;
    }

    public void setErrorListener(ErrorMessageListener listener) {
        this.errorListener = listener;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Stays empty when the row's customer is null, so that row's box is checked only if
        // selectedId is also empty.
        String currentCustomerId = "";

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customer_list_cell_view, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.customerName = (TextView) convertView.findViewById(R.id.tvCustomer);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Customer customer = getItemAt(position);

        if (customer != null) {
            holder.customerName.setText(customer.getCustomerName());
            currentCustomerId = customer.getCustomerSk();
        }

        // Set on every bind because rows are recycled; a reused view would otherwise keep the
        // earlier row's check state.
        holder.checkBox.setChecked(currentCustomerId.equals(selectedId));

        // The id is stored on the box itself, so the click listener reads this row's id at click
        // time.
        holder.checkBox.setTag(currentCustomerId);


        // A new listener replaces the old one at each bind, so a recycled view never reports the
        // row it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                previousSelection = selectedId;
                selectedId = (String) v.getTag();
                // Redraws so the previously checked row clears and the newly chosen row shows as
                // checked.
                notifyDataSetChanged();
                // The index comes from allCustomers, not the shown list. If a filter shows
                // "Pacific" at row 0 while it sits at index 3 of the full list, the listener gets
                // 3. It gets -1 if the id isn't found.
                if (selectionListener != null) {
                    // Find the index of the customer in list of all customers
                    int customerPosition = indexOfCustomer(selectedId, allCustomers);
                    // Report the selection to the listener.
                    selectionListener.onCheckBoxStatusChanged(true, customerPosition);
                }
                //close the keypad if any.
                ReportUtils.hideKeyboard(context, v);
            }
        });

        convertView.setTag(holder);
        return convertView;
    }

    public static class ViewHolder {
        TextView customerName;
        CheckBox checkBox;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built on first request and reused for every later query.
            filter = new CustomerFilter();
        }
        return filter;
    }

    private class CustomerFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {

            // Lowercased, along with each name below, so matching ignores case: "AC" finds "Acme"
            // and "Pacific".
            String query = charSequence.toString().toLowerCase();
            ArrayList<Customer> nFilteredCustomers;
            Customer currentCustomer;
            FilterResults results = new FilterResults();
            List<Customer> customerList = allCustomers;

            int count = 0;
            // Blankness is tested on the raw text. A blank query yields a clone of the full list,
            // so clearing the search shows every customer again.
            if (ReportUtils.isNotBlank(charSequence.toString())) {

                final int listSize = customerList.size();
                nFilteredCustomers = new ArrayList<>(listSize);

                Iterator<Customer> customerIterator = customerList.iterator();

                while (customerIterator.hasNext()) {
                    currentCustomer = customerIterator.next();
                    // Matches a substring anywhere in the name, not only a prefix.
                    if (currentCustomer.getCustomerName().toLowerCase().contains(query)) {
                        nFilteredCustomers.add(currentCustomer);
                    }
                }

                results.values = nFilteredCustomers;
                count = nFilteredCustomers.size();
            } else {
                // Cloned so the published list is never the allCustomers object itself.
                // publishResults makes it the shown list, and resetCustomers later clears that
                // list.
                results.values = allCustomers.clone();
                count = allCustomers.size();
            }
            results.count = count;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            boolean isErrorDisplayed = false;
            // An empty result leaves the shown list as it is and only raises the error, passing a
            // null list. With no error listener set, nothing happens.
            if (results != null && ((ArrayList<Customer>) results.values).isEmpty()) {
                if (errorListener == null) {
                    return;
                }
                isErrorDisplayed = true;
                errorListener.showOrHideErrorMessage(isErrorDisplayed, null);
                errorShown = isErrorDisplayed;
            } else {
                if (customers != null) {
                    customers.clear();
                    customers = (ArrayList<Customer>) results.values;
                }

                // While the error is showing, the new list goes to the error listener along with
                // the request to hide the error. Otherwise the adapter redraws itself.
                if (errorShown) {
                    errorListener.showOrHideErrorMessage(isErrorDisplayed, customers);
                    errorShown = isErrorDisplayed;
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }
}
