/*
 * Fetches a ranked list from a remote calculation service in the background and shows it as a
 * numbered, clickable list. doInBackground builds the request URL from Global.settings and the
 * region names, appends a session id from Global's API object, reads every response line after the
 * first, and logs the session out before returning. onPostExecute runs on the UI thread and
 * replaces the layout's contents with a "Top100" heading plus one row per kept entry. Tapping a
 * row copies its text into the shared search field and clicks the shared search button.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Top100Task extends AsyncTask<Void, Void, ArrayList<String>> {

    private Context context;
    private LinearLayout top100Layout;
    private String regionNames;
    private EditText searchField;
    private ImageButton searchButton;

    /**
     * Spaces are encoded because regionNames goes unescaped into the query string, e.g. "New
     * York;New York" becomes "New%20York;New%20York".
     */
    Top100Task(Context t_context, String t_regionNames, LinearLayout t_top100Layout){
        context = t_context;
        regionNames = t_regionNames.replace(" ", "%20");
        top100Layout = t_top100Layout;
        searchField = Global.searchField;
        searchButton = Global.searchButton;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {

        EvleriaApi evleriaApi = Global.evleriaApi;
        EvleriaApi.SessionId sessionId = evleriaApi.getSessionId();
        String urlString;
        // The fallback server uses a different port and the last three dates instead of all dates.
        // Otherwise both URLs take the same values in order: the dictionary name and the cube name
        // (picture variants when settings.pictures is set), the date list, the region names and
        // the language.
        if(sessionId.useFallbackServer) {
            urlString = String.format("http://social-data.example:7787/view/calculate?name_database=EvleriaTwitterDB&view_subsets=36dc75a08f43d1950c5513e44bffe64741573777;%s;5;33410;1;;0;2147483647;0;1;0;1;;2;2;;;4;4100;%s;0;;0;;4.24399e-314;10;;%s;All;All;All;%s;%s;All;TweetCount;;;101&view_axes=$36dc75a08f43d1950c5513e44bffe64741573777;;;0$&view_area=&sid=", (Global.settings.pictures ? "DictionaryPictures" : "Dictionary"),
                    (Global.settings.pictures ? "PictureCube" : "SearchCube"), Global.settings.getLastThreeDates(), regionNames, Global.settings.language);
        }
        else {
            urlString = String.format("http://social-data.example:7777/view/calculate?name_database=EvleriaTwitterDB&view_subsets=36dc75a08f43d1950c5513e44bffe64741573777;%s;5;33410;1;;0;2147483647;0;1;0;1;;2;2;;;4;4100;%s;0;;0;;4.24399e-314;10;;%s;All;All;All;%s;%s;All;TweetCount;;;101&view_axes=$36dc75a08f43d1950c5513e44bffe64741573777;;;0$&view_area=&sid=", (Global.settings.pictures ? "DictionaryPictures" : "Dictionary"),
                    (Global.settings.pictures ? "PictureCube" : "SearchCube"), Global.settings.getAllDates(), regionNames, Global.settings.language);
        }

        // The URL template ends with "sid=", so the session id becomes the value of that
        // parameter.
        urlString = urlString + sessionId.id;

        URL url;
        HttpURLConnection httpCon;
        String tmpString;
        InputStream is;
        BufferedReader br;
        ArrayList<String> lines = new ArrayList<>();

        try{
            url = new URL(urlString);
            httpCon = (HttpURLConnection) url.openConnection();
            // A non-200 status throws here and goes to the catch below. That path still reaches
            // the logout at the end and returns an empty list.
            if(httpCon.getResponseCode() != 200)
                throw new Exception("Top100 failed to connect");
            is = httpCon.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            // the first line is skipped
            if(br.readLine() != null) {
                while ((tmpString = br.readLine()) != null) {
                    lines.add(tmpString);
                }
                br.close();
            }
            else{
                // An empty response returns early, so logout is also needed here; each path
                // through the method logs out once.
                evleriaApi.logout(sessionId);
                return lines;
            }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, and whatever lines were read before it are
            // still returned.
            System.out.println(ex.getMessage());
        }
        evleriaApi.logout(sessionId);
        return lines;
    }

    @Override
    protected void onPostExecute(ArrayList<String> lines){
        // With no data, only the heading is shown, which also removes the progress bar the
        // fragment added.
        if(lines.size() == 0){
            top100Layout.removeAllViews();

            TextView top100 = new TextView(context);
            top100.setText("Top100");
            top100.setTextSize(30);
            LinearLayout.LayoutParams lop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lop.setMargins(20, 30, 20, 20);
            top100.setLayoutParams(lop);
            top100.setTextColor(0xFFFFFFFF);

            top100Layout.addView(top100);
        }
        else {
            ArrayList<TextView> top100Entries = new ArrayList<>();
            int lineNr = 0;
            for (String line : lines) {
                // Only even-numbered lines give an entry. The second ";"-separated field of that
                // line, with quotes removed, becomes the row text.
                if (lineNr % 2 == 0) {
                     String buttonText = line.split(";")[1].replace("\"", "");
                     if (buttonText.equals("undef picture")){
                         //omit "undef picture"
                         lineNr--;
                         continue;
                     }
                     TextView top100Entry = new TextView(context);
                     top100Entry.setText(buttonText);
                     top100Entries.add(top100Entry);
                }
                lineNr++;
            }

            // Removes the progress bar (or earlier rows) before the heading and the new rows are
            // added.
            if (top100Layout.getChildCount() > 0) {
                top100Layout.removeAllViews();
            }

            int i = 1;

            TextView top100 = new TextView(context);
            top100.setText("Top100");
            top100.setTextSize(30);
            LinearLayout.LayoutParams lop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lop.setMargins(20, 30, 20, 20);
            top100.setLayoutParams(lop);
            top100.setTextColor(0xFFFFFFFF);

            top100Layout.addView(top100);

            // i numbers the rows from 1 in list order, so skipped "undef picture" entries leave no
            // gap in the numbering.
            for(final TextView entry: top100Entries){
                entry.setTextSize(20);
                entry.setTextColor(0xFFFFFFFF);

                LinearLayout entryLayout = new LinearLayout(context);
                entryLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView entryNumber = new TextView(context);
                String number = i + ". ";
                entryNumber.setText(number);
                entryNumber.setTextSize(20);
                entryNumber.setTextColor(0xFFFFFFFF);

                entryLayout.addView(entryNumber);
                entryLayout.addView(entry);

                lop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lop.setMargins(20, 10, 20, 10);
                entryLayout.setLayoutParams(lop);

                entryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // entry is final so the listener can read its text. The click reuses the
                        // shared search controls that were taken from Global in the constructor.
                        searchField.setText(entry.getText());
                        searchButton.performClick();
                    }
                });
                top100Layout.addView(entryLayout);
                i++;

            }
        }
    }

}
