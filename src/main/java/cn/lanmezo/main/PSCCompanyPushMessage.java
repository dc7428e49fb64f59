/*
 * Serializable holder for one push message, with no logic; it can travel whole in an intent or
 * bundle.
 */
package cn.lanmezo.main;

import java.io.Serializable;

/**
 * One push message. An empty numId marks a message for everyone.
 */
public class PSCCompanyPushMessage implements Serializable {
	/**
	 * Fixed so that stored or passed copies still read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	/**
	 * A string rather than a number, so the empty value can stand for every recipient.
	 */
	private String numId;
	private String addTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getNumId() {
		return numId;
	}

	public void setNumId(String numId) {
		this.numId = numId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
