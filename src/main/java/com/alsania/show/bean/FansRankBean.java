/*
 * Plain holder for a fans ranking description and its period, with package-visible fields and
 * accessors.
 */
package com.alsania.show.bean;

public class FansRankBean {
	String descr;
	String period;
	public String getDescr() {
		return descr;
	}
	public String getPeriod() {
		return period;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	
}
