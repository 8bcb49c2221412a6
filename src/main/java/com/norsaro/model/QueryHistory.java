package com.norsaro.model;

/**
 * 查询历史
 *
 * One row of table QUERY_HISTORY. qtype tells the search apart: 0 车票, 2 城际专线, and for bus
 * lines the line type. count is how often the same search was made; the "常用" group lists the
 * most frequent ones.
 */
public class QueryHistory {

    /** 主键ID */
    private Long id;
    /** 出发城市ID */
    private Long startcityid;
    /** 到达城市ID */
    private Long endcityid;
    /** 出发城市 */
    private String startcity;
    /** 到达城市 */
    private String endcity;
    /** 查询次数 */
    private Integer count;
    /** 最近查询时间 */
    private java.util.Date updatetime;
    /** 预售天数 */
    private Integer predate;
    /** 查询类型 */
    private Integer qtype;

    public QueryHistory() {
    }

    /**
     * Takes every column in field order. count is the number of times the same search has been
     * made.
     */
    public QueryHistory(Long id, Long startcityid, Long endcityid, String startcity, String endcity, Integer count,
            java.util.Date updatetime, Integer predate, Integer qtype) {
        this.id = id;
        this.startcityid = startcityid;
        this.endcityid = endcityid;
        this.startcity = startcity;
        this.endcity = endcity;
        this.count = count;
        this.updatetime = updatetime;
        this.predate = predate;
        this.qtype = qtype;
    }

    /**
     * A ticket search between two cities with known ids. Like the two constructors below it
     * records a first search, so count starts at 1.
     */
    public QueryHistory(Long startcityid, String startcity, Long endcityid, String endcity,
            java.util.Date updatetime, Integer predate, Integer qtype) {
        // id is null because the row has no key until it is stored. count starts at 1; when an
        // identical search repeats, the count rises from 1 to 2 and updatetime is refreshed.
        this(null, startcityid, endcityid, startcity, endcity, 1, updatetime, predate, qtype);
    }

    /**
     * A city-line search, known by city names only.
     */
    public QueryHistory(String startcity, String endcity, java.util.Date updatetime, Integer predate,
            Integer qtype) {
        // Both city ids stay null, so such a row carries only the city names.
        this(null, null, null, startcity, endcity, 1, updatetime, predate, qtype);
    }

    /**
     * A bus-line search, which has a city but no destination.
     */
    public QueryHistory(String startcity, java.util.Date updatetime, Integer qtype) {
        // endcity and predate stay null, since a bus-line search has no destination.
        this(null, null, null, startcity, null, 1, updatetime, null, qtype);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStartcityid() {
        return startcityid;
    }

    public void setStartcityid(Long startcityid) {
        this.startcityid = startcityid;
    }

    public Long getEndcityid() {
        return endcityid;
    }

    public void setEndcityid(Long endcityid) {
        this.endcityid = endcityid;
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

    public Integer getCount() {
        return count;
    }

    /**
     * count is a boxed Integer. A row with a null count fails when it is unboxed to be
     * incremented.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public java.util.Date getUpdatetime() {
        return updatetime;
    }

    /**
     * Holds the time of the latest search. Refresh it together with count when the same search
     * repeats.
     */
    public void setUpdatetime(java.util.Date updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getPredate() {
        return predate;
    }

    public void setPredate(Integer predate) {
        this.predate = predate;
    }

    public Integer getQtype() {
        return qtype;
    }

    /**
     * 0 means a ticket search and 2 means a city-line search. For a bus line, the value is the
     * line type.
     */
    public void setQtype(Integer qtype) {
        this.qtype = qtype;
    }
}
