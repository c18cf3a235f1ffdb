/*
 * Supplies navigation menu rows built from MenuItem2 entries, each showing an icon and a title and
 * fading in when bound. A selected position, set through setSelection or defaulting to 0, is kept
 * together with a view reference. getView repoints that reference to the container of whichever
 * row currently binds the selected position, so it follows the row across recycling.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.MenuItem2;

import java.util.List;

public class NavListAdapter extends ArrayAdapter<MenuItem2> {

    private LayoutInflater inflater;
    private List<MenuItem2> items;

    /**
     * Starts at 0, so the first row counts as selected before any call to setSelection.
     */
    private int selectedPosition = 0;
    private View selectedView;

    public NavListAdapter(Context context, List<MenuItem2> pItems) {
        super(context, 0, pItems);
        items = pItems;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Negative positions are ignored and the previous selection stays. The stored view is replaced
     * by getView whenever the row at that position is bound again.
     */
    public void setSelection(int position, View view) {
        if (position < 0) {
            return;
        }
        selectedPosition = position;
        selectedView = view;
    }


    public static class ViewHolder {
        View container;
        TextView label;
        ImageView icon;
        public MenuItem2 item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent; new rows look up their three views once, while recycled
            // rows reuse the holder from their tag.
            convertView = inflater.inflate(R.layout.nav_list_row_layout, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.listItemContainer);
            holder.label = (TextView) convertView.findViewById(R.id.tvNavItem);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivNavItem);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem2 item = items.get(position);
        holder.item = item;
        holder.label.setCompoundDrawablePadding(10);
        // If the item or its title is null, the recycled view keeps its previous icon and text.
        if (item != null && item.getTitle() != null) {
            holder.icon.setImageResource(item.getIconRes());
            holder.label.setText(items.get(position).getTitle());
        }

        // Keeps selectedView pointing at the container currently showing the selected position,
        // since recycling moves rows between views.
        if (position == selectedPosition) {
            selectedView = holder.container;
        }

        convertView.setTag(holder);

        // Fade the row in
        ObjectAnimator animator = ObjectAnimator.ofFloat(convertView, View.ALPHA, .25f, 1f);
        // Starts on every bind, new or recycled, so a row fades from 0.25 alpha again each time it
        // scrolls back into view.
        animator.start();

        return convertView;
    }
}
