/*
 * Asks Global.evleriaApi in the background whether the server answers, then on the UI thread shows
 * a short centred toast only when it does not; success shows nothing.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

public class ServerReachableTask  extends AsyncTask<Void, Void, Boolean> {
    Context context;

    ServerReachableTask(Context c){
        context = c;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return Global.evleriaApi.isServerReachable();
    }

    @Override
    protected void onPostExecute(Boolean serverReachable) {
        if (!serverReachable){
            Toast t = Toast.makeText(context, "Evleria Social Analytics server not reachable!", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }
}
