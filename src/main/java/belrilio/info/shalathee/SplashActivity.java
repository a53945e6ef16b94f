/*
 * Startup screen that decides whether the user may enter MainActivity, based on a server check.
 * onCreate builds one reusable alert dialog and subscribes to a Firebase topic when the stored
 * flag is not "yes", then getversion reads the installed version name and, when online, calls
 * checkversion; onResume repeats that check. checkversion stores the company settings it receives,
 * then shows a holiday or shop-closed dialog, shows an update prompt when versions differ, or
 * starts MainActivity when they match. The dialog's title, content and ok views are shared, and
 * each message method rebinds them before calling show().
 */
package belrilio.info.shalathee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import belrilio.info.shalathee.Constants.AppSingleton;
import belrilio.info.shalathee.Constants.CheckNetwork;
import belrilio.info.shalathee.Constants.Constant;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    ProgressDialog pDialog;

    String version;

    Dialog alter;
    TextView title, content;
    Button ok;

    private ProgressBar bar;
    PrefManager pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /**
         * Alert box Implemetation
         */
        alter = new Dialog(SplashActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        alter.setContentView(R.layout.my_dialog);
        // Not cancelable, so the only way out is the ok button, whose label and listener are reset
        // by whichever message method shows the dialog.
        alter.setCancelable(false);
        title = alter.findViewById(R.id.title);
        content = alter.findViewById(R.id.content);
        ok = alter.findViewById(R.id.buttonOk);


        bar=findViewById(R.id.progressBar);
        pref = new PrefManager(this);
        try{
            // Before any attempt the flag is the "" default, so both "" and "no" mean the
            // subscription should be tried.
            if ("no".equals(pref.Subscribed()) || "".equals(pref.Subscribed())){
                FirebaseMessaging.getInstance().subscribeToTopic(Constant.website)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // "yes" is written first and overwritten with "no" on failure, so
                                // the stored flag reflects the outcome of the last attempt.
                                pref.setSubscribed("yes");
                                String msg = "Success";
                                if (!task.isSuccessful()) {
                                    msg = "Failed";
                                    pref.setSubscribed("no");
                                }
                                Log.d("SplashScreen", msg);
                            }
                        });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Fills version, which onResume later passes to checkversion; if the package lookup
        // throws, version stays null.
        getversion();
    }

    private void getversion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Compared to the server's CurrentVersion as an exact string, so "1.2" and "1.2.0"
            // count as different and lead to the update prompt.
            version = pInfo.versionName;
            if (CheckNetwork.isInternetAvailable(SplashActivity.this)){
                checkversion(version);
            } else{
                CheckNetwork.NoInternetAlert(SplashActivity.this);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * Api Deatils
     */
    public void checkversion(final String version) {

        String URL=Constant.ip+"APIGetAndriodVersion?WebsiteName="+Constant.website;
        Log.e("URL",URL);
        // Shown while the request runs; both the success and the error listener hide it again.
        bar.setVisibility(View.VISIBLE);
        JsonObjectRequest versionRequest = new JsonObjectRequest(URL, null,
                response -> {
                    bar.setVisibility(View.GONE);
                    try {
                        int code = response.getInt("response_code");
                        // Only response_code 200 counts as success; any other code shows the
                        // server's Message in a toast and in the retry dialog.
                        if (code == 200) {
                            JSONArray jsonArray = response.getJSONArray("Message");
                            String currentversion = "";
                            String fromTime="";
                            String toTime="";
                            String holiday="";
                            String holidayreason="";
                            String shop="";
                            // Each element overwrites the locals and calls putcompanyid again, so
                            // with several entries the last one wins. With an empty array every
                            // value stays "": neither the holiday nor the shop check matches, and
                            // currentversion "" differs from, for example, "1.0", so failue()
                            // shows the update prompt.
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                currentversion = obj.getString("CurrentVersion");
                                String  CompanyNme= obj.getString("CompanyName");
                                String  CompanyAddress = obj.getString("CompanyAddress");
                                String  CompanyMobile = obj.getString("CompanyMobile");
                                String  companySMTPMailID = obj.getString("CompanySMTPMailID");
                                String  companySMTPPort = obj.getString("CompanySMTPPort");
                                String  smtpenable = obj.getString("SmtpEnableSsl");
                                String  smtpserver= obj.getString("SmtpServer");
                                String  sms = obj.getString("SMS");
                                String  smsurl = obj.getString("SMS_URL");
                                String  sendmail = obj.getString("SendEmailOnOrder");
                                String  companylogo = obj.getString("CompanyLogo");
                                String  allowcancel = obj.getString("CompanyAllowCancel");

                                 fromTime=obj.getString("FromTime");
                                 toTime=obj.getString("ToTime");
                                 holiday=obj.getString("Holiday");
                                 holidayreason=obj.getString("HolidayReason");
                                 shop=obj.getString("Shop");
                                Constant.putcompanyid(SplashActivity.this,
                                        CompanyNme,CompanyAddress,CompanyMobile,
                                        companySMTPMailID,"",companySMTPPort,
                                        smtpenable,smtpserver,sms,smsurl,sendmail,companylogo,allowcancel);
                            }
                            // The holiday check takes precedence over the shop check, which takes
                            // precedence over the version check; both match exact, case-sensitive
                            // values.
                            if(holiday.equals("Yes")){
                                title.setText("Holiday");
                                content.setText(holidayreason);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // finishAffinity closes this activity and those below it
                                        // in the task. Below API 16 the click does nothing, and
                                        // the non-cancelable dialog stays open.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                            finishAffinity();
                                        }
                                    }
                                });
                                alter.show();
                            }else if(shop.equals("Closed")){
                                                               title.setText("Shop Closed");
                                // For example, FromTime "09:00:00" and ToTime "21:30:00" give
                                // "Shop Opens at 9:00 am" and "Closes at 9:30 pm" on two lines.
                                content.setText("Shop Opens at "+time(fromTime)+"\r\n Closes at "+time(toTime));
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                            finishAffinity();
                                        }
                                    }
                                });
                                alter.show();
                            }else {
                            Log.e("VERSION", currentversion + "-" + version);
                            if (currentversion.equals(version)) {
                                // This activity is not finished here, so going back from
                                // MainActivity returns to it, and its onResume runs the check
                                // again.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            } else {
                                failue();
                            }
                        }
                        }else {
                        Toast.makeText(SplashActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                            retrymsg(response.getString("Message"));
                        }if ("no".equals(pref.Subscribed()) || "".equals(pref.Subscribed())){
                        FirebaseMessaging.getInstance().subscribeToTopic(Constant.website)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        pref.setSubscribed("yes");
                                        String msg = "Success";
                                        if (!task.isSuccessful()) {
                                            msg = "Failed";
                                            pref.setSubscribed("no");
                                        }
                                        Log.d("SplashScreen", msg);
                                    }
                                });
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // Network failures and non-JSON replies arrive here rather than in the success
            // listener.
            bar.setVisibility(View.GONE);
            errorinrespone();
            retrymsg("Error in Response");
        });
        // With a backoff multiplier of 1 the 300000 ms timeout stays the same on the retry, so the
        // error listener can take about ten minutes to fire.
        versionRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));// 300 sec timeout and 1 retry
        // Cancelling anything tagged "Android Version" before enqueueing keeps only one check in
        // flight when onCreate and onResume both call checkversion.
        AppSingleton.getInstance(this).cancelPendingRequests("Android Version");
        AppSingleton.getInstance(this).addToRequestQueue(versionRequest, "Android Version");
    }

    /**
     * The dialog is built lazily on the first call and reused afterwards.
     */
    public void showprogress() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(SplashActivity.this);
            pDialog.setMessage("Checking for updates...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissprogress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void failue(){
        alertmsg();
    }
    public void errorinrespone() {
        Toast.makeText(SplashActivity.this, "Error in Response", Toast.LENGTH_SHORT).show();
    }


    public  void alertmsg(){
        title.setText("Update");
        content.setText("A New Update of the App is Available. Please Update to Continue!");
        // The "Playstore" label stays on the shared button afterwards, because the holiday and
        // shop-closed branches change only the listener, not the text.
        ok.setText("Playstore");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Builds the store listing's web URL from this app's package name; ACTION_VIEW
                // lets any app that handles the URL open it. The dialog is not dismissed, so it is
                // still showing when the user comes back.
                final String id = "https://play.google.com/store/apps/details?id="+appPackageName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(id));
                startActivity(intent);
            }
        });
        alter.show();
    }

    public void retrymsg(String message){
        // Captured so the retry restarts this activity with the same intent; finish() followed by
        // startActivity creates a fresh SplashActivity, which runs onCreate again.
        Intent intent = getIntent();
        title.setText("Error");
        content.setText(message);
        ok.setText("Retry");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(intent);
            }
        });
        alter.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate on first launch, and again whenever the user returns, for
        // example from the store page.
        if (CheckNetwork.isInternetAvailable(SplashActivity.this)){
            checkversion(version);
        } else{
            CheckNetwork.NoInternetAlert(SplashActivity.this);
        }
    }

    /**
     * Converts a 24-hour "HH:mm:ss" string to a lowercase 12-hour form: "13:05:00" parses to
     * 13:05, formats as "1:05 PM", and is returned as "1:05 pm".
     */
    public String time(String time) {
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date dt = null;
        try {
            dt = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // No locale is given, so the AM/PM marker follows the device's default locale before it is
        // lowercased.
        SimpleDateFormat sdft = new SimpleDateFormat("h:mm a");
        String output = sdft.format(dt);
        return output.toLowerCase();
    }
}
