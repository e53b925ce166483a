package com.tortalin.taxido.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Class to save session data
 *
 * This class uses shared preferences to
 * store the session data
 */

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "TaxiLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    /**
     * All instances share the TaxiLogin file, so a flag set through one is seen by the others.
     */
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn){

        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit() writes synchronously, so the flag is stored before setLogin returns.
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // Returns false when the flag was never written, as on first launch.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
