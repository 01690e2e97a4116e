package com.alsania.show.bean;

/**
 * 主播等级 (资源表 shallUserGrades 的一行)：等级与它的积分区间 [score, scoreUp)
 */
public class AnchorGradeBean {
	public int grade;
	public long score;
	public long scoreUp;
}
