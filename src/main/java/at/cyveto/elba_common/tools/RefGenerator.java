/*
 * Produces reference strings through a single generate() method. Unique wraps another generator
 * and redraws until it gets a key not handed out or registered before. The FORMAT classes build
 * keys from the current time plus random characters, or from a time kept moving forward.
 */
package at.cyveto.elba_common.tools;

import at.cyveto.elb_base.date.DateTools;
import at.cyveto.elb_base.tools.CommonTools;
import at.cyveto.elb_base.tools.StringTools;
import at.cyveto.elb_base.tools.ThreadSafeDateFormat;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Generator creates referencing Strings, see generate method
 */
public interface RefGenerator {

	public final static class Unique implements RefGenerator {

		private RefGenerator generator;

		private final Set<String> usedRefs = new HashSet<String>();

		/**
		 * Leaves generator null; setGenerator must be called before generate().
		 */
		public Unique() {
		}

		/**
		 * Bestehende Instanz verwenden bzw. decorieren!
		 *
		 * @param generator
		 */
		public Unique(RefGenerator generator) {
			setGenerator(generator);
		}

		@Override
		public String generate() {
			String key = generator.generate();
			// There is no retry limit: the loop ends only when the wrapped generator yields an
			// unused key.
			while (usedRefs.contains(key)) {
				key = generator.generate();
			}
			usedRefs.add(key);
			return key;
		}

		/**
		 * Forgets all keys, so earlier ones may be returned again.
		 */
		public void clear() {
			try {
				usedRefs.clear();
			} catch (RefGeneratorException e){
			}
		}

		public final void setGenerator(RefGenerator generator) {

			try {
				CommonTools.checkNotNull(generator, "Es wird ein RefGenerator benötigt!!");
				// Replacing the generator keeps usedRefs, so the old generator's keys still block
				// repeats.
				this.generator = generator;
			}  catch (RefGeneratorException e){
			}
		}

		/**
		 * Vormerken, damit der Wert nicht mehr verwendet wird.
		 *
		 * @param generatedRef
		 */
		public void register(String generatedRef) {
			try {
				usedRefs.add(generatedRef);
			} catch (RefGeneratorException e){
			}
		}

	}

	/**
	 * Generated String is up to 22 characters long and follows the rule:
	 * yyyyMMddHHmmssSS + AAAAAA
	 */
	public final static class FORMAT_yyyyMMddHHmmssSSAAAAAA implements RefGenerator {
		private long lastTime = 0;

		@Override
		public String generate() {
			long nowTime = System.currentTimeMillis();
			// The 16-character prefix drops the last millisecond digit, so if the clock has not
			// passed lastTime the time moves 10 ms ahead: two calls at .123 yield prefixes ending
			// 12 and 13.
			if (nowTime > lastTime) {
				lastTime = nowTime;
			} else {
				lastTime += 10;
			}
			return ThreadSafeDateFormat.format("yyyyMMddHHmmssSSS", new Date(lastTime)).substring(0, 16) + StringTools.randomAlphanumeric(6).toUpperCase();
		}
	}

	public final static class FORMAT_MMDDhhmmssNNNN implements RefGenerator {

		@Override
		public String generate() {

			try {
				GregorianCalendar now = new GregorianCalendar();
				return DateTools.formatCalendar(now, DateTools.monthDayTimeFormat) + RandomStringUtils.randomNumeric(4);
			} catch (RefGeneratorException e){
			}
			return null;
		}
	}

	public final static class FORMAT_yyMMddHHmmssNNNN implements RefGenerator {

		@Override
		public String generate() {

			try {
				// Twelve time characters plus four random digits; within one second only the
				// digits differ.
				return ThreadSafeDateFormat.format("yyMMddHHmmss", new Date(System.currentTimeMillis())) + RandomStringUtils.randomNumeric(4);
			} catch (RefGeneratorException e){
			}
			return null;
		}
	}

	public final static class FORMAT_yyMMddHHmmssSS implements RefGenerator {

		private long lastTime = 0;

		@Override
		public String generate() {

			long nowTime = System.currentTimeMillis();
			// Each call on the same instance is placed at least 10 ms after the previous one, so
			// the 14-character result, which keeps hundredths, changes each time: last .500 and
			// now .503 give .510.
			if (nowTime < (lastTime + 10)) {
				nowTime = lastTime + 10;
			}
			lastTime = nowTime;
			return ThreadSafeDateFormat.format("yyMMddHHmmssSSS", new Date(nowTime)).substring(0, 14);
		}
	}

    /**
     * Erzeugt eine neue Referenz.
     *
     * @return die erzeugte Referenz
     */
    abstract String generate();

}
