/*
 * A FrameLayout that stays invisible until entityView fills it from one JSON object with a header
 * image, numbered text lines, a grid of category cells and an optional service-process block.
 * Tapping a clickable cell first checks for a current car. Without one it offers to open car
 * selection; with one it posts the category and car id to getSuitPackage.do. The reply then opens
 * PackageAct, shows the server message as a toast when isBuy is true, or shows a reusable dialog
 * leading to ShopSelfHelpAct. Several paths cast the Context to Activity, so the view must live in
 * an Activity.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.shop.activity.PackageAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpAct;
import com.elsaro.app.view.dialog.AdverDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.grid.NestGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description：保养介绍,文字保养
 */

public class AdvertIntroduceView extends FrameLayout{
    private final String modelName="AdvertIntroduceView";
    private ImageView image;
    private ViewGroup textContent;
    private View serviceProcess;
    private NestGridView picgrid;

    private CarInfo carinfo;
    private GridAdapter myAdapter;

    public AdvertIntroduceView(Context context) {
        super(context);
        initView();
    }

    public AdvertIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
  /**
   * Inflates into this view itself and hides it, so the empty layout is not shown before
   * entityView supplies data.
   */
  private void initView(){
      LayoutInflater.from(getContext()).inflate(R.layout.advert_brand_page,this,true);
      setVisibility(INVISIBLE);
      image= (ImageView) findViewById(R.id.advertimage);
      textContent= (ViewGroup) findViewById(R.id.textgroup);
      serviceProcess=findViewById(R.id.service_process);
      picgrid= (NestGridView) findViewById(R.id.picgrid);

      myAdapter=new GridAdapter();
      picgrid.setAdapter(myAdapter);

  }

    /**
     * Expects "result" as an array of category objects, "textCollection" as a list of strings,
     * "IMG_URL" as a path appended to the image server context, and "service_process" as a boolean
     * that shows or hides the service block. The view becomes visible only after the image, text
     * and grid are set.
     */
    public void entityView(JSONObject datas){
        JSONArray result=datas.getJSONArray("result");

        List<JSONObject> adapterData=new ArrayList<>();//gridview的数据

        // Unchecked cast: the value must already be a List, as a fastjson JSONArray is.
        List<String> data=(List<String>) datas.get("textCollection");
        String imageUrl=EnvMgr.getImageServerCtx()+datas.getString("IMG_URL");

        // Copies the array items into a plain list for the grid adapter.
        for(int i=0;i<result.size();i++){
            JSONObject obj=result.getJSONObject(i);
            adapterData.add(obj);
        }

        entityImage(imageUrl);
        fillTextView(data);
        myAdapter.setData(adapterData);

        setVisibility(VISIBLE);

        boolean service=datas.getBoolean("service_process");
        if(service){
            serviceProcess.setVisibility(VISIBLE);
        }else{
            serviceProcess.setVisibility(GONE);
        }
    }

    /**
     * 加载图片
     * @param url
     */
    private void entityImage(String url){
        // Sets ico_no_picture as the failure image of the request before handing it to ImageUtils.
        ImageReq req=new ImageReq(image,url);
        req.setFailedBitmap(R.drawable.ico_no_picture);
        ImageUtils.get(getContext(),req);
    }
    /**
     * 设置文本
	 * @param list 文本集合
	 */
    private void fillTextView(List<String> list){

        // Each string becomes a horizontal row with an index label and the text, so
        // ["Oil","Filter"] gives rows "1、Oil" and "2、Filter". Rows are added after textContent's
        // existing children, and nothing here removes earlier rows, so a second entityView call
        // adds a second set.
        for(int i=0;i<list.size();i++){
            LinearLayout layout=new LinearLayout(getContext());

            LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(10,5,0,10);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv=new TextView(getContext());//添加内容的textview
            TextView tv1=new TextView(getContext());
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,0,0,5);
            tv.setLayoutParams(lp);
            tv.setTextSize(12);
            // Casting getContext() to Activity throws ClassCastException if the view was created
            // with any other Context.
            tv.setTextColor(((Activity)getContext()).getResources().getColor(R.color.theme_font_black));
            String content=list.get(i);
            tv.setText(content);

            tv1.setLayoutParams(lp);
            tv1.setTextSize(12);
            tv1.setTextColor(((Activity)getContext()).getResources().getColor(R.color.theme_font_black));
            tv1.setText((i+1)+"、");

            layout.addView(tv1);
            layout.addView(tv);

            textContent.addView(layout);
        }
    }

    /**
     * Reads the car from the car manager on each call and caches it in carinfo, so a car picked in
     * CarSelectAct is seen on the next tap.
     */
    private boolean hasCar(){
        carinfo= MainApp.getCarMgr().getCarInfo();
        return carinfo!=null;
    }

    private String getCarId(){
        carinfo= MainApp.getCarMgr().getCarInfo();
        // With no car, the request is sent with an empty carId.
        if(carinfo==null){
            return "";
        }
        return carinfo.getCuid() ;
    }
    private DialogReq dialogReq;
    private  void suitCar(){
        // The dialog request and its view are built once and reused on later calls.
        if(dialogReq==null){
            dialogReq=new DialogReq(creatView());
        }
        DialogUtils.showDialog(getContext(),dialogReq);
    }
    private View creatView(){
        AdverDialog dialog=new AdverDialog(getContext());
        // The left button only closes the dialog.
        dialog.setLeftBtn("返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogReq!=null){
                    dialogReq.dismiss();
                }
            }
        });
        dialog.setRightBtn("自助保养", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button calls ActivityHelper.replaceAct for ShopSelfHelpAct, then
                // closes the dialog.
                ActivityHelper.replaceAct((Activity)getContext(), ShopSelfHelpAct.class,null);
                if(dialogReq!=null){
                    dialogReq.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Masks the screen for the length of the request; the handler unmasks before reading the
     * reply.
     */
    private void checkOut(String cateId){
        MaskHelper.mask(getContext());
        String url = EnvMgr.getAppCtx() + "/PackageAction/getSuitPackage.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId",cateId);
        params.put("carId",getCarId());
        HttpReq req = new HttpReq(url, params);
        // A Handler built without a Looper binds to the calling thread's Looper. This method is
        // called from a click, so the reply is handled on the UI thread.
        HttpUtils.post(getContext(), req,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                MaskHelper.unmask(getContext());
                String rp = msg.getData().getString("response");
                JSONObject obj = JSONObject.parseObject(rp);
                // getBooleanValue treats a missing key as false, so a reply with neither success
                // nor isBuy ends in the self-help dialog.
                if(obj.getBooleanValue("success")){
                    ActivityHelper.toAct((Activity)getContext(), PackageAct.class, null);
                }else {
                    if(obj.getBooleanValue("isBuy")){
                        Toast.makeText(getContext(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        suitCar();
                    }
                }

            }
        });
    }

    private class GridAdapter extends BaseAdapter{
        private List<JSONObject> datas;

        public void setData(List<JSONObject> data){
            datas=data;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns 0 before setData, so the grid is empty until data arrives.
            return datas==null?0:datas.size();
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
            JSONObject object=datas.get(position);
            ItemHolder holder;
            // A recycled row already carries its ItemHolder in its tag, so only new rows are
            // inflated and looked up.
            if(convertView==null){
                holder=new ItemHolder();
                convertView= LayoutInflater.from(getContext()).inflate(R.layout.advert_grid_item,null);
                holder.imageView=(ImageView)convertView.findViewById(R.id.image);
                holder.brandName=(TextView) convertView.findViewById(R.id.brandname);
                convertView.setTag(holder);
            }else{
                holder= (ItemHolder) convertView.getTag();
            }
            // The CATEGORY_IMAGE path is prefixed with the image server context; the name label is
            // hidden when CATEGORY_NAME is blank.
            String url=EnvMgr.getImageServerCtx()+object.getString("CATEGORY_IMAGE");
            ImageReq req=new ImageReq(holder.imageView,url);
            req.setFailedBitmap(R.drawable.ico_no_picture);
            ImageUtils.get(getContext(),req);

            if(StringUtils.isNotBlank(object.getString("CATEGORY_NAME"))){
                holder.brandName.setVisibility(VISIBLE);
                holder.brandName.setText(object.getString("CATEGORY_NAME"));
            }else{
                holder.brandName.setVisibility(GONE);
            }
            // Only cells marked ISCLICKABLE get a listener; all other cells are made
            // non-clickable.
            if(object.getBooleanValue("ISCLICKABLE")){
                convertView.setClickable(true);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //判断是否已选车型
                        boolean flag=hasCar();
                        if(flag){//已车型
                            // Reads the category id from the item at the position this row had
                            // when the listener was set.
                            String categoryid=((JSONObject)getItem(position)).getString("CATEGORY_ID");
                            checkOut(categoryid);
                        }else{// 未选车型,询问是否前去选择车型
                            new AlertDialog.Builder(getContext()).setMessage("您还没有选择车型")
                                    .setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            //前去选择车型界面
                                            ActivityHelper.toAct((Activity) getContext(), CarSelectAct.class, null);
                                        }
                                    }).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                                // The negative button has no action of its own; the dialog just
                                // closes.
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();

                        }
                    }
                });
            }else{
                convertView.setClickable(false);
            }
            return convertView;
        }
    }

    class ItemHolder{
        ImageView imageView;
        TextView brandName;
    }
}
