/*
 * Binds a list of Equipment items into rows inflated from R.layout.multi_list_child, reusing each
 * row's views through a ViewHolder kept as the row's tag. The constructor reads two saved string
 * sets from PreferenceStore: "filter_list" only switches the status area on or off, and
 * "activity_filter_list" steers which time text and status icons a row shows. getView fills the
 * fixed fields first. When filtering is on, it uses bindTimeStatus and bindFaultTime for the time
 * column, the private getStatusIconRes for the inventory icon, and ReportUtils for the derate or
 * shutdown banners and the status style. isEnabled makes rows whose most severe fault priority is
 * "0" unclickable unless they list more than one engine.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravel.connecteddiagnostics.R;
import com.draravel.connecteddiagnostics.image.ImageLoader;
import com.draravel.connecteddiagnostics.model.Equipment;
import com.draravel.connecteddiagnostics.util.DateUtils;
import com.draravel.connecteddiagnostics.util.DeviceUtils;
import com.draravel.connecteddiagnostics.util.PreferenceStore;
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class EquipmentListAdapter2 extends ArrayAdapter<Equipment> {

    private Context context;
    private LayoutInflater inflater;
    private List<Equipment> equipmentList;
    /**
     * Saved activity filter values, checked for "1" and "0" entries. It may be null, and getView
     * then takes its simpler branch.
     */
    private HashSet<String> activityFilters;
    /**
     * Set once in the constructor and true only when "filter_list" holds at least one entry. Later
     * changes to the store don't reach an adapter that already exists.
     */
    private boolean filterEnabled;

    /**
     * ViewHolder to hold views for better performance
     */
    public static class ViewHolder {

        ImageView engineImage;
        TextView equipmentName;
        TextView vin;
        TextView description;
        ImageView inventoryStatusImage;
        ViewGroup statusLayout;
        ViewGroup timeLayout;
        TextView faultTime;
        TextView neverConnectedText;
        /**
         * The two derate or shutdown banner views. getView passes them to
         * ReportUtils.applyDerateNotice in an order that depends on tablet orientation, and either
         * may be null when the inflated layout lacks it.
         */
        TextView derateBanner;
        TextView derateBannerPortrait;
        ImageView engineStatusImage;
        TextView engineStatusText;
    }


    /**
     * Default constructor.
     *
     * @param context Context which is to handle the views
     * @param equip   List of equipment
     */
    public EquipmentListAdapter2(Context context, List<Equipment> equip) {

        // The resource id is 0 because getView inflates and binds its own layout, so the base
        // class never inflates a view from it.
        super(context, 0, equip);

        this.context = context;
        this.equipmentList = equip;
        this.inflater = LayoutInflater.from(context);

        // Only the presence of entries in this set matters here. A null or empty set leaves the
        // status area untouched in getView.
        HashSet<String> savedFilters = (HashSet<String>) PreferenceStore
                .getStringSet("filter_list");

        if (savedFilters != null && savedFilters.size() > 0)
            filterEnabled = true;
        else
            filterEnabled = false;

        activityFilters = (HashSet<String>) PreferenceStore
                .getStringSet("activity_filter_list");
    }

    /**
     * Get the inventory status icon based on Equipment status and Engine priority
     * <p/>
     * <b>Connected ("1"):</b> connected_list<br>
     * <b>Disconnected ("0") with priority "0":</b> neverconnected_list<br>
     * <b>Disconnected ("0") otherwise:</b> disconnected_list<br>
     *
     * @param state    Equipment status
     * @param priority Engine priority
     * @return Integer icon resource value, or -1 if there is none
     */
    private int getStatusIconRes(String state, String priority) {
        // A null or blank state skips both checks and falls through to -1.
        if (ReportUtils.isNotBlank(state)) {
            if ((state.equalsIgnoreCase("1"))) {
                return R.drawable.connected_list;
            } else if ((state.equalsIgnoreCase("0"))) {
                // Example: state "0" with priority "0" gives neverconnected_list, and state "0"
                // with priority "2" gives disconnected_list. State "1" gives connected_list
                // whatever the priority is.
                if (ReportUtils.isNotBlank(priority) && "0".equalsIgnoreCase(priority))
                    return R.drawable.neverconnected_list;
                else
                    return R.drawable.disconnected_list;
            }

        }
        // Callers treat -1 as "no icon" and hide the inventory status image instead of passing it
        // to setImageResource.
        return -1;
    }

    /**
     * Shows either the fault occurrence time or the never connected text.
     */
    private void bindTimeStatus(final ViewHolder holder, Equipment equipment) {
        holder.timeLayout.setVisibility(View.VISIBLE);
        // Priority "0" is the never connected case. The fault time is hidden and the never
        // connected text is shown in its place.
        if (ReportUtils.isNotBlank(equipment.getMostSevereFaultPriority())
                && "0".equals(equipment.getMostSevereFaultPriority())) {
            holder.faultTime.setVisibility(View.INVISIBLE);
            // Set height to 0
            ViewGroup.LayoutParams layoutParams = holder.faultTime
                    .getLayoutParams();
            // Setting the height to 0 makes the INVISIBLE view take no vertical space without
            // marking it GONE.
            layoutParams.height = 0;
            holder.faultTime.setLayoutParams(layoutParams);
            // It will show never connected text
            holder.neverConnectedText.setVisibility(View.VISIBLE);
            holder.neverConnectedText.setText(context
                    .getString(R.string.never_connected));
        } else {
            holder.faultTime.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.faultTime
                    .getLayoutParams();
            // The height is restored here because a recycled row may still carry the 0 height set
            // for an earlier never connected item.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.faultTime.setLayoutParams(layoutParams);
            // Make never connected text invisible
            holder.neverConnectedText.setVisibility(View.GONE);
            bindFaultTime(equipment.getFaultOccurrenceTime(), holder.faultTime);
        }
    }

    /**
     * Shows the time elapsed since the fault occurrence.
     */
    private void bindFaultTime(String faultOccurrenceTime, final TextView faultTime) {
        // If either date is null, or the formatted text is blank, the TextView is left empty, so a
        // recycled row never keeps the previous item's time.
        faultTime.setText("");
        Date occurrenceDate = DateUtils.parseDate(faultOccurrenceTime, "yyyy-MM-dd HH:mm:ss", context);
        Date currentDate = DateUtils.getGmtNow(context);
        if (occurrenceDate != null && currentDate != null) {
            String faultOccurTime;
            // Spanish locales get the localized relative time. All other languages use the default
            // wording, computed from the same two millisecond values.
            if (ReportUtils.getLocaleLanguage(context).equals("es")) {
                faultOccurTime = DateUtils.getTimeAgoLocalized(context,
                        occurrenceDate.getTime(), currentDate.getTime(), "es");
            } else {
                faultOccurTime = DateUtils.getTimeAgo(context,
                        occurrenceDate.getTime(), currentDate.getTime());
            }
            if (ReportUtils.isNotBlank(faultOccurTime)) {
                faultTime.setText(faultOccurTime);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // A null list reports no rows, so getView is never asked for a position.
        if (equipmentList == null) {
            return 0;
        }
        return equipmentList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The parent is passed only for layout parameters, with attachToRoot false, because
            // the ListView attaches the returned row itself.
            convertView = inflater.inflate(R.layout.multi_list_child, parent,
                    false);
            holder = new ViewHolder();
            holder.engineImage = (ImageView) convertView
                    .findViewById(R.id.ivEngineImage);
            holder.equipmentName = (TextView) convertView
                    .findViewById(R.id.tvEquipmentName);
            holder.vin = (TextView) convertView.findViewById(R.id.tvVin);
            holder.description = (TextView) convertView
                    .findViewById(R.id.tvEquipmentListDescription);
            holder.inventoryStatusImage = (ImageView) convertView
                    .findViewById(R.id.ivEngineInventoryStatus);
            holder.statusLayout = (ViewGroup) convertView
                    .findViewById(R.id.llStatus);
            holder.timeLayout = (ViewGroup) convertView
                    .findViewById(R.id.llTime);

            holder.faultTime = (TextView) convertView
                    .findViewById(R.id.tvFaultOccurrenceTime);
            holder.neverConnectedText = (TextView) convertView
                    .findViewById(R.id.tvTimeNeverConnected);
            holder.derateBannerPortrait = (TextView) convertView.findViewById(R.id.derateBannerPortrait);
            holder.derateBanner = (TextView) convertView.findViewById(R.id.derateBanner);
            holder.engineStatusImage = (ImageView) convertView.findViewById(R.id.ivEngineStatus);
            holder.engineStatusText = (TextView) convertView.findViewById(R.id.tvEngineStatus);

        } else {
            // Recycled rows get back the holder stored by setTag at the end of every getView call.
            holder = (ViewHolder) convertView.getTag();
        }

        // Only non-Spanish locales get the fixed English width and height for the status box.
        // Spanish rows keep the size from the XML layout.
        if (!ReportUtils.getLocaleLanguage(context).equals("es")) {
            // Setting width explicitly as per English equipment summary card
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context
                    .getResources().getDimensionPixelSize(R.dimen.status_width_equip_summary_en),
                    context.getResources()
                            .getDimensionPixelSize(R.dimen.status_height_equip_summary_en));
            holder.statusLayout.setLayoutParams(params);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // These padding values are raw pixels, not dp.
            holder.statusLayout.setPadding(10, 10, 10, 10);

        }
        // For proper cell item re-use of the list or grid, we should set the
        // data item and the status each time
        Equipment equipment = equipmentList.get(position);

        // A null item skips all binding, but the row is still tagged and faded in below.
        if (equipment != null) {
            ImageLoader imageManager = new ImageLoader(context);
            // Load the equipment image with the truck icon as placeholder
            imageManager.load(equipment.getImageUrl(), holder.engineImage,
                    R.drawable.ic_truck, true);
            holder.equipmentName.setText(equipment.getEquipmentId());
            holder.vin.setText(equipment.getVin());
            // The description is GONE when blank, so it takes no space in the row.
            if (ReportUtils.isNotBlank(equipment.getDescription())) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(equipment.getDescription());
            } else {
                holder.description.setVisibility(View.GONE);
            }

            // With filtering off, the status area, icons, banners and time text are not touched at
            // all.
            if (filterEnabled) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                // The fault time text is set for every filtered row first. The branches below then
                // decide whether the time column is shown and how it is laid out.
                bindFaultTime(equipment.getFaultOccurrenceTime(), holder.faultTime);
                if (activityFilters != null) {
                    // The per-status time and icon rules apply only when exactly two activity
                    // filter values are saved.
                    if (activityFilters.size() == 2) {
                        // Connected equipment gets time status and its icon when the
                        // connected filter is set
                        if ("1".equalsIgnoreCase(equipment.getEquipmentStatus())) {
                            // Connected equipment gets time and icon only when "1" is among the
                            // filters.
                            if (activityFilters.contains("1")) {
                                if (!"0".equals(equipment.getMostSevereFaultPriority())) {
                                    // Set time status for Fault, Derate, Shutdown
                                    bindTimeStatus(holder, equipment);
                                }
                                if (getStatusIconRes(equipment.getEquipmentStatus(),
                                        equipment.getMostSevereFaultPriority()) != -1) {
                                    holder.inventoryStatusImage.setVisibility(View.VISIBLE);
                                    holder.inventoryStatusImage
                                            .setImageResource(getStatusIconRes(
                                                    equipment.getEquipmentStatus(),
                                                    equipment.getMostSevereFaultPriority()));
                                } else {
                                    holder.inventoryStatusImage.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (activityFilters.contains("1")) {
                            // A row that is not connected, with "1" among the filters, gets only
                            // the time status here. Its icon comes from the shared check further
                            // down.
                            bindTimeStatus(holder, equipment);
                        } else if (activityFilters.contains("0")) {
                            // Example: with filters holding "0" and status "0", priority "3" shows
                            // the fault time, while priority "0" skips bindTimeStatus and shows no
                            // time status.
                            if (!"0".equals(equipment.getMostSevereFaultPriority())) {
                                // Set time status for Fault, Derate,
                                // Shutdown
                                bindTimeStatus(holder, equipment);
                            }
                            if (getStatusIconRes(equipment.getEquipmentStatus(),
                                    equipment.getMostSevereFaultPriority()) != -1) {
                                holder.inventoryStatusImage.setVisibility(View.VISIBLE);
                                holder.inventoryStatusImage
                                        .setImageResource(getStatusIconRes(
                                                equipment.getEquipmentStatus(),
                                                equipment.getMostSevereFaultPriority()));
                            } else {
                                holder.inventoryStatusImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // On a tablet in portrait mode the two banner views are
                    // passed the other way round
                    if (DeviceUtils.isTablet(context)
                            && !DeviceUtils.isLandscape(context)) {

                        // A shutdown flag of "1" or "true" wins over the derate flag. The boolean
                        // argument tells applyDerateNotice which of the two notices to show.
                        if ("1".equals(equipment.getShutdownFlag())
                                || "true".equals(equipment.getShutdownFlag())) {
                            ReportUtils.applyDerateNotice(context, true, holder.derateBanner,
                                    holder.derateBannerPortrait, equipment.getEquipmentStatus());
                        } else if ("1".equals(equipment.getDerateFlag())
                                || "true".equals(equipment.getDerateFlag())) {
                            ReportUtils.applyDerateNotice(context, false, holder.derateBanner,
                                    holder.derateBannerPortrait, equipment.getEquipmentStatus());
                        } else {
                            // If neither flag is set, both banners are hidden so a recycled row
                            // doesn't keep an earlier item's banner. The null checks cover layouts
                            // without one of the views.
                            if (holder.derateBannerPortrait != null)
                                holder.derateBannerPortrait.setVisibility(View.GONE);
                            if (holder.derateBanner != null)
                                holder.derateBanner.setVisibility(View.GONE);
                        }

                    } else {
                        if ("1".equals(equipment.getShutdownFlag())
                                || "true".equals(equipment.getShutdownFlag())) {
                            ReportUtils.applyDerateNotice(context, true, holder.derateBannerPortrait,
                                    holder.derateBanner, equipment.getEquipmentStatus());
                        } else if ("1".equals(equipment.getDerateFlag())
                                || "true".equals(equipment.getDerateFlag())) {
                            ReportUtils.applyDerateNotice(context, false, holder.derateBannerPortrait,
                                    holder.derateBanner, equipment.getEquipmentStatus());
                        } else {
                            if (holder.derateBanner != null)
                                holder.derateBanner.setVisibility(View.GONE);
                            if (holder.derateBannerPortrait != null)
                                holder.derateBannerPortrait.setVisibility(View.GONE);
                        }
                    }

                    // The status text and the status box are styled from the priority and status
                    // together on every bind.
                    ReportUtils.applyStatusStyle(context, holder.engineStatusText, equipment.getMostSevereFaultPriority(),
                            equipment.getEquipmentStatus(), holder.statusLayout);
                    // When the lookup gives -1, engineStatusImage is cleared of the image the
                    // recycled row had.
                    if (ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(),
                            equipment.getMostSevereFaultPriority()) != -1) {
                        holder.engineStatusImage.setImageResource(ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(),
                                equipment.getMostSevereFaultPriority()));
                    } else {
                        holder.engineStatusImage.setImageDrawable(null);
                    }

                } else {
                    // Without an activity filter set, disconnected ("0") equipment keeps the
                    // status box's space but hides it, and every row gets the time status.
                    if ("0".equals(equipment.getEquipmentStatus())) {
                        holder.statusLayout.setVisibility(View.INVISIBLE);
                    } else {
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    }
                    bindTimeStatus(holder, equipment);
                }

                // The inventory icon is recomputed for every filtered row, after and over any
                // choice made above. Example: status "1" shows connected_list, while status "2"
                // hides the image.
                if (getStatusIconRes(equipment.getEquipmentStatus(),
                        equipment.getMostSevereFaultPriority()) == -1) {
                    holder.inventoryStatusImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.inventoryStatusImage.setVisibility(View.VISIBLE);
                    holder.inventoryStatusImage.setImageResource(getStatusIconRes(
                            equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority()));
                }

            }

        }
        // The tag is set on every call, not only on inflate, so the holder is always present when
        // the view is recycled.
        convertView.setTag(holder);
        // Every bind, including binds of recycled rows while scrolling, fades the row from half to
        // full opacity.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(convertView, View.ALPHA, .5f, 1f);
        fadeAnim.start();
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        // Example: priority "0" with two engines is enabled, while priority "0" with one engine or
        // a null list is disabled. Any other priority, including null, and a null item are
        // enabled.
        if (equipmentList.get(position) != null && "0".equalsIgnoreCase(
                equipmentList.get(position).getMostSevereFaultPriority())) {
            if (equipmentList.get(position).getEngineList() != null && equipmentList.get(position).getEngineList().size() > 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }
}
