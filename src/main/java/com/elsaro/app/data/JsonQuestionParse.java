/*
 * Builds the fixed list of frequently asked questions as fastjson objects, each holding a TITLE
 * and a CONTENT string. getInstance hands out one lazily created instance, and writeData builds a
 * fresh list of new objects on every call, so a caller can change the returned list without
 * affecting later calls. All text is hard-coded; nothing is read from disk or the network.
 */
package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题数据生成
 */
public class JsonQuestionParse implements JsonParse {
    /**
     * Stays null until the first getInstance call; because it is public and non-final, other code
     * can also read or reassign it directly.
     */
    public static JsonQuestionParse instance = null;

    private JsonQuestionParse() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, as
     * long as the field is not reassigned.
     */
    public static JsonQuestionParse getInstance() {
        if (instance == null) {
            instance = new JsonQuestionParse();
        }
        return instance;
    }

    @Override
    public List<JSONObject> writeData() {
        // Entries are appended in question order at the end, so list index 0 holds question 1 and
        // index 8 holds question 9.
        List<JSONObject> datas = new ArrayList<JSONObject>();

        JSONObject obj1 = new JSONObject();
        obj1.put("TITLE", "1.宠车会是干什么的？");
        obj1.put("CONTENT", "宠车会是由示例公司推出的国内首家专业汽车保养O2O商城，为车主提供线上定制、线下保养的专业汽车保养服务。");
        JSONObject obj2 = new JSONObject();
        obj2.put("TITLE", "2.宠车会的创始团队是一群什么样的人？");
        obj2.put("CONTENT", "宠车会部分团队是在传统汽车后市场已经深耕20年的行业资深人士，具有极强的供应链整合能力和专业的汽车保养服务水平，为宠车会的专业服务打下了坚实的根基；宠车会另一部分团队是一群朝气蓬勃、敢想敢干的互联网弄潮者，他们努力用最新的技术手段让车主养车更加透明、便捷。");
        JSONObject obj3 = new JSONObject();
        obj3.put("TITLE", " 3.宠车会的宗旨是什么？");
        obj3.put("CONTENT", "只为放心养车。");
        JSONObject obj4 = new JSONObject();
        obj4.put("TITLE", " 4.什么是放心养车？");
        // Multi-line answers keep their line breaks as embedded \n characters inside one CONTENT
        // string, built here by joining four literals.
        obj4.put("CONTENT", "宠车会放心养车就是：有来头、有经验、有真相。\n" +
                "1）产品有来头宠车会所有产品全部为品牌商直供，100%正品保证，承诺假一赔十。\n" +
                "2）服务有经验宠车会特约服务店大多有10年以上专业汽车服务经验，施工技师全部按照“4S店施工标准”系统培训，确保每一个操作环节的专业准确，兼具理论知识和操作技能。\n" +
                "3）过程有真相宠车会产品、工时费价格全部公开透明，避免被坑；服务时，车主可全程观看施工操作，真相一览无余。");
        JSONObject obj5 = new JSONObject();
        obj5.put("TITLE", "5.为什么在宠车会做保养可以比4S店便宜一半？");
        obj5.put("CONTENT", "宠车会直接从汽车配件生产商源头采购，省去所有中间环节，直达车主，既可以保证产品的正品，又可以使价格更加优惠。");
        JSONObject obj6 = new JSONObject();
        obj6.put("TITLE", "6.宠车会目前在哪些城市有服务门店？");
        obj6.put("CONTENT", "目前在深圳，后续计划在所有一线及省会城市提供服务。");
        JSONObject obj7 = new JSONObject();
        obj7.put("TITLE", "7.如何选购配件，才能确保我的爱车可以使用？");
        // These three literals are joined with no newline, so the answer stays one paragraph; the
        // second literal begins with a space.
        obj7.put("CONTENT", "您需要了解爱车的车型、排量、发动机型号、生产年月等信息，才能确保买到的配件能准确安装使用。" +
                " 由于大部分汽车配件都是专车专用，同一款车型不同排量使用的配件不尽相同；同一款车型同样的排量在不同时期使用配件也可能有差异；甚至部分车型及排量完全相同的车，由于采用的发动机不同，有些配件也不尽相同，这时通过发动机型号就可以准确判断配件是否适用。" +
                "因此您需要准确输入爱车车型、生产年月、排量等信息，宠车会会为您推荐相应的适配产品。");
        JSONObject obj8 = new JSONObject();
        obj8.put("TITLE", "8.添加车型时，选项里没有我的汽车型号/年份，怎么办？");
        obj8.put("CONTENT", "欢迎拨打客服热线400-000-0000。");
        JSONObject obj9 = new JSONObject();
        obj9.put("TITLE", "9.如何获得帮助？");
        obj9.put("CONTENT", "如有任何疑问，您都可以通过以下方式与我们联系：\n" +
                "1）拨打客服热线400-000-0000。\n" +
                "2）关注宠车会官方微信：ExampleWeChat，有美女客服实时在线提供咨询");

        datas.add(obj1);
        datas.add(obj2);
        datas.add(obj3);
        datas.add(obj4);
        datas.add(obj5);
        datas.add(obj6);
        datas.add(obj7);
        datas.add(obj8);
        datas.add(obj9);
        return datas;
    }
}
