/*
 * Holds one product comment. Content, user name, rank and add time have getters, while id, type
 * and IP address are set but never read back in this class.
 */
package com.elsaro.app.module.shop.pojo;

/**
 * 一条商品评论；addTime是已格式化的时间文字
 */
public class GoodsComment {
	private String commentId;
	private String content;
	private String userName;
	/**
	 * Stored as a float, so a fractional rank such as 4.5 keeps its fraction.
	 */
	private float commentRank;
	private String commentType;
	private String addTime;
	private String ipAddress;

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public float getCommentRank() {
		return commentRank;
	}

	public void setCommentRank(float commentRank) {
		this.commentRank = commentRank;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
