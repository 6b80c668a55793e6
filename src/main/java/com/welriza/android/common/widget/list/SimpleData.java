/*
 * Holds a display text, an image reference and optional child items, and mirrors text and img into
 * a lazily created fastjson object under the keys "text" and "img". The typed getters read from
 * that object and return null when there is none.
 */
package com.welriza.android.common.widget.list;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SimpleData implements ISimpleData {

	private String text;
	private String img;

	private JSONObject json;

	private List<SimpleData> children;

	public SimpleData() {

	}

	public SimpleData(String text) {
		setText(text);
	}

	public SimpleData(String text, JSONObject json) {
		// The json is assigned before setText, so the text key goes into the supplied object
		// rather than a new one.
		this.json = json;
		setText(text);
	}

	public void put(String key, Object value) {
		if (json == null) {
			json = new JSONObject();
		}
		json.put(key, value);
	}

	public String getString(String key) {
		String value = null;
		if (json != null) {
			value = json.getString(key);
		}
		return value;
	}

	public Integer getInteger(String key) {
		Integer value = null;
		if (json != null) {
			value = json.getInteger(key);
		}
		return value;
	}

	public Boolean getBoolean(String key) {
		Boolean value = null;
		if (json != null) {
			value = json.getBoolean(key);
		}
		return value;
	}

	@Override
	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
		this.put("text", text);
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
		this.put("img", img);
	}

	@Override
	public JSONObject getJson() {
		return json;
	}

	/**
	 * Replacing the object does not change the text or img fields.
	 */
	public void setJson(JSONObject json) {
		this.json = json;
	}

	public List<SimpleData> getChildren() {
		return children;
	}

	public void setChildren(List<SimpleData> children) {
		this.children = children;
	}

}
