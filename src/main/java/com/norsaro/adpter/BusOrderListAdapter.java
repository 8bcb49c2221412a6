/*
 * Lists bus schedules in rows. Its own copy of the list is reordered so that schedules whose stops
 * have all departed are moved to the end and marked expired. Each row shows the start and end
 * stations, the intermediate stops with a boardable or unboardable icon, the price, the joined
 * labels and a one-way or round-trip tag, with expired rows greyed out. Tapping a row that has not
 * departed asks the server for the remaining tickets, and on success opens SpecialOfferActivity.
 * reload replaces the list and repeats the reordering.
 */
package com.norsaro.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.activity.BaseActivity;
import com.norsaro.activity.SpecialOfferActivity;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.StationEntity;
import com.norsaro.model.WebResult;
import com.norsaro.net.ResponseFactory;
import com.norsaro.net.WebAPI;
import com.norsaro.utils.CommonUtil;
import com.norsaro.utils.DateTimeUtil;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BusOrderListAdapter extends BaseAdapter {


    /**
     * The constructor casts the given context, so it must be a BaseActivity or construction throws
     * ClassCastException.
     */
    private BaseActivity context;

    private ArrayList<BusSchedule> datas;

    private int orderType;

    private String dialogTag;


    public BusOrderListAdapter(Context context, List<BusSchedule> list, int orderType, String dialogTag) {
        this.context = (BaseActivity) context;

        this.orderType = orderType;

        this.dialogTag = dialogTag;

        // A null list leaves datas null, and getCount then reports 0.
        if (list != null)
            datas = new ArrayList<>(list);
        OderListByTime();
    }

    /**
     * 按发车时间排序
     */
    private void OderListByTime() {
        if (datas != null && datas.size() > 0) {
            // The loop walks a copy because datas is changed inside it, and items moved to the end
            // are therefore not checked a second time.
            ArrayList<BusSchedule> clone = (ArrayList<BusSchedule>) datas.clone();
            for (int i = 0; i < clone.size(); i++) {
                BusSchedule busSchedule = clone.get(i);
                boolean isExpire = false;
                // A schedule with no stop list is never marked expired.
                if (busSchedule.getViaStationList() == null) {
                    continue;
                }
                for (StationEntity viaStation : busSchedule.getViaStationList()) {
                    // An empty schedule start date or start time stops the scan with isExpire
                    // still false, so the schedule stays in place.
                    if (StringUtils.isNullOrEmpty(busSchedule.getStartDate()) || StringUtils.isNullOrEmpty(busSchedule.getStartTime())) {
                        break;
                    } else {
                        // The schedule's date is joined with each stop's time. A true result at
                        // any stop ends the scan as not expired, so a schedule is expired only if
                        // every stop compares false against the current time.
                        if (!DateTimeUtil.compareTo(busSchedule.getStartDate() + " " + viaStation.getStartTime(), DateTimeUtil.getSysTimeYMDHM())) {
                            isExpire = true;
                        } else {
                            isExpire = false;
                            break;
                        }
                    }
                }
                // Expired schedules keep their relative order at the end. For example, [A expired,
                // B, C] becomes [B, C, A].
                if (isExpire) {
                    Iterator<BusSchedule> iterator = datas.iterator();
                    while (iterator.hasNext()) {
                        BusSchedule temp = iterator.next();
                        // Removes only the first schedule with the same schedule code before the
                        // marked one is appended.
                        if (temp.getScheduleCode().equals(busSchedule.getScheduleCode())) {
                            iterator.remove();
                            break;
                        }
                    }
                    busSchedule.setExpire(true);
                    datas.add(busSchedule);
                }

            }


        }

    }

    public void reload(List<BusSchedule> list) {
        // With a null list the old datas stays in place but empty; if datas was already null it
        // stays null.
        if (datas != null)
            datas.clear();
        if (list != null)
            datas = new ArrayList<>(list);
        OderListByTime();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public BusSchedule getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_specialoffer_list, parent, false);
            holder = new ViewHolder();
            holder.layout_container = (LinearLayout) convertView.findViewById(R.id.layout_container);
            holder.upStationLayout = (LinearLayout)convertView.findViewById(R.id.up_station_layout);
            holder.ticket_remark = (TextView) convertView.findViewById(R.id.ticket_remark);
            holder.mTvStart = (TextView) convertView.findViewById(R.id.tvStart);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.mTvDepartureTime = (TextView) convertView.findViewById(R.id.tvDepartureTime);
            holder.mTvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
            holder.btnBuy = (Button) convertView.findViewById(R.id.btnBuy);
            holder.imgTipType = (TextView) convertView.findViewById(R.id.imgTipType);
            holder.priceImg = (TextView) convertView.findViewById(R.id.price_img);
            holder.startImg = (ImageView) convertView.findViewById(R.id.start_img);
            holder.endImg = (ImageView) convertView.findViewById(R.id.end_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows still hold the previous item's stops, departure time, start and end name,
        // so they are reset before binding.
        holder.upStationLayout.removeAllViews();
        holder.mTvDepartureTime.setText("");
        holder.mTvStart.setText("");
        holder.mTvEnd.setText("");
        final BusSchedule item = getItem(position);
        if(item.getViaStationList() != null && item.getViaStationList().size()>0){
            for(StationEntity stationEntity:item.getViaStationList()){
                // A via type of "0" supplies the departure time and start name, and "2" supplies
                // the end name shown as "name[endCity]"; if more than one stop has the same type,
                // the last one wins.
                if("0".equals(stationEntity.getViaType())){
                    holder.mTvDepartureTime.setText(stationEntity.getStartTime());
                    holder.mTvStart.setText(stationEntity.getName());
                }else if("2".equals(stationEntity.getViaType())){
                    holder.mTvEnd.setText(stationEntity.getName() + "[" + item.getEndCity() + "]");
                }else{
                    //中间站点
                    if(stationEntity.getName()!=null && !stationEntity.getType().equals("1")){
                        View v = LayoutInflater.from(context).inflate(R.layout.up_station_item,null);
                        ImageView upimg = (ImageView)v.findViewById(R.id.up_img);
                        TextView upName = (TextView)v.findViewById(R.id.up_name);
                        TextView upTime = (TextView)v.findViewById(R.id.up_time);
                        upName.setText(stationEntity.getName());
                        if( !StringUtils.isNullOrEmpty(stationEntity.getStartTime())){
                            upTime.setVisibility(View.VISIBLE);
                            upTime.setText(stationEntity.getStartTime());
                            // The icon shows whether the stop's departure on the schedule date is
                            // still later than the current time.
                            if(DateTimeUtil.compareTo(item.getStartDate()+" "+stationEntity.getStartTime(), DateTimeUtil.getSysTimeYMDHM())){
                                //当时大于系统时间 可以上车
                                upimg.setImageResource(R.drawable.up_station);
                            }else{
                                upimg.setImageResource(R.drawable.up_station_unable);
                            }
                        }
                        holder.upStationLayout.addView(v);
                    }
                }

            }
        }else{
            holder.upStationLayout.removeAllViews();
        }
        holder.mTvPrice.setText(StringUtils.doubleTrans(item.getPrice()));
        if (item.getLeaveSeat() <= 0) {
            holder.btnBuy.setText(R.string.sell_out);
        } else {
            holder.btnBuy.setText(R.string.buy_ticket);
        }
        // Overrides the sold-out or buy text, so an expired schedule always shows as departed.
        if (item.isExpire()) {
            holder.btnBuy.setText("已发车");
        }
        holder.layout_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isExpire()) {
                    CommonUtil.showToast(context,"亲，已经发班了哦");
                } else
                    getRemain(item.getScheduleCode());
            }
        });
        if (item.getBusLabelList() == null || item.getBusLabelList().size() <= 0) {
            holder.ticket_remark.setVisibility(View.GONE);
        } else {
            holder.ticket_remark.setVisibility(View.VISIBLE);
            holder.ticket_remark.setBackgroundResource(R.drawable.tag_bg_end);
            String remark = "";

            // Labels are joined with "+", and the trailing one is removed. For example, "A" and
            // "B" give "A+B+", which becomes "A+B"; a single empty label gives "+", which becomes
            // "".
            for (int i = 0; i < item.getBusLabelList().size(); i++) {
                remark = remark + item.getBusLabelList().get(i).getLabel() + "+";
            }

            if (remark.length() - 1 > 0) {
                remark = remark.substring(0, remark.length() - 1);
            } else {
                remark = "";
            }

            holder.ticket_remark.setText(remark);
        }


        // Only an isBack value that trims to 2 marks a round trip; an empty or null value shows as
        // one-way.
        if (!StringUtils.isNullOrEmpty(item.getIsBack()) && Integer.parseInt(item.getIsBack().trim()) == 2) {
            holder.imgTipType.setText("往返");
            if (!item.isExpire()) {
                holder.imgTipType.setBackgroundColor(Color.rgb(255, 103, 72));
            } else {
                holder.imgTipType.setBackgroundColor(Color.rgb(153, 153, 153));
            }

        } else {
            holder.imgTipType.setText("单程");
            if (!item.isExpire()) {
                holder.imgTipType.setBackgroundColor(Color.rgb(0, 161, 236));
            } else {
                holder.imgTipType.setBackgroundColor(Color.rgb(153, 153, 153));
            }

        }
        if (!item.isExpire()) {
            holder.startImg.setBackgroundResource(R.drawable.dest_starts);
            holder.endImg.setBackgroundResource(R.drawable.dest_ends);
            holder.mTvPrice.setTextColor(Color.rgb(255, 103, 72));
            holder.priceImg.setTextColor(Color.rgb(255, 103, 72));
        } else {
            holder.startImg.setBackgroundResource(R.drawable.start);
            holder.endImg.setBackgroundResource(R.drawable.end);
            holder.mTvPrice.setTextColor(Color.rgb(153, 153, 153));
            holder.priceImg.setTextColor(Color.rgb(153, 153, 153));
        }
        return convertView;
    }

    private void getRemain(String scheduleCode) {

        // Each request uses a new WebAPI tied to dialogTag.
        WebAPI webAPI = new WebAPI();
        webAPI.getRemainTicket(scheduleCode, dialogTag,
                new ResponseFactory<BusSchedule>(new TypeReference<WebResult<BusSchedule>>() {
                }) {
                    @Override
                    public void parseResponse(WebResult<BusSchedule> response) {
                        // A "0000" result with no object does nothing; any other code shows the
                        // server's message as a toast.
                        if ("0000".equals(response.getResultCode())) {
                            if (response.getObject() != null) {
                                Intent intent = new Intent(context, SpecialOfferActivity.class);
                                intent.putExtra("BusSchedule", response.getObject());
                                intent.putExtra("orderType", orderType);
                                context.startActivityWithAnim(intent);
                            }

                        } else {
                            CommonUtil.showToast(context, response.getResultMsg());
                        }

                    }
                }

        );
    }

    private class ViewHolder {
        private LinearLayout layout_container;
        private LinearLayout upStationLayout;
        private TextView ticket_remark;
        private TextView mTvDepartureTime;//时间
        private TextView mTvStart;//起始地点
        private TextView mTvEnd;//目的地
        private TextView mTvPrice;//票价
        private TextView priceImg;
        private ImageView startImg;
        private ImageView endImg;
        private TextView imgTipType;
        private Button btnBuy;// 购票
    }
}
