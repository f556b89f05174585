/*
 * Holds an empty private firstRound method and a private inner record that pairs a motif string
 * with its start index.
 */
package com.calvetro.dbeditor;

public class CompareStrings {

	
	
	private void firstRound() {

	}

	/**
	 * Pairs a motif with the index at which it starts.
	 */
	private class MotifRecord
	{
		int startIndex = 0;
		String motif = "";

		public MotifRecord(int startIndex, String motif)
		{
			this.startIndex = startIndex;
			this.motif  = motif;
		}
		
		public int getStartIndex() {
			return startIndex;
		}

		
		public String getMotif() {
			return motif;
		}

		@Override
		public String toString()
		{
			// Formats as index, colon and motif, for example "5: ATG".
			return new StringBuilder().append(startIndex).append(": ").append(motif).toString();
		}
	}
}
