/*
 * Enumerates the IUPAC nucleotide codes plus a gap, each holding a display symbol, a fragment
 * listing its accepted characters, and a full name. Character lookup, complement, both kinds of
 * expansion and transcription to RNABase each work from a static map. That map is filled on the
 * first call of the matching method and then shared by every constant. Each method answers with a
 * single lookup of this constant in its map.
 */
package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum DNABase implements BioResidue, Serializable {
	/**
	 * Adenine
	 */
	A('A', "aA", "Adenine"),

	/**
	 * Cytosine
	 */
	C('C', "cC", "Cytosine"),

	/**
	 * Guanine
	 */
	G('G', "gG", "Guanine"),

	/**
	 * Thymine
	 */
	T('T', "tT", "Thymine"),

	/**
	 * Guanine or adenine
	 */
	R('R', "rR", "Guanine or adenine"),

	/**
	 * Thymine or cytosine
	 */
	Y('Y', "yY", "Thymine or cytosine"),

	/**
	 * Guanine or thymine
	 */
	K('K', "kK", "Guanine or thymine"),

	/**
	 * Adenine or cytosine
	 */
	M('M', "mM", "Adenine or cytosine"),

	/**
	 * Guanine or cytosine
	 */
	S('S', "sS", "Guanine or cytosine"),

	/**
	 * Adenine or thymine
	 */
	W('W', "wW", "Adenine or thymine"),

	/**
	 * Guanine, thymine or cytosine
	 */
	B('B', "bB", "Guanine, thymine or cytosine"),

	/**
	 * Guanine, cytosine or adenine
	 */
	V('V', "vV", "Guanine, cytosine or adenine"),

	/**
	 * Guanine, adenine or thymine
	 */
	D('D', "dD", "Guanine, adenine or thymine"),

	/**
	 * Adenine, cytosine or thymine
	 */
	H('H', "hH", "Adenine, cytosine or thymine"),

	/**
	 * Guanine, thymine, cytosine or adenine
	 */
	N('N', "nN", "Any"),

	/**
	 * Gap
	 */
	__('-', "\\_\\-\\.\\*", "Gap");

	/**
	 * Filled on the first valueOf call, with both letter cases as keys plus four gap symbols.
	 */
	private static Map<Character, DNABase> charToBaseMap;

	private static Map<DNABase, DNABase> baseTocomplementaryBaseMap;

	/**
	 * The two expansion tables are filled on the first call of the matching method, and the arrays
	 * they hold are handed straight to callers.
	 */
	private static Map<DNABase, DNABase[]> baseToUnambiguousBasesMap;

	private static Map<DNABase, DNABase[]> baseToAmbiguousBasesMap;

	private static Map<DNABase, RNABase> baseToRNABaseMap;

	/**
	 * This is the display symbol. The gap uses '-', which has no case, so both case getters return
	 * '-' for it.
	 */
	private char baseChar;

	/**
	 * Lists the characters this constant accepts, with the gap's symbols escaped by backslashes.
	 */
	private String regex;

	private String fullName;

	private DNABase(char name, String regex, String fullName) {
		baseChar = name;
		this.regex = regex;
		this.fullName = fullName;
	}

	/**
	 * Joins every fragment in declaration order, giving aAcCgGtT and so on, then the escaped gap
	 * symbols.
	 */
	public static String getRegexes() {
		StringBuilder allowed = new StringBuilder();
		for (DNABase b : values())
			allowed.append(b.regex);
		return allowed.toString();
	}

	/**
	 * Returns the constant for a letter in either case, or the gap for any of _ - * and the
	 * period; for any other character the map lookup returns null.
	 */
	public static DNABase valueOf(char c) {
		if (charToBaseMap == null) {
			charToBaseMap = new HashMap<Character, DNABase>(33);
			for (DNABase b : values()) {
				// Only letters pass this test, which keeps the gap's '-' out of the loop so that
				// the gap is added below with all four of its symbols.
				if (Character.isUpperCase(b.baseChar)) {
					charToBaseMap.put(Character.toUpperCase(b.baseChar), b);
					charToBaseMap.put(Character.toLowerCase(b.baseChar), b);
				}
			}
			// All accepted gap symbols map to the gap base
			charToBaseMap.put('_', __);
			charToBaseMap.put('-', __);
			charToBaseMap.put('*', __);
			charToBaseMap.put('.', __);
		}
		return charToBaseMap.get(c);
	}

	/**
	 * @return the fullName
	 */
	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public char getLowerCaseChar() {
		return Character.toLowerCase(baseChar);
	}

	@Override
	public char getUpperCaseChar() {
		return Character.toUpperCase(baseChar);
	}

	@Override
	public String getRegex() {
		return regex;
	}

	@Override
	public DNABase[] expandToAll() {
		// Lists the base first, then every code whose meaning it covers. For example, B gives B,
		// then G, T and C, then the two-base codes S, K and Y formed from them. N covers all 14
		// other letters, and the gap covers only itself.
		if (baseToAmbiguousBasesMap == null) {
			baseToAmbiguousBasesMap = new HashMap<DNABase, DNABase[]>(DNABase.values().length);

			baseToAmbiguousBasesMap.put(A, new DNABase[] { A });
			baseToAmbiguousBasesMap.put(C, new DNABase[] { C });
			baseToAmbiguousBasesMap.put(G, new DNABase[] { G });
			baseToAmbiguousBasesMap.put(T, new DNABase[] { T });

			baseToAmbiguousBasesMap.put(R, new DNABase[] { R, G, A });
			baseToAmbiguousBasesMap.put(Y, new DNABase[] { Y, T, C });
			baseToAmbiguousBasesMap.put(K, new DNABase[] { K, G, T });
			baseToAmbiguousBasesMap.put(M, new DNABase[] { M, A, C });
			baseToAmbiguousBasesMap.put(S, new DNABase[] { S, G, C });
			baseToAmbiguousBasesMap.put(W, new DNABase[] { W, A, T });

			baseToAmbiguousBasesMap.put(B, new DNABase[] { B, G, T, C, S, K, Y });
			baseToAmbiguousBasesMap.put(V, new DNABase[] { V, G, C, A, R, S, M });
			baseToAmbiguousBasesMap.put(D, new DNABase[] { D, G, A, T, K, R, W });
			baseToAmbiguousBasesMap.put(H, new DNABase[] { H, A, C, T, W, M, Y });

			baseToAmbiguousBasesMap.put(N, new DNABase[] { N, G, T, C, A, R, Y, K, M, S, W, B, V, D, H });

			baseToAmbiguousBasesMap.put(__, new DNABase[] { __ });
		}
		return baseToAmbiguousBasesMap.get(this);
	}

	@Override
	public DNABase[] expandToUnambiguous() {
		// Only concrete bases come back: V gives G, C and A, N gives A, C, G and T, and the gap
		// maps to itself. The array returned is the one stored in the map, so writing into it
		// changes later results.
		if (baseToUnambiguousBasesMap == null) {
			baseToUnambiguousBasesMap = new HashMap<DNABase, DNABase[]>(DNABase.values().length);

			baseToUnambiguousBasesMap.put(A, new DNABase[] { A });
			baseToUnambiguousBasesMap.put(C, new DNABase[] { C });
			baseToUnambiguousBasesMap.put(G, new DNABase[] { G });
			baseToUnambiguousBasesMap.put(T, new DNABase[] { T });

			baseToUnambiguousBasesMap.put(R, new DNABase[] { G, A });
			baseToUnambiguousBasesMap.put(Y, new DNABase[] { T, C });
			baseToUnambiguousBasesMap.put(K, new DNABase[] { G, T });
			baseToUnambiguousBasesMap.put(M, new DNABase[] { A, C });
			baseToUnambiguousBasesMap.put(S, new DNABase[] { G, C });
			baseToUnambiguousBasesMap.put(W, new DNABase[] { A, T });

			baseToUnambiguousBasesMap.put(B, new DNABase[] { G, T, C });
			baseToUnambiguousBasesMap.put(V, new DNABase[] { G, C, A });
			baseToUnambiguousBasesMap.put(D, new DNABase[] { G, A, T });
			baseToUnambiguousBasesMap.put(H, new DNABase[] { A, C, T });

			baseToUnambiguousBasesMap.put(N, new DNABase[] { A, C, G, T });

			baseToUnambiguousBasesMap.put(__, new DNABase[] { __ });
		}
		return baseToUnambiguousBasesMap.get(this);
	}

	/**
	 * The pairs are symmetric, so complementing twice returns the original. R and Y swap, K and M
	 * swap, B and V swap, D and H swap, while S, W, N and the gap map to themselves.
	 */
	public DNABase getComplementary() {
		if (baseTocomplementaryBaseMap == null) {
			baseTocomplementaryBaseMap = new HashMap<DNABase, DNABase>(DNABase.values().length);
			baseTocomplementaryBaseMap.put(A, T);
			baseTocomplementaryBaseMap.put(C, G);
			baseTocomplementaryBaseMap.put(G, C);
			baseTocomplementaryBaseMap.put(T, A);

			baseTocomplementaryBaseMap.put(R, Y);
			baseTocomplementaryBaseMap.put(Y, R);
			baseTocomplementaryBaseMap.put(K, M);
			baseTocomplementaryBaseMap.put(M, K);
			baseTocomplementaryBaseMap.put(S, S);
			baseTocomplementaryBaseMap.put(W, W);

			baseTocomplementaryBaseMap.put(B, V);
			baseTocomplementaryBaseMap.put(V, B);
			baseTocomplementaryBaseMap.put(D, H);
			baseTocomplementaryBaseMap.put(H, D);

			baseTocomplementaryBaseMap.put(N, N);

			baseTocomplementaryBaseMap.put(__, __);
		}
		return baseTocomplementaryBaseMap.get(this);
	}

	/**
	 * Every constant maps to the RNABase constant with the same letter, except T, which becomes U.
	 */
	public RNABase getTranscript() {
		if(baseToRNABaseMap == null) {
			baseToRNABaseMap = new HashMap<DNABase, RNABase>(DNABase.values().length);
			
			baseToRNABaseMap.put(A, RNABase.A);
			baseToRNABaseMap.put(C, RNABase.C);
			baseToRNABaseMap.put(G, RNABase.G);
			baseToRNABaseMap.put(T, RNABase.U);
			
			baseToRNABaseMap.put(R, RNABase.R);
			baseToRNABaseMap.put(Y, RNABase.Y);
			baseToRNABaseMap.put(K, RNABase.K);
			baseToRNABaseMap.put(M, RNABase.M);
			baseToRNABaseMap.put(S, RNABase.S);
			baseToRNABaseMap.put(W, RNABase.W);
			
			baseToRNABaseMap.put(B, RNABase.B);
			baseToRNABaseMap.put(V, RNABase.V);
			baseToRNABaseMap.put(D, RNABase.D);
			baseToRNABaseMap.put(H, RNABase.H);
			
			baseToRNABaseMap.put(N, RNABase.N);
	
			baseToRNABaseMap.put(__, RNABase.__);
		}
		return baseToRNABaseMap.get(this);
	}
	
	@Override
	public String toString() {
		// Gives a one-character string of the display symbol, such as "-" for the gap.
		return new String("" + baseChar);
	}
}
