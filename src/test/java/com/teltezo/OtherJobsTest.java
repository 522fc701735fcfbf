/*
 * Covers the remaining app jobs: song requests sent to the server, the theme picker, the queue
 * sheet, push messages and token logging, ads, and the permission request with connectivity
 * logging. Its start and drawer helpers are shared with NavigationTest. drawer's waits are sized
 * to the delays MainActivity uses for the drawer. Results that arrive later are polled with
 * waitFor, and what the server received is read through server.songRequests().
 */
package com.teltezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teltezo.activities.MainActivity;
import com.teltezo.activities.MusicChooserActivity;
import com.teltezo.helper.FirebaseIDService;
import com.teltezo.helper.MyFirebaseMessagingService;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.uicomponent.CustomBottomSheet;
import com.teltezo.utility.ThemeDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherJobsTest extends AppTestBase {

    static MainActivity start() throws Exception {
        // Unlike CatalogueScreensTest.start this does not idle after setup, so callers wait
        // through drawer or waitFor.
        firstSync();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a drawer item: the listener is set 700 ms after start, the screen opens 350 ms after the tap. */
    static void drawer(MainActivity main, int itemId) {
        idle(800);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(400);
    }

    @Test
    public void songRequestNeedsANameThenIsSentAndCleared() throws Exception {
        firstSync();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        drawer(main, R.id.nav_requestsong);
        EditText name = main.findViewById(R.id.song_name);
        // The server is static and outlives each test, so the count is taken first and only the
        // difference is checked.
        int before = server.songRequests().size();
        // With no song name, a tap only shows the getsongRequestmessage toast, and nothing is
        // sent.
        main.findViewById(R.id.button_sendrequest).performClick();
        assertEquals(main.getString(R.string.getsongRequestmessage), ShadowToast.getTextOfLatestToast().toString());

        name.setText("Sok Sabay");
        ((EditText) main.findViewById(R.id.singer_name)).setText("Dara");
        main.findViewById(R.id.button_sendrequest).performClick();
        // The name field is cleared only when the reply is handled, so its length marks the
        // request as answered.
        waitFor("request answered", () -> name.length() == 0);
        assertEquals(main.getString(R.string.getsongRequest), ShadowToast.getTextOfLatestToast().toString());
        assertEquals(before + 1, server.songRequests().size());
        Map<String, String> sent = server.songRequests().get(before);
        // Each field reaches the server with an "android: " prefix added to what was typed.
        assertEquals("android: Sok Sabay", sent.get("songtitle"));
        assertEquals("android: Dara", sent.get("singername"));
        // The singer field is cleared along with the name after a successful reply.
        assertEquals(0, ((EditText) main.findViewById(R.id.singer_name)).length());

        // The app is left (back twice) before the reply comes: the reply is still confirmed.
        name.setText("Sok Sabay");
        main.findViewById(R.id.button_sendrequest).performClick();
        main.onBackPressed();
        main.onBackPressed();
        // The activity is destroyed while the request is still in flight.
        app.pause().stop().destroy();
        int toasts = ShadowToast.shownToastCount();
        // Only toasts shown after destruction count, so an earlier confirmation cannot satisfy the
        // wait.
        waitFor("the reply after leaving", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.getsongRequest), ShadowToast.getTextOfLatestToast().toString());
    }

    /** On a 320 dp wide screen every swatch lies whole inside the dialog, and a touch on it picks its theme. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void chosenThemeIsUsedByTheNextScreens() throws Exception {
        firstSync();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(controller.get(), R.id.nav_setting);
        controller.get().findViewById(R.id.button_theme).performClick();
        idle(100);
        ThemeDialogFragment dialog = (ThemeDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ThemeDialog");
        View window = dialog.getDialog().getWindow().getDecorView();
        // The dialog's window fits within the 320 dp screen set by the qualifiers.
        assertTrue(window.getWidth() <= 320);
        int[] at = new int[2];
        // Each swatch is treated as 44 px wide and must lie between the window's left and right
        // padding.
        for (int id : new int[]{R.id.card_view1, R.id.card_view5, R.id.card_view6, R.id.card_view10}) {
            dialog.getView().findViewById(id).getLocationInWindow(at);
            assertTrue(at[0] >= window.getPaddingLeft() && at[0] + 44 <= window.getWidth() - window.getPaddingRight());
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // at still holds card_view10's position from the last pass of the loop. A down and an
            // up at 22 px in from its corner are dispatched through the window, so the touch is
            // hit-tested as a real tap.
            window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 22, at[1] + 22, 0));
        }
        idle(100);
        // The theme applies only once buttonAgree is pressed.
        dialog.getView().findViewById(R.id.buttonAgree).performClick();
        idle(100);
        // The expected primary is colorPrimary10, matching the tenth swatch touched above.
        int dark = ContextCompat.getColor(controller.get(), R.color.colorPrimary10);
        assertEquals(dark, colorPrimary(controller.get()));

        // A newly built activity has the same primary colour, so the choice is kept for later
        // screens.
        MusicChooserActivity chooser = Robolectric.buildActivity(MusicChooserActivity.class).setup().get();
        assertEquals(dark, colorPrimary(chooser));
        // The toolbar is the action bar: its up arrow is set through getSupportActionBar.
        assertNotNull(((Toolbar) chooser.findViewById(R.id.toolbar)).getNavigationIcon());
    }

    private static int colorPrimary(Context screen) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows the attribute to its final colour, which is returned from data.
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void heartOpensTheQueueAndATapPlaysThatSong() throws Exception {
        MainActivity main = start();
        RecyclerView home = main.findViewById(R.id.recyclerview_list);
        // More than 2 songs are needed so the queue has a row at index 2.
        waitFor("home songs", () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 2);
        // Tapping the first song loads the tab into SortPreferences.playlist, which the sheet then
        // lists.
        row(home, 0).performClick();
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        idle(100);
        CustomBottomSheet sheet = (CustomBottomSheet) main.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");
        RecyclerView queue = sheet.getView().findViewById(R.id.recyclerview_list);
        assertEquals(SortPreferences.playlist.size(), queue.getAdapter().getItemCount());

        row(queue, 2).performClick();
        idle(100);
        // The tap plays playlist entry 2 and closes the sheet.
        assertEquals(SortPreferences.playlist.get(2).getId(), PlaybackManager.getInstance().getCurrentSong().getId());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void pushMessageBecomesNotificationOpeningMainAndTokenIsLogged() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The service is called directly, without a real delivery, and must post notification id 0
        // with the message as its text.
        service.onMessageReceived(new RemoteMessage("New songs this week"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New songs this week", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent shows that tapping the notification opens MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        // The first log line under FirebaseIDService must contain the token that
        // FirebaseInstanceId reports.
        assertTrue(ShadowLog.getLogsForTag("FirebaseIDService").get(0).msg.contains(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void bannerShowsWhenLoadedAndInterstitialAfterTheDelay() throws Exception {
        MainActivity main = start();
        View banner = main.findViewById(R.id.adViewBannerAll);
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        // The interstitial is not shown once the banner is up; it shows only after about 3 seconds
        // have passed.
        assertEquals(0, MainActivity.interstitialAd.getShownCount());
        idle(3100);
        assertEquals(1, MainActivity.interstitialAd.getShownCount());
    }

    @Test
    public void storagePermissionAskedAndNetworkChangesNoticed() throws Exception {
        MainActivity main = start();
        // Starting the app requests READ_EXTERNAL_STORAGE under request code 2909.
        assertEquals(2909, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // With the default active network, one broadcast logs exactly one TYPE_CONNECTED line.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals(1, ShadowLog.getLogsForTag("TYPE_CONNECTED").size());
        // Clearing the active network makes the next broadcast log TYPE_NOT_CONNECTED once.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals(1, ShadowLog.getLogsForTag("TYPE_NOT_CONNECTED").size());
    }
}
