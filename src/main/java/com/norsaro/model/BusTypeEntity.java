/*
 * Jackson-bound pair of a recommended string and the full BusType list, with unknown keys ignored.
 * Because the class is Serializable, every element in allType must be serializable too for Java
 * serialization to succeed.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BusTypeEntity implements Serializable {
	
	private String recommended;
	private List<BusType> allType;

	
	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}
	public String getRecommended() {

		return recommended;
	}
	public List<BusType> getAllType() {
		return allType;
	}
	public void setAllType(List<BusType> allType) {
		this.allType = allType;
	}

}
