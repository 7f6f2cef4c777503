package com.valrario.globalapp.transport.http.model.response.launcher.login;

/** One entry of the country calling-code list (assets/country.xml). */
public class Country {
	private String countryName;
	// with its leading "+", e.g. "+86"
	private String countryNo;
	// one upper-case letter, the list's section
	private String sortKey;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryNo() {
		return countryNo;
	}

	public void setCountryNo(String countryNo) {
		this.countryNo = countryNo;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
