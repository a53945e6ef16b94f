/*
 * Wraps one named SharedPreferences file that holds a counter, user profile fields, mail-server
 * settings and a topic-subscription flag. Each setter writes one key and commits at once. Each
 * getter reads its key back, falling back to 0 or an empty string when the key was never written.
 */
package belrilio.info.shalathee;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    // Shared Preferences
    SharedPreferences pref;
    /**
     * Created once in the constructor and reused by every setter; commit() writes synchronously,
     * so a getter called right after a setter sees the new value.
     */
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "androidhive-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    /**
     * The file is opened and the editor created here, so every later setter and getter works on
     * the same file with no further setup.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }





    public void setcount(int count){
        editor.putInt("cnt",count);
        editor.commit();
    }
    public void setUsername(String username){
        editor.putString("User",username);
        editor.commit();
    }
    public void setUID(int UID){
        editor.putInt("UID",UID);
        editor.commit();
    }
    public void setMobile(String mobile){
        editor.putString("Mobile",mobile);
        editor.commit();
    }
    public void setEmail(String email){
        editor.putString("Email",email);
        editor.commit();
    }
    public void setContact(String contact){
        editor.putString("Contact",contact);
        editor.commit();
    }
    public void setCompany(String company){
        editor.putString("Company",company);
        editor.commit();
    }

    public void setsmtpserver(String smtp){
        editor.putString("smtpserver",smtp);
        editor.commit();
    }
    public void setsmtpport(String smtp){
        editor.putString("smtpport",smtp);
        editor.commit();
    }
    public void setsmtpuser(String smtp){
        editor.putString("smtpuser",smtp);
        editor.commit();
    }
    public void setsmtppass(String smtp){
        editor.putString("smtppass",smtp);
        editor.commit();
    }
    public void setenablessl(String smtp){
        editor.putString("enablessl",smtp);
        editor.commit();
    }
    public void setSubscribed(String subscribed){
        editor.putString("Subscribed",subscribed);
        editor.commit();
    }
    /**
     * A stored 0 and a never-written key both return 0 and cannot be told apart.
     */
    public int ncount(){
        return pref.getInt("cnt",0);
    }
    public String Username(){
        return pref.getString("User","");
    }
    public int UID(){
        return pref.getInt("UID",0);
    }
    public String Email(){
        return pref.getString("Email","");
    }
    public String Mobile(){
        return pref.getString("Mobile","");
    }
    public String Contact(){
        return pref.getString("Contact","");
    }
    public String  Company(){
        return pref.getString("Company","");
    }
    /**
     * SplashActivity stores "yes" or "no" here and treats the "" default the same as "no".
     */
    public String  Subscribed(){
        return pref.getString("Subscribed","");
    }

}
