/*
 * Evaluation record that Jackson fills from JSON, ignoring unknown keys; it holds a title,
 * content, a star count, regDate and numeric ids. All numeric fields are primitive long, so a key
 * missing from the JSON leaves the value at 0. regDate is stored as a string, with no date
 * parsing.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
	private long evalType;
	private long userId;
	private String regDate;
	private String evalTitle;
	private String content;
	private long starNum;
	private long evalId;

	/**
	 * starNum is not range-checked here; any long from the JSON is kept as is.
	 */
	public long getStarNum() {
		return starNum;
	}

	public void setStarNum(long starNum) {
		this.starNum = starNum;
	}

	public long getEvalType() {
		return evalType;
	}

	public void setEvalType(long evalType) {
		this.evalType = evalType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEvalTitle() {
		return evalTitle;
	}

	public void setEvalTitle(String evalTitle) {
		this.evalTitle = evalTitle;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public long getEvalId() {
		return evalId;
	}

	public void setEvalId(long evalId) {
		this.evalId = evalId;
	}

}
