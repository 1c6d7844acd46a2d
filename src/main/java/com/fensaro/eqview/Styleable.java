/*
 * Pairs index constants with attribute id arrays for two custom views. Each index is a position in
 * its array, so LineChartView_textColor (5) picks the sixth and last id.
 */
package com.fensaro.eqview;

public final class Styleable {
    public static final int CircleImageView_civ_border_color = 0;
    public static final int CircleImageView_civ_border_overlay = 1;
    public static final int CircleImageView_civ_border_width = 2;
    public static final int CircleImageView_civ_fill_color = 3;
    /**
     * Keep this order in step with the index constants above it.
     */
    public static final int[] CircleImageView = { 2130968741, 2130968742, 2130968743, 2130968744 };

    public static final int LineChartView_background = 0;
    public static final int LineChartView_gridColor = 1;
    public static final int LineChartView_lineColor = 2;
    public static final int LineChartView_orientation = 3;
    public static final int LineChartView_pointColor = 4;
    public static final int LineChartView_textColor = 5;
    public static final int[] LineChartView = { 2130968639, 2130968970, 2130969121, 2130969239, 2130969270, 2130969441 };
}
