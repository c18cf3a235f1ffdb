/*
 * Binds a list of Equipment into rows of the multi_list_child layout, with a StatusFilter fixed at
 * construction deciding whether the status box is shown. getView reuses a ViewHolder kept in each
 * row's tag, then fills the image, name, VIN, description, connection icon, fault time or
 * never-connected text, derate or shutdown banner and status style from the Equipment. A most
 * severe fault priority of "0" marks a never-connected unit throughout: it hides the fault time,
 * shows the never-connected text, suppresses banners and disables the row unless it has more than
 * one engine. Relative times come from bindTimestamp, which measures against the GMT clock, or
 * against a fixed instant in demo mode.
 */
package com.draravel.connecteddiagnostics.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.Date;
import java.util.List;

public class EquipmentListAdapter extends ArrayAdapter<Equipment> {
    /**
     * Only row styling depends on this filter; the adapter shows every item in the list and does
     * not filter it.
     */
    public enum StatusFilter {ALL, INACTIVE, ACTIVE}

    private LayoutInflater inflater;
    /**
     * The same list handed to the ArrayAdapter superclass; getCount, getView and isEnabled index
     * into it directly, and getCount reports zero rows when it is null.
     */
    private List<Equipment> equipments;
    private Context context;
    /**
     * Fixed for the adapter's life; only INACTIVE makes getView show the status box with its fault
     * time.
     */
    private StatusFilter mode;

    public EquipmentListAdapter(Context context, List<Equipment> equipments, StatusFilter mode) {
        super(context,0,equipments);
        this.context = context;
        this.equipments = equipments;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        if (equipments == null) {
            return 0;
        } else {
            return equipments.size();
        }
    }


    /**
     * Holds each row's child views after a single findViewById pass at inflation; stored as the
     * row's tag so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        ImageView engineImage;
        TextView equipmentName;
        TextView vin;
        ImageView engineStatusImage;
        TextView engineStatus;
        TextView neverConnectedText;
        ImageView inventoryStatusImage;
        TextView equipmentDescription;
        ViewGroup statusLayout;
        ViewGroup timeLayout;
        TextView faultTime;
        TextView derateBannerPortrait;
        TextView derateBanner;
    }

    /**
     * Maps the connection flag to a list icon: "1" gives connected; "0" gives never-connected when
     * the second flag is also "0", and disconnected otherwise. A blank flag or any other value
     * returns -1, which getView treats as no icon. For example ("0","3") gives disconnected_list
     * and ("0","0") gives neverconnected_list.
     */
    private int getStatusIcon(String connectionFlag, String neverConnectedFlag) {
        if (ReportUtils.isNotBlank(connectionFlag)) {
            if (connectionFlag.equalsIgnoreCase("1")) {
                return R.drawable.connected_list;
            } else if (connectionFlag.equalsIgnoreCase("0")) {
                if (ReportUtils.isNotBlank(neverConnectedFlag) && "0".equalsIgnoreCase(neverConnectedFlag)) {
                    return R.drawable.neverconnected_list;
                }
                return R.drawable.disconnected_list;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated without attaching it to the parent and all children are looked up
        // once; a recycled row takes its holder from the tag, which is set at the end of this
        // method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_list_child, parent, false);
            holder = new ViewHolder();
            holder.engineImage = (ImageView) convertView.findViewById(R.id.ivEngineImage);
            holder.equipmentName = (TextView) convertView.findViewById(R.id.tvEquipmentName);
            holder.vin = (TextView) convertView.findViewById(R.id.tvVin);
            holder.engineStatusImage = (ImageView) convertView.findViewById(R.id.ivEngineStatus);
            holder.engineStatus = (TextView)convertView.findViewById(R.id.tvEngineStatus);
            holder.neverConnectedText = (TextView)convertView.findViewById(R.id.tvTimeNeverConnected);
            holder.inventoryStatusImage = (ImageView) convertView.findViewById(R.id.ivEngineInventoryStatus);
            holder.equipmentDescription = (TextView)convertView.findViewById(R.id.tvEquipmentListDescription);
            holder.statusLayout = (ViewGroup)convertView.findViewById(R.id.llStatus);
            holder.timeLayout = (ViewGroup)convertView.findViewById(R.id.llTime);
            holder.faultTime = (TextView)convertView.findViewById(R.id.tvFaultOccurrenceTime);
            holder.derateBannerPortrait = (TextView)convertView.findViewById(R.id.derateBannerPortrait);
            holder.derateBanner = (TextView)convertView.findViewById(R.id.derateBanner);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Equipment equipment = equipments.get(position);
        if (equipment != null) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.load(equipment.getImageUrl(), holder.engineImage, R.drawable.ic_truck,true);
            holder.equipmentName.setText(equipment.getEquipmentId());
            // The base dimensions apply only when the locale language is Spanish; any other
            // language switches to the _en pair.
            int widthStatusBox = context.getResources().getDimensionPixelSize(R.dimen.status_width_equip_summary);
            int heightStatusBox = context.getResources().getDimensionPixelSize(R.dimen.status_height_equip_summary);

            if(!ReportUtils.getLocaleLanguage(context).equals("es")) {
                widthStatusBox = (context.getResources().getDimensionPixelSize(R.dimen.status_width_equip_summary_en));
                heightStatusBox = (context.getResources().getDimensionPixelSize(R.dimen.status_height_equip_summary_en));
            }
            // Only INACTIVE reaches the first branch, and ALL and ACTIVE hide the status box. Both
            // inner branches give the box the same size, right alignment and white fault-time text
            // and bind the fault time; they differ only in visibility, with the box hidden when
            // the priority is "0".
            if(mode!= StatusFilter.ALL && mode!= StatusFilter.ACTIVE) {
                if ("0".equals(equipment.getMostSevereFaultPriority())) {
                    holder.statusLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(widthStatusBox,heightStatusBox);
                    llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.statusLayout.setLayoutParams(llp);
                    holder.faultTime.setTextColor(ContextCompat.getColor(context,R.color.white));
                    bindTimestamp(equipment.getFaultOccurrenceTime(), holder.faultTime);
                }
                else{
                holder.statusLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(widthStatusBox,heightStatusBox);
                llp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.statusLayout.setLayoutParams(llp1);
                holder.faultTime.setTextColor(ContextCompat.getColor(context,R.color.white));
                bindTimestamp(equipment.getFaultOccurrenceTime(), holder.faultTime);
                }
            }else {
                holder.statusLayout.setVisibility(View.INVISIBLE);
            }

            holder.vin.setText(equipment.getVin());
            // A blank description is set GONE, so it takes no space in the row.
            if (ReportUtils.isNotBlank(equipment.getDescription())) {
                holder.equipmentDescription.setVisibility(View.VISIBLE);
                holder.equipmentDescription.setText(equipment.getDescription());
            }
            else {
                holder.equipmentDescription.setVisibility(View.GONE);
            }
            // A -1 result hides the icon but keeps its space. The priority is passed as the
            // never-connected flag, so status "0" with priority "0" shows the never-connected
            // icon.
            if (getStatusIcon(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority()) == -1) {
                holder.inventoryStatusImage.setVisibility(View.INVISIBLE);
            } else{
                holder.inventoryStatusImage.setVisibility(View.VISIBLE);
                holder.inventoryStatusImage.setImageResource(getStatusIcon(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority()));
            }
            // For never-connected rows the fault time is made invisible and its height forced to 0
            // so it takes no space, and the never-connected text takes its place. The else branch
            // has to restore WRAP_CONTENT, because a recycled row may still carry the zero height.
            if(ReportUtils.isNotBlank(equipment.getMostSevereFaultPriority()) && "0".equalsIgnoreCase(equipment.getMostSevereFaultPriority())){
                holder.faultTime.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams llp = holder.faultTime.getLayoutParams();
                llp.height = 0;
                holder.faultTime.setLayoutParams(llp);
                holder.neverConnectedText.setVisibility(View.VISIBLE);
                holder.neverConnectedText.setText(context.getString(R.string.never_connected));
            }
            else {
                ViewGroup.LayoutParams llp = holder.faultTime.getLayoutParams();
                llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.faultTime.setLayoutParams(llp);
                holder.neverConnectedText.setVisibility(View.GONE);
                bindTimestamp(equipment.getFaultOccurrenceTime(), holder.faultTime);
            }
            // Banners apply only when the priority is not "0". Shutdown is checked before derate,
            // and each flag counts when it is "1" or "true". On a tablet in portrait, derateBanner
            // is passed as the first view; everywhere else the two views swap argument positions.
            if(!"0".equals(equipment.getMostSevereFaultPriority())) {
                if (DeviceUtils.isTablet(context) && !DeviceUtils.isLandscape(context)) {
                    if ("1".equals(equipment.getShutdownFlag()) || "true".equals(equipment.getShutdownFlag())) {
                        ReportUtils.applyDerateNotice(context, true, holder.derateBanner, holder.derateBannerPortrait,"0");
                    } else if ("1".equals(equipment.getDerateFlag()) || "true".equals(equipment.getDerateFlag())) {
                        ReportUtils.applyDerateNotice(context, false, holder.derateBanner, holder.derateBannerPortrait,"0");
                    } else {
                        hideViews(holder.derateBanner, holder.derateBannerPortrait);
                    }
                } else {
                    if ("1".equals(equipment.getShutdownFlag()) || "true".equals(equipment.getShutdownFlag())) {
                        ReportUtils.applyDerateNotice(context, true, holder.derateBannerPortrait, holder.derateBanner,"0");
                    } else if ("1".equals(equipment.getDerateFlag()) || "true".equals(equipment.getDerateFlag())) {
                        ReportUtils.applyDerateNotice(context, false, holder.derateBannerPortrait, holder.derateBanner,"0");
                    } else {
                       hideViews(holder.derateBanner, holder.derateBannerPortrait);
                    }
                }
            }else {
                hideViews(holder.derateBanner, holder.derateBannerPortrait);
            }
            // Status style and status icon are applied to every non-null item whatever the mode; a
            // -1 icon clears the image so a recycled row drops its old one.
            ReportUtils.applyStatusStyle(context, holder.engineStatus, equipment.getMostSevereFaultPriority(), equipment.getEquipmentStatus(), holder.statusLayout);



            if(ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority())!=-1) {
                holder.engineStatusImage.setImageResource(ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority()));
            } else {
                holder.engineStatusImage.setImageDrawable(null);
            }

        }
        // The tag is set on both new and recycled rows, so the holder stays attached after every
        // bind.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Sets each non-null view GONE; a null array or null entries are skipped.
     */
    private void hideViews(View ...views){
        if(views!=null){
            for(View view : views){
                if(view!=null){
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        if (ReportUtils.isNotBlank(equipments.get(position).getMostSevereFaultPriority()) && "0".equalsIgnoreCase(equipments.get(position).getMostSevereFaultPriority())) {
            return equipments.get(position).getEngineList() != null && equipments.get(position).getEngineList().size() > 1;
        }else {
            return true;
        }
    }

    /**
     * Parses the timestamp as "yyyy-MM-dd HH:mm:ss" and shows its age relative to now, using the
     * Spanish formatter only when the locale language is "es". In demo mode, now is a fixed
     * instant, so the shown ages do not follow the real clock. Unparsable input, a null clock or a
     * blank result make the view INVISIBLE without changing its text.
     */
    private void bindTimestamp(String timestamp,TextView faultOccurenceTime){
        Date date= DateUtils.parseDate(timestamp,"yyyy-MM-dd HH:mm:ss",context);
        Date currentTime;
        if(ReportUtils.isDemoMode()){
            currentTime = new Date(1522124237341L);
        }
        else {
            currentTime = DateUtils.getGmtNow(context);
        }

        if(date!=null && currentTime!=null){

            String timeAgo="";
            if(ReportUtils.getLocaleLanguage(context).equals("es"))
                timeAgo =  DateUtils.getTimeAgoLocalized(context, date.getTime(), currentTime.getTime(),"es");
            else
            timeAgo =  DateUtils.getTimeAgo(context, date.getTime(), currentTime.getTime());

            if (ReportUtils.isNotBlank(timeAgo)) {
                faultOccurenceTime.setVisibility(View.VISIBLE);
                faultOccurenceTime.setText(timeAgo);
            }
            else {
                faultOccurenceTime.setVisibility(View.INVISIBLE);
            }
        }
        else {
            faultOccurenceTime.setVisibility(View.INVISIBLE);
        }
    }
}
