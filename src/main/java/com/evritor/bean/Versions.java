/*
 * Holder for one version entry with no logic. Every field is kept as text, verCode included, so
 * comparing two versions means parsing their codes first.
 */
package com.evritor.bean;

/**
 * One version as getVersions returns it.
 */
public class Versions {
	private String addTime;
	private String levels;
	private String verCode;
	private String verName;
	private String path;

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
