/*
 * Holds the title, text, link and picture of one piece of share content, read from JSON with
 * unknown keys ignored; with no setters, the values are only read back through the getters.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 分享内容
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Shares {

    /** 标题 */
    private String title;
    /** 内容 */
    private String content;
    /** 链接 */
    private String url;
    /** 图片地址 */
    private String photo;

    public Shares() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getPhoto() {
        return photo;
    }
}
