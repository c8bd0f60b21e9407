/*
 * Inflates every layout file under src/main/res/layout in a Robolectric activity, failing with the
 * layout's name if inflating any one returns null or throws.
 */
package com.norlarex;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.HostRunner;

@RunWith(HostRunner.class)
public class LayoutsTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // a layout that holds a <fragment> is inflated by a fragment, as the app does
        Fragment host = new Fragment();
        // commitNow attaches the fragment synchronously, so its inflater is ready on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        LayoutInflater inflater = host.getLayoutInflater();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // Looks the id up in R.layout by file name, so every file must have a matching field.
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
