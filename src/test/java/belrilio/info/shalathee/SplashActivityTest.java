/*
 * Covers what SplashActivity does at start-up. It subscribes to the shop's topic, checks
 * connectivity, asks the server about the shop, and then reacts to the reply. The reply leads to a
 * holiday, closed or update dialog, or to MainActivity, and a failure leads to a toast with a
 * Retry button. Most tests first edit the shop's data file through ShopServerRule.set, so the
 * server's reply carries the case under test. The reply arrives from Volley's threads, so tests
 * poll with idleUntil rather than idling the looper once.
 */
package belrilio.info.shalathee;

import static belrilio.info.shalathee.ShopServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import belrilio.info.shalathee.Constants.Constant;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Waits until a dialog is actually showing, not merely created, because the reply that opens
     * the dialog arrives asynchronously.
     */
    private Dialog dialogAfterAnswer() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * With no active network, CheckNetwork.isInternetAvailable returns false.
     */
    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void subscribesToTheShopsTopic() throws Exception {
        SplashActivity activity = start();
        idleUntil(() -> "yes".equals(activity.pref.Subscribed()));
    }

    @Test
    public void failedSubscriptionIsRecordedAsNo() {
        goOffline();
        // Spaces fail subscribeToTopic's name pattern, so the returned Task fails. One looper pass
        // is enough for its listener to store "no".
        Constant.website = "not a topic";
        SplashActivity activity = start();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("no", activity.pref.Subscribed());
    }

    @Test
    public void withoutConnectionTheUserIsTold() {
        goOffline();
        start();
        // Offline, the splash screen shows the plain No Internet alert, which has a title but no
        // custom views.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void holidayShowsItsReasonAndOkClosesTheApp() throws Exception {
        // The edits go into the data file before the activity starts, so the server's first reply
        // already says the shop is on holiday for that reason.
        shop.set("Holiday", "Yes");
        shop.set("HolidayReason", "Closed for Onam");
        SplashActivity activity = start();
        Dialog dialog = dialogAfterAnswer();
        assertEquals("Holiday", text(dialog, R.id.title));
        assertEquals("Closed for Onam", text(dialog, R.id.content));
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedShopShowsOpeningAndClosingTimes() throws Exception {
        shop.set("Shop", "Closed");
        SplashActivity activity = start();
        Dialog dialog = dialogAfterAnswer();
        assertEquals("Shop Closed", text(dialog, R.id.title));
        // The content joins the opening and closing times from the data file with "\r\n" followed
        // by a space.
        assertEquals("Shop Opens at 9:00 am\r\n Closes at 9:30 pm", text(dialog, R.id.content));
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOpensMainActivityOnceWithTheCompanyStored() throws Exception {
        SplashActivity activity = start();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("12 Market Street", Constant.getcompanyaddress(activity));
        // A field that the data file leaves empty is stored as an empty string.
        assertEquals("", Constant.smtppass(activity));
        // The test waits past any delayed second start and drains the looper again, to prove that
        // MainActivity is started only once.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherVersionAsksForTheUpdateFromTheStore() throws Exception {
        // A version different from the app's own shows the Update dialog. Its button opens the
        // store's details page for this package.
        shop.set("CurrentVersion", "2.0");
        SplashActivity activity = start();
        Dialog dialog = dialogAfterAnswer();
        assertEquals("Update", text(dialog, R.id.title));
        Button playstore = dialog.findViewById(R.id.buttonOk);
        assertEquals("Playstore", playstore.getText().toString());
        playstore.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=belrilio.info.shalathee",
                store.getDataString());
    }

    /**
     * After any failed check, the app shows a toast and a dialog, and keeps the activity alive.
     * Retry finishes the activity and starts SplashActivity again from scratch.
     */
    private void toastsAndRestartsOnRetry(String toast) throws Exception {
        SplashActivity activity = start();
        Dialog dialog = dialogAfterAnswer();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Button retry = dialog.findViewById(R.id.buttonOk);
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCheckToastsTheMessageAndRestartsOnRetry() throws Exception {
        // The server has no data file under this name, so it replies with response_code 404 and
        // the message "Unknown website", which the test expects as the toast text.
        Constant.website = "NoSuchShop";
        toastsAndRestartsOnRetry("Unknown website");
    }

    @Test
    public void noAnswerToastsAndRestartsOnRetry() throws Exception {
        // The port is bound and then released at once, so nothing listens on it and the request
        // fails without any reply.
        try (ServerSocket free = new ServerSocket(0)) {
            Constant.ip = "http://localhost:" + free.getLocalPort() + "/";
        }
        toastsAndRestartsOnRetry("Error in Response");
    }
}
