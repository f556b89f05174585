package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Nucleotide codes for RNA: the DNA codes of {@link DNABase} with uracil in place of thymine. The
 * lookup tables are built lazily on first use and shared by all constants.
 */
public enum RNABase implements BioResidue, Serializable {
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
	 * Uracil
	 */
	U('U', "uU", "Uracil"),

	/**
	 * Guanine or adenine
	 */
	R('R', "rR", "Guanine or adenine"),

	/**
	 * Uracil or cytosine
	 */
	Y('Y', "yY", "Uracil or cytosine"),

	/**
	 * Guanine or uracil
	 */
	K('K', "kK", "Guanine or uracil"),

	/**
	 * Adenine or cytosine
	 */
	M('M', "mM", "Adenine or cytosine"),

	/**
	 * Guanine or cytosine
	 */
	S('S', "sS", "Guanine or cytosine"),

	/**
	 * Adenine or uracil
	 */
	W('W', "wW", "Adenine or uracil"),

	/**
	 * Guanine, uracil or cytosine
	 */
	B('B', "bB", "Guanine, uracil or cytosine"),

	/**
	 * Guanine, cytosine or adenine
	 */
	V('V', "vV", "Guanine, cytosine or adenine"),

	/**
	 * Guanine, adenine or uracil
	 */
	D('D', "dD", "Guanine, adenine or uracil"),

	/**
	 * Adenine, cytosine or uracil
	 */
	H('H', "hH", "Adenine, cytosine or uracil"),

	/**
	 * Guanine, uracil, cytosine or adenine
	 */
	N('N', "nN", "Any"),

	/**
	 * Gap
	 */
	__('-', "\\_\\-\\.\\*", "Gap");

	private static Map<Character, RNABase> charToBaseMap;

	private static Map<RNABase, RNABase> baseToComplementaryBaseMap;

	private static Map<RNABase, DNABase> baseToDNABaseMap;

	private char baseChar;

	private String regex;

	private String fullName;

	private RNABase(char name, String regex, String fullName) {
		baseChar = name;
		this.regex = regex;
		this.fullName = fullName;
	}

	/**
	 * Joins each constant's regex fragment in declaration order, for use inside a character class.
	 */
	public static String getRegexes() {
		StringBuilder allowed = new StringBuilder();
		for (RNABase b : values())
			allowed.append(b.regex);
		return allowed.toString();
	}

	/**
	 * Accepts either case and the gap symbols '-', '_', '.' and '*'. Returns null for any other
	 * character, T included.
	 */
	public static RNABase valueOf(char c) {
		if (charToBaseMap == null) {
			charToBaseMap = new HashMap<Character, RNABase>(33);
			for (RNABase b : values()) {
				// The gap's display char '-' is not upper case, so the gap is skipped here and its
				// symbols are added below.
				if (Character.isUpperCase(b.baseChar)) {
					charToBaseMap.put(Character.toUpperCase(b.baseChar), b);
					charToBaseMap.put(Character.toLowerCase(b.baseChar), b);
				}
			}
			// Only these four symbols map to the gap; any other punctuation is absent from the
			// map, so valueOf returns null.
			charToBaseMap.put('_', __);
			charToBaseMap.put('-', __);
			charToBaseMap.put('*', __);
			charToBaseMap.put('.', __);
		}
		return charToBaseMap.get(c);
	}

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

	/**
	 * Same codes as {@link DNABase#expandToAll()}, with U for T.
	 */
	@Override
	public RNABase[] expandToAll() {
		// The expansion comes from the matching DNA code, so a change to DNABase expansion changes
		// RNA expansion too.
		DNABase[] dnaBases = getReverseTranscript().expandToAll();
		RNABase[] rnaBases = new RNABase[dnaBases.length];
		for (int i = 0; i < dnaBases.length; i++)
			rnaBases[i] = dnaBases[i].getTranscript();
		return rnaBases;
	}

	/**
	 * Same bases as {@link DNABase#expandToUnambiguous()}, with U for T.
	 */
	@Override
	public RNABase[] expandToUnambiguous() {
		DNABase[] dnaBases = getReverseTranscript().expandToUnambiguous();
		RNABase[] rnaBases = new RNABase[dnaBases.length];
		for (int i = 0; i < dnaBases.length; i++)
			rnaBases[i] = dnaBases[i].getTranscript();
		return rnaBases;
	}

	/**
	 * A pairs with U; the ambiguity codes pair as in DNA.
	 */
	public RNABase getComplementary() {
		if (baseToComplementaryBaseMap == null) {
			baseToComplementaryBaseMap = new HashMap<RNABase, RNABase>(RNABase.values().length);
			for (RNABase b : values())
				baseToComplementaryBaseMap.put(b, b.getReverseTranscript().getComplementary().getTranscript());
		}
		return baseToComplementaryBaseMap.get(this);
	}

	/**
	 * The inverse of {@link DNABase#getTranscript()}: U gives T, every other code keeps its letter.
	 */
	public DNABase getReverseTranscript() {
		if (baseToDNABaseMap == null) {
			baseToDNABaseMap = new HashMap<RNABase, DNABase>(RNABase.values().length);
			for (DNABase b : DNABase.values())
				baseToDNABaseMap.put(b.getTranscript(), b);
		}
		return baseToDNABaseMap.get(this);
	}

	@Override
	public String toString() {
		// The single display character, so the gap prints as '-'.
		return String.valueOf(baseChar);
	}
}
