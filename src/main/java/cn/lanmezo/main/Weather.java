/*
 * Fetches one day's weather status over HTTP and exposes it in two public fields: a caller runs
 * UpdateWeatherInfo and then checks isLoaded before reading status1. The call blocks on the
 * network, so it must not run on the main thread.
 */
package cn.lanmezo.main;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.w3c.dom.NodeList;

import sct.ht.common.tool.Util;

/**
 * A day's weather for a city, read from the WeatherPath address of webservices.properties.
 */
public class Weather {
	public boolean isLoaded = false;
	public String status1;

	/**
	 * day 0 is today. isLoaded stays false when the address fails or gives no status1.
	 */
	public void UpdateWeatherInfo(String city, String day) {
		// Reset first, so a failed call never leaves an earlier success flagged; status1 keeps its
		// old value.
		isLoaded = false;
		try {
			Properties properties = new Properties();
			properties.load(Weather.class.getResourceAsStream("/webservices.properties"));
			URL url = new URL(properties.getProperty("WeatherPath") + "?city="
					+ URLEncoder.encode(city, "UTF-8") + "&day=" + day);
			NodeList nodes = Util.loadXml(url.openStream()).getElementsByTagName("status1");
			if (nodes.getLength() > 0) {
				status1 = nodes.item(0).getTextContent();
				isLoaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
