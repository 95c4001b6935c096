/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER activities in the
 * app's own package. It then builds that activity through setup(), and measures, lays out and
 * draws its decor view into a 480x800 bitmap. The PNG is named after the activity's simple class
 * name, under target/start relative to the working directory. NATIVE graphics mode makes
 * Robolectric draw real pixels, so the saved screen is not blank.
 */
package eu.welvilio.ampokitapenak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStub;
import eu.welvilio.ampokitapenak.lib.TestSupport;

/**
 * The start (README): runs the backend stand-in, launches the manifest's launcher activity under
 * Robolectric pointed at it, and saves its first screen as a PNG. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = TestSupport.startBackend();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws IndexOutOfBoundsException when the manifest
        // declares no launcher activity in this package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();

        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the 480x800 size. Without measure and layout the view would have
        // zero size and draw nothing into the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/" + type.getSimpleName() + ".png").getAbsoluteFile();
        // mkdirs creates target/start when it is missing. Its result is ignored, so a folder that
        // cannot be made shows up as a failure of FileOutputStream instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend stand-in at " + backend.url() + "; first screen saved to " + png);
        backend.stop();
    }
}
