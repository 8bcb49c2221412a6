package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 接口返回结果
 *
 * Every reply of the API server has this shape; object holds the payload whose type the caller
 * names through its TypeReference. Jackson fills the private fields through the getters' names,
 * so no setters are needed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebResult<T> {

    /** 结果码，"0000" 表示成功 */
    private String resultCode;
    /** 结果说明；银联支付时为交易流水号 */
    private String resultMsg;
    /** 返回数据 */
    private T object;
    /** 总记录数，分页时使用 */
    private int totalCount;
    /** 班次状态，仅班次查询返回：0 可售 */
    private int scheduleStatus;

    public WebResult() {
    }

    /**
     * Compare with "0000" as text; any other code, null included, is not success.
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * Null when the reply has no object key.
     */
    public T getObject() {
        return object;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }
}
