/*
 * Shared Random created on first use and seeded with the current time, so every caller draws from
 * one sequence.
 */
package es.drarafen.utils;

import java.util.Random;

public class RandomNumberGenerator extends Random {

	private static final long serialVersionUID = -313972257179480611L;
	private static RandomNumberGenerator me = null;

	protected RandomNumberGenerator() { 
		super();
		this.setSeed(System.currentTimeMillis());
	}

	/** Returns a seeded RandomNumberGenerator instance
	 * @return the instance
	 */
	public static synchronized RandomNumberGenerator getInstance() {
		// getInstance is synchronized so two threads cannot each create an instance.
		if (me == null) {
			 me= new RandomNumberGenerator();
		}
		return me;
	}
	
}
