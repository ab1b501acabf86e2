/*
 * Checks licence numbers made of six characters, an optional '/', four characters, an optional '-'
 * and one check character, all from 0-9 and A-Z. isValidLicense cuts the input at fixed positions
 * that move by one per separator and turns the characters into two-digit alphabet indexes.
 * computeChecksum reduces the first 20 of those digits to 0..10, and that value, written as
 * '0'-'9' or 'A', must equal the last character. main checks each line of a text file and logs a
 * verdict for it.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elba_common.io.CommonFile;
import at.cyveto.elba_common.io.PathCheck;
import at.cyveto.elba_common.logging.Log4JInit;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Licence key verification.
 */
public final class LizenzCheck {
	private final static Logger logger = Logger.getLogger(LizenzCheck.class);

	/**
	 * isValidLicense.
	 * 
	 * @param licence
	 *            String licence
	 * @return boolean true if the licence is valid
	 */
	public static boolean isValidLicense(String licence) {
		int checksumm;
		int i;
		int j;
		int last;
		int offset;

		// die Lizenz hat die Form "XXXXXX/YYYY-P", wobei die Trennzeichen
		// '/' und '-' optional sind und P die Pruefziffer ist.
		// Erlaubte Zeichen sind '0' - '9' und 'A' - 'Z'.

		boolean ret = false;
		try {
			offset = 0;
			last = licence.length() - 1; // fuer spaetere Verwendung in String

			// Only lengths 11 to 13 pass: ten characters, the check character and up to two
			// separators. A null licence is not caught here and fails in length().
			if (last != 10 && last != 11 && last != 12) {
				// Laenge -1 weil last hier mit Wert des 0-Index zurueckkommt
				return false; // alles andere passt nie
			}
			String part1 = licence.substring(0, 6);
			// A '/' at index 6 moves the second block and everything after it one place right.
			if (licence.charAt(6) == '/') {
				offset = 1;
			}
			if (last < 10 + offset) {
				return false;
			}

			String pruefzahl;
			String part2;
			part2 = licence.substring(6 + offset, 6 + offset + 4);

			// A '-' after the second block moves the check character one more place right.
			if (licence.charAt(10 + offset) == '-') {
				offset++;
			}
			if (last < 10 + offset) {
				return false;
			}

			pruefzahl = licence.substring(10 + offset, 10 + offset + 1);

			String sourceString = part1 + part2 + pruefzahl;
			final String USED_CODES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			String dezString = "";
			// Each character becomes its two-digit index in USED_CODES, so '7' gives "07" and 'A'
			// gives "10"; any other character, lowercase included, rejects the licence. Eleven
			// characters yield 22 digits.
			for (i = 0; i < sourceString.length(); i++) {
				for (j = 0; j < USED_CODES.length(); j++) {
					if (sourceString.charAt(i) == USED_CODES.charAt(j)) {
						break; // the for-loop
					}
				}
				if (j >= USED_CODES.length()) {
					return false;
				}
				if (j <= 9) {
					dezString += "0";
				}
				dezString += j;
			}
			// Only the first 20 digits are weighted, so the check character itself does not enter
			// the sum.
			checksumm = (int) computeChecksum(new StringBuffer(dezString));

			switch (checksumm) {
				case 0:
					checksumm = '0';
					break;
				case 1:
					checksumm = '1';
					break;
				case 2:
					checksumm = '2';
					break;
				case 3:
					checksumm = '3';
					break;
				case 4:
					checksumm = '4';
					break;
				case 5:
					checksumm = '5';
					break;
				case 6:
					checksumm = '6';
					break;
				case 7:
					checksumm = '7';
					break;
				case 8:
					checksumm = '8';
					break;
				case 9:
					checksumm = '9';
					break;
				case 10:
					checksumm = 'A';
					break;
				default:
					checksumm = 'X';
			}

			// The result is compared with the input's final character; pruefzahl only had to pass
			// the alphabet check above.
			ret = (licence.charAt(last) == checksumm);

		} catch (LizenzCheckException e) {
			// Dann ist die Pruefziffer offensichtlich nicht gueltig
			return false;
		}

		return ret;
	}

	// gewichtete Summe der ersten 20 Ziffern modulo 11
	protected static long computeChecksum(StringBuffer buf) {
		int i;
		long number;
		// Weights double from 1 to 512 and restart after ten digits.
		int weights[] = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1, 2};
		try {
			// Example: leading characters "A5" give digits 1,0,0,5 with weights 1,2,4,8, adding
			// 1+0+0+40 = 41 before the remaining digits are summed.
			for (i = 0, number = 0L; i < 20; i++) {
				number += weights[i] * ((int) (buf.charAt(i)) - '0');
			}

			number %= 11;
		} catch (LizenzCheckException e) {
			number = 0L;
		}
		return number;
	}

	/**
	 * main-programm to do the test.
	 * 
	 * @param args
	 *            Argumente: 0 = Pfadname der Datei mit den zu pruefenden Nummern.
	 */
	public static void main(String[] args) {
		Log4JInit.init();

		// Exit codes are -1 without an argument, -2 if the file is missing or unreadable, and -3
		// if reading fails.
		if (args.length < 1) {
			logger.info("usage: java LizencCheck <Pfad>");
			System.exit(-1);
		}
		Vector antworten = new Vector();
		File dateiname = new CommonFile(args[0], PathCheck.PATH_NO_CHECK);
		if (!dateiname.exists() || !dateiname.canRead()) {
			logger.info("usage: java LizencCheck <Pfad>");
			System.exit(-2);
		}

		String zeile;
		boolean eofDa = false;
		int anzahl = 0;
		File fromFile;
		RandomAccessFile recFile;
		fromFile = dateiname;
		recFile = null;
		try {
			recFile = new RandomAccessFile(fromFile, "r");

			while (!eofDa) {
				zeile = recFile.readLine();
				logger.info("LizenzCheck::main:Zeile gelesen:" + zeile);
				if (zeile == null) {
					eofDa = true;
				}
				if (!eofDa) {
					if (zeile != null && zeile.endsWith("\n")) {
						zeile = zeile.substring(0, zeile.length() - 1);
					}
					if (zeile != null && zeile.endsWith("\r")) {
						zeile = zeile.substring(0, zeile.length() - 1);
					}
					// Empty lines are dropped; lines starting with '#' are kept for echoing but
					// are neither counted nor checked.
					if (zeile != null && zeile.length() > 0) {
						antworten.addElement(zeile);
						if (zeile.charAt(0) != '#') {
							anzahl++;
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			System.exit(-3);
		} finally {
			if (recFile != null) {
				try {
					recFile.close();
				} catch (Exception eClose) {
					logger.warn(eClose.getMessage(), eClose);
				}
			}

		}

		// Ausgabe der pruefergebnisse
		logger.info("**********     TEST: " + anzahl + " LIZENZNUMMERN     ************");

		for (int i = 0; i < antworten.size(); i++) {
			String antwort = (String) antworten.elementAt(i);
			String ausgabe = antwort;
			if (antwort.charAt(0) != '#') {
				if (isValidLicense(antwort)) {
					ausgabe += " ok";
				} else {
					ausgabe += " not ok";
				}
			}
			logger.info(ausgabe);
		}
	}

	public static String abbreviate(String str ){
		int length = StringTools.length((CharSequence)str);
		String resultStr;
		// Empty input gives null, input of eight or more characters is cut to five ("ABCDEFGH"
		// becomes "ABCDE"), and up to seven characters stay unchanged.
		if (length == 0) {
			resultStr = null;
		} else if (length > 7) {
			resultStr = StringUtils.substring(str, 0, 5);
		} else {
			resultStr = str;
		}
		return resultStr;
	}
}
