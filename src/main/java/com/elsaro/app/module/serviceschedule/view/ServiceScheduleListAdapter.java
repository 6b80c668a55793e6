/*
 * Adapter that renders service bookings from a list of JSON objects, one row each with the station
 * header, service name, formatted time and status. setDatas copies a JSONArray into the internal
 * list and refreshes the list; getView reuses row views through an ItemHolder stored as the view
 * tag and derives the status text and button visibility from STATUS and SCHEDULE_TIME. The cancel
 * and go buttons of a still-open booking carry their row position as a tag, and ListClickListener
 * turns a click back into that position for the listener given to Setlistener, which has to be set
 * before rows are drawn for the buttons to react.
 */
package com.elsaro.app.module.serviceschedule.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.module.common.view.StationInfoHeadBarView;
import com.welriza.android.common.develop.ICallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p><b>Title</b>:ServiceScheduleListAdapter.java</p>
 * <p>我的预约服务列表Adapter</p>
 *
 */
@SuppressLint("SimpleDateFormat")
public class ServiceScheduleListAdapter extends BaseAdapter {
    private List<JSONObject> datas;
    private Context myContext;
    private ICallback callback;
    private ListClickListener mListener;

    public final static int TYPE_NORMAL = 0x01;

    public ServiceScheduleListAdapter(Context context) {
        this.myContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater myInflater = LayoutInflater.from(myContext);
        ItemHolder holder = new ItemHolder();

            // A new row is inflated and its holder attached as the tag only when there is no
            // recycled view; otherwise the holder is read back from the tag.
            if(convertView==null){
                convertView=myInflater.inflate(R.layout.scheduled_service_list_item,null);
                holder=new ItemHolder();
                holder.btnView=convertView.findViewById(R.id.scheduled_service_item_btnview);
                holder.stationBar=(StationInfoHeadBarView)convertView.findViewById(R.id.service_headbar_view);
                holder.serviceName=(TextView)convertView.findViewById(R.id.scheduled_service_item_servicename);
                holder.scheduleTime=(TextView)convertView.findViewById(R.id.scheduled_service_item_scheduletime);
                holder.scheduleStatus=(TextView)convertView.findViewById(R.id.scheduled_service_item_schedulestatus);
                holder.btn_cancel=(Button)convertView.findViewById(R.id.scheduled_service_item_cancel);
                holder.btn_toact=(Button)convertView.findViewById(R.id.scheduled_service_item_toact);
                convertView.setTag(holder);
            }else
            {
                holder=(ItemHolder)convertView.getTag();
            }
        // Positions come from getCount, so getItem is only asked for indexes inside the current
        // list.
        JSONObject obj = (JSONObject)this.getItem(position);
        //门店信息
        JSONObject stationInfoResult = obj.getJSONObject("STATIONINFO");
        holder.stationBar.loadData(stationInfoResult);
        int scheduleId=obj.getIntValue("SCHEDULE_ID");
        holder.serviceName.setText(obj.getString("SERVICE_ITEM_NAME"));
        String inidatevalue=obj.getString("SCHEDULE_TIME");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // SCHEDULE_TIME is parsed with the server pattern and re-formatted with the Chinese date
        // pattern, dropping the seconds.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // When the time is missing or unparseable the exception is swallowed, and the time, status
        // text and button area keep whatever the recycled row last showed.
        try {
            Date datevalue=sdf2.parse(inidatevalue);
            String formattedTimeStr = sdf.format(datevalue);
            holder.scheduleTime.setText(formattedTimeStr);
            int status=obj.getIntValue("STATUS");
            String statusStr="";

            // Status 0 is cancelled, 1 booked and 2 served; any other value leaves the status text
            // empty and the button area as it was.
            switch(status)
            {
                case 0:
                    holder.btnView.setVisibility(View.GONE);
                    statusStr="已取消";
                    break;
                case 1:
                    boolean expired=isExpired(datevalue);
                    if(expired==true)
                    {
                        statusStr="已过期";
                        holder.btnView.setVisibility(View.GONE);
                    }
                    else
                    {
                        statusStr="未服务";
                        holder.btnView.setVisibility(View.VISIBLE);
                        // The position is stored as the tag because ListClickListener reads it
                        // back to tell the listener which row was clicked.
                        holder.btn_cancel.setTag(position);
                        holder.btn_cancel.setOnClickListener(mListener);

                        holder.btn_toact.setTag(position);
                        holder.btn_toact.setOnClickListener(mListener);
                    }

                    break;
                case 2:
                    statusStr="已服务";
                    holder.btnView.setVisibility(View.GONE);
                    break;
            }
            holder.scheduleStatus.setText(statusStr);

        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Compares in whole seconds and reports expired only when the booking lies more than 43200
     * seconds (12 hours) in the past. A 10:00 booking checked at 21:00 gives -39600, still open;
     * at 22:30 it gives -45000, expired.
     */
    private boolean isExpired(Date scheduleDate)
    {
        Date nowDate=new Date();
        long nowTime=nowDate.getTime()/1000;
        long scheduleTime=scheduleDate.getTime()/1000;

        if(scheduleTime-nowTime>-43200 )
        {
          return false;
        }
        else{
            return true;
        }

    }

    // 定义ListView中按钮的点击事件
    public void Setlistener(ListClickListener listener) {
        mListener = listener;
    }

    /**
     * The existing list is reused and cleared, so a null array simply empties the adapter before
     * the refresh.
     */
    public void setDatas(JSONArray datas) {
        if (this.datas == null) {
            this.datas = new ArrayList<JSONObject>();
        } else {
            this.datas.clear();
        }
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                this.datas.add(datas.getJSONObject(i));
            }
        }
        notifyDataSetChanged();
    }

    public void clearDatas() {
        if(this.datas != null) {
            this.datas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard is needed here because getCount reports 0 while the list has not been
        // created.
        return datas.get(position);
    }

    public List<JSONObject> getDatas(){
        return datas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    private class ItemHolder {

        public StationInfoHeadBarView stationBar;

        public TextView serviceName;

        public TextView scheduleTime;

        public View btnView;

        public Button btn_cancel;

        public Button btn_toact;

        public TextView scheduleStatus;
    }

    /**
     * onClick casts the clicked view's tag to Integer, so this listener only works on views tagged
     * with their row position, as getView does for both buttons.
     */
    public static abstract class ListClickListener implements View.OnClickListener {
        public abstract void myOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }
    }

    public interface Callback {
        public void click(View v);
    }

}
