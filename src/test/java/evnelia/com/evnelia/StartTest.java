/*
 * Checks how the app starts. The landing pager is stepped through its five pages by tapping the
 * next button of whichever page fragment is showing, and it is re-created on the way. The intent
 * it finally starts is handed to MainActivity, which must load the company from the backend
 * replacement that ScreenTest starts. A second test saves a login in the default shared
 * preferences before startMain, checks that the customer comes back, and checks that the logout
 * drawer item turns the saved flag off.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.norlarex.R;
import com.selnenix.core.model.Customer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Host;
import evnelia.com.evnelia.activity.LandingPageActivity;
import evnelia.com.evnelia.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ScreenTest {

    @Test
    public void landingPagesLeadToMainActivityWithTheCompany() {
        // setup drives the activity to resumed, so the first page fragment already has its view
        // when the loop starts.
        ActivityController<LandingPageActivity> pages = Robolectric.buildActivity(LandingPageActivity.class).setup();
        for (int page = 0; page < 5; page++) {
            // Re-creating on the third page checks that the pager keeps its position: the
            // assertion below still expects page 2 from the new activity.
            if (page == 2) {
                // The system makes the pages anew, as after a turn of the screen.
                pages.recreate();
                Host.settle();
            }
            // pages.get() is read on every turn because recreate replaces the activity instance.
            LandingPageActivity landing = pages.get();
            assertEquals(page, ((ViewPager) landing.findViewById(R.id.view_pager)).getCurrentItem());
            // The pager keeps neighbouring pages alive, so the page on screen is picked as the one
            // that is resumed, has a view and has the user-visible hint; get() fails the test if
            // none matches.
            landing.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getView() != null && f.isResumed() && f.getUserVisibleHint())
                    .findFirst().get().getView().findViewById(R.id.btn_next).performClick();
            Host.settle();
        }
        // The shadow records started intents instead of launching them, so the last click's
        // MainActivity intent is read here.
        Intent next = shadowOf(pages.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building with that intent gives MainActivity the same intent the landing page started.
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();
        assertEquals(61, (int) activity.company.getId());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.company.getName()));
    }

    @Test
    public void savedLoginIsRestored() {
        Customer customer = new Customer();
        customer.setId(1);
        customer.setEmail("alice@example.com");
        // The flag and the Gson JSON of the customer are saved before the activity exists, so only
        // its restore path can fill activity.customer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isLogin", true).putString("customer", new Gson().toJson(customer)).apply();
        startMain();
        assertTrue(activity.isLogin);
        assertNotNull(activity.customer);
        assertEquals("alice@example.com", activity.customer.getEmail());
        // Logging out through the drawer must leave the flag false; false is also the default, so
        // a removed key passes too.
        drawer(R.id.nav_logout);
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isLogin", false));
    }
}
