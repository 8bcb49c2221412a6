/*
 * Holds one question the user asked, with its answer, read from JSON with unknown properties
 * ignored and exposed only through getters; status is an int where 2 marks an answered question,
 * and any string the JSON lacks stays null.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 我的提问
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question {

    /** 提问标题 */
    private String question;
    /** 问题描述 */
    private String description;
    /** 回答 */
    private String answer;
    /** 提问时间 */
    private String createTime;
    /** 状态：2 已回答 */
    private int status;

    public Question() {
    }

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }
}
