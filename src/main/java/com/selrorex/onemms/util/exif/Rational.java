package com.selrorex.onemms.util.exif;

/**
 * The rational data type, usually used to present GPS data in EXIF.
 */
public class Rational {
    private final long mNumerator;
    private final long mDenominator;

    /**
     * Construct a rational with the specified numerator and denominator.
     *
     * @param numerator The numerator.
     * @param denominator The denominator.
     */
    public Rational(long numerator, long denominator) {
        // Values are stored as given: no reduction, and a zero denominator is accepted.
        mNumerator = numerator;
        mDenominator = denominator;
    }

    /**
     * @return The numerator of the rational data.
     */
    public long getNumerator() {
        return mNumerator;
    }

    /**
     * @return The denominator of the rational data.
     */
    public long getDenominator() {
        return mDenominator;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (obj instanceof Rational) {
                Rational data = (Rational) obj;

                // Exact field comparison, so 1/2 and 2/4 are not equal.
                if (mNumerator == data.mNumerator && mDenominator == data.mDenominator) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields, e.g. 3/4, without reducing them.
        return mNumerator + "/" + mDenominator;
    }
}
