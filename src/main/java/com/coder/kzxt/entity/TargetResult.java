/*
 * Wraps the purchase target response: a status code, a message and a DataBean holding the items
 * that can be bought. Reading goes from getData to getPurchaseInfo to each PurchaseInfoBean. Both
 * getData and getPurchaseInfo create and store an empty object when their field is null, so the
 * chain returns an empty list instead of throwing when data is missing. Each item also keeps a
 * check flag that the response does not carry.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单对象信息
 * {"code":"1000","msg":"","data":{"purchaseInfo":[{"targetType":"2","targetId":"4","title":"...","coverImage":"http://...",
 * "price":"10.00","publicCourse":"0","source":"某大学","lessonNum":"0"}]}}
 */
public class TargetResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private DataBean data;// 数据

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg == null ? "" : msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DataBean getData() {
		if (data == null) {
			data = new DataBean();
		}
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<PurchaseInfoBean> purchaseInfo;// 可购买项

		/**
		 * Returns the stored list itself, so toggling or removing items through it changes this
		 * result.
		 */
		public List<PurchaseInfoBean> getPurchaseInfo() {
			if (purchaseInfo == null) {
				purchaseInfo = new ArrayList<PurchaseInfoBean>();
			}
			return purchaseInfo;
		}

		public void setPurchaseInfo(List<PurchaseInfoBean> purchaseInfo) {
			this.purchaseInfo = purchaseInfo;
		}

		/**
		 * 可购买的一项
		 */
		public static class PurchaseInfoBean implements Serializable {
			private static final long serialVersionUID = 1L;

			/**
			 * Only "2" is documented; other type codes are passed through as text.
			 */
			private String targetType;// 类型, "2" 服务
			private String targetId;// id
			private String title;// 名称
			private String coverImage;// 封面
			/**
			 * Decimal text such as "10.00"; to total several prices, parse each one with new
			 * BigDecimal: "10.00" plus "5.50" gives exactly 15.50, and an empty price throws
			 * NumberFormatException.
			 */
			private String price;// 价格
			private String publicCourse;// "0" 本校, "1" 公开
			private String source;// 发布者/学校
			private String lessonNum;// 课时数
			/**
			 * A plain boolean that starts false; it is missing from the sample response, so it
			 * only changes through setCheck.
			 */
			private boolean check;// 是否选中购买

			public String getTargetType() {
				return targetType == null ? "" : targetType;
			}

			public void setTargetType(String targetType) {
				this.targetType = targetType;
			}

			public String getTargetId() {
				return targetId == null ? "" : targetId;
			}

			public void setTargetId(String targetId) {
				this.targetId = targetId;
			}

			public String getTitle() {
				return title == null ? "" : title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getCoverImage() {
				return coverImage == null ? "" : coverImage;
			}

			public void setCoverImage(String coverImage) {
				this.coverImage = coverImage;
			}

			public String getPrice() {
				return price == null ? "" : price;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public String getPublicCourse() {
				return publicCourse == null ? "" : publicCourse;
			}

			public void setPublicCourse(String publicCourse) {
				this.publicCourse = publicCourse;
			}

			public String getSource() {
				return source == null ? "" : source;
			}

			public void setSource(String source) {
				this.source = source;
			}

			public String getLessonNum() {
				return lessonNum == null ? "" : lessonNum;
			}

			public void setLessonNum(String lessonNum) {
				this.lessonNum = lessonNum;
			}

			public boolean getCheck() {
				return check;
			}

			public void setCheck(boolean check) {
				this.check = check;
			}
		}
	}
}
