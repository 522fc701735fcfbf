/*
 * A Robolectric test that drives the app from the splash screen into MainActivity, waits for a
 * sync and the home fragment, prints what that screen shows and saves the window as a PNG. It
 * relies on AppTestBase for waitFor and server. MainActivity is built from the intent the splash
 * activity started, so the two screens run in the order the launcher would run them.
 */
package com.teltezo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltezo.activities.MainActivity;
import com.teltezo.activities.SplashScreenActivity;
import com.teltezo.pheaktraty.teltezo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app as its launcher does, with the stand-in server up,
 * prints what the home screen shows and writes a screenshot to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.title_splash)).getText());
        // The next started intent is read only once the splash activity is finishing.
        waitFor("the splash screen", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A syncCount above zero is taken as the catalogue sync having happened.
        waitFor("the catalogue sync", () -> server.syncCount() > 0);
        waitFor("the home screen", () -> main.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        // The condition is already true, so the loop only repeats waitFor's own work a hundred
        // times before the screen is read.
        for (int i = 0; i < 100; i++) {
            waitFor("the screen to settle", () -> true);
        }

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        System.out.println("Screen: " + main.getClass().getSimpleName() + " / " + home.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) home.getView().findViewById(R.id.header_title)).getText());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder("Drawer:");
        for (int i = 0; i < drawer.size(); i++) {
            items.append(" [").append(drawer.getItem(i).getTitle()).append("]");
        }
        System.out.println(items);
        RecyclerView list = findList(home.getView());
        // Stops after five rows, after the rows that are laid out, or at once when no visible list
        // was found.
        for (int i = 0; list != null && i < list.getChildCount() && i < 5; i++) {
            System.out.println("Row " + (i + 1) + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.list_title)).getText());
        }

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode lets draw
        // render real pixels inside the test.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static RecyclerView findList(View view) {
        // Depth-first search: the first shown RecyclerView in child order is returned, and null
        // means none is visible.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
