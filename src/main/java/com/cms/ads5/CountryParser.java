/*
 * Reads a countryCode element from a server XML reply and stores its text in upper case.
 * getCountry triggers loadServerXml, falls back to "WW" when nothing was read, and saves the code
 * in preferences when an editor is available.
 */
package com.cms.ads5;

import android.app.Activity;

public class CountryParser extends ContentLoader {
	private String country = "";

	public CountryParser(Activity activity) {
		super(activity);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("countryCode")) {
			country = getTextBuffer().toString().toUpperCase();
			setLoaded(true);
		}
	}

	public String getCountry() {
		loadServerXml();

		if (country == null || country.length() == 0) {
			country = "WW";
		}
		if (prefsEditor != null)
			prefsEditor.putString("com.cms.kovacnica.country", country).apply();
		return country;
	}
}
