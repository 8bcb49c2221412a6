/*
 * Ad record that Jackson fills from JSON, ignoring unknown keys. The JSON keys sort and imagePath
 * map onto sortid and pic, and compareTo orders records by sortid.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 广告实体
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertise implements Comparable<Advertise>{
	
	/**
	 * 点击后跳转URL
	 */
	private String url;
	/**
	 * 排序序号
	 */
	private Integer sortid;
	/**
	 * 广告图片
	 */
	
	private String pic;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@JsonProperty("sort")
	public Integer getSortid() {
		return sortid;
	}
	@JsonProperty("sort")
	public void setSortid(Integer sortid) {
		this.sortid = sortid;
	}
	@JsonProperty("imagePath")
	public String getPic() {
		return pic;
	}
	@JsonProperty("imagePath")
	public void setPic(String pic) {
		this.pic = pic;
	}
	/**
	 * Sorts in ascending sortid order, so an ad with sort 1 comes before one with sort 2. A null
	 * sortid on either side throws NullPointerException, because Integer.compareTo unboxes both
	 * values.
	 */
	@Override
	public int compareTo(Advertise another) {
		return this.getSortid().compareTo(another.getSortid());
	}
}
