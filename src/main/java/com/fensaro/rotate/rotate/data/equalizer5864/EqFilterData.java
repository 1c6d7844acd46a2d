/*
 * A per-channel SpeakDelayData subtype that adds nothing beyond the base constructor.
 */
package com.fensaro.rotate.rotate.data.equalizer5864;

import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager;

public class EqFilterData extends SpeakDelayManager.SpeakDelayData {
    public EqFilterData(int channelId) {
        super(channelId);
    }
}
