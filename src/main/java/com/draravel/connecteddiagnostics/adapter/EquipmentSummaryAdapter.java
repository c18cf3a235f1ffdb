/*
 * Binds Equipment items into multi_list_child rows for a summary list, reusing a ViewHolder kept
 * in each row's tag. The status box is resized once at inflation for non-Spanish locales, and this
 * adapter never changes its visibility itself. A derate or shutdown banner is chosen for every row
 * regardless of fault priority. The shown time is the last heard time when the most severe fault
 * priority is "5" and the fault occurrence time otherwise, formatted as a relative age by
 * bindTimestamp.
 */
package com.draravel.connecteddiagnostics.adapter;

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
import com.draravel.connecteddiagnostics.util.ReportUtils;

import java.util.Date;
import java.util.List;

public class EquipmentSummaryAdapter extends ArrayAdapter<Equipment> {

    private LayoutInflater inflater;
    /**
     * The same list given to the superclass; getCount and getView read it directly, and getCount
     * reports zero rows when it is null.
     */
    private List<Equipment> equipments;
    private Context context;

    public EquipmentSummaryAdapter(Context context,List<Equipment> equipments) {
        super(context,0,equipments);
        this.context = context;
        this.equipments = equipments;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Parses the timestamp as "yyyy-MM-dd HH:mm:ss" and writes a relative time into the view. If
     * parsing fails, or the relative text is blank, the view is left empty, so a recycled row never
     * keeps another row's text.
     */
    private void bindTimestamp(String timestamp, TextView faultOccurenceTime){
        faultOccurenceTime.setText("");
        Date date= DateUtils.parseDate(timestamp,"yyyy-MM-dd HH:mm:ss",context);
        Date currentTime;
        // Demo mode measures against a fixed instant instead of the GMT clock, so shown ages stay
        // constant.
        if(ReportUtils.isDemoMode()){
           currentTime = new Date(1522124237341L);
        }
        else {
            currentTime = DateUtils.getGmtNow(context);
        }

        if(date!=null && currentTime!=null){
        String timeAgo ="";
            // The localized formatter is used with "es" only for Spanish; every other language
            // uses the default formatter.
            if(ReportUtils.getLocaleLanguage(context).equals("es"))
        timeAgo =  DateUtils.getTimeAgoLocalized(context, date.getTime(), currentTime.getTime(),"es");
            else
                timeAgo =  DateUtils.getTimeAgo(context, date.getTime(), currentTime.getTime());
        if (ReportUtils.isNotBlank(timeAgo)) {
            faultOccurenceTime.setText(timeAgo);
        }
        }
    }

    /**
     * Holds each row's child views after one findViewById pass at inflation; stored as the row's
     * tag for reuse.
     */
    public static class ViewHolder {
        ImageView engineImage;
        TextView equipmentName;
        TextView vin;
        ImageView engineStatusImage;
        TextView engineStatusText;
        ImageView inventoryStatusImage;
        TextView equipmentDescription;
        ViewGroup statusLayout;
        ViewGroup timeLayout;
        TextView faultTime;
        TextView derateBannerPortrait;
        TextView derateBanner;
    }

    @Override
    public int getCount() {
        if (equipments == null) {
            return 0;
        } else {
            return equipments.size();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_list_child, parent, false);
            holder = new ViewHolder();
            holder.engineImage = (ImageView) convertView.findViewById(R.id.ivEngineImage);
            holder.equipmentName = (TextView) convertView.findViewById(R.id.tvEquipmentName);
            holder.vin = (TextView) convertView.findViewById(R.id.tvVin);
            holder.engineStatusImage = (ImageView) convertView.findViewById(R.id.ivEngineStatus);
            holder.engineStatusText  = (TextView) convertView.findViewById(R.id.tvEngineStatus);
            holder.equipmentDescription = (TextView) convertView.findViewById(R.id.tvEquipmentListDescription);
            holder.inventoryStatusImage = (ImageView) convertView.findViewById(R.id.ivEngineInventoryStatus);
            holder.statusLayout = (ViewGroup)convertView.findViewById(R.id.llStatus);
            holder.timeLayout = (ViewGroup)convertView.findViewById(R.id.llTime);
            holder.faultTime = (TextView)convertView.findViewById(R.id.tvFaultOccurrenceTime);
            holder.derateBannerPortrait = (TextView)convertView.findViewById(R.id.derateBannerPortrait);
            holder.derateBanner = (TextView)convertView.findViewById(R.id.derateBanner);
            // This sizing runs only when a row is first inflated, so recycled rows keep it, and
            // Spanish rows keep the size from the XML layout. The end and top rules go onto the
            // same params object the view already holds. Padding values are raw pixels.
            if(!ReportUtils.getLocaleLanguage(context).equals("es")) {
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((context.getResources().getDimensionPixelSize(R.dimen.status_width_equip_summary_en)),
                    context.getResources().getDimensionPixelSize(R.dimen.status_height_equip_summary_en));
                holder.statusLayout.setLayoutParams(llp);
                llp.addRule(RelativeLayout.ALIGN_PARENT_END);
                llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                holder.statusLayout.setPadding(10, 10, 10, 10);
            }
        } else {
            // Recycled rows take the holder set as the tag at the end of getView.
            holder = (ViewHolder) convertView.getTag();
        }
        Equipment equipment = equipments.get(position);
        // A null item skips all binding for the row.
        if(equipment!=null) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.load(equipment.getImageUrl(), holder.engineImage, R.drawable.ic_truck,true);
            holder.equipmentName.setText(equipment.getEquipmentId());
            holder.vin.setText(equipment.getVin());
            if (ReportUtils.isNotBlank(equipment.getDescription())) {
                holder.equipmentDescription.setText(equipment.getDescription());
                holder.equipmentDescription.setVisibility(View.VISIBLE);
            } else {
                holder.equipmentDescription.setVisibility(View.GONE);
            }
            // Shutdown is checked before derate, and each flag counts when it is "1" or "true". On
            // a tablet in portrait, derateBanner is passed first; other layouts swap the two
            // views. The equipment status is passed as the last argument. With neither flag set,
            // both banners are set GONE after a null check.
            if(DeviceUtils.isTablet(context) && !DeviceUtils.isLandscape(context)){
                if("1".equals(equipment.getShutdownFlag())||"true".equals(equipment.getShutdownFlag())){
                    ReportUtils.applyDerateNotice(context,true,holder.derateBanner,holder.derateBannerPortrait,equipment.getEquipmentStatus());
                }else if("1".equals(equipment.getDerateFlag())||"true".equals(equipment.getDerateFlag())) {
                    ReportUtils.applyDerateNotice(context, false, holder.derateBanner, holder.derateBannerPortrait,equipment.getEquipmentStatus());
                }else {
                    if(holder.derateBanner!=null){
                        holder.derateBanner.setVisibility(View.GONE);
                    }
                    if(holder.derateBannerPortrait!=null){
                        holder.derateBannerPortrait.setVisibility(View.GONE);
                    }
                }
            }else {

                if("1".equals(equipment.getShutdownFlag())||"true".equals(equipment.getShutdownFlag())){
                    ReportUtils.applyDerateNotice(context,true,holder.derateBannerPortrait,holder.derateBanner,equipment.getEquipmentStatus());
                }else if("1".equals(equipment.getDerateFlag())||"true".equals(equipment.getDerateFlag())) {
                    ReportUtils.applyDerateNotice(context, false, holder.derateBannerPortrait,holder.derateBanner,equipment.getEquipmentStatus());
                }else {
                    if(holder.derateBanner!=null){
                        holder.derateBanner.setVisibility(View.GONE);
                    }
                    if(holder.derateBannerPortrait!=null){
                        holder.derateBannerPortrait.setVisibility(View.GONE);
                    }
                }
            }
            // Priority "5" rows show the age of the last heard time; every other priority,
            // including blank, shows the age of the fault occurrence time.
            bindTimestamp("5".equals(equipment.getMostSevereFaultPriority())?equipment.getLastHeardTime():equipment.getFaultOccurrenceTime(), holder.faultTime);
             ReportUtils.applyStatusStyle(context, holder.engineStatusText, equipment.getMostSevereFaultPriority(), equipment.getEquipmentStatus(), holder.statusLayout);
            // -1 means no icon, so the previous image is cleared.
            if(ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority())!=-1) {
                holder.engineStatusImage.setImageResource(ReportUtils.getStatusIconRes(equipment.getEquipmentStatus(), equipment.getMostSevereFaultPriority()));
            } else {
                holder.engineStatusImage.setImageDrawable(null);
            }
        }
        // Set on both new and recycled rows so the holder stays attached.
        convertView.setTag(holder);
        return convertView;
    }


}
