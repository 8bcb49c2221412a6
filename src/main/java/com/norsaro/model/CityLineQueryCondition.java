/*
 * Carries one route query: start and end city, a departure date and its weekday string, plus a
 * Citys record. Jackson binds it with unknown keys ignored, and the Citys member maps to the JSON
 * key citys through the annotated getter and setter pair.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 某条路线的查询条件
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityLineQueryCondition {
	/**
	 * 出发地
	 */
	private String startcity;
	/**
	 * 目的地
	 */
	private String endcity;
	/**
	 * 出发日期
	 */
	private String startData;
	/**
	 * 出发日期是星期几
	 */
	private String weekStr;
	/**
	 * 城市信息
	 */
	private Citys mCitys;
	
	public CityLineQueryCondition() {
		super();
	}
	
	/**
	 * Stores all five arguments as given, with no trimming or null checks, unlike the Citys
	 * setters.
	 */
	public CityLineQueryCondition(String startcity, String endcity,
			String startData, String weekStr,Citys mCitys) {
		super();
		this.startcity = startcity;
		this.endcity = endcity;
		this.startData = startData;
		this.weekStr = weekStr;
		this.mCitys = mCitys;
	}

	public String getStartcity() {
		return startcity;
	}
	public void setStartcity(String startcity) {
		this.startcity = startcity;
	}
	public String getEndcity() {
		return endcity;
	}
	public void setEndcity(String endcity) {
		this.endcity = endcity;
	}
	/**
	 * startData is a plain string. Nothing here parses the date or checks that weekStr matches it.
	 */
	public String getStartData() {
		return startData;
	}
	public void setStartData(String startData) {
		this.startData = startData;
	}
	public String getWeekStr() {
		return weekStr;
	}
	public void setWeekStr(String weekStr) {
		this.weekStr = weekStr;
	}

	/**
	 * The private field mCitys is reached only through this annotated accessor pair, so reading
	 * and writing both use the key citys.
	 */
	@JsonProperty("citys")
	public Citys getCitys() {
		return mCitys;
	}

	@JsonProperty("citys")
	public void setCitys(Citys citys) {
		this.mCitys = citys;
	}	
}
