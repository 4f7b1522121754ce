/*
 * Holds shared BigDecimal constants and static arithmetic helpers: decimal digit counting, integer
 * division rounded toward negative infinity (with an optional remainder returned through a
 * one-element array), and BigDecimal remainders. The class keeps no mutable state.
 */
package com.drabenix.xml.types;

import java.math.BigDecimal;

/**
 * BigDecimal constants and integer arithmetic helpers.
 */

public final class Arithmetic {

	// Constants grouped by their value
	public final static BigDecimal _0_ = new BigDecimal(0);

	public final static BigDecimal _1_ = new BigDecimal(1);

	public final static BigDecimal _4_ = new BigDecimal(4);

	public final static BigDecimal _NEG_1_ = new BigDecimal(-1);

	public final static BigDecimal _12_ = new BigDecimal(12);

	public final static BigDecimal _24_ = new BigDecimal(24);

	public final static BigDecimal _60_ = new BigDecimal(60);

	public final static BigDecimal _60_x_60_ = new BigDecimal(60 * 60);

	public final static BigDecimal _60_x_60_x_24_ = new BigDecimal(60 * 60
			* 24);

	public final static BigDecimal _100_ = new BigDecimal(100);

	public final static BigDecimal _400_ = new BigDecimal(400);

	public final static BigDecimal _1000_ = new BigDecimal(1000);

	public final static BigDecimal _365_ = new BigDecimal(365);

	private final static BigDecimal _0_POINT_5_ = new BigDecimal("0.5");

	/**
	 * The minus sign counts as one digit, and zero yields 0; for example, -42 gives 1 for the sign
	 * plus 2 for the digits, totalling 3.
	 */
	public static int countDigits(final int n) {
		int digits = 0;
		int val = n;
		if (val < 0) {
			digits++;
			val = -val;
		}
		while (val > 0) {
			val = val / 10;
			digits++;
		}
		return digits;
	}

	public static int countDigits(final long n) {
		int digits = 0;
		long val = n;
		if (val < 0) {
			digits++;
			val = -val;
		}
		while (val > 0) {
			val = val / 10;
			digits++;
		}
		return digits;
	}

	// Division rounding toward negative infinity
	public static long floorDivide(final long a, final long b) {
		// For a negative dividend and a positive divisor, truncating (a+1)/b and subtracting 1
		// gives the floor; for example, a=-7, b=2 gives -6/2-1 = -4.
		return (a >= 0) ? (a / b) : ((a + 1) / b - 1);
	}

	public static int floorDivide(final int a, final int b) {
		return (a >= 0) ? (a / b) : ((a + 1) / b - 1);
	}

	public static int floorDivide(final int a, final int b, final int[] remainder) {
		if (a >= 0) {
			remainder[0] = a % b;
			return a / b;
		} else {
			final int q = (a + 1) / b - 1;
			// With q floored, the remainder is never negative for a positive divisor; for example,
			// -7 - (-4*2) = 1.
			remainder[0] = a - (q * b);
			return q;
		}
	}

	public static int floorDivide(final long a, final int b, final int[] remainder) {
		if (a >= 0) {
			remainder[0] = (int) (a % b);
			return (int) (a / b);
		} else {
			final int q = (int) ((a + 1) / b - 1);
			remainder[0] = (int) (a - (q * b));
			return q;
		}
	}

	public static int moduloInt(final BigDecimal a, final BigDecimal b) {
		// The quotient keeps a's scale, so for integral operands it is the floor; for example,
		// a=-7, b=3 gives -3, and -7+9 = 2.
		final BigDecimal divisionResult = a.divide(b, BigDecimal.ROUND_FLOOR);
		final BigDecimal floorResult = divisionResult.multiply(b);
		return a.subtract(floorResult).intValue();
	}

	// Adds 0.5 so that the truncating intValue() rounds the remainder
	public static int moduloInt(final BigDecimal a, final BigDecimal b,
			final BigDecimal floorDivResult) {
		// The caller supplies the floor quotient; for example, a=7.6, b=3, quotient 2 gives
		// 1.6+0.5 = 2.1, which truncates to 2.
		return a.subtract(floorDivResult.multiply(b)).add(_0_POINT_5_)
				.intValue();
	}

	public static BigDecimal modulo(final BigDecimal a, final BigDecimal b,
			final BigDecimal floorDivResult) {
		return a.subtract(floorDivResult.multiply(b));
	}
}
