/*
 * Builds the game's configuration from the midlet's getAppProperty values and falls back to
 * key/value pairs read from /resource.dat when refcode is absent. It publishes the update URL, app
 * id and provider id into the static AppSettings fields. buildCode derives smsCode from template,
 * and priceFromCode maps a code string to a price.
 */
package com.rennovel.game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import unnamed.AppSettings;

public final class AppConfig {

	public String code;
	public String smsCode;
	public String prefix = "AG";
	public String refCode;
	public String template = "8533";
	public String altTemplate = "8633";
	public String altTemplateB = "8733";
	public String serviceCode;
	public String serviceNumber;
	public String serviceSyntax;
	public String activeCode;
	public String provider;
	private Hashtable resources;

	public AppConfig(PiPoOnline midlet) {
		this.resources = new Hashtable();
		this.smsCode = "8733";

		this.refCode = midlet.getAppProperty("refcode");
		AppSettings.serverUrl = midlet.getAppProperty("update");
		AppSettings.appId = midlet.getAppProperty("appid");
		AppSettings.providerId = midlet.getAppProperty("provider");

		// The fallback is triggered by refcode alone, and then it replaces all four values,
		// including any update, appid or provider already read from the properties.
		if (this.refCode == null) {
			try {
				loadResource("/resource.dat");
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.refCode = this.resources.get("refcode").toString();
			AppSettings.serverUrl = this.resources.get("update").toString();
			AppSettings.appId = this.resources.get("appid").toString();
			AppSettings.providerId = this.resources.get("provider").toString();
		}

		// This runs on both paths, so refCode always starts with a single space.
		this.refCode = " " + this.refCode;
	}

	// reads "key: value" lines into resources
	private void loadResource(String path) throws IOException {
		Reader r = new InputStreamReader(getClass().getResourceAsStream(path));
		StringBuffer buf = new StringBuffer("");

		while (true) {
			int ch = r.read();
			// A line is handled at each newline and again at end of stream.
			if (ch == '\n' || ch == -1) {
				String line = buf.toString();
				// This splits at the first ':'. idx > 0 requires a non-empty key, and trim removes
				// any trailing '\r'.
				int idx = line.indexOf(':');
				if (idx > 0) {
					String key = line.substring(0, idx).trim();
					String val = line.substring(idx + 1).trim();
					this.resources.put(key, val);
					// The buffer is cleared only after a pair is stored. The newline that ended
					// that line is then appended below, so it leads the next line and trim removes
					// it.
					buf.delete(0, buf.length());
				} else if (ch != -1) {
					continue;
				}
			}
			if (ch == -1) {
				r.close();
				return;
			}
			buf.append((char) ch);
		}
	}

	/**
	 * Keeps the first, third and fourth characters of template and puts sub in place of the
	 * second: template "8533" with sub "7" gives "8733". template needs at least four characters.
	 */
	public final void buildCode(String sub) {
		this.smsCode = this.template.charAt(0) + sub + this.template.charAt(2)
				+ this.template.charAt(3);
	}

	/**
	 * Only the second character decides: "A3" gives 3000, and any character outside '0'..'7' gives
	 * 500. A string shorter than two characters makes charAt throw.
	 */
	public static int priceFromCode(String id) {
		int price;
		if (id.charAt(1) == '0') {
			price = 500;
		} else if (id.charAt(1) == '1') {
			price = 1000;
		} else if (id.charAt(1) == '2') {
			price = 2000;
		} else if (id.charAt(1) == '3') {
			price = 3000;
		} else if (id.charAt(1) == '4') {
			price = 4000;
		} else if (id.charAt(1) == '5') {
			price = 5000;
		} else if (id.charAt(1) == '6') {
			price = 10000;
		} else if (id.charAt(1) == '7') {
			price = 15000;
		} else {
			price = 500;
		}
		return price;
	}
}
