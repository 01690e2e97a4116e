/*
 * Two image addresses exposed by getters only; the class declares no setter or constructor for
 * them.
 */
package com.alsania.domain.resource;

/**
 * 勋章 (资源表 medals 的一行)：点亮的图标与未获得时的灰色图标
 */
public class DedalsModel {
	private String url;
	private String noneUrl;

	public String getUrl() {
		return url;
	}

	public String getNoneUrl() {
		return noneUrl;
	}
}
