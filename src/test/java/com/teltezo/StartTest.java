/*
 * Drives the app's launch under Robolectric: the splash activity is built, its title must hold
 * text, and once it is finishing the intent it started must name MainActivity. MainActivity is
 * then built from that same intent, and the test waits for the fragment tagged "HomeFragment"
 * before checking that it is a LibraryFragment and that the navigation and sliding layout views
 * exist.
 */
package com.teltezo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.teltezo.activities.MainActivity;
import com.teltezo.activities.SplashScreenActivity;
import com.teltezo.fragments.LibraryFragment;
import com.teltezo.pheaktraty.teltezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensMainWithHomeScreen() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TextView title = splash.get().findViewById(R.id.title_splash);
        assertTrue(title.getText().length() > 0);
        waitFor("splash to finish", () -> splash.get().isFinishing());
        // The intent the splash started is reused at the next step, so MainActivity gets the same
        // extras a real launch would.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waiting before the lookup means a home fragment that is added after setup is still
        // found.
        waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertTrue(home instanceof LibraryFragment);
        assertNotNull(main.findViewById(R.id.nav_view));
        assertNotNull(main.findViewById(R.id.sliding_layout));
    }
}
