/*
 * Lets the user tick which car insurance items to quote, then packs the choices into a JSON array
 * and opens the quotation result screen with it. Each item has a selection icon, and some also
 * have a deductible-waiver icon and a coverage-limit spinner. onClick toggles these icons, and
 * each icon's tag string, not its image, is the state that toNext reads later. Selecting any of
 * five add-on items also selects car damage, and unselecting car damage clears all five. The car
 * id from the launching intent is passed on unchanged alongside the JSON.
 */
package com.elsaro.app.module.ensurancebuy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.JSMgr;

import java.util.ArrayList;
import java.util.List;

public class EnsuranceBuyItemSelectAct extends BaseActionBarReturnAct implements android.view.View.OnClickListener {
	private final String modelName = EnsuranceBuyItemSelectAct.class.getSimpleName();
	private JSONObject obj = new JSONObject();
	private String errorMsg;
	/**
	 * Car id from the launching intent: empty when the intent has no extras, and null when extras
	 * exist without this key.
	 */
	private String mycarsId;
	//获取组件
	private ImageView seliconbxitemforceentax,seliconbxitemthirdparty,seliconbxitemcardamage,seliconbxitempeopleensuredriver
	,seliconbxitempeopleensurepassengers,seliconbxitemrobsteal
	,seliconbxitemglass,seliconbxitemcarburn,seliconbxitemwaterdamage,seliconbxitempaintdamage;
	
	/**
	 * toNext casts each spinner's selected item to String, so their adapters must hold text items.
	 */
	private Spinner maxrepayselthirdparty,maxrepayselpeopleensuredriver,maxrepayselpeopleensurepassengers
	,maxrepayselglass,maxrepayselpaintdamage;
	
	/**
	 * Waiver icons for the five items that support one: tag "noduty" means the deductible is
	 * waived and "graynoduty" means it is not.
	 */
	private ImageView nodutyiconthirdparty,nodutyiconcardamage,nodutyiconpeopleensuredriver
	,nodutyiconpeopleensurepassengers,nodutyiconrobsteal;
	
	private Button queryBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			mycarsId=bundle.getString("mycarsId");
		}
		else{
			mycarsId="";
		}
		setContentView(R.layout.ensurance_buy_itemselect);
		setTitle(getResources().getString(R.string.ensurance_buy_itemselect_title));
		
		// All selection and waiver icons send clicks to onClick, which tells them apart by
		// identity and by tag. Each one must already carry a tag when clicked, or
		// getTag().toString() throws.
		seliconbxitemforceentax=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_forceen_tax);
		seliconbxitemforceentax.setOnClickListener(this);
		
		seliconbxitemthirdparty=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_third_party);
		seliconbxitemthirdparty.setOnClickListener(this);
		
		seliconbxitemcardamage=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_car_damage);
		seliconbxitemcardamage.setOnClickListener(this);
		
		seliconbxitempeopleensuredriver=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_people_ensure_driver);
		seliconbxitempeopleensuredriver.setOnClickListener(this);
		
		seliconbxitempeopleensurepassengers=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_people_ensure_passengers);
		seliconbxitempeopleensurepassengers.setOnClickListener(this);
		
		seliconbxitemrobsteal=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_rob_steal);
		seliconbxitemrobsteal.setOnClickListener(this);
		
		seliconbxitemglass=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_glass);
		seliconbxitemglass.setOnClickListener(this);
		
		seliconbxitemcarburn=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_car_burn);
		seliconbxitemcarburn.setOnClickListener(this);
		
		seliconbxitemwaterdamage=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_water_damage);
		seliconbxitemwaterdamage.setOnClickListener(this);

		seliconbxitempaintdamage=(ImageView)findViewById(R.id.ensurance_buy_selicon_bxitem_paint_damage);
		seliconbxitempaintdamage.setOnClickListener(this);
		
		maxrepayselthirdparty=(Spinner)findViewById(R.id.ensurance_buy_maxrepaysel_third_party);		
		maxrepayselpeopleensuredriver=(Spinner)findViewById(R.id.ensurance_buy_maxrepaysel_people_ensure_driver);
		maxrepayselpeopleensurepassengers=(Spinner)findViewById(R.id.ensurance_buy_maxrepaysel_people_ensure_passengers);
		maxrepayselglass=(Spinner)findViewById(R.id.ensurance_buy_maxrepaysel_glass);
		maxrepayselpaintdamage=(Spinner)findViewById(R.id.ensurance_buy_maxrepaysel_paint_damage);
		
		setDefaultSpinnerValue();
		
		nodutyiconthirdparty=(ImageView)findViewById(R.id.ensurance_buy_nodutyicon_third_party);
		nodutyiconthirdparty.setOnClickListener(this);
		
		nodutyiconcardamage=(ImageView)findViewById(R.id.ensurance_buy_nodutyicon_car_damage);
		nodutyiconcardamage.setOnClickListener(this);
		
		nodutyiconpeopleensuredriver=(ImageView)findViewById(R.id.ensurance_buy_nodutyicon_people_ensure_driver);
		nodutyiconpeopleensuredriver.setOnClickListener(this);
		
		nodutyiconpeopleensurepassengers=(ImageView)findViewById(R.id.ensurance_buy_nodutyicon_people_ensure_passengers);
		nodutyiconpeopleensurepassengers.setOnClickListener(this);
		
		nodutyiconrobsteal=(ImageView)findViewById(R.id.ensurance_buy_nodutyicon_rob_steal);
		nodutyiconrobsteal.setOnClickListener(this);

		queryBtn=(Button)findViewById(R.id.ensurance_buy_next_btn);
		queryBtn.setOnClickListener(this);
		
	}
	

	/**
	 * Preselects default limits by matching display text. A value missing from a spinner's items
	 * leaves that spinner on its current selection.
	 */
	private void setDefaultSpinnerValue(){
		setSpinnerItemSelectedByValue(maxrepayselthirdparty,"50万");
		setSpinnerItemSelectedByValue(maxrepayselpeopleensuredriver,"5万");
		setSpinnerItemSelectedByValue(maxrepayselpeopleensurepassengers,"5万");
		setSpinnerItemSelectedByValue(maxrepayselglass,"国产");
		setSpinnerItemSelectedByValue(maxrepayselpaintdamage,"5000");
	}
	//处理各种选择事件
	@Override
	public void onClick(View v) {
		// Button is not an ImageView, so the next button skips this block and is handled by the
		// identity check below. Tags drive two toggles: item_selected/item_noselect for selection
		// icons and noduty/graynoduty for waiver icons. Any other tag leaves the view untouched.
		if(v instanceof ImageView){
			ImageView objv=(ImageView)v;
			String tagValue=objv.getTag().toString();
			if(tagValue.equalsIgnoreCase("item_selected")){
				objv.setImageResource(R.drawable.item_noselect);
				objv.setTag("item_noselect");
				// Unselecting an item grays its waiver icon. For items without one,
				// unselNodutyIcon matches nothing and does nothing.
				unselNodutyIcon(v);
				
				//取消车损附加险
				if(v==seliconbxitemcardamage){
					// Car damage is the base for the five add-ons, so removing it clears them too.
					onselCarDamageAttachedItem(v);
				}
				
			}else if(tagValue.equalsIgnoreCase("item_noselect")){
				objv.setImageResource(R.drawable.item_selected);
				objv.setTag("item_selected");
				
				//连带选中车损险
				selCarDamageItemByAttached(v);
				
				//选中险种时将其免赔图标设为免赔
				selNodutyIcon(v);
				
			}else if(tagValue.equalsIgnoreCase("noduty")){
				// A waiver icon toggles on its own even when its item is unselected. toNext reads
				// a waiver only for selected items.
				objv.setImageResource(R.drawable.graynoduty);
				objv.setTag("graynoduty");
				
			}else if(tagValue.equalsIgnoreCase("graynoduty")){
				objv.setImageResource(R.drawable.noduty);
				objv.setTag("noduty");
			}
		}
		if(v==queryBtn){
			toNext(v);	
		}
		
	}
	/**
	 * toNext writes Required, MaxRepay and NoDuty into the JSON without quotes, so they must stay
	 * numeric strings. The defaults give 0 for items with no limit or no waiver.
	 */
	private class BXItemHolder{
		public String BXItemCode="";
		public String Required="0";
		public String MaxRepay="0";
		public String NoDuty="0";
	}
	/**
	 * Checks items in a fixed order, so the JSON order never depends on click order. Every added
	 * item gets Required 1, unselected items are absent, and with nothing selected the result is
	 * "[]".
	 */
	private void toNext(View v){
		//处理下一步事件，需要根据组件中的内容，整理出json，用于提交
		//step1 获取所有选中险种
		List<BXItemHolder> bxitems=new ArrayList<BXItemHolder>();
		//交强险和车船税
		if(seliconbxitemforceentax.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="forceen_tax";
			item.Required="1";
			bxitems.add(item);
		}
		//第3方责任险
		if(seliconbxitemthirdparty.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="third_party";
			item.Required="1";
			// Limits are in units of 万, so the suffix is dropped: "50万" is sent as 50.
			item.MaxRepay=((String)maxrepayselthirdparty.getSelectedItem()).replace("万", "");
			
			if(nodutyiconthirdparty.getTag().toString().equalsIgnoreCase("noduty")){
				item.NoDuty="1";
			}
			bxitems.add(item);
		}
		//车辆损失险
		if(seliconbxitemcardamage.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="car_damage";
			if(nodutyiconcardamage.getTag().toString().equalsIgnoreCase("noduty")){
				item.NoDuty="1";
			}
			item.Required="1";
			bxitems.add(item);
		}
		
		
		//司机险
		if(seliconbxitempeopleensuredriver.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="people_ensure_driver";
			item.MaxRepay=((String)maxrepayselpeopleensuredriver.getSelectedItem()).replace("万", "");
			if(nodutyiconpeopleensuredriver.getTag().toString().equalsIgnoreCase("noduty")){
				item.NoDuty="1";
			}
			item.Required="1";
			bxitems.add(item);
		}
		//乘客险
		if(seliconbxitempeopleensurepassengers.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="people_ensure_passengers";
			
			item.MaxRepay=((String)maxrepayselpeopleensurepassengers.getSelectedItem()).replace("万", "");
			if(nodutyiconpeopleensurepassengers.getTag().toString().equalsIgnoreCase("noduty")){
				item.NoDuty="1";
			}
			item.Required="1";
			bxitems.add(item);
		}
		//盗抢险
		if(seliconbxitemrobsteal.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="rob_steal";
			if(nodutyiconrobsteal.getTag().toString().equalsIgnoreCase("noduty")){
				item.NoDuty="1";
			}
			item.Required="1";
			bxitems.add(item);
		}
		//玻璃险
		if(seliconbxitemglass.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			// Glass has no limit. Its spinner picks the item code instead, and any choice other
			// than 进口, including the default 国产, maps to the domestic code.
			if("进口".equals(maxrepayselglass.getSelectedItem())){
				item.BXItemCode="glass_broken_import";
			}
			else{
				item.BXItemCode="glass_broken_china";
			}
			item.Required="1";
			bxitems.add(item);
		}
		//车损附加险
		if(seliconbxitemcarburn.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="car_burn";
			item.Required="1";
			bxitems.add(item);
		}
		if(seliconbxitemwaterdamage.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="water_damage";
			item.Required="1";
			bxitems.add(item);
		}
		if(seliconbxitempaintdamage.getTag().toString().equalsIgnoreCase("item_selected")){
			BXItemHolder item=new BXItemHolder();
			item.BXItemCode="paint_damage";
		
			String MaxReapyStr=((String)maxrepayselpaintdamage.getSelectedItem());
			// Paint damage values are converted to 万 units. Text containing 000 loses those zeros
			// and gets a "0." prefix, so the default "5000" becomes 0.5. Otherwise only a 万 suffix
			// is removed.
			if(MaxReapyStr.indexOf("000")!=-1)
			{
				item.MaxRepay="0."+MaxReapyStr.replace("000", "");
			}
			else{
				item.MaxRepay=MaxReapyStr.replace("万", "");
			}
			item.Required="1";
			bxitems.add(item);
		}
		//step2 创建json
		String josnTxt="[";
		// The code is quoted and the other three values are written raw, with a comma before every
		// entry after the first. For example, third party at 50万 with waiver gives
		// {"BXItemCode":"third_party","Required":1,"MaxRepay":50,"NoDuty":1}.
		for (int i=0,j=bxitems.size();i<j;i++){
	    	if(i!=0){
	    		josnTxt+=",";
	    	}
	    	josnTxt+="{";
	    	
	    	josnTxt+="\"BXItemCode\":\""+bxitems.get(i).BXItemCode+"\",";
	    	josnTxt+="\"Required\":"+bxitems.get(i).Required+",";
	    	josnTxt+="\"MaxRepay\":"+bxitems.get(i).MaxRepay+",";
	    	josnTxt+="\"NoDuty\":"+bxitems.get(i).NoDuty;
	    	josnTxt+="}";
        }
		josnTxt+="]";
		//step3 跳转到报价结果页
		Bundle bundle =new Bundle();
		// These keys, mycarsId and bxitems, are the ones EnsuranceBuyQuotationResultAct reads from
		// its extras.
		bundle.putString("mycarsId", mycarsId);
		bundle.putString("bxitems", josnTxt);
		// The target is named by its full class name string, so moving or renaming that activity
		// means updating this string.
		new JSMgr(this).toAct("com.elsaro.app.module.ensurancebuy.activity.EnsuranceBuyQuotationResultAct", bundle);
	
	}
	//处理免赔图标显隐
	private void selNodutyIcon(View v){
		if(v==seliconbxitemthirdparty){
			nodutyiconthirdparty.setTag("noduty");
			nodutyiconthirdparty.setImageResource(R.drawable.noduty);
		}
		else if(v==seliconbxitemcardamage){
			nodutyiconcardamage.setTag("noduty");
			nodutyiconcardamage.setImageResource(R.drawable.noduty);
		}
		else if(v==seliconbxitempeopleensuredriver){
			nodutyiconpeopleensuredriver.setTag("noduty");
			nodutyiconpeopleensuredriver.setImageResource(R.drawable.noduty);
		}
		else if(v==seliconbxitempeopleensurepassengers){
			nodutyiconpeopleensurepassengers.setTag("noduty");
			nodutyiconpeopleensurepassengers.setImageResource(R.drawable.noduty);
		}
		else if(v==seliconbxitemrobsteal){
			nodutyiconrobsteal.setTag("noduty");
			nodutyiconrobsteal.setImageResource(R.drawable.noduty);
		}
	}
	/**
	 * Mirror of selNodutyIcon: grays the waiver icon for the same five items.
	 */
	private void unselNodutyIcon(View v){
		
		if(v==seliconbxitemthirdparty){
			nodutyiconthirdparty.setTag("graynoduty");
			nodutyiconthirdparty.setImageResource(R.drawable.graynoduty);
		}
		else if(v==seliconbxitemcardamage){
			nodutyiconcardamage.setTag("graynoduty");
			nodutyiconcardamage.setImageResource(R.drawable.graynoduty);
		}
		else if(v==seliconbxitempeopleensuredriver){
			nodutyiconpeopleensuredriver.setTag("graynoduty");
			nodutyiconpeopleensuredriver.setImageResource(R.drawable.graynoduty);
		}
		else if(v==seliconbxitempeopleensurepassengers){
			nodutyiconpeopleensurepassengers.setTag("graynoduty");
			nodutyiconpeopleensurepassengers.setImageResource(R.drawable.graynoduty);
		}
		else if(v==seliconbxitemrobsteal){
			nodutyiconrobsteal.setTag("graynoduty");
			nodutyiconrobsteal.setImageResource(R.drawable.graynoduty);
		}
	}
	//处理车损附加险的选择事件
	private void onselCarDamageAttachedItem(View v){
		//如果取消选择车损险，则应该取消所有附加险
		seliconbxitemrobsteal.setTag("item_noselect");
		seliconbxitemrobsteal.setImageResource(R.drawable.item_noselect);
				
		// Rob-steal is the only add-on with a waiver icon, so it is the only waiver grayed here.
		nodutyiconrobsteal.setTag("graynoduty");
		nodutyiconrobsteal.setImageResource(R.drawable.graynoduty);
		
		seliconbxitemcarburn.setTag("item_noselect");
		seliconbxitemcarburn.setImageResource(R.drawable.item_noselect);
		
		seliconbxitemglass.setTag("item_noselect");
		seliconbxitemglass.setImageResource(R.drawable.item_noselect);
		
		seliconbxitemwaterdamage.setTag("item_noselect");
		seliconbxitemwaterdamage.setImageResource(R.drawable.item_noselect);
		
		seliconbxitempaintdamage.setTag("item_noselect");
		seliconbxitempaintdamage.setImageResource(R.drawable.item_noselect);
	
	}
	//处理选中车损附加险，联动要选中车损险的事件
	private void selCarDamageItemByAttached(View v){
		// Checks the clicked view by identity against the five add-on icons. Car damage is forced
		// on with its waiver set even if it was already selected, so a waiver the user had grayed
		// is switched back on.
		if(v==seliconbxitemrobsteal||
			v==seliconbxitemcarburn||
			v==seliconbxitemglass||
			v==seliconbxitemwaterdamage||
			v==seliconbxitempaintdamage){
			
			seliconbxitemcardamage.setImageResource(R.drawable.item_selected);
			seliconbxitemcardamage.setTag("item_selected");

			nodutyiconcardamage.setImageResource(R.drawable.noduty);
			nodutyiconcardamage.setTag("noduty");
		}
	}
	
	/*
Spinner の項目を指定された値に設定
*/
public static  void setSpinnerItemSelectedByValue(Spinner spinner,String value){
   // Scans linearly, comparing each item's toString with value. The first match is selected with
   // animation and the loop stops; no match leaves the selection unchanged.
   SpinnerAdapter apsAdapter= spinner.getAdapter(); //Spinner にバインドされたデータを取得
   int k= apsAdapter.getCount();
   for(int i=0;i<k;i++){
       if(value.equals(apsAdapter.getItem(i).toString())){
           spinner.setSelection(i,true);// 默认选中项
           break;
       }
   }
}
}
