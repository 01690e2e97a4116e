/*
 * Holds an order confirmation parsed from a JSON string: an order id, channel code, message
 * content, a timeout in seconds with its display text, a match expression, a send flag and a
 * confirm result. Only setters are declared, so fromJson writes the values and this class offers
 * no getter to read them back.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmInfo {
	private int orderId;
	private String channelCode;
	private String msgContent;
	private int timeOut;// 秒为单位
	private String timeOutDisplay;// 显示的格式 如23:00
	private String confirmExpr;// 正则表达式 例如：0*
	private String confirmSend;// 是否需要用户发送数据才能完成支付：1需要，0不需要
	private String confirmResult;// 确认结果

	public static OrderConfirmInfo fromJson(String jsonString) {
		OrderConfirmInfo o = null;
		JSONObject jsonObj;

		// Null input returns null; any other input returns an object, with missing keys left as 0
		// or empty strings, and every field at its default when the string is not valid JSON.
		if (jsonString != null) {
			o = new OrderConfirmInfo();
			try {
				jsonObj = new JSONObject(jsonString);
				o.setOrderId(jsonObj.optInt("orderid"));
				o.setChannelCode(jsonObj.optString("chn_code"));
				o.setMsgContent(jsonObj.optString("msg_content"));
				o.setTimeOut(jsonObj.optInt("time_out"));
				o.setTimeOutDisplay(jsonObj.optString("time_out_disp"));
				o.setConfirmExpr(jsonObj.optString("confirm_expr"));
				// The send flag is stored as the raw string, not parsed into a number.
				o.setConfirmSend(jsonObj.optString("confirm_send"));
				o.setConfirmResult(jsonObj.optString("confirm_result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setTimeOutDisplay(String timeOutDisplay) {
		this.timeOutDisplay = timeOutDisplay;
	}

	public void setConfirmExpr(String confirmExpr) {
		this.confirmExpr = confirmExpr;
	}

	public void setConfirmSend(String confirmSend) {
		this.confirmSend = confirmSend;
	}

	public void setConfirmResult(String confirmResult) {
		this.confirmResult = confirmResult;
	}

}
