/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): a mispriming or
 * mishybridisation library (Primer3 seq_lib): named sequences an oligo must not resemble.
 */
package org.primer3.p3_seq_lib;

import java.util.ArrayList;
import java.util.List;

public class seq_lib {
	public final List<String> names = new ArrayList<String>();
	public final List<char[]> seqs = new ArrayList<char[]>();
	public final List<char[]> rev_compl_seqs = new ArrayList<char[]>();

	public void add(String name, char[] seq, char[] revSeq) {
		names.add(name);
		seqs.add(seq);
		rev_compl_seqs.add(revSeq);
	}
}
