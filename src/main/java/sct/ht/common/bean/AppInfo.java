/*
 * Holder for one app configuration entry, filled from the XML and read by the screens;
 * CellStyleIndex uses name and url for its third cell.
 */
package sct.ht.common.bean;

/**
 * One <soft> element of assets/app_config.xml.
 */
public class AppInfo {
	private String id;
	private String name;
	private String url;
	/**
	 * Defaults to false when never set.
	 */
	private boolean showTitle;
	private String mainBg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public String getMainBg() {
		return mainBg;
	}

	public void setMainBg(String mainBg) {
		this.mainBg = mainBg;
	}
}
