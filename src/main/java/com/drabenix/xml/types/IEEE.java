/*
 * Holds the bit masks, shifts, biases, decimal exponent limits and power tables for taking apart
 * and rebuilding IEEE-754 doubles and floats. Most members are plain constants. The static
 * initializer fills BIGINT_POWER_OF_5 once at class load: it copies the long table for small
 * powers and multiplies earlier entries for large ones. Each entry therefore depends on entries
 * below it having been filled first.
 */
package com.drabenix.xml.types;

/**
 * Internal class; constants and tables for IEEE-754 floating point numbers.
 */
public final class IEEE {

    /**
     * Masks for an IEEE-754 double precision floating point
     */
    public static final long DOUBLE_SIGN_MASK     = 0x8000000000000000L;
    /**
     * The exponent field is bits 52 to 62 and the fraction is bits 0 to 51, which is why the
     * exponent shift is 52.
     */
    public static final long DOUBLE_EXPONENT_MASK = 0x7FF0000000000000L;
    public static final long DOUBLE_FRACTION_MASK = 0x000FFFFFFFFFFFFFL;

    public static final int  DOUBLE_EXPONENT_SHIFT = 52;
    public static final int  DOUBLE_EXPONENT_BIAS  = 1023;

    /**
     * Equals 2^52, one bit above the fraction mask: the implicit leading bit of a normal double's
     * significand.
     */
    public static final long DOUBLE_FRACTION_HOB   = DOUBLE_FRACTION_MASK + 1;
    /**
     * The bias 1023 placed in the exponent field with a zero fraction, which is the bit pattern of
     * 1.0 (0x3FF0000000000000).
     */
    public static final long DOUBLE_EXPONENT_OF_ONE = (long) DOUBLE_EXPONENT_BIAS << DOUBLE_EXPONENT_SHIFT;

    public static final long DOUBLE_HIGH_BYTE = 0xFF00000000000000L;
    public static final long DOUBLE_HIGH_BIT  = 0x8000000000000000L;

    public static final int DOUBLE_MAX_SMALL_EXPONENT =  62;
    public static final int DOUBLE_MIN_SMALL_EXPONENT = -21;

    /**
     * Constants used in parsing and serialization
     */
    public static final int DOUBLE_MAX_EXPONENT = 308;
    public static final int DOUBLE_MIN_EXPONENT = -324;
    public static final int MAX_DECIMAL_DIGITS  = 15;
    public static final int MAX_INTEGER_DIGITS  = 9;

    /**
     * Masks for an IEEE-754 single precision floating point
     */
    public static final int SINGLE_SIGN_MASK     = 0x80000000;
    public static final int SINGLE_EXPONENT_MASK = 0x7F800000;
    public static final int SINGLE_FRACTION_MASK = 0x007FFFFF;

    public static final int SINGLE_EXPONENT_SHIFT = 23;
    public static final int SINGLE_EXPONENT_BIAS  = 127;

    /**
     * Equals 2^23, the implicit leading significand bit of a normal float.
     */
    public static final int SINGLE_FRACTION_HOB = SINGLE_FRACTION_MASK + 1;

    public static final int SINGLE_MAX_EXPONENT = 38;
    public static final int SINGLE_MIN_EXPONENT = -45;

    /**
     * 127 shifted left by 23 gives 0x3F800000, the bit pattern of 1.0f.
     */
    public static final int SINGLE_EXPONENT_OF_ONE = SINGLE_EXPONENT_BIAS << SINGLE_EXPONENT_SHIFT;

    public static final int SINGLE_HIGH_BYTE = 0xFF000000;
    public static final int SINGLE_HIGH_BIT  = 0x80000000;

    public static final int SINGLE_MAX_SMALL_EXPONENT =  62;
    public static final int SINGLE_MIN_SMALL_EXPONENT = -21;

    /**
     * Entry i is 5^i, from 5^0 to 5^13; 5^14 would exceed the int range.
     */
    public static final int INT32_POWER_OF_5[] = new int[] {
                        1,
                        5,
                        25,
                        125,
                        625,
                        3125,
                        15625,
                        78125,
                        390625,
                        1953125,
                        9765625,
                        48828125,
                        244140625,
                        1220703125
        };

    /**
     * Entry i is 5^i, from 5^0 to 5^26, so the index equals the exponent.
     */
    public static final long INT64_POWER_OF_5[] = new long[] {
                      1L,
                      5L,
                      25L,
                      125L,
                      625L,
                      3125L,
                      15625L,
                      78125L,
                      390625L,
                      1953125L,
                      9765625L,
                      48828125L,
                      244140625L,
                      1220703125L,
                      6103515625L,
                      30517578125L,
                      152587890625L,
                      762939453125L,
                      3814697265625L,
                      19073486328125L,
                      95367431640625L,
                      476837158203125L,
                      2384185791015625L,
                      11920928955078125L,
                      59604644775390625L,
                      298023223876953125L,
                      1490116119384765625L
        };

    /**
     * From index 1 on, entry i is the bit length of 5^i; for example, 625 = 5^4 is 1001110001 in
     * binary, ten bits.
     */
    public static final int NUMBER_OF_5_BITS[] = new int[] {
                         0,
                         3,
                         5,
                         7,
                        10,
                        12,
                        14,
                        17,
                        19,
                        21,
                        24,
                        26,
                        28,
                        31,
                        33,
                        35,
                        38,
                        40,
                        42,
                        45,
                        47,
                        49,
                        52,
                        54,
                        56,
                        59,
                        61
        };

    /**
     * Powers 10^0 to 10^22, each exactly representable as a double.
     */
    public static final double  DOUBLE_POWER_OF_10[] = new double [] {
          1.0e0,
          1.0e1, 1.0e2, 1.0e3, 1.0e4, 1.0e5,   1.0e6,   1.0e7,   1.0e8,   1.0e9,
         1.0e10,1.0e11,1.0e12,1.0e13,1.0e14,  1.0e15,  1.0e16,  1.0e17,  1.0e18,  1.0e19,
         1.0e20,1.0e21,1.0e22
    };

    /**
     * Evaluates to 22, the largest exponent the table holds.
     */
    public static final int  MAX_DOUBLE_POWER_OF_10 = DOUBLE_POWER_OF_10.length - 1;

    /**
     * Powers 10^0 to 10^10 as floats; 5^10 = 9765625 fits the 24-bit float significand, so each is
     * exact.
     */
    public static final float   SINGLE_POWER_OF_10[] = new float [] {
        1.0e0f,
        1.0e1f,       1.0e2f,        1.0e3f,        1.0e4f,        1.0e5f,        1.0e6f,        1.0e7f,        1.0e8f,        1.0e9f,
        1.0e10f
    };

    /**
     * Entry k is 10^(16·2^k). Multiplying selected entries forms any multiple of 16 up to 496 in
     * the exponent.
     */
    public static final  double BIG_POWER_OF_10[] = new double[] {
        1.0e16,       1.0e32,        1.0e64,        1.0e128,       1.0e256
    };

    /**
     * Reciprocal counterparts of BIG_POWER_OF_5's neighbour table, with entry k being
     * 10^-(16·2^k).
     */
    public static final  double TINY_POWER_OF_10[] = new double[] {
        1.0e-16,      1.0e-32,       1.0e-64,       1.0e-128,      1.0e-256
    };

    /**
     * Holds 5^0 through 5^324, enough for any decimal exponent of a double, subnormals included.
     */
    public static final BigInt  BIGINT_POWER_OF_5[] = new BigInt[-DOUBLE_MIN_EXPONENT + 1];

    static {
        int i;

        // Initialize the powers of five
        for (i = 0; i < INT64_POWER_OF_5.length; i++) 
            BIGINT_POWER_OF_5[i] = new BigInt(INT64_POWER_OF_5[i]);

        // Larger powers are built as the product of two smaller ones
        for (i = INT64_POWER_OF_5.length; i < BIGINT_POWER_OF_5.length; i++) {
            // The exponent is split into nearly equal halves, i2 = floor(i/2) and i1 = i - i2. For
            // i = 27 this gives 13 and 14, so 5^27 = 5^13 · 5^14.
            int i2 = (i >> 1),
                i1 = i - i2;
            BigInt bi1;

            // Each factor is taken from the smallest table that holds it. For i2 = 13 that is the
            // int table.
            if (i2 < INT32_POWER_OF_5.length)
                bi1 = new BigInt(INT32_POWER_OF_5[i2]);
            else if (i2 < INT64_POWER_OF_5.length)
                bi1 = new BigInt(INT64_POWER_OF_5[i2]);
            else
                bi1 = BIGINT_POWER_OF_5[i2];

			// When i1 is below 14, the int power is passed directly to multiply with no BigInt
			// built for it.
			if (i1 < INT32_POWER_OF_5.length)
				BIGINT_POWER_OF_5[i] = bi1.multiply(INT32_POWER_OF_5[i1]);
			else
			{
				BigInt bi2;
				// For i ≥ 27, i1 is at most i - 13, so BIGINT_POWER_OF_5[i1] was filled in an
				// earlier iteration.
				if (i1 < INT64_POWER_OF_5.length)
					bi2 = new BigInt(INT64_POWER_OF_5[i1]);
				else
					bi2 = BIGINT_POWER_OF_5[i1];

				BIGINT_POWER_OF_5[i] = bi1.multiply(bi2);
			}
        }
    }

}
