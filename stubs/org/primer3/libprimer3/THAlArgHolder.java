/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the conditions under which
 * dimer and hairpin stabilities are computed (Primer3 thal_arg_holder).
 */
package org.primer3.libprimer3;

import org.primer3.oligotm.OligoTm;

public class THAlArgHolder {
	public OligoTm.Conditions conditions;

	/** Takes the salt and oligo concentrations of the given primer or probe arguments. */
	public static THAlArgHolder create_thal_arg_holder(PrimersOligosArguments args) {
		THAlArgHolder h = new THAlArgHolder();
		h.conditions = args.conditions(null);
		return h;
	}
}
