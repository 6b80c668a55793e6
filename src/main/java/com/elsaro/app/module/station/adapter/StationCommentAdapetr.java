/*
 * Binds a list of station comment JSON objects to list rows. setDatas stores the caller's list and
 * refreshes the view. getView inflates a row only when none is offered for reuse, and caches its
 * child views in a Holder kept as the row's tag. It then fills in the user name, the time, the
 * text, three star ratings and, when present, the first reply.
 */
package com.elsaro.app.module.station.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.module.common.view.StarView;
import com.welriza.android.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * StationCommentAdapetr
 * @Depict 手机厅评论列表适配器
 */
@SuppressLint("ResourceAsColor")
public class StationCommentAdapetr extends BaseAdapter
{

    private Context context;

    /**
     * Null until setDatas or getDatas runs. It holds the caller's list by reference, so edits the
     * caller makes show up after the next notifyDataSetChanged.
     */
    private List<JSONObject> datas;

    public StationCommentAdapetr(Context context)
    {
        this.context = context;
    }

    /**
     * Title: setDatas
     * @Description: 对象列表赋值
     * @param data
     * void
     */

    public void setDatas(List<JSONObject> data)
    {

        this.datas = data;
        notifyDataSetChanged();
    }

    /**
     * Title: clearData
     * @Description: 清空集合中的数据
     * @return void
     */

    public void clearData()
    {

        // Empties the shared list in place and calls notifyDataSetChanged, so the list view drops
        // its old rows at once.
        if (datas != null)
        {
            this.datas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Creates an empty ArrayList on first use so callers never get null. Adding to it does not
     * refresh the view; the caller must call notifyDataSetChanged.
     */
    public List<JSONObject> getDatas()
    {

        if (this.datas == null)
        {
            datas = new ArrayList<JSONObject>();
        }
        return this.datas;
    }

    @Override
    public int getCount()
    {

        // With no list set there are zero rows, so the list view never calls getItem, which has no
        // null check.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position)
    {

        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // A null convertView means a new row; otherwise the holder made at inflation is reused
        // from the tag.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.station_comment_list_item, null);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.station_comment_username);
            holder.time = (TextView) convertView
                    .findViewById(R.id.station_comment_addtime);
            holder.content = (TextView) convertView
                    .findViewById(R.id.station_comment_content);
            holder.replyContent = (LinearLayout) convertView
                    .findViewById(R.id.order_list_item_reply_content);
            holder.replyItem = (TextView) convertView
                    .findViewById(R.id.order_list_item_reply_reply);
            holder.atitude = (StarView) convertView
                    .findViewById(R.id.station_comment_attitude_star);
            // Star size and colour are set once at creation because a reused row keeps them.
            holder.atitude.setStarSize(10);
            holder.quality = (StarView) convertView
                    .findViewById(R.id.station_comment_quality_star);
            holder.quality.setStarSize(10);
            holder.environment = (StarView) convertView
                    .findViewById(R.id.station_comment_environment_star);
            holder.environment.setStarSize(10);
            holder.atitude.setStarColor(R.color.theme_start_yellow);
            holder.quality.setStarColor(R.color.theme_start_yellow);
            holder.environment.setStarColor(R.color.theme_start_yellow);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        JSONObject data = (JSONObject) getItem(position);
        String userName = data.getString("USER_NAME");
        holder.userName.setText(userName);
        long addTime = data.getLongValue("ADD_TIME");
        // ADD_TIME is taken as seconds and scaled to milliseconds, e.g. 1500000000 becomes
        // 1500000000000. A missing key reads as 0.
        holder.time.setText(DateUtils.getDateTime(addTime * 1000));
        holder.content.setText(data.getString("CONTENT"));
        // A missing rank key reads as 0, so that row shows an empty score.
        float atitude = data.getFloatValue("ATTITUDE_RANK");
        holder.atitude.setScore(atitude);
        float quality = data.getFloatValue("QUALITY_RANK");
        holder.quality.setScore(quality);
        float environment = data.getFloatValue("ENVIRONMENT_RANK");
        holder.environment.setScore(environment);
        // Only the first reply is shown. Visibility is set in every branch because a reused row
        // may still show the previous item's reply.
        if (data.getJSONArray("REPLYLIST") != null
                && !data.getJSONArray("REPLYLIST").isEmpty())
        {
            String reply = data.getJSONArray("REPLYLIST").getJSONObject(0)
                    .getString("CONTENT");
            if (StringUtils.isNotBlank(reply))
            {
                holder.replyContent.setVisibility(View.VISIBLE);
                holder.replyItem.setText(reply);
            }
            else
            {
                holder.replyContent.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.replyContent.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private class Holder
    {

        TextView userName;
        StarView atitude, quality, environment;
        TextView time, content;
        LinearLayout replyContent;
        TextView replyItem;
    }
}
