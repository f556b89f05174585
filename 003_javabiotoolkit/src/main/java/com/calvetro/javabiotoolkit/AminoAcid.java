package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Amino acid codes: the 22 proteinogenic amino acids, the ambiguity codes B, Z and J, X for any
 * amino acid, a gap and the stop symbol. The lookup tables are built lazily on first use and
 * shared by all constants.
 */
public enum AminoAcid implements BioResidue, Serializable {
	/**
	 * Alanine
	 */
	A('A', "aA", "Alanine"),

	/**
	 * Arginine
	 */
	R('R', "rR", "Arginine"),

	/**
	 * Asparagine
	 */
	N('N', "nN", "Asparagine"),

	/**
	 * Aspartic acid
	 */
	D('D', "dD", "Aspartic acid"),

	/**
	 * Cysteine
	 */
	C('C', "cC", "Cysteine"),

	/**
	 * Glutamic acid
	 */
	E('E', "eE", "Glutamic acid"),

	/**
	 * Glutamine
	 */
	Q('Q', "qQ", "Glutamine"),

	/**
	 * Glycine
	 */
	G('G', "gG", "Glycine"),

	/**
	 * Histidine
	 */
	H('H', "hH", "Histidine"),

	/**
	 * Isoleucine
	 */
	I('I', "iI", "Isoleucine"),

	/**
	 * Leucine
	 */
	L('L', "lL", "Leucine"),

	/**
	 * Lysine
	 */
	K('K', "kK", "Lysine"),

	/**
	 * Methionine
	 */
	M('M', "mM", "Methionine"),

	/**
	 * Phenylalanine
	 */
	F('F', "fF", "Phenylalanine"),

	/**
	 * Pyrrolysine
	 */
	O('O', "oO", "Pyrrolysine"),

	/**
	 * Proline
	 */
	P('P', "pP", "Proline"),

	/**
	 * Serine
	 */
	S('S', "sS", "Serine"),

	/**
	 * Threonine
	 */
	T('T', "tT", "Threonine"),

	/**
	 * Selenocysteine
	 */
	U('U', "uU", "Selenocysteine"),

	/**
	 * Valine
	 */
	V('V', "vV", "Valine"),

	/**
	 * Tryptophan
	 */
	W('W', "wW", "Tryptophan"),

	/**
	 * Tyrosine
	 */
	Y('Y', "yY", "Tyrosine"),

	/**
	 * Aspartic acid or asparagine
	 */
	B('B', "bB", "Aspartic acid or asparagine"),

	/**
	 * Glutamic acid or glutamine
	 */
	Z('Z', "zZ", "Glutamic acid or glutamine"),

	/**
	 * Isoleucine or leucine
	 */
	J('J', "jJ", "Isoleucine or leucine"),

	/**
	 * Any
	 */
	X('X', "xX", "Any"),

	/**
	 * Gap
	 */
	__('-', "\\_\\-\\.", "Gap"),

	/**
	 * Stop codon; '*' is read as stop too
	 */
	$('$', "\\$\\*", "Stop");

	private static Map<Character, AminoAcid> charToAminoAcidMap;

	private static Map<AminoAcid, AminoAcid[]> aminoAcidToAmbiguousMap;

	private static Map<AminoAcid, AminoAcid[]> aminoAcidToUnambiguousMap;

	private char aminoAcidChar;

	private String regex;

	private String fullName;

	/**
	 * This single character is what toString and the case getters return.
	 */
	private AminoAcid(char name, String regex, String fullName) {
		aminoAcidChar = name;
		this.regex = regex;
		this.fullName = fullName;
	}

	/**
	 * Joins each constant's regex fragment in declaration order, for use inside a character class.
	 */
	public static String getRegexes() {
		// The gap and stop fragments escape their symbols, so the joined string can go straight
		// between '[' and ']'.
		StringBuilder allowed = new StringBuilder();
		for (AminoAcid a : values())
			allowed.append(a.regex);
		return allowed.toString();
	}

	/**
	 * Accepts either case. '-', '_' and '.' give the gap; '$' and '*' give the stop. Returns null
	 * for any other character.
	 */
	public static AminoAcid valueOf(char c) {
		// This overloads the enum's own valueOf(String), which looks constants up by name, such as
		// "__" and "$".
		if (charToAminoAcidMap == null) {
			Map<Character, AminoAcid> map = new HashMap<Character, AminoAcid>(64);
			for (AminoAcid a : values()) {
				// Only letter constants pass here. Gap and stop have no case and are mapped by
				// hand below, with their alternative characters.
				if (Character.isUpperCase(a.aminoAcidChar)) {
					map.put(Character.toUpperCase(a.aminoAcidChar), a);
					map.put(Character.toLowerCase(a.aminoAcidChar), a);
				}
			}
			map.put('-', __);
			map.put('_', __);
			map.put('.', __);
			map.put('$', $);
			map.put('*', $);
			charToAminoAcidMap = map;
		}
		// Any character not put above gives null.
		return charToAminoAcidMap.get(c);
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public char getLowerCaseChar() {
		// '-' and '$' have no case, so both getters return the same character for gap and stop.
		return Character.toLowerCase(aminoAcidChar);
	}

	@Override
	public char getUpperCaseChar() {
		return Character.toUpperCase(aminoAcidChar);
	}

	@Override
	public String getRegex() {
		return regex;
	}

	/**
	 * Each array starts with the amino acid itself. B, Z and J add their two amino acids, and X
	 * adds every amino acid and ambiguity code; gap and stop cover only themselves.
	 */
	@Override
	public AminoAcid[] expandToAll() {
		// Built from expandToUnambiguous, whose table is filled first on this call if it is still
		// missing.
		if (aminoAcidToAmbiguousMap == null) {
			Map<AminoAcid, AminoAcid[]> map = new HashMap<AminoAcid, AminoAcid[]>(values().length);
			for (AminoAcid a : values()) {
				AminoAcid[] unambiguous = a.expandToUnambiguous();
				// For a plain amino acid both tables hold the same array object, so changing an
				// element of one result changes the other.
				if (unambiguous.length == 1 && unambiguous[0] == a) {
					map.put(a, unambiguous);
				} else {
					// B becomes {B, D, N}: the code itself first, then its expansion.
					AminoAcid[] all = new AminoAcid[unambiguous.length + 1];
					all[0] = a;
					System.arraycopy(unambiguous, 0, all, 1, unambiguous.length);
					map.put(a, all);
				}
			}
			// X also covers the three ambiguity codes.
			map.put(X, new AminoAcid[] { X, A, R, N, D, C, E, Q, G, H, I, L, K, M, F, O, P, S, T, U, V, W, Y, B,
					Z, J });
			aminoAcidToAmbiguousMap = map;
		}
		return aminoAcidToAmbiguousMap.get(this);
	}

	/**
	 * X expands to the 22 amino acids in declaration order, without gap or stop.
	 */
	@Override
	public AminoAcid[] expandToUnambiguous() {
		if (aminoAcidToUnambiguousMap == null) {
			Map<AminoAcid, AminoAcid[]> map = new HashMap<AminoAcid, AminoAcid[]>(values().length);
			// Every constant first maps to itself, gap and stop included. The ambiguity codes are
			// then overwritten.
			for (AminoAcid a : values())
				map.put(a, new AminoAcid[] { a });
			map.put(B, new AminoAcid[] { D, N });
			map.put(Z, new AminoAcid[] { E, Q });
			map.put(J, new AminoAcid[] { I, L });
			map.put(X, new AminoAcid[] { A, R, N, D, C, E, Q, G, H, I, L, K, M, F, O, P, S, T, U, V, W, Y });
			aminoAcidToUnambiguousMap = map;
		}
		return aminoAcidToUnambiguousMap.get(this);
	}

	@Override
	public String toString() {
		// One character, so translated frames keep one column per amino acid.
		return String.valueOf(aminoAcidChar);
	}
}
