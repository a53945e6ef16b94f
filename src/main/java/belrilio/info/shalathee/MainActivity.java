/*
 * Hosts a full-screen WebView that loads the site at Constant.ip plus Constant.website, or at
 * Constant.ip plus a "Details" extra when launched with one. On launch and on exit it subscribes
 * to a Firebase Messaging topic while PrefManager's flag says it has not yet succeeded. A
 * WebViewClient hands matching links to other apps by intent; links containing the payment package
 * name are split on "|" to start a UPI payment, and onActivityResult picks the page to load from
 * the returned status. A connectivity receiver, registered in onStart and onResume and
 * unregistered in onPause and onStop, shows a blocking settings dialog while no network is active.
 */
package belrilio.info.shalathee;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import belrilio.info.shalathee.Constants.Constant;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    String CompanyName, CompanyAddress,CompanyLogo,CompanyAllowCancel;
    PrefManager pref;
    String companynumber;
    String CompanySMTPMailID;
    String CompanySMTPPassword;
    String CompanySMTPPort;
    String SmtpEnableSsl;
    String SmtpServer;
    String SMS;
    String SMS_URL;
    String SendEmailOnOrder;
    private WebView myWebView;
    /**
     * Message shown by ViewDialog for every WebView load error, whatever the error code.
     */
    final String timeoutMessageHtml = "Failed to load";

    /**
     * Page to load: getvaluse sets the default from Constant, a "Details" extra replaces it, and
     * failed payments reload it.
     */
    String url;
    /**
     * Set to "Yes" only when the activity was opened with a "Details" extra; onBackPressed reads
     * it.
     */
    String strNoty ="No";
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";

    /**
     * Built once in onCreate and reused by networkChangeReceiver, which shows and dismisses it.
     */
    Dialog internetdialog;

    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the payment
     * result.
     */
    private static final int TEZ_REQUEST_CODE =123;

    /**
     * Fields of the last payment link split on "|": index 2 is the amount, index 3 the UPI ID, and
     * index 1 is appended to the success URL.
     */
    String[] paymentDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            pref = new PrefManager(this);
            // Must run before the "Details" check, because getvaluse sets url to the default and
            // the extra then overrides it.
            getvaluse();
            pref = new PrefManager(MainActivity.this);
            myWebView = findViewById(R.id.webView);


            if(getIntent().hasExtra("Details")) {
                url = Constant.ip +getIntent().getStringExtra("Details");
                strNoty ="Yes";

            }
            // Subscribes only while the stored flag is "no" or empty; the callback writes "yes"
            // and then reverts to "no" on failure, so a later launch or exit tries again.
            if("no".equals(pref.Subscribed())||"".equals(pref.Subscribed()))
            {
                FirebaseMessaging.getInstance().subscribeToTopic(Constant.website)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                pref.setSubscribed("yes");
                                String msg = "Success";
                                if (!task.isSuccessful()) {
                                    pref.setSubscribed("no");
                                    msg = "Failed";
                                }
                                Log.e("MainActivity", msg);

                            }
                        });
            }
            // Clears the cache so each launch fetches fresh pages, then enables DOM storage,
            // JavaScript and script-opened windows for the site.
            myWebView.clearCache(true);
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(false);
            myWebView.loadUrl(url);

            internetdialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            internetdialog.setContentView(R.layout.internetdialog);
            TextView wifi =internetdialog.findViewById(R.id.wifi);
            TextView mobiledata =internetdialog.findViewById(R.id.mobiledata);

            // Not cancelable, so the back key cannot hide it; only the receiver dismisses it once
            // a network is available.
            internetdialog.setCancelable(false);
            wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system Wi-Fi settings screen so the user can reconnect while the
                    // dialog stays up.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                    startActivity(intent);
                }
            });
            mobiledata.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system wireless settings screen, used here for mobile data.
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            });

            myWebView.setWebViewClient(new WebViewClient()
            {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("tag", "url overrride url  = "+url);
                    if(url.contains("facebook")||url.contains("instagram")||url.contains("twitter"))
                    {
                        Intent linkIntent;
                        try {
                            linkIntent = new Intent(Intent.ACTION_VIEW);
                            linkIntent.setData(Uri.parse(url));
                            MainActivity.this.startActivity(linkIntent);
                            return true;
                        } catch (ActivityNotFoundException ignored) {

                        }
                        // No app could open the link, so the WebView loads it itself.
                        return false;
                    }
                      else if(url.contains("whatsapp")) {
                        try {
                            PackageManager pm = getPackageManager();
                            // Throws NameNotFoundException when the package is absent; the catch
                            // then falls through to the final return false and the WebView loads
                            // the link.
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));

                            startActivity(intent);

                            return true;

                        } catch (PackageManager.NameNotFoundException e) {

                            e.printStackTrace();
                        }
                    }
                    else if (url.startsWith("tel:")) {
                        //Handle telephone call
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call; tel links are always consumed, even when no dialer exists.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this, "There are no phone apps installed.", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    else if (url.contains("mailto:")) {
                        // ACTION_SENDTO with the mailto URI limits the chooser to apps that handle
                        // that scheme.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(Intent.createChooser(intent, "Chooser Title"));
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    }

                    else if(url.contains(GOOGLE_TEZ_PACKAGE_NAME))
                    {
                        // Needs at least four "|"-separated fields. Example: "x|42|100.00|id@bank"
                        // gives amount "100.00" from index 2, UPI ID "id@bank" from index 3, and
                        // "42" at index 1 for the success page.
                        paymentDetails =url.split("\\|");
                        initpayment(paymentDetails[3],paymentDetails[2]);
                        return true;
                    }

                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error opens a full-screen dialog whose button restarts the activity
                    // with its current intent.
                    new ViewDialog().showDialog(MainActivity.this, timeoutMessageHtml);
                }



            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }





    /**
     * Copies company settings from Constant into fields and builds the default url from
     * Constant.ip and Constant.website.
     */
    private void getvaluse() {
        CompanyName = Constant.getcompanyname(this);
        CompanyAddress = Constant.getcompanyaddress(this);
        companynumber = Constant.getcompanynumber(this);
        CompanySMTPMailID = Constant.smtpemailid(this);
        CompanySMTPPassword = Constant.smtppass(this);
        CompanySMTPPort = Constant.smptport(this);
        SmtpEnableSsl = Constant.smtpssl(this);
        SmtpServer = Constant.smtpserver(this);
        SMS = Constant.getsms(this);
        SMS_URL = Constant.getsmsurl(this);
        SendEmailOnOrder= Constant.getsendemailonorder(this);
        CompanyLogo = Constant.getcompanylogo(this);
        CompanyAllowCancel =Constant.getallowcancel(this);
        url = Constant.ip + Constant.website;

        Log.e("URL",url);
    }
    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history; the activity closes only when there
        // is none left.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        }
        else
        {

            super.onBackPressed();




            // Same subscription retry as onCreate, made on the way out.
            if("no".equals(pref.Subscribed())||"".equals(pref.Subscribed()))
            {
                FirebaseMessaging.getInstance().subscribeToTopic(Constant.website)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                pref.setSubscribed("yes");
                                String msg = "Success";
                                if (!task.isSuccessful()) {
                                    pref.setSubscribed("no");
                                    msg = "Failed";
                                }
                                Log.d("MainActivity", msg);

                            }
                        });
            }
            // When the check passes, a fresh MainActivity with no extras starts, which loads the
            // default site instead of the notification page.
            if(strNoty =="Yes")
            {

                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
            // finishAffinity closes every activity in this task on API 16 and above; older
            // versions finish only this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                finishAffinity();
            }
            else
            {
                finish();

            }
        }

    }

    /**
     * Shows internetdialog when no active network is available and dismisses it otherwise, on
     * every connectivity broadcast.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            boolean isconnectd = false;


            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns null when there is no default network, which counts as disconnected.
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null && active.isAvailable()) {
                isconnectd = true;
                MainActivity.this.internetdialog.dismiss();
            }
            if (!isconnectd) {
                MainActivity.this.internetdialog.show();
            }


        }
    };
    @Override
    protected void onStart() {
        super.onStart();

        registerrec();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Exceptions from registering are swallowed here, unlike the call in onStart.
            registerrec();
        } catch (Exception e) {
        }

    }


    /**
     * Listens for CONNECTIVITY_CHANGE broadcasts; registering also delivers the current sticky
     * state, so the dialog reflects the network right away.
     */
    private void registerrec() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.setPriority(100);
        registerReceiver(MainActivity.this.networkChangeReceiver, intentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering stops dialog updates while the activity is not in the foreground.
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // this second call is wrapped.
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
        }
        super.onStop();
    }


    //UPI Code

    private void initpayment(String UPI_ID, String GrandTotal) {
        Uri uri = new Uri.Builder()
                .scheme("upi")
                .authority("pay")
                .appendQueryParameter("pa", UPI_ID)
                .appendQueryParameter("pn", getString(R.string.app_name))
                .appendQueryParameter("mc", "7299")
                .appendQueryParameter("tr", "1")
                .appendQueryParameter("tn", "Amount to Pay")
                .appendQueryParameter("am", GrandTotal)
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("url", "https://google.com")
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);
        // Restricts the intent to the payment package; if that app is missing,
        // startActivityForResult throws ActivityNotFoundException and the toast shows.
        upiPayIntent.setPackage(GOOGLE_TEZ_PACKAGE_NAME);
        try {
            startActivityForResult(upiPayIntent, TEZ_REQUEST_CODE);
        } catch (Exception e) {

            Toast.makeText(this, "Gpay is not Installed on this device", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent or a missing "Status" extra throws inside the try, and the catch
        // treats it as a failed payment and reloads url.
        if (requestCode == TEZ_REQUEST_CODE) {
            try {
                Log.e("result", data.getStringExtra("Status"));
                if (data.getStringExtra("Status").equals("FAILURE")) {
                    myWebView.loadUrl(url);
                    Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
                } else if (data.getStringExtra("Status").equals("SUCCESS")) {

                    Log.e("Payment", "Success");
                    myWebView.loadUrl(Constant.ip + "PaySuccess/" + Constant.website + "/"+paymentDetails[1]);
                }
            } catch (Exception e) {
                myWebView.loadUrl(url);
                Toast.makeText(MainActivity.this, "Payment Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Inner class so the retry button can use MainActivity.this and getIntent.
     */
    public class ViewDialog {
        public void showDialog(Activity activity, String msg) {

            final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.errordialog);

            TextView text = dialog.findViewById(R.id.text_dialog);
            text.setText(msg);


            Button btn = dialog.findViewById(R.id.btn_dialog);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The copied intent keeps any "Details" extra, so the retry reopens the same
                    // page before the dialog closes.
                    MainActivity.this.startActivity(new Intent(getIntent()));
                    dialog.dismiss();
                }
            });
            dialog.show();


        }


    }
}
