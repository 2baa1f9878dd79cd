/*
 * Reports device and app details to an update endpoint and stores the server host, port and info
 * page address it returns in Global. The constructor gathers the details on the calling thread.
 * doInBackground sends them in one GET request and parses the JSON reply. The login flag is sent
 * as a parameter and also sets Global.loggedIn after a successful reply: 1 sets it to true, 0 to
 * false, and any other value leaves it unchanged.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class LoginLogoutTask extends AsyncTask<Void, Void, Void> {

    int login;
    public final String requestUrlString = "https://update.acme-analytics.example/update";

    LoginLogoutTask(Context context, int login){
        this.login = login;

        // fetching app info
        Global.osVersion = "Android," + Build.VERSION.RELEASE + ",SDK:" + Build.VERSION.SDK_INT;
        Global.language = Locale.getDefault().getDisplayLanguage();
        // Starts empty, so a failed lookup leaves an empty string rather than null.
        Global.versionCode = "";
        try{
            Global.versionCode += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch(Exception ex){
            System.out.println("Something went wrong with finding out app version.");
            System.out.println(ex.getMessage());
        }
        Global.mid = Build.MODEL;
        // The device's ANDROID_ID secure setting.
        Global.uid = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    protected Void doInBackground(Void... params){
        // String.valueOf turns a null field into the text null, so the request is still built when
        // a field was never set.
        try{
            // query values are encoded so spaces or special characters keep the query intact
            URL requestUrl = new URL(requestUrlString + "?" + "os=" + URLEncoder.encode(String.valueOf(Global.osVersion), "UTF-8") + "&twapp=" + login
                                        + "&l10n=" + URLEncoder.encode(String.valueOf(Global.language), "UTF-8")
                                        + "&api=" + URLEncoder.encode(String.valueOf(Global.versionCode), "UTF-8")
                                        + "&mid=" + URLEncoder.encode(String.valueOf(Global.mid), "UTF-8")
                                        + "&uid=" + URLEncoder.encode(String.valueOf(Global.uid), "UTF-8"));

            HttpURLConnection httpCon = (HttpURLConnection) requestUrl.openConnection();
            // This bounds only the connect phase to 5 seconds; no read timeout is set here.
            httpCon.setConnectTimeout(5000);
            InputStream is = httpCon.getInputStream();
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            reader.beginObject();

            // running through passed json object
            while(reader.hasNext()){
                String name = reader.nextName();
                // Only host, port and info_uri are stored, each read as a string; any other key's
                // value is skipped so the reader stays in step with the object.
                if(name.equals("host")){
                    Global.baseUrl = reader.nextString();
                }else if(name.equals("port")){
                    Global.port = reader.nextString();
                }else if(name.equals("info_uri")){
                    Global.infoUrl = reader.nextString();
                }else{
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();

            // Reached only after the reply is fully parsed, so a failed request leaves loggedIn as
            // it was.
            if(login == 1){
                Global.loggedIn = true;
            }else if(login == 0){
                Global.loggedIn = false;
            }
        }catch(Exception e) {
            // A failure partway through parsing keeps any fields already stored.
            System.out.println("Something went wrong with requesting base URL");
        }

        return null;
    }
}
