/*
 * Shows a self-service picker: a list of service groups loaded from the server, with a
 * SelfHelpItemView for the selected group in a content frame. Both HTTP requests report back
 * through one Handler, which switches on each request's what code. The group load fills the list
 * and opens the first group. Each change of checked items triggers a cost query, and its answer is
 * written into the bottom bar. Checked items are counted per group for a badge and collected for a
 * popup summary, and on confirm their item ids are passed to ShopListAct.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.activity.ShopListAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.popupwin.MyPopupWin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelfHelpSingleView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener
{

    /**
     * Request codes set with setWhat and read back from msg.what in the handler, which uses them
     * to tell the group load from the cost query.
     */
    private static final int WHAT_INIT = 1;
    private static final int WHAT_COST = 2;

    private ListView listView;
    private FrameLayout contentView;
    private MyAdapter myAdapter;

    /**
     * Group objects from the last successful load. The same objects back the list adapter, and the
     * data-change callback updates their checkCount field in place.
     */
    private List<JSONObject> itemArr;
    /**
     * Created on the first showItemView and reused for every later group; it is given the group
     * list only when it is created.
     */
    private SelfHelpItemView itemView;
    private Button okBtn;
    private RelativeLayout bbarLayout;
    private TextView priceView;
    private LinearLayout bbarLabelLayout;
    private FontAwesomeText expanderView;
    /**
     * Total of checked entries across all groups, summed from the per-group counts; the bottom bar
     * is shown while it is above zero.
     */
    private int selCount = 0;
    /**
     * One entry per distinct checked service id, holding id, name and price, and fed to the popup
     * list.
     */
    private List<JSONObject> selServiceList;
    /**
     * Local sum of prices over distinct checked ids; the price label itself is filled from the
     * cost query response.
     */
    private float selPrice = 0;
    public MyPopupWin selItemWin;
    /**
     * Every checked child object, added once per group it is checked in, so the same service can
     * appear more than once; read on confirm for its mntcItems ids.
     */
    private List<JSONObject> selList;

    public SelfHelpSingleView(Context context)
    {
        super(context);
        this.initView();
    }

    public SelfHelpSingleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    private void initView()
    {
        // Inflates with attachToRoot true, so the layout's views become children of this frame and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_view, this, true);

        contentView = (FrameLayout) this.findViewById(R.id.shop_selfhelp_view_content);
        listView = (ListView) this.findViewById(R.id.shop_selfhelp_view_list);
        listView.setOnItemClickListener(this);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        bbarLayout = (RelativeLayout) this.findViewById(R.id.shop_selfhelp_view_bbar);
        bbarLabelLayout = (LinearLayout) this.findViewById(R.id.shop_selfhelp_view_bbar_label);
        bbarLabelLayout.setOnClickListener(onBbarLabelClick);
        expanderView = (FontAwesomeText) this.findViewById(R.id.shop_selfhelp_view_bbar_label_expander);
        priceView = (TextView) this.findViewById(R.id.shop_selfhelp_view_bbar_label_price);
        okBtn = (Button) this.findViewById(R.id.shop_selfhelp_view_bbar_btn);
        okBtn.setOnClickListener(this);

        // Starts the group load as soon as the view is built, so constructing the view already
        // issues a network request.
        this.refreshData();
    }

    public void refreshData()
    {

        String url = EnvMgr.getAppCtx() + "/SelfHelpAction/getSingleItem.do";
        HttpReq req = new HttpReq(url);
        Map<String, String> params = new HashMap<>();
        // cityName is sent only when a last location is known; otherwise the request goes without
        // it.
        LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
        if (locationInfo != null)
        {
            params.put("cityName", locationInfo.getCityName());
        }
        params.put("emm", LogMgr.getInstance(getContext()).getModelPath("全部服务"));
        req.setParams(params);
        req.setWhat(WHAT_INIT);
        // Shows a loading mask for this request, unlike the cost query, which runs without one.
        req.setShowMask(true);
        HttpUtils.get(getContext(), req, handler);

    }


    /**
     * Receives both HTTP responses. The body is read from the "response" string in the message
     * data, parsed as JSON and routed by msg.what; any other code is parsed and then ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            String rp = data.getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what)
            {
                case WHAT_INIT:
                    setDatas(jo);
                    break;
                case WHAT_COST:
                    setCost(jo);
                    break;
            }
        }

    };

    /**
     * On success, parses "result" as a list of groups and hands it to the adapter; if the list is
     * non-empty it opens the first group and highlights row 0. On failure only a toast is shown
     * and the current list stays.
     */
    public void setDatas(JSONObject jo)
    {
        if (jo.getBooleanValue("success"))
        {
            itemArr = JSONArray.parseArray(jo.getString("result"), JSONObject.class);
            myAdapter.setDatas(itemArr);
            if (itemArr != null && itemArr.size() > 0)
            {
                JSONObject obj = itemArr.get(0);
                this.showItemView(obj);
                myAdapter.select(0);
            }
        } else
        {
            Toast.makeText(this.getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the server's cost string straight into the price label; a missing or null result
     * leaves the label unchanged.
     */
    private void setCost(JSONObject jo)
    {
        if (jo.getBooleanValue("success"))
        {
            if (jo.containsKey("result"))
            {
                JSONObject obj = JSONObject.parseObject(jo.getString("result"));
                if (obj != null)
                {
                    String cost = obj.getString("cost");
                    priceView.setText(cost);
                }
            }
        } else
        {
            Toast.makeText(this.getContext(), jo.getString("mgs"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cached row views kept in the row's tag, so recycled rows skip findViewById.
     */
    private static class ItemHolder
    {
        private TextView textView;
        private TextView recommendView;
    }

    /**
     * Group list adapter. It holds the caller's list reference, so checkCount values written on
     * those objects appear after notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemHolder holder;
            if (convertView == null)
            {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_view_list_item, null);
                convertView.setTag(holder);

                holder.textView = (TextView) convertView.findViewById(R.id.shop_selfhelp_view_list_item_text);
                holder.recommendView = (TextView) convertView.findViewById(R.id.shop_selfhelp_view_list_item_recommend);
            } else
            {
                holder = (ItemHolder) convertView.getTag();
            }
            JSONObject obj = (JSONObject) this.getItem(position);
            holder.textView.setText(obj.getString("name"));
            // The selected row uses the main theme colors and all others the plain ones; because
            // rows are recycled, both branches must set the text color and the background.
            if (position == seled)
            {
                holder.textView.setTextColor(getResources().getColor(R.color.theme_light));
                convertView.setBackgroundResource(R.color.theme_main);
            } else
            {
                holder.textView.setTextColor(getResources().getColor(R.color.theme_font_thin3));
                convertView.setBackgroundResource(R.color.theme_bg);
            }

            // checkCount is written by the data-change callback; groups with none hide the badge.
            int checkCount = obj.getIntValue("checkCount");
            if (obj.getIntValue("checkCount") > 0)
            {

                holder.recommendView.setVisibility(View.VISIBLE);
                holder.recommendView.setText(checkCount + "");
            } else
            {
                holder.recommendView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private List<JSONObject> datas;
        /**
         * Index of the selected row, 0 before any data arrives; the scroll callback reads it
         * directly.
         */
        private int seled = 0;

        public void setDatas(List<JSONObject> datas)
        {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        /**
         * Redraws only when the selection actually changes.
         */
        public void select(int position)
        {
            if (seled != position)
            {
                seled = position;
                this.notifyDataSetChanged();
            }
        }
    }


    /**
     * A tapped row opens that group in the content pane and becomes the highlighted row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        JSONObject obj = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);
        this.showItemView(obj);
        myAdapter.select(position);
    }

    /**
     * The content frame holds only this one view: it is cleared and then the shared item view is
     * re-added, with selectParent given the group's name.
     */
    private void showItemView(JSONObject item)
    {
        contentView.removeAllViews();
        if (itemView == null)
        {
            itemView = new SelfHelpItemView(this.getContext());
            itemView.setOnScrollListener(onScrollListener);
            itemView.setOnDataChangeListener(onDataChangeListener);
            itemView.setDatas(itemArr);
        }
        itemView.selectParent(item.getString("name"));
        contentView.addView(itemView);
        // Shows the bottom bar again when items are already checked; this method never hides it.
        if (selCount > 0)
        {
            bbarLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Called by the item view with its full group list as the first argument. Each call rebuilds
     * all selection state from scratch, and a call with no arguments is ignored.
     */
    private ICallback onDataChangeListener = new ICallback()
    {
        @Override
        public void onCallback(Object... args)
        {
            if (args == null || args.length <= 0)
            {
                return;
            }
            List<JSONObject> datas = (List<JSONObject>) args[0];
            Map<String, Integer> countMap = new HashMap<String, Integer>();
            selPrice = 0;
            selList = new ArrayList<>();
            selServiceList = new ArrayList<>();
            // Ids already counted, so a service checked in several groups is priced and listed
            // once. Example: id 7 checked in groups A and B gives one selServiceList entry and one
            // price, but two selList entries and a count of 1 in each group.
            Set<Integer> existsSelSet = new HashSet<>();
            if (datas != null)
            {
                for (int i = 0; i < datas.size(); i++)
                {
                    JSONObject group = datas.get(i);
                    String groupName = group.getString("name");
                    int checkCount = 0;

                    if (group.containsKey("items"))
                    {
                        JSONArray children = group.getJSONArray("items");
                        for (int j = 0; children != null && j < children.size(); j++)
                        {
                            JSONObject child = children.getJSONObject(j);
                            boolean isChecked = child.getBooleanValue("isChecked");

                            int serviceItemId = child.getIntValue("mntcSvcID");
                            if (isChecked)
                            {
                                if (!existsSelSet.contains(serviceItemId))
                                {
                                    existsSelSet.add(serviceItemId);
                                    float price = child.getFloatValue("price");
                                    selPrice += price;
                                    JSONObject sel = new JSONObject();
                                    sel.put("id", serviceItemId);
                                    sel.put("name", child.getString("mntcSvcName"));
                                    sel.put("price", price);
                                    selServiceList.add(sel);
                                }
                                selList.add(child);

                                checkCount += 1;
                            }
                        }

                    }
                    // Counts are keyed by group name, and adapter rows are matched by name below,
                    // so groups that share a name share one count.
                    countMap.put(groupName, checkCount);
                }
            }
            // Asks the server for the cost of the distinct ids; the answer arrives later through
            // the handler.
            getCost(existsSelSet);
            int count = myAdapter.getCount();
            selCount = 0;
            for (int i = 0; i < count; i++)
            {
                JSONObject data = (JSONObject) myAdapter.getItem(i);
                String name = data.getString("name");
                Integer checkCount = countMap.get(name);
                // Groups absent from the callback's data get 0, which clears their badge.
                checkCount = checkCount == null ? 0 : checkCount;
                data.put("checkCount", checkCount);

                selCount += checkCount;
            }

            myAdapter.notifyDataSetChanged();

            if (selCount > 0)
            {
                bbarLayout.setVisibility(VISIBLE);
            } else
            {
                bbarLayout.setVisibility(GONE);
            }
        }
    };


    /**
     * Sends the distinct ids as a JSON array string in itemList, for example {3, 7} becomes [3,7]
     * in HashSet order, plus cityName and carId when they are known; an empty or null set still
     * sends [].
     */
    private void getCost(Set<Integer> existsSelSet)
    {
        String url = EnvMgr.getAppCtx() + "/SelfHelpAction/querySvcItemCost.do";
        HttpReq req = new HttpReq(url);

        List<Integer> idList = new ArrayList<>();

        if (existsSelSet != null)
        {
            for (Integer id : existsSelSet)
            {
                idList.add(id);
            }
        }

        Map<String, String> params = new HashMap<>();

        LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
        if (locationInfo != null)
        {
            params.put("cityName", locationInfo.getCityName());
        }

        CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
        if (carInfo != null)
        {
            params.put("carId", carInfo.getCuid());
        }

        params.put("itemList", JSONObject.toJSONString(idList));
        req.setParams(params);
        req.setWhat(WHAT_COST);
        req.setShowMask(false);
        HttpUtils.get(getContext(), req, handler);


    }

    /**
     * Receives the names of the first and last groups visible in the item view and moves the
     * highlight only when the current row lies outside that range. Example: with row 2 selected
     * and the first visible group at 4, row 4 is selected; with row 5 selected and the last at 3,
     * row 3 is. A name that is not found leaves its bound at the current row.
     */
    private ICallback onScrollListener = new ICallback()
    {
        @Override
        public void onCallback(Object... args)
        {

            String first = (String) args[0];
            String last = (String) args[1];
            int position = myAdapter.seled;
            int firstPos = position;
            int lastPos = position;

            int count = myAdapter.getCount();
            for (int i = 0; i < count; i++)
            {
                JSONObject data = (JSONObject) myAdapter.getItem(i);
                String name = data.getString("name");
                if (first.equals(name))
                {
                    firstPos = i;
                }
                if (last.equals(name))
                {
                    lastPos = i;
                }
            }
            if (firstPos > position)
            {
                position = firstPos;
            } else if (lastPos < position)
            {
                position = lastPos;
            }
            myAdapter.select(position);
        }
    };
    private OnClickListener onBbarLabelClick = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showSelItemWin();
        }
    };

    /**
     * True while the summary popup is closed; it changes together with the expander icon.
     */
    public boolean dismiss = true;

    /**
     * Toggles the summary popup. The popup and its content view are built once, and the split or
     * background click closes it. Each call refreshes the content from selServiceList before
     * opening or closing.
     */
    private void showSelItemWin()
    {
        ServiceItemWinView contentView;
        if (selItemWin == null)
        {
            selItemWin = new MyPopupWin(this.getContext());
            contentView = new ServiceItemWinView(this.getContext());
            contentView.setOnSplitClickListener(new ICallback()
            {
                @Override
                public void onCallback(Object... args)
                {
                    selItemWin.dismiss();
                    expanderView.setIcon("fa-angle-double-up");
                    dismiss = true;
                }
            });
            selItemWin.setContentView(contentView);
            selItemWin.setFocusable(false);
        } else
        {
            contentView = (ServiceItemWinView) selItemWin.getContentView();
        }
        contentView.setDatas(selServiceList);

        if (dismiss)
        {
            selItemWin.showFullUpAnchor(bbarLayout, -1);
            expanderView.setIcon("fa-angle-double-down");
            dismiss = false;
        } else
        {
            selItemWin.dismiss();
            expanderView.setIcon("fa-angle-double-up");
            dismiss = true;
        }
    }

    /**
     * Closes the popup and returns true when it is open; returns false and changes nothing when
     * there is nothing to close.
     */
    public boolean setSelItemWinDismiss()
    {
        if (selItemWin != null && !dismiss)
        {
            selItemWin.dismiss();
            dismiss = true;
            expanderView.setIcon("fa-angle-double-up");
            return true;
        }
        return false;
    }


    /**
     * On confirm, joins the mntcItems id arrays of every checked child in selList, keeping
     * duplicates, and opens the shop list with them. Any exception while doing so is printed, and
     * then no navigation happens.
     */
    @Override
    public void onClick(View v)
    {
        if (v == okBtn)
        {
            try
            {
                ArrayList<Integer> itemIdList = new ArrayList<Integer>();
                for (JSONObject object : selList)
                {
                    ArrayList<Integer> itemId = (ArrayList<Integer>) JSONArray.parseArray(object.getString("mntcItems"), Integer.class);
                    itemIdList.addAll(itemId);
                }
                toGoodsActByItem(itemIdList);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the client event, then passes the ids in the bundle under "itemIdList".
     */
    private void toGoodsActByItem(ArrayList<Integer> itemIdList)
    {
        LogMgr.getInstance(getContext()).logClientInfo("SelfHelpSingleView");
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("itemIdList", itemIdList);
        toGoodsAct(bundle);
    }

    private void toGoodsAct(Bundle bundle)
    {
        // Casts the view's context to Activity, so this view must be created with an Activity
        // context.
        ActivityHelper.toAct((Activity) getContext(), ShopListAct.class, bundle);
    }
}
