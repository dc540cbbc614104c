/*
 * Static linear congruential generator, seeded once from the clock, that returns 15-bit values
 * reduced into the requested ranges.
 */
package com.pribevan.mars.core.common.random;

public class LcgRandom {

	private static int seed;
	static
	{
		// Brings the millisecond time below 2^31 so it fits an int seed.
		seed = (int) (System.currentTimeMillis() % (long) (2147483647 + 1));
	}

	public static int nextPercent()
	{
		return advance() % 100;
	}

	public static int nextBounded(int max)
	{
		// A zero or negative bound returns 0.
		if (max <= 0)
		{
			return 0;
		}
		return advance() % max;
	}
	
	public static int nextInRange(int min,int max) {
		// [min,max)
		return min + LcgRandom.nextBounded(max - min);
	}

	private static int advance()
	{
		seed = seed * 214013 + 2531011;
		// The seed wraps in int arithmetic, and bits 16 to 30 give 0 to 32767.
		return (seed >> 16) & 0x7fff;
	}
}
