/*
 * Base list for service items. It holds a JSONArray and an inner adapter that reports the array's
 * size and entries and hands each row to the subclass's creatView. Both constructors call
 * initView, which installs the adapter and the divider.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;
import com.welriza.android.common.widget.list.NestListView;

/*
 * 服务项目列表
 * 
 */
public abstract class ServiceIAbstractItemsListView extends NestListView {
    protected ItemsAdapter adapter;
    /**
     * Read live by the adapter, so replacing it takes effect at the next notifyDataSetChanged.
     */
    protected JSONArray datas;

    public ServiceIAbstractItemsListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Overridable and run during construction, so a subclass override runs before that
        // subclass's fields are initialized.
        initView();
    }

    public ServiceIAbstractItemsListView(Context context) {

        super(context);
        initView();
    }

    protected void initView() {

        adapter = new ItemsAdapter();
        this.setAdapter(adapter);
        this.setClickable(true);
        this.setDividerHeight(1);
        setDivider(getResources().getDrawable(R.drawable.view_theme3));
    }

    /**
     * Inner class, so it reads datas from the enclosing view and delegates row views to it.
     */
    class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // A null array gives zero rows, so getItem is not reached.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {

            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return ServiceIAbstractItemsListView.this.creatView(position, convertView,
                    parent);
        }
    }

    /**
     * @param datas the datas to set
     */
    public void setDatas(JSONArray datas) {

        // Does not notify; subclasses refresh the adapter themselves after calling this.
        this.datas = datas;
    }

    public abstract View creatView(int position, View convertView,
                                   ViewGroup parent);

}
