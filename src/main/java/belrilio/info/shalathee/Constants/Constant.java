/*
 * Holds the app's global settings in two parts. The first part is the server base URL and the shop
 * name, kept as public mutable statics that other code, including the tests, reassigns at run
 * time. The second part is the company's details, which putcompanyid writes in one batch to the
 * private preferences file "company". Each getter reads back one key from that file by the same
 * key name.
 */
package belrilio.info.shalathee.Constants;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {

    /**
     * The shop server's base URL, ending in '/'; the system property "shop.ip" points it elsewhere.
     */
    public static String ip = System.getProperty("shop.ip", "http://localhost:8080/");

    /**
     * The shop's name on that server.
     */
    public static String website = "Shalathee";

    /**
     * Both putcompanyid and every getter open this file through prefs, so a key written here is
     * only visible through this class's getters or the same file name.
     */
    private static final String PREF_NAME = "company";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Takes every value as a string and stores it unchanged under a key spelled exactly like its
     * parameter, including "smptport". A null argument is passed through to putString unchanged.
     */
    public static void putcompanyid(Context context, String companyname, String companyaddress,
                                    String companynumber, String smtpemailid, String smtppass,
                                    String smptport, String smtpssl, String smtpserver, String sms,
                                    String smsurl, String sendemailonorder, String companylogo,
                                    String allowcancel) {
        // commit writes the file synchronously before returning, so a getter called straight
        // afterwards, for example in the Activity started next, already sees the new values. All
        // thirteen keys go into one edit, so they are replaced together.
        prefs(context).edit()
                .putString("companyname", companyname)
                .putString("companyaddress", companyaddress)
                .putString("companynumber", companynumber)
                .putString("smtpemailid", smtpemailid)
                .putString("smtppass", smtppass)
                .putString("smptport", smptport)
                .putString("smtpssl", smtpssl)
                .putString("smtpserver", smtpserver)
                .putString("sms", sms)
                .putString("smsurl", smsurl)
                .putString("sendemailonorder", sendemailonorder)
                .putString("companylogo", companylogo)
                .putString("allowcancel", allowcancel)
                .commit();
    }

    /**
     * Each getter returns the empty string when nothing has been stored yet under its key, so
     * callers cannot tell an empty stored value from a key that was never written.
     */
    public static String getcompanyname(Context context) {
        return prefs(context).getString("companyname", "");
    }

    public static String getcompanyaddress(Context context) {
        return prefs(context).getString("companyaddress", "");
    }

    public static String getcompanynumber(Context context) {
        return prefs(context).getString("companynumber", "");
    }

    public static String smtpemailid(Context context) {
        return prefs(context).getString("smtpemailid", "");
    }

    public static String smtppass(Context context) {
        return prefs(context).getString("smtppass", "");
    }

    public static String smptport(Context context) {
        return prefs(context).getString("smptport", "");
    }

    public static String smtpssl(Context context) {
        return prefs(context).getString("smtpssl", "");
    }

    public static String smtpserver(Context context) {
        return prefs(context).getString("smtpserver", "");
    }

    public static String getsms(Context context) {
        return prefs(context).getString("sms", "");
    }

    public static String getsmsurl(Context context) {
        return prefs(context).getString("smsurl", "");
    }

    public static String getsendemailonorder(Context context) {
        return prefs(context).getString("sendemailonorder", "");
    }

    public static String getcompanylogo(Context context) {
        return prefs(context).getString("companylogo", "");
    }

    public static String getallowcancel(Context context) {
        return prefs(context).getString("allowcancel", "");
    }
}
