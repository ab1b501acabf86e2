package at.cyveto.izpack;

import at.cyveto.elb_base.logger.Logger;
import at.cyveto.elba_common.CommonConstants;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Hilfsklasse für die Anzeige der Liste der Banken
 *
 */
public final class LicenseNumberModel {

	private static final Logger LOG = Logger.getLogger(LicenseNumberModel.class);

	/**
	 * After load, index 0 is always the empty placeholder, since "" sorts before every name. List
	 * indices therefore match combo box positions, and index 0 means no selection.
	 */
	public List<RZKennung> banken;
	private InputStream input;

	/**
	 * Lädt die sql-Zeilen aus dem Inputstream
	 *
	 * @param input der Inputstream
	 * @return true wenn ok
	 */
	public boolean load(InputStream input) {
		try {
			// Keeps the stream for loadBanken. Each call rebuilds the list from scratch.
			this.input = input;
			return loadBanken();
		} catch (LicenseNumberModelException e) {
			return false;
		}
	}

	/**
	 * Lädt die Namen aller am RZ vorhandenen Bankinstitute für den Elba-Installer.
	 *
	 * @return ok = true
	 */
	private boolean loadBanken() {
		try {
			banken = new ArrayList<RZKennung>();
			SQLParser parser = new SQLParser(input, "insert");
			// If opening fails, the result is false and banken is left as an empty list without
			// the placeholder.
			if (!parser.open())
				return false;
			// leerer Eintrag an erster Stelle
			RZKennung b = new RZKennung();
			b.setBankName("");
			b.setBankId(0);
			b.setRawCode("");
			banken.add(b);
			while (parser.parse()) {
				b = new RZKennung(); // neues Objekt, sonst werden die alten Einträge überschrieben
				// Reads values 1, 2, 3 and 5 of each insert row. Going through BigDecimal accepts
				// "12" and "12.0", and intValue drops any fraction.
				b.setBankId(new BigDecimal(parser.getValue(1)).intValue());
				b.setRawCode(parser.getValue(2));
				b.setBankName(parser.getValue(3));
				// Only rows whose value 5 has INSTALLER_FLAG set are added. The rest are only
				// logged.
				if (CommonConstants.INSTALLER_FLAG.isSet(new BigDecimal(parser.getValue(5)).intValue())) {
					banken.add(b);
					if (LOG.isDebugEnabled())
						LOG.debugFormat("LicenseNumberModel.loadBanken LicenseNumberModel::loadBanken:Bank hinzugefügt: %s", b);
				} else {
					if (LOG.isDebugEnabled())
						LOG.debugFormat("LicenseNumberModel.loadBanken LicenseNumberModel::loadBanken:Bank ausgelassen: %s", b);
				}
			}
			// Reached only when every row has been parsed.
			parser.close();
			sortBanken();
			return true;
		} catch (LicenseNumberModelException e) {
			return false;
		}
	}

	/**
	 * Bubble sort by name in ascending String.compareTo order, which is case-sensitive with
	 * uppercase before lowercase. Each pass moves the largest remaining name to the end, so pass
	 * shortens the scan. Every name must be non-null.
	 */
	private void sortBanken() {
		if (banken == null || banken.size() <= 0) return;
		boolean changed;
		int pass = 1;
		do {
			changed = false;
			for (int i = 0; i < banken.size() - pass; i++) {
				RZKennung current = banken.get(i);
				RZKennung next = banken.get(i + 1);
				if (current.getBankName().compareTo(next.getBankName()) > 0) {
					// Swaps by inserting next before current and then removing the old next, now
					// at i+2. Example: [B, A] becomes [A, B, A] and then [A, B].
					banken.add(i, next);
					banken.remove(i + 2);
					changed = true;
				}
			}
			pass++;
		} while (changed);
	}

	/**
	 * Gibt die Namen aller Banken als Array zurück
	 *
	 * @return String-Array mit den Banknamen
	 */
	public String[] getBankNames() {
		try {
			String[] bnames = new String[banken.size()];
			for (int i = 0; i < banken.size(); i++) {
				RZKennung bx = banken.get(i);
				bnames[i] = bx.getBankName();
			}
			return bnames;
		} catch (LicenseNumberModelException e) {
			return null;
		}
	}

	/**
	 * Gibt den Bankcode ohne die Elbakennung zurück
	 *
	 * @param bankIdx der Index des Eintrages
	 * @return der Bankcode
	 */
	public String getBankCode(int bankIdx) {
		try {
			RZKennung k = banken.get(bankIdx);
			// An index out of range throws from List.get. The null check only covers null
			// elements.
			if (k == null)
				return "";
			return k.getBankCode();
		} catch (LicenseNumberModelException e) {
			return null;
		}
	}

	public String getBankName(int bankIdx) {
		try {
			RZKennung k = banken.get(bankIdx);
			if (k == null)
				return "";
			return k.getBankName();
		} catch (LicenseNumberModelException e) {
			return null;
		}
	}

	public String getProductType(int selectedBank) {
		// Index 0 is the placeholder, so zero or less means no bank was chosen.
		if (selectedBank <= 0) {
			LOG.errorFormat("LicenseNumberModel.getProductType(selectedIndex=%.10s)  es wurde keine Bank ausgewählt", selectedBank);
			return "";
		}
		RZKennung kennung = banken.get(selectedBank);
		if (kennung == null) {
			LOG.errorFormat("LicenseNumberModel.getProductType(selectedIndex=%.10s)  zur Auswahl konnte keine Bank zugeordnet werden", selectedBank);
			return "";
		}
		// Non-ELBA banks give TELEBANKING here but telebankingMBS in getProductName.
		return kennung.isElbaBank() ? IzPackConstants.PRODUCT_CODE : IzPackConstants.TELEBANKING_PRODUCT;
	}

	/**
	 * Gibt den Produktnamen abhängig von der Auswahl zurück
	 *
	 * @param bankIdx der Index des Eintrages
	 * @return Produktname
	 */
	public String getProductName(int bankIdx) {
		try {
			if (bankIdx <= 0) {
				LOG.errorFormat("LicenseNumberModel.getProductName(selectedIndex=%.10s)  es wurde keine Bank ausgewählt", bankIdx);
				return "";
			}
			RZKennung k = banken.get(bankIdx);
			if (k == null) {
				LOG.errorFormat("LicenseNumberModel.getProductName(selectedIndex=%.10s)  zur Auswahl konnte keine Bank zugeordnet werden", bankIdx);
				return "";
			}
			return k.isElbaBank() ? IzPackConstants.PRODUCT_CODE : IzPackConstants.TELEBANKING_MBS_PRODUCT;
		} catch (LicenseNumberModelException e) {
			return null;
		}
	}

	public String getBankId(int bankIdx) {
		try {
			// Unlike the other getters, this range-checks and returns null instead of throwing.
			// Index 0 gives "0".
			if (banken == null || bankIdx < 0 || bankIdx >= banken.size())
				return null;
			return String.valueOf(banken.get(bankIdx).getBankId());
		} catch (LicenseNumberModelException e) {
			return null;
		}
	}
}
