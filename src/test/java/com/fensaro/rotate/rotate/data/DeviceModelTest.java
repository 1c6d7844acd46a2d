package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Frames from the device, as delivered by the parser (length byte first), reach the model. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    private static byte[] frame(int... payload) {
        byte[] data = new byte[payload.length + 1];
        data[0] = (byte) data.length;
        for (int i = 0; i < payload.length; i++) {
            data[i + 1] = (byte) payload[i];
        }
        return data;
    }

    @Test
    public void theStatusFramePicksTheChipsProcessorAndItsSources() {
        DspDataManager manager = DspDataManager.getInstance();
        manager.onPacket(0, frame('Z', 'S', 3, 0x05, 0x01, 40, 0));
        assertTrue(DspDataManager.getProcessor() instanceof Chip40Processor);
        assertEquals(3, DspDataManager.getProcessor().getSourceMode());
        // Bits 0 and 2 of the low byte, bit 0 of the high byte.
        assertEquals(1, DspDataManager.getProcessor().outputFlags[0]);
        assertEquals(0, DspDataManager.getProcessor().outputFlags[1]);
        assertEquals(1, DspDataManager.getProcessor().outputFlags[2]);
        assertEquals(1, DspDataManager.getProcessor().outputFlags[8]);

        manager.onPacket(0, frame('Z', 'S', 0, 0, 0, 56, 0));
        assertTrue(DspDataManager.getProcessor() instanceof ExtendedEqualizer);
        manager.onPacket(0, frame('Z', 'S', 0, 0, 0, 88, 0));
        assertTrue(DspDataManager.getProcessor() instanceof EqDataController);
    }

    @Test
    public void theVolumeFrameSetsTheMainVolumeAndItsFlag() {
        DspDataManager.getInstance().onPacket(0, frame('Z', 'S', 0, 0, 0, 5, 0));
        DspDataManager.getInstance().onPacket(5, frame('Z', 'E', 27, 2));
        assertEquals(27, DspDataManager.getProcessor().getMainVolume());
        assertEquals(2, DspDataManager.getProcessor().getVolumeFlag());
    }

    @Test
    public void theFiftySixFamilysHelpersFollowTheChannelMode() {
        DspDataManager manager = DspDataManager.getInstance();
        manager.onPacket(0, frame('Z', 'S', 0, 0, 0, 56, 0));
        EqSettings processor = DspDataManager.getProcessor();
        // Helper frame: group (channel mode) 2, slot 1, low pass at 1000 Hz.
        manager.onPacket(6, frame('Z', 'F', 56, 7, 2, 1, 0x03, 0xE8, 0, 0, 20, 0, 0));

        assertEquals(2, processor.getBalanceData().getChannelMode());
        HlpData helper = processor.getHelper(1);
        assertSame(helper, processor.getHlpData());
        assertEquals(1000, helper.getFreq());
    }

    @Test
    public void theFortyFamilysSpeakerPositionAndPairDelaysKeepTheirChannels() {
        DspDataManager manager = DspDataManager.getInstance();
        manager.onPacket(0, frame('Z', 'S', 0, 0, 0, 40, 0));
        manager.onPacket(6, frame('Z', 'F', 40, 3, 2));
        assertEquals(2, DspDataManager.getProcessor().getBalanceData().getCurrentPosition());

        // The second pair is speakers 2 and 3, with their own volumes.
        SpeakDelayManager delays = DspDataManager.getProcessor().getSpeakDelayData();
        delays.getSpeakDelay(2).adjustVolume(false);
        byte[] pair = delays.buildPairDelayCommand(1);
        assertEquals(2, pair[4]);
        assertEquals(delays.getSpeakDelay(2).getVolume(), pair[5]);
        assertEquals(3, pair[9]);
        assertEquals(delays.getSpeakDelay(3).getVolume(), pair[10]);
    }

    @Test
    public void theSevenNineFamilysBandsAreCentredOnTwelve() {
        DspDataManager.getInstance().onPacket(0, frame('Z', 'S', 0, 0, 0, 7, 0));
        EqData.FreqData band = DspDataManager.getProcessor().getPreset().getBands()[0];
        band.setGain(12);
        assertEquals("0", band.getGainLabel());
        band.setGain(15);
        assertEquals("+3", band.getGainLabel());
    }
}
