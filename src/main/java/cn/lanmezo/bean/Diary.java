/*
 * Serializable holder for one diary with no logic of its own: the diary service stores and returns
 * it, and screens pass it whole as the "diary" intent extra, so every field must stay
 * serializable.
 */
package cn.lanmezo.bean;

import java.io.Serializable;

/**
 * One diary. id is the local row, did the server's id; images is a comma list of picture paths
 * or server names.
 */
public class Diary implements Serializable {
	/**
	 * Fixed so that a diary serialized into an intent still reads back after the class gains
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int did;
	private String weather;
	private String mood;
	/**
	 * Starts as "" rather than null, so a diary with no pictures still holds a string.
	 */
	private String images = "";
	private String date;
	private String text;
	/**
	 * Holds the owner's ID number; the tests store the logged-in number here.
	 */
	private String numbers;
	/**
	 * Text in the yyyy-MM-dd HH:mm:ss form that Util.getTime writes; the diary list orders rows by
	 * it, newest first.
	 */
	private String addTime;
	private String lastUpdateTime;
	private String lastUpdateImei;
	/**
	 * 0 until the diary has reached the server, then 1; a save made while the server is down
	 * leaves 0.
	 */
	private int isUpload;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getNumbers() {
		return numbers;
	}

	public void setNumbers(String numbers) {
		this.numbers = numbers;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateImei() {
		return lastUpdateImei;
	}

	public void setLastUpdateImei(String lastUpdateImei) {
		this.lastUpdateImei = lastUpdateImei;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
