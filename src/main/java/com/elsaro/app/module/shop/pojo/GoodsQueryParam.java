/*
 * Collects the filters for one product query. The car id is fixed at construction, while paging,
 * sort order and the three id lists are set afterwards.
 */
package com.elsaro.app.module.shop.pojo;

import java.util.List;

/**
 * 商品查询条件：车型、分页、排序，以及可选的服务项目/品牌/分类过滤，由列表视图转成请求参数
 */
public class GoodsQueryParam {
	private int carId;
	/**
	 * start and limit default to 0 until they are set, and the three id lists stay null until they
	 * are set.
	 */
	private int start;
	private int limit;
	private String orderBy;
	private List<Integer> itemIds;
	private List<Integer> brandIds;
	private List<Integer> catIds;

	public GoodsQueryParam(int carId) {
		this.carId = carId;
	}

	public int getCarId() {
		return carId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<Integer> getItemIds() {
		return itemIds;
	}

	public void setItemIds(List<Integer> itemIds) {
		this.itemIds = itemIds;
	}

	public List<Integer> getBrandIds() {
		return brandIds;
	}

	public void setBrandIds(List<Integer> brandIds) {
		this.brandIds = brandIds;
	}

	public List<Integer> getCatIds() {
		return catIds;
	}

	public void setCatIds(List<Integer> catIds) {
		this.catIds = catIds;
	}
}
