package evnelia.com.evnelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Host;
import backend.HostRunner;
import evnelia.com.evnelia.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the backend replacement, MainActivity as the app starts it, and finding screens. */
@RunWith(HostRunner.class)
public abstract class ScreenTest {

    protected MainActivity activity;
    protected ActivityController<MainActivity> app;

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    protected MainActivity startMain() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        Host.settle();
        assertNotNull("company loaded", activity.company);
        return activity;
    }

    /** The app goes to the background (Android saves its state) while the work under way ends, then comes back. */
    protected void awayWhileItEnds() {
        app.pause().saveInstanceState(new Bundle()).stop();
        Host.settle();
        app.restart().resume();
        Host.settle();
    }

    /** The system makes the app anew from its saved state, as after its process was ended in the background. */
    protected void remake() {
        app.recreate();
        activity = app.get();
        Host.settle();
    }

    /** Chooses a drawer item, as a tap on it does. */
    protected void drawer(int itemId) {
        activity.onNavigationItemSelected(navigationMenu().findItem(itemId));
        Host.settle();
    }

    private android.view.Menu navigationMenu() {
        return ((android.support.design.widget.NavigationView) activity.findViewById(com.norlarex.R.id.nav_view)).getMenu();
    }

    /** The shown dialog of that class, searched through every fragment manager. */
    protected <T extends DialogFragment> T dialog(Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null) {
            fail(type.getSimpleName() + " is not shown");
        }
        return found;
    }

    protected <T extends DialogFragment> T shown(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends DialogFragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Lets the screens' timers run: moves the main looper's clock on, then settles. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        Host.settle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static List<String> texts(View root) {
        return Host.texts(root);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
