/*
 * Supplies question entries from a stored JSON array. When none is stored, it loads them from
 * JsonQuestionParse and saves them, so later calls read the stored copy.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.data.JsonParse;
import com.elsaro.app.data.JsonQuestionParse;
import com.welriza.android.common.db.DBBase;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuestionDB extends DBBase {
	// ============================初始化
	private static QuestionDB instance_ = null;

	public static QuestionDB getInstance() {
		if (instance_ == null) {
			instance_ = new QuestionDB();
		}
		return instance_;
	}

	/**
	 * The store name "CityDB" is set here in the constructor, so it is in place before getInstance
	 * returns.
	 */
	private QuestionDB() {
		PREFERENCE_NAME = "CityDB";
	}

	private static final String questionKey = "question_key";
	private JsonParse questionParse;

	public List<JSONObject> getQuestionData(Context context) {
		List<JSONObject> datas = null;
		String data = getString(context, questionKey);
		if (StringUtils.isNotBlank(data) && !data.equals("null")) {
			datas = JSON.parseArray(data, JSONObject.class);
		} else {
			// The bundled list is serialized and written back under questionKey. A failure there
			// is printed, and the bundled list is still returned.
			datas = getQuestions();
			String datas_ = null;
			try {
				datas_ = JSONObject.toJSONString(datas);
				putString(context, questionKey, datas_);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return datas;
	}

	private List<JSONObject> getQuestions() {
		questionParse = JsonQuestionParse.getInstance();
		return questionParse.writeData();
	}
}
