/*
 * Gives twenty-two fixed field names one single-letter code string each, with one read-only getter
 * per field. Values come only from field initialisers and there are no setters, so every instance
 * returns the same letters. Together the letters cover A through V, each exactly once.
 */
package com.gallelix.onemap.objectmodel;

public class BizIndustryCategoryCodes {
	/**
	 * Field names do not line up with their letters, e.g. getAAF returns "A" but getC returns "F",
	 * so callers must pick the getter, not guess from a name.
	 */
	private String AAFSA = "I";
	private String AOETOAB = "U";
	private String AOHAEODP = "T";
	private String AASSA = "N";
	private String AAF = "A";
	private String AEAR = "R";
	private String C = "F";
	private String E = "P";
	private String EGAACS = "D";
	private String FAIA = "K";
	private String HASS = "Q";
	private String IAC = "J";
	private String M = "C";
	private String MAQ = "B";
	private String OSA = "S";
	private String PSATA = "M";
	private String PAAD = "O";
	private String REA = "L";
	private String TAS = "H";
	private String WSSWMARA = "E";
	private String WART = "G";
	/**
	 * getO returns "V", the last letter in the set.
	 */
	private String O = "V";

	public String getAAFSA() {
		return AAFSA;
	}

	public String getAOETOAB() {
		return AOETOAB;
	}

	public String getAOHAEODP() {
		return AOHAEODP;
	}

	public String getAASSA() {
		return AASSA;
	}

	public String getAAF() {
		return AAF;
	}

	public String getAEAR() {
		return AEAR;
	}

	public String getC() {
		return C;
	}

	public String getE() {
		return E;
	}

	public String getEGAACS() {
		return EGAACS;
	}

	public String getFAIA() {
		return FAIA;
	}

	public String getHASS() {
		return HASS;
	}

	public String getIAC() {
		return IAC;
	}

	public String getM() {
		return M;
	}

	public String getMAQ() {
		return MAQ;
	}

	public String getOSA() {
		return OSA;
	}

	public String getPSATA() {
		return PSATA;
	}

	public String getPAAD() {
		return PAAD;
	}

	public String getREA() {
		return REA;
	}

	public String getTAS() {
		return TAS;
	}

	public String getWSSWMARA() {
		return WSSWMARA;
	}

	public String getWART() {
		return WART;
	}

	public String getO() {
		return O;
	}
}
