/*
 * Lists fault groups, one row per group, showing the primary fault's code and description. Each
 * row fades in every time it is bound, and views are recycled through a ViewHolder kept in the
 * row's tag.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.FaultGroup;

import java.util.List;

public class DiagnosticsSummaryAdapter extends ArrayAdapter<FaultGroup> {

    private LayoutInflater inflater;
    private List<FaultGroup> items;

    public DiagnosticsSummaryAdapter(Context context, List<FaultGroup> faultGroupList) {
        super(context, 0, faultGroupList);
        items = faultGroupList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnostics_summary_child_item, parent, false);
            holder = new ViewHolder();
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tvFaultDescription);
            holder.codeView = (TextView) convertView.findViewById(R.id.tvFaultCode);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FaultGroup fault = items.get(position);

        // Rows whose group or primary fault info is null are not written, so a recycled view keeps
        // the text it showed last.
        if (fault != null && fault.getPrimaryFaultInfo() != null) {
            holder.descriptionView.setText(fault.getPrimaryFaultInfo().getFaultCodeDescription());
            holder.codeView.setText(fault.getPrimaryFaultInfo().getFaultCode());
        }

        // The tag is set on every bind, so both fresh and reused views carry the holder for the
        // next reuse.
        convertView.setTag(holder);
        // Add animation to the rows
        ObjectAnimator.ofFloat(convertView, View.ALPHA, 0.5f, 1f).start();
        return convertView;
    }

    public static class ViewHolder {
        TextView descriptionView;
        TextView codeView;
    }

}
