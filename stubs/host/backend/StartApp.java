/*
 * The start: starts the backend replacement, then launches the manifest's launcher activity under Robolectric
 * the way Android does, lets it settle, prints the texts the screen shows and saves target/start.png.
 * Run by the README's start command (mvn ... -Dtest=StartApp); not a test of the project.
 */
package backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs as one JUnit test so that Robolectric builds the activity named by the package's launch
 * intent, with native graphics so the saved image holds rendered pixels.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " shows:");
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        Host.savePng(screen, "target/start.png");
        System.out.println("== saved target/start.png");
    }
}
