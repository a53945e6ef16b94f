/*
 * Starts the HTTP server from stubs/ and then the app from SplashActivity, waits for the first
 * visible outcome, and prints it. If the outcome is MainActivity, it also opens MainActivity and
 * prints the URL its WebView loads.
 */
package belrilio.info.shalathee;

import static belrilio.info.shalathee.ShopServerRule.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import belrilio.info.shalathee.Constants.Constant;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * The start, kept out of the test run: the shop server stand-in from stubs/ on the port of Constant.ip, then the
 * app from its launcher, SplashActivity, under Robolectric, printing what the screen shows. Asserts nothing.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from Constant.ip, which is 8080 unless the shop.ip property is set. The
        // whole shops folder is served, so Constant.website selects which data file answers.
        HttpServer server = ShopServer.start(new URI(Constant.ip).getPort(), Paths.get("stubs/server/shops"));
        System.out.println("Shop server stand-in at " + Constant.ip + ", shop " + Constant.website);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops at whichever comes first: a showing dialog, a toast, or a started activity.
        // idleUntil throws after 500 rounds of about 20 ms each.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || ShadowToast.getTextOfLatestToast() != null || shadowOf(splash).peekNextStartedActivity() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(R.id.title);
            TextView content = dialog.findViewById(R.id.content);
            // The custom dialogs have title and content views. The plain No Internet alert has
            // neither, so its shadow title is printed instead.
            System.out.println("Dialog: " + (title == null ? "" : title.getText() + ": ")
                    + (content == null ? shadowOf(dialog).getTitle() : content.getText()));
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("Opens " + next.getComponent().getShortClassName());
            // The Intent from the splash screen is passed on, so MainActivity gets the company
            // details that the splash screen stored.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            WebView webView = main.findViewById(R.id.webView);
            System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());
        }
        server.stop(0);
    }
}
