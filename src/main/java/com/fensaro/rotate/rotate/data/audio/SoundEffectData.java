/*
 * Keeps the effect values in fields, rebuilds the three outgoing frames from them on demand, and
 * pushes each setter or toggle into whatever views are bound. The frame builders write into arrays
 * that are reused, so every call returns the same array and overwrites the result of the previous
 * call. Views bind in two independent groups, compressor and sub bands, and refresh updates a
 * group only once it is bound.
 */
package com.fensaro.rotate.rotate.data.audio;

import android.widget.ImageView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

/**
 * Sound effect of the equaliser screen: the compressor, two sub bands with their switches,
 * surround and loudness, and the filter-type indicator of the effect chips. Bound views follow
 * every change. Frames: first effect 5A 46 0B sub1 on, sub1 level, sub2 on, sub2 level; second
 * effect 5A 46 0C compressor, surround, loudness; indicator 5A 46 0D type.
 */
public class SoundEffectData extends UnsignedByteBase {
    private int compress;
    private int sub1;
    private int sub2;
    /**
     * Both sub bands start switched on, so a fresh instance reports them as enabled in the first
     * frame.
     */
    private boolean sub1On = true;
    private boolean sub2On = true;
    private boolean surround;
    private boolean loudness;
    /**
     * Unlike the other values, setIndicator does not call refresh, since no view for the indicator
     * is bound here.
     */
    private int indicator;
    private final byte[] firstEffect = {0x5a, 0x46, 0x0b, 0, 0, 0, 0};
    private final byte[] secondEffect = {0x5a, 0x46, 0x0c, 0, 0, 0};
    private final byte[] indicatorCommand = {0x5a, 0x46, 0x0d, 0};
    private ConnectionManager.DataListener listener;
    private TextView compressText, sub1Text, sub2Text;
    private ImageView surroundSwitch, loudnessSwitch, sub1Switch, sub2Switch;
    private VerticalSeekBar sub1Bar, sub2Bar;

    public int getCompressProgress() {
        return compress;
    }

    public int getSub1Progress() {
        return sub1;
    }

    public int getSub2Progress() {
        return sub2;
    }

    public void setDynamicComp(int value) {
        compress = value;
        refresh();
    }

    public void setFirstLevel(int value) {
        sub1 = value;
        refresh();
    }

    public void setSecondLevel(int value) {
        sub2 = value;
        refresh();
    }

    /**
     * Toggles only flip the stored flag and repaint; nothing is sent from here, and the new value
     * goes out in the next frame a caller builds.
     */
    public void toggleSurround() {
        surround = !surround;
        refresh();
    }

    public void toggleSubBandOne() {
        sub1On = !sub1On;
        refresh();
    }

    public void toggleSubBandTwo() {
        sub2On = !sub2On;
        refresh();
    }

    public void toggleLoudness() {
        loudness = !loudness;
        refresh();
    }

    public int getIndicator() {
        return indicator;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    public byte[] getFirstEffectBytes() {
        firstEffect[3] = (byte) (sub1On ? 1 : 0);
        // The cast keeps only the low eight bits, so a level of 300 would go out as 44; levels are
        // sent as stored, with no range check.
        firstEffect[4] = (byte) sub1;
        firstEffect[5] = (byte) (sub2On ? 1 : 0);
        firstEffect[6] = (byte) sub2;
        return firstEffect;
    }

    public byte[] getSecondEffectBytes() {
        secondEffect[3] = (byte) compress;
        secondEffect[4] = (byte) (surround ? 1 : 0);
        secondEffect[5] = (byte) (loudness ? 1 : 0);
        return secondEffect;
    }

    public byte[] buildCommand() {
        // The same low-byte cast applies here: an indicator of 256 would go out as 0.
        indicatorCommand[3] = (byte) indicator;
        return indicatorCommand;
    }

    /** The screen that shows this effect. */
    public void setListener(ConnectionManager.DataListener listener) {
        this.listener = listener;
    }

    public void bindCompressViews(TextView compressText, ImageView surroundSwitch, ImageView loudnessSwitch) {
        this.compressText = compressText;
        this.surroundSwitch = surroundSwitch;
        this.loudnessSwitch = loudnessSwitch;
        // Refreshing on bind shows the current values at once instead of waiting for the next
        // change.
        refresh();
    }

    public void bindSubViews(TextView sub1Text, TextView sub2Text, ImageView sub1Switch, ImageView sub2Switch,
                             VerticalSeekBar sub1Bar, VerticalSeekBar sub2Bar) {
        this.sub1Text = sub1Text;
        this.sub2Text = sub2Text;
        this.sub1Switch = sub1Switch;
        this.sub2Switch = sub2Switch;
        this.sub1Bar = sub1Bar;
        this.sub2Bar = sub2Bar;
        refresh();
    }

    private void refresh() {
        // Only compressText is checked, because bindCompressViews sets all three views of this
        // group together.
        if (compressText != null) {
            compressText.setText(String.valueOf(compress));
            surroundSwitch.setImageResource(surround ? R.mipmap.switch_on : R.mipmap.switch_off);
            loudnessSwitch.setImageResource(loudness ? R.mipmap.switch_on : R.mipmap.switch_off);
        }
        // sub1Text stands for the whole sub-band group, which bindSubViews sets in one call.
        if (sub1Text != null) {
            sub1Text.setText(String.valueOf(sub1));
            sub2Text.setText(String.valueOf(sub2));
            sub1Switch.setImageResource(sub1On ? R.mipmap.switch_on : R.mipmap.switch_off);
            sub2Switch.setImageResource(sub2On ? R.mipmap.switch_on : R.mipmap.switch_off);
            // A sub band that is switched off keeps its level but cannot be moved.
            sub1Bar.setEnabled(sub1On);
            sub2Bar.setEnabled(sub2On);
        }
    }
}
