/*
 * Drives MainActivity under Robolectric through four kinds of input: the Intents that open it,
 * direct calls on its WebView's WebViewClient, back presses and activity results. ShopServerRule
 * gives each test its own server and data file, and points Constant.ip at that server. The follow
 * helper calls shouldOverrideUrlLoading itself: true means the activity handled the link outside
 * the WebView, and false means the WebView loads the link. The setNetwork helper swaps the
 * shadow's active network, sends the connectivity broadcast and drains the main looper, so
 * receivers react before the next assertion runs.
 */
package belrilio.info.shalathee;

import static belrilio.info.shalathee.ShopServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import belrilio.info.shalathee.Constants.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The link has four fields separated by "|": a package, an order, an amount and a payee. The
     * payment test checks each field: the package becomes the Intent's package, 250.00 becomes am,
     * the payee becomes pa, and ORD15 appears in the PaySuccess URL.
     */
    private static final String GPAY_LINK =
            "https://pay/com.google.android.apps.nbu.paisa.user|ORD15|250.00|shalathee@okaxis";

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    /** MainActivity as SplashActivity opens it, after the start-up check stored the company's details. */
    private MainActivity openFromSplash() throws Exception {
        // The splash screen's check answers asynchronously, so the loop polls until it has queued
        // the Intent for MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The Intent that SplashActivity started is reused here, so MainActivity sees the same
        // extras and the company details that the splash screen has just stored.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static boolean follow(Activity activity, String url) {
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(activity), url);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void setNetwork(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheShopsSiteWithTheStoredCompany() throws Exception {
        MainActivity activity = openFromSplash();
        // With no Details extra, the URL loaded is the base URL followed by the shop name; the
        // three fields below come from the shop's data file, through the stored preferences.
        assertEquals(Constant.ip + "Shalathee", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("Shalathee", activity.CompanyName);
        assertEquals("9876543210", activity.companynumber);
        assertEquals("Yes", activity.CompanyAllowCancel);
    }

    @Test
    public void detailsPageAndBackRestartsTheShop() {
        // With a Details extra, the page loaded is the base URL followed by the extra's value. A
        // back press then starts a plain MainActivity without the extra and finishes this one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("Details", "OrderDetails/15");
        MainActivity activity = open(intent);
        assertEquals(Constant.ip + "OrderDetails/15", shadowOf(webView(activity)).getLastLoadedUrl());
        activity.onBackPressed();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(restart.hasExtra("Details"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenOutsideTheApp() {
        MainActivity activity = open();
        // Each of these links returns true, meaning the WebView does not load it. The web link
        // becomes a VIEW of the same URL, and tel becomes ACTION_DIAL.
        assertTrue(follow(activity, "https://www.facebook.com/shalathee"));
        assertEquals("https://www.facebook.com/shalathee",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(follow(activity, "tel:9876543210"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        assertTrue(follow(activity, "mailto:orders@shalathee.example"));
        // The mailto link is wrapped in a chooser. The actual mail Intent sits under EXTRA_INTENT
        // with the mailto URI as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:orders@shalathee.example"), mail.getData());
    }

    @Test
    public void whatsappOpensOutsideOnlyWhenInstalled() {
        MainActivity activity = open();
        // The package is not installed yet, so the WebView keeps the link and no activity is
        // started. After installPackage, the same link opens outside the app.
        assertFalse(follow(activity, "https://api.whatsapp.com/send?phone=9876543210"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertTrue(follow(activity, "https://api.whatsapp.com/send?phone=9876543210"));
        assertEquals("https://api.whatsapp.com/send?phone=9876543210",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The shop's own pages always stay inside the WebView.
        assertFalse(follow(activity, Constant.ip + "Shalathee/Cart"));
    }

    @Test
    public void missingAppsAreToldAboutAndTheLinkStays() {
        MainActivity activity = open();
        // With checkActivities(true), Robolectric fails any start whose Intent matches no
        // installed activity, which triggers each link's error toast. The mailto link then falls
        // back to the WebView and returns false, while tel and the payment link still return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(follow(activity, "mailto:orders@shalathee.example"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(follow(activity, "tel:9876543210"));
        assertEquals("There are no phone apps installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(follow(activity, GPAY_LINK));
        assertEquals("Gpay is not Installed on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpayLinkStartsTheUpiPaymentAndItsResultIsShown() {
        MainActivity activity = open();
        assertTrue(follow(activity, GPAY_LINK));
        // The payment is started for a result, so its outcome comes back through onActivityResult.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.apps.nbu.paisa.user", pay.getPackage());
        Uri upi = pay.getData();
        assertEquals("shalathee@okaxis", upi.getQueryParameter("pa"));
        assertEquals("250.00", upi.getQueryParameter("am"));
        assertEquals("Shalathee", upi.getQueryParameter("pn"));

        // The Status extra decides the outcome. FAILURE reloads the shop's home page and shows a
        // toast; SUCCESS loads PaySuccess/<shop>/<order>, here ORD15.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("Status", "FAILURE"));
        assertEquals(Constant.ip + "Shalathee", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        assertEquals(Constant.ip + "PaySuccess/Shalathee/ORD15", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheHistoryThenClosesAndSubscribes() {
        MainActivity activity = open();
        // Two history entries make canGoBack true, so the first back press only calls goBack once
        // and the activity stays open.
        shadowOf(webView(activity)).pushEntryToHistory(Constant.ip + "Shalathee");
        shadowOf(webView(activity)).pushEntryToHistory(Constant.ip + "Shalathee/Cart");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView(activity)).setCanGoBack(false);
        // With no history left and the subscription stored as "no", a back press finishes the
        // activity without starting anything else. After the looper drains, the subscription is
        // stored as "yes".
        activity.pref.setSubscribed("no");
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("yes", activity.pref.Subscribed());
    }

    @Test
    public void internetDialogFollowsTheConnectionAndOpensSettings() {
        MainActivity activity = open();
        // The current network is saved first so that it can be restored below, which should close
        // the dialog again.
        NetworkInfo up = connectivity().getActiveNetworkInfo();
        setNetwork(null);
        assertTrue(activity.internetdialog.isShowing());
        // The two buttons open different screens: wifi opens the Wi-Fi settings, and mobiledata
        // opens the wireless settings.
        activity.internetdialog.findViewById(R.id.wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.internetdialog.findViewById(R.id.mobiledata).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        setNetwork(up);
        assertFalse(activity.internetdialog.isShowing());
    }

    @Test
    public void failedLoadShowsTheErrorDialogWhoseButtonRetries() {
        MainActivity activity = open();
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // The error is reported through the older callback with an error code, a description and
        // the failing URL.
        client.onReceivedError(webView(activity), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                Constant.ip + "Shalathee");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed to load", ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        // The dialog's button starts MainActivity again and dismisses the dialog.
        dialog.findViewById(R.id.btn_dialog).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
