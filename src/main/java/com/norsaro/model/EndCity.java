package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 到达城市
 *
 * Comes from the server per start city and is cached in table END_CITY. The same end city is
 * listed under many start cities, so rows have their own id as key and keep startCityId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndCity {

    /** 主键ID，本地自增 */
    private Long id;
    /** 到达城市ID */
    private Long endCityId;
    /** 城市名称 */
    private String name;
    /** 城市全拼 */
    private String pinyin;
    /** 城市简拼 */
    private String simplepy;
    /** 索引首字母 */
    private String shoupin;
    /** 排序号 */
    private Integer orderby;
    /** 所属出发城市ID */
    private Long startCityId;

    /**
     * Jackson uses this constructor. After parsing, id and startCityId stay null unless the JSON
     * carries them, so startCityId has to be set before the row is cached.
     */
    public EndCity() {
    }

    /**
     * Takes every column. id is a Long so that it can be null for a row that has no key yet.
     */
    public EndCity(Long id, Long endCityId, String name, String pinyin, String simplepy, String shoupin,
            Integer orderby, Long startCityId) {
        this.id = id;
        this.endCityId = endCityId;
        this.name = name;
        this.pinyin = pinyin;
        this.simplepy = simplepy;
        this.shoupin = shoupin;
        this.orderby = orderby;
        this.startCityId = startCityId;
    }

    public Long getId() {
        return id;
    }

    /**
     * This is the key of the local row, not of the city. Tell cities apart by endCityId, because
     * one city repeats under several start cities.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getEndCityId() {
        return endCityId;
    }

    public void setEndCityId(Long endCityId) {
        this.endCityId = endCityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSimplepy() {
        return simplepy;
    }

    public void setSimplepy(String simplepy) {
        this.simplepy = simplepy;
    }

    public String getShoupin() {
        return shoupin;
    }

    public void setShoupin(String shoupin) {
        this.shoupin = shoupin;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }

    public Long getStartCityId() {
        return startCityId;
    }

    /**
     * Ties the row to the start city it was fetched under.
     */
    public void setStartCityId(Long startCityId) {
        this.startCityId = startCityId;
    }
}
