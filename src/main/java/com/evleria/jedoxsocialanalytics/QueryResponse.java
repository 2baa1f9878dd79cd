/*
 * Holds the outcome of one query: marker data collected through addMarkerData, the query's number
 * and the total count, the last path, the search string, a no-tweets flag and the views to update.
 */
package com.evleria.jedoxsocialanalytics;

import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class QueryResponse {

    QueryResponse(){
        lastQuery = false;
        noTweetsFound = false;
    }
    public String lastPath;
    private List<MarkerData> markerDataList = new LinkedList<>();
    public int queryNumber;
    public int numQueries;
    public boolean lastQuery;
    public String searchString;
    //no tweets for queried date and tweetsperday
    boolean noTweetsFound;
    //views from GUI
    public Button loadMoreTweetsButton;
    public LinearLayout loadingLayout;

    public void addMarkerData(MarkerData markerData){
        markerDataList.add(markerData);
    }
    /**
     * Returns the field itself rather than a copy, so callers see later additions.
     */
    public List<MarkerData> getMarkerDataList(){
        return markerDataList;
    }
}
