/*
 * Builds a grid of curve frequencies at class load and loads the eqbench library. It then passes
 * the grid to the native side through initFreq, which needs the library loaded first. The other
 * native methods set one band section or fill a caller's array with the frequency response.
 */
package com.fensaro.eqview;

public class Native {
    /**
     * 音频频率
     */
    public static final int[] FREQUENCIES = { 0x14, 0x1E, 0x28, 0x32, 0x64, 0xC8, 0x12C, 0x1F4, 0x3E8, 0x7D0, 0xBB8, 0x1388, 0x2710, 0x4E20 };

    private static float[] interpolatedFreqs;  // 插值后的频率数组
    private static int pointCount;  // 曲线上点的数量
    
    static {
        // Each of the 13 gaps between the 14 anchors gets 20 points, plus one slot for the top
        // end: 13*20+1 = 261.
        pointCount = ((FREQUENCIES.length - 1) * 20) + 1;
        interpolatedFreqs = new float[pointCount];
        System.loadLibrary("eqbench");
        int totalPoints = ((FREQUENCIES.length - 1) * 20) + 1;
        interpolatedFreqs = new float[totalPoints];
        // The loop below fills only indexes 0 to 259, so the top slot is set here.
        interpolatedFreqs[interpolatedFreqs.length - 1] = 20000.0f;
        // 相邻两个频率之间线性插入 20 个点
        for (int j = 1; j < FREQUENCIES.length; j++) {
            float baseFreq = FREQUENCIES[j - 1];
            // For neighbours 100 and 200 the step is 5, giving 100, 105, ..., 195; the next anchor
            // starts the next run.
            float deltaFreq = (FREQUENCIES[j] - baseFreq) / 20.0f;
            for (int k = 0; k < 20; k++) {
                interpolatedFreqs[((j - 1) * 20) + k] = baseFreq + (k * deltaFreq);
            }
        }
        initFreq(interpolatedFreqs, interpolatedFreqs.length);
    }

    // 初始化频率数组
    public static final native boolean initFreq(float[] freqs, int length);

    // 设置一个 EQ 频段的参数
    public static final native int eq_set_sect(int section, int eqType, int freq, float gain, float q);

    // 获取指定索引的插值频率
    public static int getInterpolatedFreq(int index) {
        // Indexes outside 0..pointCount-1 return -1; the cast drops any fraction, so 102.5 becomes
        // 102.
        if (index >= 0 && index < pointCount) {
            return (int) interpolatedFreqs[index];
        }
        return -1;
    }

    // 获取曲线上点的数量
    public static int getPointCount() {
        return pointCount;
    }

    // 获取频率响应数据，结果写入传入的数组
    public static final native int eq_get_freqresponse(float[] freqResponse);
}
