/*
 * Backs an autocomplete field with StatusInfo suggestions, showing each item's code. SearchFilter
 * waits for three characters; on the first such query it copies the current items into
 * originalItems, then matches codes against that copy by case-insensitive substring.
 * publishResults rewrites items in place, so the list passed to the constructor is the one that
 * changes. Typing fewer than three characters empties both the copy and the shown list, and
 * clearOriginalItems lets a caller force a fresh copy. Touching a row hides the keyboard for the
 * anchor view.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.StatusInfo;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    private SearchFilter filter;
    private View anchorView;
    /**
     * The same list object given to the constructor and to ArrayAdapter; publishResults clears and
     * refills it.
     */
    private List<StatusInfo> items;
    /**
     * Search base, filled from items by the first query of three or more characters after it was
     * last emptied.
     */
    private List<StatusInfo> originalItems;

    public SearchAdapter(Context context, int resource, ArrayList<StatusInfo> suggestions, View anchorView) {
        super(context, resource, suggestions);
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = suggestions;
        this.anchorView = anchorView;
        originalItems = new ArrayList<>();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public StatusInfo getItemAt(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void clearOriginalItems() {
        if (originalItems != null) {
            originalItems.clear();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_auto_complete_layout, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tvSearch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced at each bind. It returns false, so the touch still reaches the
        // list's normal click handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The keyboard is hidden through the anchor view passed to the constructor,
                    // not through the touched row.
                    ReportUtils.hideKeyboard(context, anchorView);
                }
                return false;
            }

        });


        StatusInfo statusInfo = getItemAt(position);

        if (statusInfo != null) {
            String code = statusInfo.getCode();
            // A blank code leaves the holder's previous text on a recycled row.
            if (ReportUtils.isNotBlank(code)) {
                holder.textView.setText(code);
            }
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SearchFilter();

        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView textView;
    }

    private class SearchFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults filterResults = new Filter.FilterResults();

            // No search term, return empty results
            if (null == constraint) {
                // A null query returns count 0 and no values, which publishResults turns into an
                // empty list.
                return filterResults;
            }

            String prefix = constraint.toString().toLowerCase();

            // No search value
            if (prefix.length() < 3) { //auto complete should show suggestion only after 3 letters
                clearOriginalItems();
                filterResults.count = 0;
                filterResults.values = null;
                return filterResults;
            }
            // Remember the original list if needed
            else if (originalItems != null && originalItems.isEmpty()) {
                // Copied only while empty, so later queries keep matching against this snapshot
                // rather than the already filtered items. If it holds "P0420" and "P0300", then
                // "042" keeps the first, and "030" still finds the second.
                originalItems.addAll(items);
            }

            // Contains the filter results
            ArrayList<StatusInfo> values = new ArrayList<>();

            // Walk through the backing list and add matching items in the filter results
            for (StatusInfo info : originalItems) {
                // matching the values based on the prefix
                if (info.getCode() != null && info.getCode().toLowerCase().contains(prefix)) {
                    values.add(info);
                }
            }

            filterResults.count = values.size();
            filterResults.values = values;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                Filter.FilterResults filterResults) {
            // Runs on the UI thread, while performFiltering runs on a worker thread, as Filter
            // arranges. The list is rebuilt in place and the adapter notified, whether or not
            // anything matched.
            if (items != null) {
                items.clear();
                // A count of 0 also covers the null values from short or null queries, so nothing
                // is cast in those cases.
                if (filterResults.count > 0) {
                    // Add all the filtered values
                    for (StatusInfo statusInfo : (ArrayList<StatusInfo>) filterResults.values) {
                        items.add(statusInfo);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
}
