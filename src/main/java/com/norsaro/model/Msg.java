package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 推送消息
 *
 * Parsed from a push payload and kept in table MSG. A message with an empty userId belongs to no
 * user and is shown to everyone, so userId starts as "" (a message saved while nobody is logged in
 * must still be listed and counted); hasread starts at 0, unread.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Msg {

    /** 主键ID */
    private Long id;
    /** 标题 */
    private String title;
    /** 内容 */
    private String content;
    /** 点击后打开的网址 */
    private String url;
    /** 分类 */
    private String category;
    /** 接收时间，"yyyy-MM-dd HH:mm" */
    private String createtime;
    /** 是否已读：0 未读，1 已读 */
    private Long hasread = 0L;
    /** 所属用户ID，"" 表示所有用户 */
    private String userId = "";

    /**
     * Keeps the defaults of hasread 0 and userId "". A parsed message that lacks these fields is
     * therefore unread and shown to every user.
     */
    public Msg() {
    }

    /**
     * Overwrites both defaults. Passing null for hasread or userId loses the unread meaning and
     * the all-users meaning.
     */
    public Msg(Long id, String title, String content, String url, String category, String createtime, Long hasread,
            String userId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.url = url;
        this.category = category;
        this.createtime = createtime;
        this.hasread = hasread;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public Long getHasread() {
        return hasread;
    }

    /**
     * 0 means unread and 1 means read.
     */
    public void setHasread(Long hasread) {
        this.hasread = hasread;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Pass "" rather than null for a message meant for all users; only "" is the all-users marker.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
