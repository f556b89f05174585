/*
 * Keeps ordered lists of PCR profile names for singleplex and multiplex searches, loads a named
 * profile into a P3GlobalSettings, and maps a name to its list index. The static block fills both
 * lists and records the last position, where "User" sits, as the fallback index: 3 for singleplex,
 * 2 for multiplex.
 */
package com.calvetro.primers.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.primer3.boulder;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.PCRType;

/*
 * Named PCR setting profiles for singleplex and multiplex primer searches
 */
public class PCRProfiles {
	
	private static final String P3_PROBE_PROFILE = "Probe";
	private static final String P3_QPCR_PROFILE = "qPCR";
	private static final String P3_CONVENTIONAL_PCR_PROFILE = "Default";
	private static final String P3_S_CONVENTIONAL_PCR_PROFILE = "Default";
	public static final String P3_M_CONVENTIONAL_PCR_PROFILE = "Conventional";
	public static final String USER_CUSTOM_PROFILE = "User";
	
	private static int USER_CUSTOM_S_PROFILE_INDEX = 0; 
	private static int USER_CUSTOM_M_PROFILE_INDEX = 0;
	
	static ArrayList<String> singleplexPCRProfiles = new ArrayList<String>();
	static ArrayList<String> multiplexPCRProfiles = new ArrayList<String>();
	
	static {
		singleplexPCRProfiles.add(P3_S_CONVENTIONAL_PCR_PROFILE);
		singleplexPCRProfiles.add(P3_PROBE_PROFILE);
		singleplexPCRProfiles.add(P3_QPCR_PROFILE);
		singleplexPCRProfiles.add(USER_CUSTOM_PROFILE);
		
		USER_CUSTOM_S_PROFILE_INDEX = singleplexPCRProfiles.size() - 1;
		
		multiplexPCRProfiles.add(P3_M_CONVENTIONAL_PCR_PROFILE);
		multiplexPCRProfiles.add(P3_QPCR_PROFILE);
		multiplexPCRProfiles.add(USER_CUSTOM_PROFILE);
		
		USER_CUSTOM_M_PROFILE_INDEX = multiplexPCRProfiles.size() - 1;
	}

	/**
	 * Returns the shared static list itself, so a caller that changes it changes every later
	 * lookup.
	 */
	public static List<String> getProfiles(boolean isMultiplex) {
		if (isMultiplex ) {
			return multiplexPCRProfiles;
		}
		return singleplexPCRProfiles;
	}
	
	public static boolean loadSettings(String profileName, P3GlobalSettings targetObject, boolean isMultiplex) {
		
		// The prefix picks the stored profile set; "qPCR" with isMultiplex true is looked up as
		// "multiplex_qPCR".
		String finalProfileName= "singleplex_" + profileName;
		if (isMultiplex) {
			finalProfileName= "multiplex_" + profileName;
		}
		
		
		// "Default" calls pr_set_default_global_args_2 and sets normal PCR in both modes without a
		// profile lookup; "User" returns false and leaves targetObject untouched.
		if (profileName.equals(P3_S_CONVENTIONAL_PCR_PROFILE)) {
			targetObject.pr_set_default_global_args_2();
			targetObject.setPcrType(PCRType.NORMAL_PCR);
		}else if(profileName.equals(USER_CUSTOM_PROFILE)) {
			return false;
		}else {
			try {
				boulder.getP3SettingProfile(finalProfileName, targetObject);
				// "Conventional" uses normal PCR; for every other profile name the PCR type is not
				// set here.
				if (profileName.equals(P3_PROBE_PROFILE) || profileName.equals(P3_QPCR_PROFILE)) {
					targetObject.setPcrType(PCRType.Real_Time_PCR);
				} else if (profileName.equals(P3_M_CONVENTIONAL_PCR_PROFILE)) {
					targetObject.setPcrType(PCRType.NORMAL_PCR);
				}				
			}catch (Exception e) {
				// Any failure while loading is printed and reported as false.
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	private static void adjustSettings(P3GlobalSettings targetObject) {
		
	}
	
	/**
	 * Exact, case-sensitive match; unknown names fall back to the User index, so "Probe" with
	 * isMultiplex true, absent from the multiplex list, gives 2.
	 */
	public static int getProfileIndex(String fileID, boolean isMultiplex) {
		List<String> profiles = getProfiles(isMultiplex);
		for (int i = 0; i < profiles.size(); i++) {
			String name = profiles.get(i);
			if (name.equals(fileID)) {
				return i;
			}
		}
		if (isMultiplex) {
			return USER_CUSTOM_M_PROFILE_INDEX;
		}
		return USER_CUSTOM_S_PROFILE_INDEX;
	}
	
}
