package at.cyveto.izpack;

import at.cyveto.elb_base.logger.Logger;

/**
 * Daten einer vom Rechenzentrum verwalteten Bank
 */
public final class RZKennung {

	private static final Logger LOG = Logger.getLogger(RZKennung.class);

	private int bankId;
	private String rawCode;
	private String bankName;

	/**
	 * Liefert den Bankcode zur weiteren Verwendung (ohne die ELBA-Kennung!)
	 *
	 * @return der Bankcode
	 */
	public String getBankCode() {
		// Needs at least 7 characters. A null or shorter code gives null.
		if (rawCode == null || rawCode.length() < 7)
			return null;
		String code;
		// With the "EL" prefix, characters 2 to 6 are used: "EL12345XYZ" gives "12345". Otherwise
		// the first 7 are used: "1234567XYZ" gives "1234567".
		if (rawCode.startsWith("EL")) {
			code = rawCode.substring(2, 7);
		} else {// bei allen sonstigen Installationen werden die ersten 7 Stellen der Schlüsselzeile verwendet
			code = rawCode.substring(0, 7);
		}
		return code;
	}

	public boolean isElbaBank() {
		try {
			// The "EL" check is case-sensitive, and a null code counts as telebanking.
			if (rawCode == null || !rawCode.startsWith("EL")) {
				LOG.debug("RZKennung.isElbaBank Telebanking Bankrechner");
				return false;
			}
			LOG.debug("RZKennung.isElbaBank ELBA Bankrechner");
			return true;
		} catch (RZKennungException e) {
			return false;
		}
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		try {
			this.bankId = bankId;
		} catch (RZKennungException e) {
		}

	}

	public String getRawCode() {
		return rawCode;
	}

	public void setRawCode(String rawCode) {
		try {
			this.rawCode = rawCode;
		} catch (RZKennungException e) {
		}
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		try {
			this.bankName = bankName;
		} catch (RZKennungException e) {
		}
	}

}
