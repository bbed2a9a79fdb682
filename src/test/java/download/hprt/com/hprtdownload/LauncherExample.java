/*
 * Robolectric check that resolves the app's launcher activity from the package manager, drives it
 * until its window is visible, prints the activity name, title and every visible text, and saves a
 * PNG of the window.
 */
package download.hprt.com.hprtdownload;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android does, from its launcher entry, prints what the first screen shows and
 * writes a picture of it to target/launcher.png. Run it with
 * mvn -q test -Dtest=LauncherExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent only names the component, so the class is loaded by name to give
        // Robolectric a concrete Activity type.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume; visible() attaches the window so the decor view
        // has a laid-out size for the bitmap.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
        System.out.print(TestSupport.texts(root));
        // The NATIVE graphics mode on the class lets the draw below render real pixels into this
        // ARGB bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launcher.png");
    }
}
