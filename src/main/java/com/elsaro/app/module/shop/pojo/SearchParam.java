/*
 * Collects search options (a keyword, filter values per field, facet fields, facet queries, a geo
 * point, paging and sort keys) and turns them into one URL-encoded query string in
 * encodeUrlParams. The add methods create their map, set or list on first use and skip values
 * already present, so the getters return null until something has been added or set.
 * encodeUrlParams reads all of this state and also writes to the sort list while a point is set,
 * putting a geodist() sort first. clearPt removes those sort entries again.
 */
package com.elsaro.app.module.shop.pojo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SearchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Charset for every URLEncoder call below; keys, values and the OR joiner are all encoded with
     * it.
     */
    private static final String URL_ENCODING = "UTF-8";

    private String q;//输入的关键字
    private Map<String, List<String>> fqMap;//限定字段，例如指定品牌、分类、好中差评、限定名称等
    private Set<String> facetFieldSet;//对应字段查询，例如显示品牌、分类、好中差评等等
    private Map<String, List<String>> facetQueryMap;//对应字段查询对应的值，例如品牌对应的是某个分类，好中差评对应差评等等
    private String pt;//地理位置，格式是"緯度,經度"（如pt=23.21,114.23）
    private String wt = "json";//指定返回的内容，默认是json
    private int start = 0;//起始条数
    private int rows = 15;//返回条数
    private List<String> sortList;//排序字段
    //查询距离，用于地理位置匹配，0则使用默认
    private int distance = 10;

    private String displayLabel;

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getQ() {
        return q;
    }

    /**
     * Creates fqMap and the field's list on first use; a value already in that field's list is not
     * added again, so addFq("brand","A") twice leaves ["A"]. Values of one field are later joined
     * with OR.
     */
    public void addFq(String field, String value) {
        List<String> valueList = null;
        if (this.fqMap == null) {
            this.fqMap = new HashMap<String, List<String>>();
            valueList = new ArrayList<String>();
            fqMap.put(field, valueList);
        } else {
            valueList = fqMap.get(field);
            if (valueList == null) {
                valueList = new ArrayList<String>();
                fqMap.put(field, valueList);
            }
        }
        if (!valueList.contains(value)) {
            valueList.add(value);
        }
    }

    /**
     * Replaces the field's whole value list and stores the given list object itself, so later
     * changes the caller makes to that list also change the query.
     */
    public void setFq(String field, List<String> valueList) {
        if (this.fqMap == null) {
            this.fqMap = new HashMap<String, List<String>>();
        }
        fqMap.put(field, valueList);
    }

    /**
     * 清空对应字段的所有查询
     *
     * @param field
     */
    public void clearFqByField(String field) {
        if (fqMap != null) {
            fqMap.remove(field);
        }
    }

    public void clearFqAll() {
        if (fqMap != null) {
            fqMap.clear();
        }
    }

    /**
     * 根据字段查询，获取该字段列表
     *
     * @param field
     * @return
     */
    public List<String> getFqByField(String field) {
        // Returns null both when no filter was ever added and when this field has none.
        List<String> valueList = null;
        if (fqMap != null) {
            valueList = fqMap.get(field);
        }
        return valueList;
    }


    public Map<String, List<String>> getFqMap() {
        return fqMap;
    }

    public void setFqMap(Map<String, List<String>> fqMap) {
        this.fqMap = fqMap;
    }

    /**
     * Backed by a HashSet, so duplicates are dropped and the facet.field parameters come out in no
     * fixed order.
     */
    public void addFacetField(String field) {
        if (facetFieldSet == null) {
            facetFieldSet = new HashSet<String>();
        }
        facetFieldSet.add(field);
    }

    public Set<String> getFacetFieldSet() {
        return facetFieldSet;
    }

    public void setFacetFieldSet(Set<String> facetFieldSet) {
        this.facetFieldSet = facetFieldSet;
    }

    public void removeFacetField(String field) {
        if (facetFieldSet != null) {
            facetFieldSet.remove(field);
        }
    }

    /**
     * Same lazy creation and duplicate check as addFq, but each value here later becomes its own
     * facet.query parameter instead of being joined with OR.
     */
    public void addFacetQuery(String field, String value) {
        List<String> valueList = null;
        if (this.facetQueryMap == null) {
            this.facetQueryMap = new HashMap<String, List<String>>();
            valueList = new ArrayList<String>();
            facetQueryMap.put(field, valueList);
        } else {
            valueList = facetQueryMap.get(field);
            if (valueList == null) {
                valueList = new ArrayList<String>();
                facetQueryMap.put(field, valueList);
            }
        }
        if (!valueList.contains(value)) {
            valueList.add(value);
        }
    }

    public void setFacetQuery(String field, List<String> valueList) {
        if (this.facetQueryMap == null) {
            this.facetQueryMap = new HashMap<String, List<String>>();
        }
        facetQueryMap.put(field, valueList);
    }

    /**
     * 清空对应字段的所有查询
     *
     * @param field
     */
    public void clearFacetQueryByField(String field) {
        if (facetQueryMap != null) {
            facetQueryMap.remove(field);
        }
    }

    public void clearFacetQueryAll() {
        if (facetQueryMap != null) {
            facetQueryMap.clear();
        }
    }

    /**
     * 根据字段查询，获取该字段列表
     *
     * @param field
     * @return
     */
    public List<String> getFacetQueryByField(String field) {
        List<String> valueList = null;
        if (facetQueryMap != null) {
            valueList = facetQueryMap.get(field);
        }
        return valueList;
    }

    public Map<String, List<String>> getFacetQueryMap() {
        return facetQueryMap;
    }

    public void setFacetQueryMap(Map<String, List<String>> facetQueryMap) {
        this.facetQueryMap = facetQueryMap;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(double longitude, double latitude) {
        setPt(longitude, latitude, 0);
    }

    /**
     * Stores the point as "latitude,longitude", the reverse of the argument order: setPt(114.23,
     * 23.21) gives pt "23.21,114.23". A distance of 0 or less keeps the current value, which is 10
     * unless set earlier.
     */
    public void setPt(double longitude, double latitude, int distance) {
        pt = latitude + "," + longitude;
        if (distance > 0) {
            this.distance = distance;
        }
    }

    /**
     * Also drops both geodist() sort entries, which encodeUrlParams inserts while a point is set,
     * so a later call without a point does not sort by distance.
     */
    public void clearPt() {
        pt = null;
        if (sortList != null) {
            sortList.remove("geodist() asc");
            sortList.remove("geodist() desc");
        }
    }

    public String getWt() {
        return wt;
    }

    //设置返回类型，默认是json
    public void setWt(String wt) {
        this.wt = wt;
    }

    public int getStart() {
        return start;
    }

    // 设置起始条数
    public void setStart(int start) {
        this.start = start;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    // 增加排序，如果数量大于1，则按照加入顺序
    public void addSort(String key, boolean isAsc) {
        // Builds entries like "price asc". The exact same entry is not added twice, but "price
        // asc" and "price desc" can both be present. List order is sort priority.
        String sort = key + (isAsc ? " asc" : " desc");
        if (sortList == null) {
            sortList = new ArrayList<String>();
        }
        if (!sortList.contains(sort)) {
            sortList.add(sort);
        }
    }

    public void setSortList(List<String> sortList) {
        this.sortList = sortList;
    }

    public List<String> getSortList() {
        return sortList;
    }

    /**
     * 编码URL请求参数
     *
     * @return
     */

    public String encodeUrlParams() {
        // Every parameter is written as key=value&, so the result ends with "&". start and rows
        // are written on every call.
        StringBuffer url = new StringBuffer();
        if (StringUtils.isNotBlank(getWt())) {
            url.append(getUrlParamStr("wt", getWt()));
        }
        // start
        url.append(getUrlParamStr("start", getStart() + ""));
        // rows
        url.append(getUrlParamStr("rows", getRows() + ""));
        // q
        if (StringUtils.isNotBlank(getQ())) {
            url.append(getUrlParamStr("q", getQ() + ""));
        } else {
            // A blank keyword is sent as *:* instead of an empty q.
            url.append(getUrlParamStr("q", "*:*"));
        }
        // Faceting is switched on when any of the three collections exists, even if it is empty.
        if (getFacetFieldSet() != null || getFacetQueryMap() != null || getFqMap() != null) {
            url.append(getUrlParamStr("facet", "true"));
        }
        // facet.field
        if (getFacetFieldSet() != null) {
            for (String field : getFacetFieldSet()) {
                url.append(getUrlParamStr("facet.field", field));
            }
        }
        // fq
        if (getFqMap() != null) {
            for (String field : getFqMap().keySet()) {
                List<String> valueList = getFqByField(field);
                if (valueList != null) {
                    // One value gives a plain fq=field:value. Several values go into one fq as
                    // (field:value) groups joined by an encoded " OR ". For example, brand with A
                    // and B gives fq=(brand:A)+OR+(brand:B)&.
                    if (valueList.size() == 1) {
                        url.append(getUrlParamStr("fq", field + ":" + valueList.get(0)));
                    } else {
                        url.append("fq=");
                        for (int i = 0; i < valueList.size(); i++) {
                            // Key and value are encoded here, but the colon and the parentheses
                            // are written as they are.
                            url.append("(" + getUrlParamStr(field, valueList.get(i), ":", "") + ")");
                            //后面有值，则添加 OR
                            if (i < valueList.size() - 1) {
                                try {
                                    url.append(URLEncoder.encode(" OR ", URL_ENCODING));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        url.append("&");
                    }
                }
            }
        }
        // facet.query
        if (getFacetQueryMap() != null) {
            for (String field : getFacetQueryMap().keySet()) {
                List<String> valueList = getFacetQueryByField(field);
                if (valueList != null) {
                    for (int i = 0; i < valueList.size(); i++) {
                        url.append(getUrlParamStr("facet.query", field + ":" + valueList.get(i)));
                    }
                    url.append("&");
                }
            }
        }
        if (StringUtils.isNotBlank(getPt())) {
            // With a point set, adds a geofilt filter on the geo field, the radius d, a dist field
            // in the returned fields, and the point itself.
            url.append(getUrlParamStr("fq", "{!geofilt}"));
            url.append(getUrlParamStr("sfield", "geo"));
            if (distance > 0) {
                url.append(getUrlParamStr("d", distance + ""));
            }
            url.append(getUrlParamStr("fl", "*,dist:geodist()"));
            // pt
            url.append(getUrlParamStr("pt", getPt()));
            if (getSortList() == null) {
                sortList = new ArrayList<String>();
            }
            //距离排序放在第一位，若首个排序为desc则按降序
            if (sortList.size() > 0 && sortList.get(0).indexOf("desc") != -1) {
                sortList.remove("geodist() desc");
                sortList.add(0, "geodist() desc");
            } else {
                sortList.remove("geodist() asc");
                sortList.add(0, "geodist() asc");
            }
        }

        // sort
        if (getSortList() != null && !getSortList().isEmpty()) {
            // Joins the sort entries with commas in list order, then encodes the joined string as
            // a single sort value.
            String sorts = "";
            for (int i = 0; i < getSortList().size(); i++) {
                if (i != 0) {
                    sorts += ",";
                }
                sorts += getSortList().get(i);
            }
            url.append(getUrlParamStr("sort", sorts));
        }
        return url.toString();
    }

    private String getUrlParamStr(String key, String value) {
        return getUrlParamStr(key, value, "=", "&");
    }

    /**
     * Encodes key and value with UTF-8 and joins them with splitChat and endChat. If encoding
     * fails, the whole pair becomes an empty string and is left out of the URL.
     */
    private String getUrlParamStr(String key, String value, String splitChat, String endChat) {
        String paramStr = "";
        try {
            paramStr += URLEncoder.encode(key, URL_ENCODING);
            paramStr += splitChat;
            paramStr += URLEncoder.encode(value, URL_ENCODING);
            paramStr += endChat;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            paramStr = "";
        }
        return paramStr;
    }
}
