package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 包车信息
 *
 * Parsed from a charter order's rentBus JSON text, which also holds the return date and time
 * (read elsewhere as plain JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentBusEntity {

    /** 车型 */
    private String busType;
    /** 发票信息，不开发票时为空 */
    private InvoiceInfo invoiceInfo;

    /**
     * Jackson builds the object through this constructor; keys without a matching field, such as
     * the return date, are ignored.
     */
    public RentBusEntity() {
    }

    public String getBusType() {
        return busType;
    }

    /**
     * Check for null before reading the invoice's getters.
     */
    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    /**
     * 发票信息
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InvoiceInfo {

        /** 发票抬头 */
        private String title;
        /** 收件人 */
        private String recipients;
        /** 邮寄地址 */
        private String address;

        public InvoiceInfo() {
        }

        public String getTitle() {
            return title;
        }

        public String getRecipients() {
            return recipients;
        }

        public String getAddress() {
            return address;
        }
    }
}
