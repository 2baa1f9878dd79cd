/*
 * Static holder for state shared across screens and tasks: the API client, settings, shared views
 * such as the tweet and database-count text views, and server and device details. LoginLogoutTask
 * writes the server and device fields and loggedIn, and other classes read them. Readers therefore
 * see whatever was last assigned, including null before the first write. Two helpers check
 * connectivity and show short centered toasts.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;

public class Global {

    public static EvleriaApi evleriaApi;
    public static Context mainScreenContext;
    public static Settings settings;
    public static SettingsCache settingsCache;
    public static QueryHandler queryHandler;
    public static Button loadMoreTweetsButton;
    public static long numTweetsFound;
    public static TextView tweetsFound;
    public static TextView tweetsShown;
    public static boolean screenClear = true;
    public static GoogleMap googleMap;
    public static TextView entriesDatabase;
    public static TextView tweetsInDatabase;
    public static TextView fromDate;
    public static TextView toDate;
    public static LinearLayout tweetLayout;
    public static EditText searchField;
    public static ImageButton searchButton;
    public static LinearLayout loadingLayout;
    public static boolean settingsChanged = false;
    public static RelativeLayout statusBar;
    public static boolean loggedIn;

	/**
	 * Server host, port and info page address, filled from the server reply in LoginLogoutTask;
	 * they stay null until then.
	 */
	public static String baseUrl;
	public static String infoUrl;
	public static String port;
	/**
	 * Device and app details, also set by LoginLogoutTask, which sends them as query parameters.
	 */
	public static String osVersion;
	public static String language;
	public static String versionCode;
	public static String mid;
	public static String uid;
	public static LinearLayout nagScreenLayout;
	public static int numActionsUntilNagscreen;
	public static boolean showNagscreen;


    // check for internet connection and allow or forbid access
    public static boolean checkConnection(Context context) {
        // Returns true as soon as an active network is connected or connecting; the server
        // reachability task runs asynchronously and cannot change this result.
        boolean connected;
        // get connectivity manager
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // get networkinfo
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // check if there's a working connection
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            ServerReachableTask serverReachable = new ServerReachableTask(context);

            // checking if a connection to the server can be established
            serverReachable.execute();

            connected = true;
        } else {
            connected = false;
            // With no active network the user is told at once, and false is returned without
            // contacting the server.
            Toast toast = Toast.makeText(context, "No connection! Please make sure that this device is connected to the internet!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return connected;
    }

    public static void showToastOnMainActivity(String text){
        // Needs mainScreenContext to be set first; this helper always uses that context, never the
        // caller's.
        Toast toast = Toast.makeText(Global.mainScreenContext, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
