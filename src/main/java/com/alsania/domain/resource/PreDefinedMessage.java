package com.alsania.domain.resource;

/**
 * 预置消息实体类 (资源表 predefinedMessages)：category 为使用场合 (如 RoomInit 进房时显示)，
 * body 为消息模板，seq 为显示顺序
 */
public class PreDefinedMessage {
	private String category;
	private String body;
	private int seq;

	public String getCategory() {
		return category;
	}

	public String getBody() {
		return body;
	}

	public int getSeq() {
		return seq;
	}
}
