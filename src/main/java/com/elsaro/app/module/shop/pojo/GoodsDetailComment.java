/*
 * Carries a product's comment count, average score and comment list. It has setters only, so
 * nothing in this class reads the values back.
 */
package com.elsaro.app.module.shop.pojo;

import java.util.List;

/**
 * 商品详情中的评论汇总：评论数、平均分和前几条评论
 */
public class GoodsDetailComment {
	private int num;
	private float score;
	private List<GoodsComment> commentList;

	public void setNum(int num) {
		this.num = num;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setCommentList(List<GoodsComment> commentList) {
		this.commentList = commentList;
	}
}
