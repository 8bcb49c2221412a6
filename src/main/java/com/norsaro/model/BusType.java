package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 包车车型
 *
 * Element of BusTypeEntity's list; code is what the recommended entry names and what the price
 * and order requests send.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusType implements Serializable {

    /** 车型编码 */
    private String code;
    /** 车型名称 */
    private String name;

    /**
     * Jackson creates the object through this constructor. The class has no setters, so the fields
     * are filled through the names of their getters.
     */
    public BusType() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
