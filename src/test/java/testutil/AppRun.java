package testutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fensaro.rotate.rotate.AP3768EQActivity;
import com.fensaro.rotate.rotate.AppLauncher;
import com.fensaro.rotate.rotate.ModeActivityBase;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.SpUtil;
import com.sz.fensaro.ewaylink.AppSettings;

import app.bluetooth.BluetoothManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: the stand-in device is paired and the phone
 * remembers it, activities are started from the intents the app fires, and finished ones are
 * destroyed as the system would.
 */
public class AppRun {
    public final StandInDevice device;
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();

    /** The phone with Bluetooth permissions granted and the stand-in (chip, platform) paired; remember: the phone knows it from before. */
    public AppRun(int chip, int platform, boolean remember) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (remember) {
            new SpUtil(RuntimeEnvironment.getApplication()).setLastConnectMac(StandInDevice.ADDRESS);
        }
        device = new StandInDevice(chip, platform);
    }

    /** Connects to the remembered device and waits for its chip to be known. */
    public static AppRun connected(int chip) {
        return connected(chip, 1);
    }

    public static AppRun connected(int chip, int platform) {
        AppRun run = new AppRun(chip, platform, true);
        for (int i = 0; i < 20 && !(ConnectionManager.getInstance().isHandshakeDone() && DspDataManager.getAudioChip() == chip); i++) {
            run.run(500);
        }
        return run;
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        live.add(controller);
        run(200);
        return controller.get();
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    public Activity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app keeps its state in singletons that outlive one test's Application; this puts them
     * back as a fresh process would have them. Call it after each test that runs the app.
     */
    public static void reset() {
        MusicPlayback.clearQueue();
        ReflectionHelpers.setStaticField(MusicPlayback.class, "writerRunning", false);
        ReflectionHelpers.setStaticField(MusicPlayback.class, "writerThread", null);
        ReflectionHelpers.setStaticField(MusicPlayback.class, "commandChannel", null);
        MusicPlayback.activities.clear();
        MusicPlayback.prefs = null;
        Arrays.fill(MusicPlayback.channelEnabled, true);
        ReflectionHelpers.setStaticField(BluetoothManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLauncher.class, "instance", null);
        ReflectionHelpers.setField(ConnectionManager.getInstance(), "parser", null);
        ConnectionManager.getInstance().setHandshakeDone(false);
        ReflectionHelpers.setStaticField(DspDataManager.class, "audioChip", 128);
        ReflectionHelpers.setStaticField(DspDataManager.class, "audioProcessor", null);
        ReflectionHelpers.setStaticField(DspDataManager.class, "instance",
                ReflectionHelpers.callConstructor(DspDataManager.class));
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        EqSettings.platformType = 0;
        EqSettings.currentMode = 0;
        ModeActivityBase.launched = false;
        ModeActivityBase.powerSent = false;
        AP3768EQActivity.currentPanelId = R.id.eq_buttom_dsp;
        ModeActivityBase.setDataCallback(null);
        ModeActivityBase.setStatusListener(null);
        ModeActivityBase.setPlaybackListener(null);
    }

    /** Drags the bar with a finger to the given progress and lets go. */
    public void drag(VerticalSeekBar bar, int progress) {
        if (bar.getHeight() == 0) {
            throw new IllegalStateException("the bar is not on screen");
        }
        float y = bar.getHeight() - bar.getHeight() * (float) progress / bar.getMax();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        run(1000);
    }

    /** Lets about ms of time pass; activities that finished are destroyed. */
    public void run(long ms) {
        device.run(ms);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(live)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                live.remove(controller);
            }
        }
    }
}
