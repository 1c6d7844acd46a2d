package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.ewaylink.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import testutil.AppRun;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher, as a user would, with the stand-in DSP device paired: the
 * splash, the remote, the device chooser, the DSP home and the EQ screen it opens. Each screen is
 * saved as a picture in target/screens. Run by the README's start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int count;

    private void shot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void start() throws IOException {
        AppRun app = new AppRun(Integer.getInteger("chip", 5), 1, false);
        shot(app.start(WelcomActivity.class));
        app.run(1500);
        Activity remote = app.startNext();
        shot(remote);
        app.run(2000);
        Activity chooser = app.startNext();
        shot(chooser);
        shadowOf((ListView) chooser.findViewById(R.id.paired_devices)).performItemClick(0);
        app.run(3000);
        Activity home = app.startNext();
        // The remote let the link go; the app connects again by itself, and the home may hand
        // over to its in-place form for the device's chip.
        app.run(35000);
        for (Activity next = app.startNext(); next != null; next = app.startNext()) {
            home = next;
            app.run(1000);
        }
        shot(home);
        GridView grid = home.findViewById(R.id.mode_grisview);
        if (grid != null) {
            shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 2);
            app.run(1000);
            Activity eq = app.startNext();
            if (eq != null) {
                app.run(1000);
                shot(eq);
            }
        }
    }
}
