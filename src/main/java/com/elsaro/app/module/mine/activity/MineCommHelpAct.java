/*
 * Shows a help list in one of two modes chosen by the "contextComm" intent extra: "commProblem"
 * loads question rows from QuestionDB into OtherAdapter, while "userHelpAct" pairs two
 * string-array resources in MyAdapter. Both adapters inflate the same row layout and reuse a
 * ListViewItem holder through the view tag. A single item click listener finds the clicked row's
 * text and arrow icon and passes them to whichever adapter was created. That adapter flips the
 * icon and switches the text between one ellipsized line and full wrapping. Any other extra value
 * leaves the list with no adapter.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.db.QuestionDB;

import java.util.List;

public class MineCommHelpAct extends BaseActionBarReturnAct{
	private ListView listView;
	private String[] arrayStr;
	private String[] arrTitle;
	private OtherAdapter adapter;
	private MyAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_usetseting_commonproblem);
		// Read once here; the value decides both the title and which adapter field becomes
		// non-null, which the click listener later relies on.
		String title = getIntent().getExtras().getString("contextComm");
		listView = (ListView) findViewById(R.id.listView);
		
		if("commProblem".equals(title)){
			setTitle("常见问题");
			List<JSONObject> datas = getDatas();
			
			adapter = new OtherAdapter();
			listView.setAdapter(adapter);
			// The data is set after setAdapter, and setDatas calls notifyDataSetChanged, so the
			// list redraws with the rows; until then getCount reports zero because datas is null.
			adapter.setDatas(datas);
		}else if("userHelpAct".equals(title)){
			setTitle("用户帮助");
			// helpContext gives each row's body text and helpTitle its heading, both indexed by
			// the same position. helpTitle needs at least as many entries as helpContext, because
			// getCount uses helpContext's length.
			arrayStr = getResources().getStringArray(R.array.helpContext);
			arrTitle = getResources().getStringArray(R.array.helpTitle);
			myAdapter = new MyAdapter();
			listView.setAdapter(myAdapter);
		}
		
		// The clicked row view itself is changed, so only that visible row toggles; its state
		// lives only in the icon tag, which getView resets on each bind.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView mTitle=(TextView) view.findViewById(R.id.textView);
				FontAwesomeText mImageView=(FontAwesomeText) view.findViewById(R.id.imageView);
				
				// onCreate assigns at most one of the two adapters, so this check order just picks
				// the one in use.
				if (adapter != null) {
					adapter.setTextViewStatus(mTitle, mImageView);
				}else if(myAdapter != null){
					myAdapter.setTextViewStatus(mTitle, mImageView);
				}
			}
		});
	}
	/**
	 * Returns whatever QuestionDB yields for this context; OtherAdapter treats a null list as zero
	 * rows.
	 */
	private List<JSONObject> getDatas(){
		QuestionDB db=QuestionDB.getInstance();
		return db.getQuestionData(this);
	}
	/**
	 * The row count comes from arrayStr alone. getItem and getItemId return placeholders, and
	 * nothing in this activity reads items back through this adapter.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayStr.length;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewItem listViewItem;
			
			if(convertView==null){
				listViewItem = new ListViewItem();
				convertView = getLayoutInflater().inflate(R.layout.mine_usetseting_commonproblemlist, null);
				listViewItem.mTitle = (TextView) convertView.findViewById(R.id.textView);
				listViewItem.mImageView = (FontAwesomeText) convertView.findViewById(R.id.imageView);
				listViewItem.contextTile = (TextView) convertView.findViewById(R.id.ContextTitle);
				convertView.setTag(listViewItem);
			}else{
				listViewItem = (ListViewItem) convertView.getTag();
			}
			
			listViewItem.mTitle.setText(arrayStr[position]);
			listViewItem.contextTile.setText(arrTitle[position]);
			
			// Resets the icon tag on every bind so that a recycled row view does not carry over
			// the previous row's toggle state.
			listViewItem.mImageView.setTag(0);
			return convertView;
		}
		
		/**
		 * Uses the icon tag as the toggle flag. A "0" tag switches the text to one ellipsized line
		 * with a down arrow and stores "1"; any other tag restores multi-line text with an up
		 * arrow and stores "0". The tag must be non-null here because it is dereferenced.
		 */
		private void setTextViewStatus(TextView mTitle,FontAwesomeText imageView  ) {
			if (imageView.getTag().equals("0")) {
				imageView.setIcon("fa-angle-down");
				imageView.setTag("1");
				mTitle.setLines(1);
				mTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			} else {
				imageView.setIcon("fa-angle-up");
				imageView.setTag("0");
				mTitle.setEllipsize(null);
				mTitle.setSingleLine(false);
			}
			// postInvalidate asks the list to redraw so that the changed line count shows.
			listView.postInvalidate();
		}
	}
	
	private class OtherAdapter extends BaseAdapter{

		private List<JSONObject> datas;
		
		public void setDatas(List<JSONObject> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			
			// A null list reports zero rows, which covers both the time before setDatas and a null
			// result from the database.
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
			ListViewItem listViewItem;
			
			if(convertView==null){
				listViewItem = new ListViewItem();
				convertView = getLayoutInflater().inflate(R.layout.mine_usetseting_commonproblemlist, null);
				listViewItem.mTitle = (TextView) convertView.findViewById(R.id.textView);
				listViewItem.mImageView = (FontAwesomeText) convertView.findViewById(R.id.imageView);
				listViewItem.contextTile = (TextView) convertView.findViewById(R.id.ContextTitle);
				convertView.setTag(listViewItem);
			}else{
				listViewItem = (ListViewItem) convertView.getTag();
			}
			
			// Each row is a JSON object: its TITLE goes to the heading view and its CONTENT to the
			// expandable text view.
			JSONObject json=(JSONObject) getItem(position);
			listViewItem.contextTile.setText(json.getString("TITLE"));
			listViewItem.mTitle.setText(json.getString("CONTENT"));
			
			listViewItem.mImageView.setTag(0);
			return convertView;
		}
		
		private void setTextViewStatus(TextView mTitle,FontAwesomeText imageView  ) {
			if (imageView.getTag().equals("0")) {
				imageView.setIcon("fa-angle-down");
				imageView.setTag("1");
				mTitle.setLines(1);
				mTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			} else {
				imageView.setIcon("fa-angle-up");
				imageView.setTag("0");
				mTitle.setEllipsize(null);
				mTitle.setSingleLine(false);
			}
			listView.postInvalidate();
		}
		
	}
	
	/**
	 * View holder stored in each row's tag, so getView looks up the three child views only when it
	 * inflates a new row.
	 */
	private class ListViewItem {
		private FontAwesomeText mImageView;
		private TextView  mTitle;
		private TextView contextTile;
	}
}
