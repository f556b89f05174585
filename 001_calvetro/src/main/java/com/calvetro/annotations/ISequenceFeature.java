package com.calvetro.annotations;

import org.biojava.nbio.genome.parsers.gff.Location;

/**
 * A feature placed on a sequence by a GFF-style Location.
 */
public interface ISequenceFeature {

	/**
	 * @return the location
	 */
	public Location getLocation();
	
	public Object getType();

	/**
	 * Paired with setSequence; the spelling of the getter is part of the interface.
	 */
	public Object getSequance();

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(Location location);

	/**
	 * @param sequence
	 *            the sequence to set
	 */
	public void setSequence(Object sequence);

}
