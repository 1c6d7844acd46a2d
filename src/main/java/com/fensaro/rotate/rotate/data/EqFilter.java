/*
 * Holds one biquad filter's parameters (type, center frequency, Q, gain) and turns them into a
 * magnitude response in dB at 600 log-spaced points, assuming a 48000 Hz sample rate. Each setter
 * except setReversed marks the filter changed, and recalculate rebuilds coefficients and response
 * only when that flag is set. The frequency and kernel tables are static, built once in the static
 * block and shared by all filters. scratchGains is a separate shared buffer that only
 * updateScratchGains writes.
 */
package com.fensaro.rotate.rotate.data;

public class EqFilter {
    private int filterType;
    private double centerFreq;
    private double qFactor;
    private double gainDb;
    private boolean changed = false;

    private double gainLinear;
    private double a1Coef, a2Coef;
    private double b0Coef, b1Coef, b2Coef;

    private boolean reversed;
    private double a0Norm;

    private int filterSubtype;
    private double alpha, omega;

    private double numSquared;
    private double numCrossScaled;
    private double numCross;
    private double b0b2Product;

    private double denSquared;
    private double denCross;

    private double[] response;
    /**
     * The static arrays are shared by every instance, so all filter responses use the same 600
     * indices and frequencies.
     */
    private static double[] frequencies = new double[600];
    private static double[] kernelTable = new double[600];
    private static double[] scratchGains = new double[600];
    private static double[] logFreqOffset = new double[600];
    private static double log10Two = Math.log10(2.0);

    static {
        for (int i = 0; i < 600; i++) {
            // This reduces to 20·10^(i/200) Hz: index 0 is 20 Hz, index 200 is 200 Hz and index
            // 400 is 2000 Hz.
            frequencies[i] = 10.0D * Math.pow(10.0, log10Two + i / 200.0);
            // Equals log10(f/20), which is simply i/200, running from 0 up to about 2.99.
            logFreqOffset[i] = Math.log10(frequencies[i] / 10.0D) - log10Two;
        }
        // The last point is pinned to exactly 20000 Hz, and its offset is set to exactly 3 to
        // match.
        frequencies[599] = 20000.0;
        logFreqOffset[599] = Math.log10(2000.0D) - log10Two;

        // Stores 4·sin²(ω/2) with ω = 2πf/48000, the form the magnitude formula in recalculate
        // uses. At 1000 Hz, ω ≈ 0.1309 and the entry is about 0.0171.
        for (int i = 0; i < 600; i++) {
            kernelTable[i] = 2.0 * Math.PI * frequencies[i] / 48000.0;
            kernelTable[i] = 4.0 * Math.pow(Math.sin(kernelTable[i] / 2.0), 2.0D);
        }
    }

    public static float getScratchGain(int i) {
        return (float) scratchGains[i];
    }

    /**
     * Produces a straight line in log frequency. For example, scale 2 and center 24 give 24 at
     * index 0, 26 at index 200 and 30 at index 599.
     */
    public static void updateScratchGains(double scale, int gainCenter) {
        for (int i = 0; i < 600; i++)
            scratchGains[i] = scale * logFreqOffset[i] + gainCenter;
    }

    public float getResponse(int i) {
        return (float) response[i];
    }

    public void setCenterFreq(double d) {
        centerFreq = d;
        changed = true;
    }

    public void setFilterSubtype(int type) {
        filterSubtype = type;
        changed = true;
    }

    /**
     * The subtype is read here, so setFilterSubtype must be called before this setter for the
     * extra dB to apply.
     */
    public void setGainDb(double d) {
        gainDb = d;

        // Subtype 2 adds 1 dB to the configured gain.
        if (filterSubtype == 2)
            gainDb++;

        changed = true;
    }

    public void setQFactor(double d) {
        qFactor = d;
        changed = true;
    }

    /**
     * Does not set changed, so a new value only takes effect the next time another setter triggers
     * recalculation.
     */
    public void setReversed(boolean reverse) {
        reversed = reverse;
    }

    public void setFilterType(int type) {
        filterType = type;
        changed = true;
    }

    public EqFilter(int type, double freq, double q, double gain) {

        filterType = type;
        centerFreq = freq;
        qFactor = q;
        gainDb = gain;
        changed = true;
        reversed = false;
        filterSubtype = 0;
        response = new double[600];
    }

    /**
     * Returns false and does no work when nothing has changed. The constructor sets changed, so
     * the first call always computes.
     */
    public boolean recalculate() {
        if (!changed)
            return false;

        changed = false;
        // For types 7 and 8 the subtype overrides any Q set earlier: subtype 0 gives 0.65, 1 gives
        // 0.5, 2 gives 0.3, and any other subtype keeps the set Q.
        if (filterType == 8 || filterType == 7) {
            omega = centerFreq * Math.PI * 2.0D / 48000;
            switch (filterSubtype) {
                default:
                    break;
                case 0:
                    qFactor = 0.65D;
                    omega = omega * 1.0D;
                    break;
                case 1:
                    qFactor = 0.5D;
                    break;
                case 2:
                    qFactor = 0.3D;
                    break;
            }
            // alpha = sin(ω)/(2Q). For example, 1000 Hz with Q 0.65 gives about 0.1305/1.3 ≈
            // 0.100.
            alpha = Math.sin(omega) / (qFactor * 2.0D);
        } else {
            omega = centerFreq * Math.PI * 2.0D / 48000;
            alpha = Math.sin(omega) / (qFactor * 2.0D);
        }
        // Amplitude factor A = 10^(dB/40). For example, 6 dB gives about 1.413.
        gainLinear = Math.pow(10.0D, gainDb / 40D);
        switch (filterType) {
            // Peaking form. Every coefficient is divided by a0, so the denominator's leading term
            // becomes 1.
            case 0:
                a0Norm = 1.0D + alpha / gainLinear;
                b0Coef = (1.0D + alpha * gainLinear) / a0Norm;
                b1Coef = -2D * Math.cos(omega) / a0Norm;
                b2Coef = (1.0D - alpha * gainLinear) / a0Norm;
                a1Coef = -2D * Math.cos(omega) / a0Norm;
                a2Coef = (1.0D - alpha / gainLinear) / a0Norm;
                break;

            // Low-pass form, already divided by 1+alpha, so a0Norm is 1.
            case 3:
            case 7:
                b0Coef = (1.0D - Math.cos(omega)) / 2D / (alpha + 1.0D);
                b1Coef = (1.0D - Math.cos(omega)) / (alpha + 1.0D);
                b2Coef = b0Coef;
                a0Norm = 1.0D;
                a1Coef = -2D * Math.cos(omega) / (alpha + 1.0D);
                a2Coef = (1.0D - alpha) / (alpha + 1.0D);
                break;

            // High-pass form, normalized in the same way as the low-pass case.
            case 4:
            case 8:
                b0Coef = (1.0D + Math.cos(omega)) / 2D / (alpha + 1.0D);
                b1Coef = (-1D - Math.cos(omega)) / (alpha + 1.0D);
                b2Coef = b0Coef;
                a0Norm = 1.0D;
                a1Coef = -2D * Math.cos(omega) / (alpha + 1.0D);
                a2Coef = (1.0D - alpha) / (alpha + 1.0D);
                break;

            // Low-shelf form with A-dependent terms, divided by its own a0.
            case 5:
                a0Norm = gainLinear + 1.0D + (gainLinear - 1.0D) * Math.cos(omega) + 2D * Math.sqrt(gainLinear) * alpha;
                b0Coef = gainLinear * ((gainLinear + 1.0D) - (gainLinear - 1.0D) * Math.cos(omega) + 2D * Math.sqrt(gainLinear) * alpha)
                        / a0Norm;
                b1Coef = 2D * gainLinear * ((gainLinear - 1.0D) - (gainLinear + 1.0D) * Math.cos(omega)) / a0Norm;
                b2Coef = gainLinear * ((gainLinear + 1.0D) - (gainLinear - 1.0D) * Math.cos(omega) - 2D * Math.sqrt(gainLinear) * alpha)
                        / a0Norm;
                a1Coef = -2D * ((gainLinear - 1.0D) + (gainLinear + 1.0D) * Math.cos(omega)) / a0Norm;
                a2Coef = ((gainLinear + 1.0D) + (gainLinear - 1.0D) * Math.cos(omega) - 2D * Math.sqrt(gainLinear) * alpha) / a0Norm;
                break;

            // High-shelf form, the mirror image of case 5 with the signs of the cosine terms
            // flipped.
            case 6:
                a0Norm = gainLinear + 1.0D - (gainLinear - 1.0D) * Math.cos(omega) + 2D * Math.sqrt(gainLinear) * alpha;
                b0Coef = gainLinear * ((gainLinear + 1.0D) + (gainLinear - 1.0D) * Math.cos(omega) + 2D * Math.sqrt(gainLinear) * alpha)
                        / a0Norm;
                b1Coef = -2D * gainLinear * ((gainLinear - 1.0D) + (gainLinear + 1.0D) * Math.cos(omega)) / a0Norm;
                b2Coef = gainLinear * ((gainLinear + 1.0D) + (gainLinear - 1.0D) * Math.cos(omega) - 2D * Math.sqrt(gainLinear) * alpha)
                        / a0Norm;
                a1Coef = 2D * ((gainLinear - 1.0D) - (gainLinear + 1.0D) * Math.cos(omega)) / a0Norm;
                a2Coef = ((gainLinear + 1.0D) - (gainLinear - 1.0D) * Math.cos(omega) - 2D * Math.sqrt(gainLinear) * alpha) / a0Norm;
                break;

            // Any other type leaves the coefficients from the previous calculation in place.
            default:
                break;
        }
        // With φ from kernelTable, the squared magnitude is [(b0+b1+b2)² − φ(4b0b2 + b1(b0+b2)) +
        // φ²b0b2] over the same expression with a0 = 1. These fields precompute its pieces.
        numSquared = (b0Coef + b1Coef + b2Coef) * (b0Coef + b1Coef + b2Coef);
        b0b2Product = b0Coef * b2Coef;
        numCross = b1Coef * (b0Coef + b2Coef);
        numCrossScaled = 4D * b0b2Product;
        denSquared = (1.0D + a1Coef + a2Coef) * (1.0D + a1Coef + a2Coef);
        denCross = a1Coef * (1.0D + a2Coef) + 4D * a2Coef;
        // A reversed type 7 or 8 filter gets an all-zero response, although its coefficients were
        // still computed and true is returned.
        if (reversed && (filterType == 8 || filterType == 7)) {
            for (int i = 0; i < 600; i++)
                response[i] = 0.0D;

            return true;
        }
        for (int i = 0; i < 600; i++) {
            // Gives dB as 10·log10 of the squared magnitude. At φ = 0 it reduces to
            // 10·log10((b0+b1+b2)²/(1+a1+a2)²).
            response[i] = 10D * Math.log10(numSquared + (b0b2Product * kernelTable[i] - (numCross + numCrossScaled)) * kernelTable[i])
                    - 10D * Math.log10(denSquared + (1.0D * a2Coef * kernelTable[i] - denCross) * kernelTable[i]);
        }

        // For types 7 and 8 the curve is scaled by gainDb, so a gain of 0 flattens it to zero and
        // a gain of 3 triples every point.
        if (filterType == 8 || filterType == 7) {
            for (int i = 0; i < 600; i++)
                response[i] *= gainDb;

        }
        return true;
    }

    @Override
    public String toString() {
        return "EQ_Filter_Data{" +
                "type=" + filterType +
                ", Fc=" + centerFreq +
                ", Q=" + qFactor +
                ", Gain=" + gainDb +
                ", changed=" + changed +
                ", fp_type=" + filterSubtype +
                '}';
    }
}
