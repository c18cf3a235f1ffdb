/*
 * Shows engines in an expandable list: each engine is a group row and each of its sub-components
 * is a child row, and every group is forced open. Group and child rows share bindRowView, which
 * takes its engine from getGroup or getChild and fills a ViewHolder built by createHolder. Engine
 * status and the most severe fault priority arrive as code strings; getStatusIcon,
 * getConnectionIcon and applyStatusStyle turn them into icons, colors and status text, while the
 * shutdown and derate flags drive the banner. Phones and tablets differ in where the serial number
 * appears.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.model.Engine;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.ArrayList;

public class EngineListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * May be null; the count and lookup methods then report no groups and no children.
     */
    private ArrayList<Engine> engines;
    private LayoutInflater inflater;

    public EngineListAdapter(Context context, ArrayList<Engine> engines) {
        this.context = context;
        this.engines = engines;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the engine list is null or the engine's sub-component list is null or
        // empty as ReportUtils.isNullOrEmpty judges it.
        if (this.engines != null && !ReportUtils.isNullOrEmpty(this.engines.get(groupPosition).getSubComponent())) {
            return this.engines.get(groupPosition).getSubComponent().get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // Child rows pass isParent false, so bindRowView reads the sub-component rather than the
        // engine itself.
        return bindRowView(R.layout.multi_engine_child_layout, groupPosition,
                childPosition, convertView, parent, false);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An engine without sub-components has zero children, so its group shows no child rows.
        if (this.engines != null && !ReportUtils.isNullOrEmpty(this.engines.get(groupPosition).getSubComponent())) {
            return this.engines.get(groupPosition).getSubComponent().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (this.engines != null) {
            return this.engines.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (this.engines != null) {
            return this.engines.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Expands its own group every time it is drawn, so groups never appear collapsed. The cast
     * requires the parent to be an ExpandableListView.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // All the groups are always expanded
        ((ExpandableListView) parent).expandGroup(groupPosition);
        // -1 marks the absence of a child; bindRowView ignores childPosition when isParent is
        // true.
        return bindRowView(R.layout.multi_engine_parent_layout, groupPosition,
                -1, convertView, parent, true);
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are plain positions, which shift whenever the engine list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks up every view a row can hold; both the parent and the child layouts go through here
     * when first inflated.
     */
    public ViewHolder createHolder(View rowView) {
        ViewHolder holder = new ViewHolder();
        holder.faultDescription = (TextView) rowView.findViewById(R.id.tvFaultDescription);
        holder.faultCode = (TextView) rowView.findViewById(R.id.tvFaultCode);
        holder.engineImage = (ImageView) rowView.findViewById(R.id.ivEngineImage);
        holder.engineName = (TextView) rowView.findViewById(R.id.tvEngineName);
        holder.statusText = (TextView) rowView.findViewById(R.id.tvEngineStatus);
        holder.statusIcon = (ImageView) rowView.findViewById(R.id.ivEngineStatus);
        holder.occurrenceTime = (TextView) rowView.findViewById(R.id.tvFaultOccurrenceTime);
        holder.inventoryIcon = (ImageView) rowView.findViewById(R.id.ivEngineInventoryStatus);
        holder.derateBanner = (TextView) rowView.findViewById(R.id.derateBanner);
        holder.statusLayout = (ViewGroup) rowView.findViewById(R.id.llStatus);
        // For any language except "es", the status box gets new wrap-content params pinned to the
        // top and end of its RelativeLayout parent, plus 10-pixel padding. For "es", the layout's
        // own params are kept.
        if (!ReportUtils.getLocaleLanguage(context).equals("es")) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.statusLayout.setLayoutParams(relativeParams);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            holder.statusLayout.setPadding(10, 10, 10, 10);
        }
        holder.esnView = (TextView) rowView.findViewById(R.id.tvESN);
        return holder;
    }

    /**
     * Shared binder for both row kinds. It inflates layoutId only when there is no view to reuse,
     * then takes the engine from getGroup when isParent is true and from getChild otherwise. It
     * writes the name, icons, time, status style and banner. A null engine leaves the row's views
     * untouched.
     */
    private View bindRowView(int layoutId, int groupPosition, int childPosition,
            View convertView, ViewGroup parent, boolean isParent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = createHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Engine engine;
        if (isParent) {
            engine = (Engine) getGroup(groupPosition);
        } else {
            engine = (Engine) getChild(groupPosition, childPosition);
        }

        if (engine != null) {

            // set the engine name
            if (ReportUtils.isNotBlank(engine.getEngineName())) {
                holder.engineName.setText(engine.getEngineName());
            } else {
                // Set the esn. If the component is the fuel system then show the fuel system label
                if (ReportUtils.isNotBlank(engine.getEngineSerialNumber())) {
                    // Without a name, the row shows the ESN label followed by the serial number,
                    // for example the label plus "12345". A component of type "2" shows the fuel
                    // system label instead. With neither a name nor a serial, the text is left as
                    // it was.
                    String engineESN = context.getString(R.string.esn_label) + engine.getEngineSerialNumber();
                    if ("2".equals(engine.getComponentType())) {
                        engineESN = context.getString(R.string.fuel_system);
                    }
                    holder.engineName.setText(engineESN);
                }
            }

            // The engine picture is chosen by component type alone.
            holder.engineImage.setImageResource(ReportUtils.getEngineIconRes(engine.getComponentType()));

            final String status = engine.getEngineStatus();
            final String severity = engine.getMostSevereFaultPriority();

            // getStatusIcon is keyed on severity first; see that method for which status and
            // severity pairs give no icon.
            int iconRes = getStatusIcon(status, severity);
            // -1 means no icon for this status and severity pair, and the image is cleared.
            if (iconRes != -1) {
                holder.statusIcon.setImageResource(getStatusIcon(status, severity));
            } else {
                holder.statusIcon.setImageDrawable(null);
            }

            final String utc = engine.getOccurrenceTime();
            // Emptied before ReportUtils.setRelativeTime is called, so a recycled row does not
            // start from the earlier row's time.
            holder.occurrenceTime.setText("");
            ReportUtils.setRelativeTime(this.context, utc, holder.occurrenceTime);

            // The connection icon comes from the engine status; status "0" with severity "0" picks
            // the never-connected icon instead of the disconnected one.
            holder.inventoryIcon.setImageResource(getConnectionIcon(engine.getEngineStatus(),
                    engine.getMostSevereFaultPriority()));
            // Also sets the visibility and colors of the status box and of the occurrence time
            // text.
            applyStatusStyle(holder.statusText, engine.getMostSevereFaultPriority(),
                    engine.getEngineStatus(), holder.statusLayout, holder.occurrenceTime);

            //Shutdown or De-rate warning Handling
            String derateFlag = engine.getDerateFlag();
            String shutdownFlag = engine.getShutdownFlag();

            // Shutdown takes precedence over derate. Either flag counts as set when it is "1" or
            // "true".
            if ("1".equals(shutdownFlag) || "true".equals(shutdownFlag)) {
                holder.derateBanner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop_white, 0, 0, 0);
                holder.derateBanner.setText(R.string.shutdown_notice);
                holder.derateBanner.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                // The shutdown banner is red only while the engine status is "1"; any other status
                // turns it grey.
                if ("1".equals(engine.getEngineStatus())) {
                    holder.derateBanner.setBackground(ContextCompat.getDrawable(context, R.color.derate_red));
                } else {
                    holder.derateBanner.setBackground(ContextCompat.getDrawable(this.context, R.color.gray_inactive));
                }

            } else if ("1".equals(derateFlag) || "true".equals(derateFlag)) {
                holder.derateBanner.setText(R.string.derate_notice);
                // A connected derate gets a yellow banner with black text and a dark arrow;
                // otherwise the banner is grey with white text and a white arrow.
                if ("1".equals(engine.getEngineStatus())) {
                    holder.derateBanner.setBackground(ContextCompat.getDrawable(this.context, R.color.derate_yellow));
                    holder.derateBanner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.derate_arrow, 0, 0, 0);
                    holder.derateBanner
                            .setTextColor(ContextCompat.getColor(this.context, R.color.black));
                } else {
                    holder.derateBanner.setBackground(ContextCompat.getDrawable(this.context, R.color.gray_inactive));
                    holder.derateBanner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.derate_arrow_white, 0, 0, 0);
                    holder.derateBanner
                            .setTextColor(ContextCompat.getColor(this.context, R.color.white));
                }

            } else {
                // On phones the banner shows the engine serial number
                if (!DeviceUtils.isTablet(this.context)) {
                    // With neither flag set, the banner is reused. Phones show the serial number
                    // in white at 16 sp on a transparent background, with no icon. Tablets get an
                    // empty, transparent banner.
                    holder.derateBanner.setText(engine.getEngineSerialNumber());
                    holder.derateBanner.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                    holder.derateBanner.setBackgroundColor(Color.TRANSPARENT);
                    holder.derateBanner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.derateBanner.setTextSize(16);
                } else {
                    holder.derateBanner.setText("");
                    holder.derateBanner.setBackgroundColor(Color.TRANSPARENT);
                    holder.derateBanner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            // Tablets show the serial number in the separate ESN view instead.
            if (DeviceUtils.isTablet(this.context)) {
                holder.esnView.setText(engine.getEngineSerialNumber());
            }
        }
        convertView.setTag(holder);
        // Fades the row from half to full opacity on each bind.
        ObjectAnimator.ofFloat(convertView, View.ALPHA, 0.5f, 1f).start();
        return convertView;
    }

    /**
     * Styles the status box from the engine status and the severity code. Spaces are removed from
     * the severity first, so "HEART BEAT" is treated as "HEARTBEAT".
     */
    private void applyStatusStyle(TextView statusText, String statusSeverity, String engineStatus, ViewGroup box, TextView
            occurenceTime) {

        if (statusSeverity != null && statusSeverity.contains(" ")) {
            statusSeverity = statusSeverity.replace(" ", "");
        }

        // The status text is made visible for every engine status, including statuses this method
        // otherwise leaves unstyled.
        statusText.setVisibility(View.VISIBLE);
        if ("1".equals(engineStatus)) { // Engine status is connected
            box.setVisibility(View.VISIBLE);
            // For a connected engine, each severity gets its own box color. "4" is blue, "5" or
            // "HEARTBEAT" is green, "2" is the service-now color, "3" is yellow with black text,
            // and "1" is red. Other severities leave the box colors and text as they were. Each
            // branch returns before setting text when ReportUtils.getStatusStringRes gives -1,
            // which leaves the previous text in place.
            if ("4".equalsIgnoreCase(statusSeverity)) {
                statusText.setTextColor(ContextCompat.getColor(context, R.color.white));
                occurenceTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                box.setBackground(ContextCompat.getDrawable(context, R.color.blue_information_text));
                if (ReportUtils.getStatusStringRes("4") == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes("4"));
            } else if ("5".equalsIgnoreCase(statusSeverity) || "HEARTBEAT".equalsIgnoreCase(statusSeverity)) {
                box.setBackground(ContextCompat
                        .getDrawable(this.context, R.color.green_ok_text));
                statusText.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                occurenceTime
                        .setTextColor(ContextCompat.getColor(this.context, R.color.white));
                if (ReportUtils.getStatusStringRes("5") == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes("5"));
            } else if ("2".equalsIgnoreCase(statusSeverity)) {
                box.setBackground(ContextCompat.getDrawable(this.context,
                        R.color.service_now_color));
                statusText.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                occurenceTime
                        .setTextColor(ContextCompat.getColor(this.context, R.color.white));
                if (ReportUtils.getStatusStringRes("2") == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes("2"));
            } else if ("3".equalsIgnoreCase(statusSeverity)) {
                box.setBackground(ContextCompat
                        .getDrawable(this.context, R.color.derate_yellow));
                statusText.setTextColor(ContextCompat.getColor(this.context,
                        R.color.black));
                occurenceTime
                        .setTextColor(ContextCompat.getColor(this.context, R.color.black));
                if (ReportUtils.getStatusStringRes("3") == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes("3"));
            } else if ("1".equalsIgnoreCase(statusSeverity)) {
                box.setBackground(ContextCompat.getDrawable(this.context,
                        R.color.red_stop_text));
                statusText.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                occurenceTime
                        .setTextColor(ContextCompat.getColor(this.context, R.color.white));
                if (ReportUtils.getStatusStringRes("1") == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes("1"));
            }
        } else if ("0".equals(engineStatus)) { // Engine status is disconnected
            // A disconnected engine with severity "0" hides the box but keeps its space
            // (INVISIBLE). Any other severity shows a grey box with the text for that severity.
            if ("0".equals(statusSeverity)) {
                box.setVisibility(View.INVISIBLE);
            } else {
                box.setVisibility(View.VISIBLE);
                box.setBackground(ContextCompat.getDrawable(this.context, R.color.gray_inactive));
                statusText.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                occurenceTime.setTextColor(ContextCompat.getColor(this.context, R.color.white));
                if (ReportUtils.getStatusStringRes(statusSeverity) == -1) {
                    return;
                }
                statusText.setText(ReportUtils.getStatusStringRes(statusSeverity));
            }
        }
    }

    /**
     * Status "1" gives the connected icon. Status "0" gives the never-connected icon when severity
     * is "0" and the disconnected icon otherwise. A blank or other status gives -1.
     */
    private int getConnectionIcon(String engineStatus, String statusSeverity) {
        if (ReportUtils.isNotBlank(engineStatus)) {
            if (engineStatus.equalsIgnoreCase("1")) {
                return R.drawable.connected_list;
            } else if (engineStatus.equalsIgnoreCase("0")) {
                if (ReportUtils.isNotBlank(statusSeverity)
                        && "0".equalsIgnoreCase(statusSeverity)) {
                    return R.drawable.neverconnected_list;
                } else {
                    return R.drawable.disconnected_list;
                }
            }
        }
        return -1;
    }

    /**
     * Severities "4", "5", "1" and "2" pick an icon whatever the status. Severity "3" picks a
     * black icon when the status is "1" and a white one otherwise: status "0" with "3" gives
     * service_soon_list_white. Anything else gives -1, including "HEARTBEAT" and severities
     * containing spaces, since spaces are not removed here. Status "1" with severity "9" also
     * gives -1.
     */
    private int getStatusIcon(String engineStatus, String statusSeverity) {

        if ("4".equalsIgnoreCase(statusSeverity)) {
            return R.drawable.info_list_icon_white;
        } else if ("5".equalsIgnoreCase(statusSeverity)) {
            return R.drawable.okay_list_icon_white;
        } else if ("1".equalsIgnoreCase(statusSeverity)) {
            return R.drawable.stop_now_list_icon_white;
        } else if ("2".equalsIgnoreCase(statusSeverity)) {
            return R.drawable.service_now_list_white;
        } else if ("1".equals(engineStatus)) {
            if ("3".equalsIgnoreCase(statusSeverity)) {
                return R.drawable.service_soon_list_icon_black;
            }
        } else if ("3".equalsIgnoreCase(statusSeverity)) {
            return R.drawable.service_soon_list_white;
        }
        return -1;
    }

    /**
     * Holds every view either layout may contain, found once in createHolder and reused through
     * the row's tag.
     */
    public static class ViewHolder {
        ImageView engineImage;
        TextView engineName;
        TextView faultCode;
        TextView faultDescription;
        TextView esnView;
        TextView statusText;
        TextView occurrenceTime;
        ImageView statusIcon;
        ImageView inventoryIcon;
        TextView derateBanner;
        ViewGroup statusLayout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
