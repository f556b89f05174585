/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): short help texts
 * of Primer3 input tags, for tooltips.
 */
package org.primer3;

import java.util.HashMap;
import java.util.Map;

public class Primer3Manual {

	public static final String PRIMER_PRODUCT_MAX_TM = "PRIMER_PRODUCT_MAX_TM";

	static final Map<String, String> HELP = new HashMap<String, String>();

	static {
		HELP.put(PRIMER_PRODUCT_MAX_TM, "The maximum allowed melting temperature of the amplicon. "
				+ "Product Tm is computed with the long-sequence formula from the salt concentration, "
				+ "GC content and length of the product. Empty means no limit.");
		HELP.put("PRIMER_PAIR_MAX_DIFF_TM", "Maximum acceptable difference between the melting "
				+ "temperatures of the left and right primers of a pair (Celsius).");
	}

	/** The help text of a tag; the tag itself when there is none. */
	public static String getHelp(String tag) {
		return getHelp(tag, false);
	}

	/** The help text of a tag, headed by the tag name when withTag is set. */
	public static String getHelp(String tag, boolean withTag) {
		String text = HELP.get(tag);
		if (text == null)
			return tag;
		return withTag ? tag + "\n" + text : text;
	}
}
