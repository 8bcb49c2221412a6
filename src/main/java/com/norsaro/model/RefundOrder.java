package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 退票结果
 *
 * The refund screen only checks that the server returned one, so no field of the reply is
 * kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundOrder {

    /**
     * Jackson needs this no-argument constructor to build the reply it discards.
     */
    public RefundOrder() {
    }
}
