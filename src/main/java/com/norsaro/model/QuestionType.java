package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 帮助分类 / 常见问题
 *
 * The help type list fills id, name and isSpecial; the common questions of a type come back in the
 * same shape with question and answer filled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionType {

    /** 分类ID */
    private long id;
    /** 分类名称 */
    private String name;
    /** 是否专项分类 */
    private long isSpecial;
    /** 问题 */
    private String question;
    /** 回答（HTML） */
    private String answer;

    public QuestionType() {
    }

    /**
     * Filled only on the type list; on a common-question row this stays 0.
     */
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getIsSpecial() {
        return isSpecial;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The answer is HTML, so it needs an HTML renderer rather than plain text display.
     */
    public String getAnswer() {
        return answer;
    }
}
