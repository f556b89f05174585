/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): reading Primer3
 * settings in Boulder-IO form (TAG=VALUE lines), here the named settings profiles of the program.
 */
package org.primer3;

import java.util.HashMap;
import java.util.Map;

import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.PrimersOligosArguments;

public class boulder {

	static final Map<String, String> PROFILES = new HashMap<String, String>();

	static {
		// Real-time PCR with a hydrolysis probe about 10 C above the primers.
		PROFILES.put("singleplex_Probe", String.join("\n",
				"P3_FILE_ID=Probe",
				"PRIMER_PICK_INTERNAL_OLIGO=1",
				"PRIMER_PRODUCT_SIZE_RANGE=70-150",
				"PRIMER_MIN_SIZE=18", "PRIMER_OPT_SIZE=20", "PRIMER_MAX_SIZE=24",
				"PRIMER_MIN_TM=58.0", "PRIMER_OPT_TM=60.0", "PRIMER_MAX_TM=62.0",
				"PRIMER_MIN_GC=30.0", "PRIMER_OPT_GC_PERCENT=50.0", "PRIMER_MAX_GC=70.0",
				"PRIMER_PAIR_MAX_DIFF_TM=2.0",
				"PRIMER_MAX_POLY_X=4",
				"PRIMER_INTERNAL_MIN_SIZE=18", "PRIMER_INTERNAL_OPT_SIZE=22", "PRIMER_INTERNAL_MAX_SIZE=30",
				"PRIMER_INTERNAL_MIN_TM=67.0", "PRIMER_INTERNAL_OPT_TM=70.0", "PRIMER_INTERNAL_MAX_TM=72.0",
				"PRIMER_INTERNAL_MIN_GC=30.0", "PRIMER_INTERNAL_OPT_GC_PERCENT=50.0", "PRIMER_INTERNAL_MAX_GC=80.0",
				"PRIMER_INTERNAL_MAX_POLY_X=4",
				"="));
		// Real-time PCR with an intercalating dye: short products, close primer Tms.
		PROFILES.put("singleplex_qPCR", String.join("\n",
				"P3_FILE_ID=qPCR",
				"PRIMER_PICK_INTERNAL_OLIGO=0",
				"PRIMER_PRODUCT_SIZE_RANGE=70-200",
				"PRIMER_MIN_SIZE=18", "PRIMER_OPT_SIZE=20", "PRIMER_MAX_SIZE=24",
				"PRIMER_MIN_TM=58.0", "PRIMER_OPT_TM=60.0", "PRIMER_MAX_TM=62.0",
				"PRIMER_MIN_GC=30.0", "PRIMER_OPT_GC_PERCENT=50.0", "PRIMER_MAX_GC=70.0",
				"PRIMER_PAIR_MAX_DIFF_TM=2.0",
				"PRIMER_MAX_POLY_X=4",
				"="));
		// Multiplex end-point PCR: every primer of a set within a narrow Tm band.
		PROFILES.put("multiplex_Conventional", String.join("\n",
				"P3_FILE_ID=Conventional",
				"PRIMER_PICK_INTERNAL_OLIGO=0",
				"PRIMER_PRODUCT_SIZE_RANGE=100-500",
				"PRIMER_MIN_SIZE=18", "PRIMER_OPT_SIZE=22", "PRIMER_MAX_SIZE=28",
				"PRIMER_MIN_TM=57.0", "PRIMER_OPT_TM=60.0", "PRIMER_MAX_TM=63.0",
				"PRIMER_MIN_GC=35.0", "PRIMER_OPT_GC_PERCENT=50.0", "PRIMER_MAX_GC=65.0",
				"PRIMER_PAIR_MAX_DIFF_TM=3.0",
				"PRIMER_MAX_POLY_X=4",
				"="));
		// Multiplex real-time PCR: short products, narrow Tm band.
		PROFILES.put("multiplex_qPCR", String.join("\n",
				"P3_FILE_ID=qPCR",
				"PRIMER_PICK_INTERNAL_OLIGO=0",
				"PRIMER_PRODUCT_SIZE_RANGE=70-150",
				"PRIMER_MIN_SIZE=18", "PRIMER_OPT_SIZE=20", "PRIMER_MAX_SIZE=24",
				"PRIMER_MIN_TM=58.0", "PRIMER_OPT_TM=60.0", "PRIMER_MAX_TM=62.0",
				"PRIMER_MIN_GC=30.0", "PRIMER_OPT_GC_PERCENT=50.0", "PRIMER_MAX_GC=70.0",
				"PRIMER_PAIR_MAX_DIFF_TM=2.0",
				"PRIMER_MAX_POLY_X=4",
				"="));
	}

	/**
	 * Resets target to the Primer3 version 2 defaults and applies the named profile on top.
	 * Throws when there is no such profile or a line of it is not understood.
	 */
	public static void getP3SettingProfile(String name, P3GlobalSettings target) throws Exception {
		String text = PROFILES.get(name);
		if (text == null)
			throw new IllegalArgumentException("No settings profile named " + name);
		target.pr_set_default_global_args_2();
		for (String line : text.split("\n")) {
			if (line.equals("="))
				break;
			int eq = line.indexOf('=');
			if (eq <= 0)
				throw new IllegalArgumentException("Bad Boulder-IO line: " + line);
			apply(line.substring(0, eq).trim(), line.substring(eq + 1).trim(), target);
		}
	}

	static void apply(String tag, String value, P3GlobalSettings pa) {
		PrimersOligosArguments args = pa.getPrimersArgs();
		String key = tag;
		if (tag.startsWith("PRIMER_INTERNAL_") && !tag.equals("PRIMER_PICK_INTERNAL_OLIGO")) {
			args = pa.getOligosArgs();
			key = "PRIMER_" + tag.substring("PRIMER_INTERNAL_".length());
		}
		switch (key) {
		case "P3_FILE_ID": pa.setFileID(value); break;
		case "PRIMER_PICK_INTERNAL_OLIGO": pa.setPickInternalOligo(!value.equals("0")); break;
		case "PRIMER_PRODUCT_SIZE_RANGE": {
			String[] r = value.split("-");
			pa.setProductMinSize(Integer.parseInt(r[0].trim()));
			pa.setProductMaxSize(Integer.parseInt(r[1].trim()));
			break;
		}
		case "PRIMER_PAIR_MAX_DIFF_TM": pa.setMaxDiffTm(Double.parseDouble(value)); break;
		case "PRIMER_MIN_SIZE": args.setMinSize(Integer.parseInt(value)); break;
		case "PRIMER_OPT_SIZE": args.setOptSize(Integer.parseInt(value)); break;
		case "PRIMER_MAX_SIZE": args.setMaxSize(Integer.parseInt(value)); break;
		case "PRIMER_MIN_TM": args.setMinTm(Double.parseDouble(value)); break;
		case "PRIMER_OPT_TM": args.setOptTm(Double.parseDouble(value)); break;
		case "PRIMER_MAX_TM": args.setMaxTm(Double.parseDouble(value)); break;
		case "PRIMER_MIN_GC": args.setMinGC(Double.parseDouble(value)); break;
		case "PRIMER_OPT_GC_PERCENT": args.setOptGC(Double.parseDouble(value)); break;
		case "PRIMER_MAX_GC": args.setMaxGC(Double.parseDouble(value)); break;
		case "PRIMER_MAX_POLY_X": args.setMaxPolyX(Integer.parseInt(value)); break;
		default:
			throw new IllegalArgumentException("Unrecognized tag: " + tag);
		}
	}
}
