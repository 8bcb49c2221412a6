/*
 * Wraps the raw Alipay result string and pulls out its resultStatus value as text.
 */
package com.norsaro.pay;

/**
 * Description: 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 * <p>
 * resultStatus：9000 支付成功，6001 用户取消，其他为支付失败
 */
public class Result {

    private String rawResult;

    public Result(String rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * 取出 resultStatus 的值；串中没有该项时返回 ""
     */
    public String parseResult() {
        if (rawResult == null) {
            return "";
        }
        // Each ";"-separated item is checked in order and the first one starting with
        // resultStatus= wins; "resultStatus={9000}" yields "9000", and a value without braces is
        // returned as it is.
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus=")) {
                String value = item.substring("resultStatus=".length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return "";
    }
}
