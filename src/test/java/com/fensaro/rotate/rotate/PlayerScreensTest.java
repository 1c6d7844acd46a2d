/*
 * Tests the player screens: Bluetooth music, USB and SD with its file list, tracks from the
 * phone's own media store, and AUX. Frames from the device are pushed with app.device.send and
 * handled during app.run; keys pressed on screen are checked by the newest frame the device
 * received with a given prefix. PhoneTracks answers the media store query for the phone-track
 * test, and the media player's file comes from the row it returns.
 */
package com.fensaro.rotate.rotate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * Joins a binary frame header with UTF-8 text, the shape in which the device sends names after
     * a fixed header.
     */
    private static byte[] concat(byte[] head, String text) {
        byte[] tail = text.getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void theBluetoothScreenShowsTheDevicesTrackAndSendsItsKeys() {
        AppRun app = AppRun.connected(5);
        // The phone is connected to the device's own Bluetooth.
        app.device.send((byte) 'I', (byte) 'D', (byte) 7, (byte) 1);
        ModeActivity home = app.start(ModeActivity.class);
        // Tile 3 leads to MusicActivity after the source switch.
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(3);
        app.run(2000);
        MusicActivity music = (MusicActivity) app.startNext();

        // The title is the text after the four-byte header.
        app.device.send(concat(new byte[]{'I', 'D', 5, 1}, "Road Song"));
        app.run(500);
        assertEquals("Road Song", ((TextView) music.findViewById(R.id.music_song_name)).getText().toString());

        music.findViewById(R.id.music_buttom_play).performClick();
        app.run(1000);
        // The play key sends key code 9 in a 'Z','I' frame.
        assertArrayEquals(new byte[]{'Z', 'I', 9}, app.device.lastStartingWith((byte) 'Z', (byte) 'I'));
    }

    @Test
    public void theUsbScreenShowsTheTrackAndItsListPlaysAnEntryOnTheDevice() {
        AppRun app = AppRun.connected(5);
        // The device is set to source 5 before the home starts; tile 4 then opens the USB and SD
        // screen.
        app.device.setSource(5);
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(4);
        app.run(2000);
        USBandSDActivity usb = (USBandSDActivity) app.startNext();

        // USB player status: track 3 of 12, at 10 s of 200 s, playing.
        app.device.send((byte) 'Z', (byte) 'A', (byte) 2, (byte) 0, (byte) 3, (byte) 0, (byte) 10,
                (byte) 0, (byte) 12, (byte) 0, (byte) 200, (byte) 1, (byte) 0);
        app.run(500);
        // Shown as current/total; the time fields of the frame are not checked here.
        assertEquals("3/12", ((TextView) usb.findViewById(R.id.music_track_display)).getText().toString());

        usb.findViewById(R.id.music_buttom_list).performClick();
        USBandSDListActivity list = (USBandSDListActivity) app.startNext();
        // One list entry: a nine-byte header followed by the file name.
        app.device.send(concat(new byte[]{'Z', 'A', 6, 0, 0, 0, 1, 7, 0}, "Track seven.mp3"));
        // A bare header with no entry follows, and the list is checked only after both frames.
        app.device.send((byte) 'Z', (byte) 'A', (byte) 6, (byte) 0);
        app.run(500);
        ListView files = list.findViewById(R.id.usb_and_sd_list);
        TextView name = files.getAdapter().getView(0, null, files).findViewById(R.id.filename);
        assertEquals("Track seven.mp3", name.getText().toString());
        shadowOf(files).performItemClick(0);
        app.run(1000);

        // The four bytes after 'Z','A',1 are bytes 4 to 7 of the entry's frame, echoed back to
        // play that entry.
        assertArrayEquals(new byte[]{'Z', 'A', 1, 0, 0, 1, 7}, app.device.lastStartingWith((byte) 'Z', (byte) 'A', (byte) 1));
    }

    /** The phone's media store with one track over a minute long. */
    public static class PhoneTracks extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns the app reads for each phone track.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
            // DATA matches the path given to ShadowMediaPlayer below; 240000 ms is four minutes.
            cursor.addRow(new Object[]{"Night Drive", "Band", "Album", 1L, 2, "/sdcard/Music/night.mp3", 240000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhoneTrackTappedInTheListPlaysFromItsFileAndTheListCloses() {
        // Registered under the media store's authority so the app's media queries reach
        // PhoneTracks.
        Robolectric.setupContentProvider(PhoneTracks.class, MediaStore.AUTHORITY);
        DataSource file = DataSource.toDataSource("/sdcard/Music/night.mp3");
        // ShadowMediaPlayer needs media info for a data source before it can play it; here four
        // minutes and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(240000, 0));
        AppRun app = AppRun.connected(5);
        MusicListActivity list = app.start(MusicListActivity.class);
        // Refresh runs the query; 200 ms lets the list fill.
        list.findViewById(R.id.refresh).performClick();
        app.run(200);

        ListView tracks = list.findViewById(R.id.music_list);
        shadowOf(tracks).performItemClick(0);

        // MusicPlayback.player is static, so the test reads the player the list started, whose
        // source is the tapped row's path.
        assertEquals(file, shadowOf(MusicPlayback.player).getDataSource());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theAuxScreenNamesItsInputAndItsFloatingButtonOpensTheVolumePanel() {
        AppRun app = AppRun.connected(5);
        app.device.setSource(3);
        // The status with source 3 reaches the app before the home starts.
        app.device.sendStatus();
        app.run(500);
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(2);
        app.run(1000);
        AUXActivity aux = null;
        // The tile may start more than one screen; the last one started is the AUX screen.
        for (Object next = app.startNext(); next != null; next = app.startNext()) {
            aux = (AUXActivity) next;
        }
        assertEquals(aux.getString(R.string.mode_aux), ((TextView) aux.findViewById(R.id.tv_aux_mode_name)).getText().toString());
        assertEquals(R.mipmap.avin_ic, shadowOf(((android.widget.ImageView) aux.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

        aux.findViewById(R.id.fb_vol).performClick();
        // The floating button shows the panel at once, with no device traffic.
        assertEquals(android.view.View.VISIBLE, aux.findViewById(R.id.lay_vol).getVisibility());
    }
}
