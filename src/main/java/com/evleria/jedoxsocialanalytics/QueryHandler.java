/*
 * Starts one background Query per day of the selected date range and can cancel them all. runQuery
 * cancels the queries kept in runningQueries, clears the cancelled flag and caches the settings.
 * prepareQueries then builds a QueryInput for each day whose paths entry is not "last", and
 * executeQueries shares the tweet block among those inputs and starts them. cancelQuery sets
 * cancelled and cancels every query started so far, and only a new runQuery starts fresh ones.
 */
package com.evleria.jedoxsocialanalytics;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class QueryHandler {
    QueryHandler(){
        cancelled = false;
    }

    boolean cancelled;
    List<Query> runningQueries = new LinkedList<>();

    public void runQuery(){
        for (Query query:runningQueries){
            query.cancel(true);
        }
        runningQueries = new LinkedList<>();
        cancelled = false;

        Global.settingsCache.addSettingsToCache();
        executeQueries(prepareQueries());
    }

    private List<QueryInput> prepareQueries() {
        List<QueryInput> queryInputList = new LinkedList<>();
        int currentDayNumber = 0;
        String currentDayString;
        boolean allDaysLast = true;

        // Walks forward a day at a time until the formatted string equals the end date, so the end
        // must not lie before the start and the range must fit in paths.
        do {
            currentDayString = Global.settings.getSelectedStartDatePlusIDays(currentDayNumber);
            if (Global.settings.paths[currentDayNumber] != null && Global.settings.paths[currentDayNumber].equals("last")) {
                //skip days that are already fully loaded
                currentDayNumber++;
            }
            else {
                allDaysLast = false;
                QueryInput input = new QueryInput(currentDayNumber, currentDayString);
                queryInputList.add(input);
                currentDayNumber++;
            }
        }
        while (!currentDayString.equals(Global.settings.getSelectedEndDate()));

        for (QueryInput input:queryInputList){
            // This counts every day in the range, skipped ones included.
            input.numQueries = currentDayNumber;
        }

        if( allDaysLast ){
            Global.loadMoreTweetsButton.setVisibility(View.GONE);
            Global.loadingLayout.setVisibility(View.GONE);
        }

        return queryInputList;
    }

    private void executeQueries(List<QueryInput> inputList){
        int numQueries = inputList.size();
        for (int queryNumber=0; queryNumber<numQueries; queryNumber++){
            QueryInput input = inputList.get(queryNumber);
            // The first query also takes the remainder, so the shares add up to BLOCK_SIZE: with a
            // block of 100 and 3 queries they are 34, 33 and 33. An empty list skips the loop, so
            // there is no division by zero.
            input.tweetsPerDay = (queryNumber == 0) ? Constants.BLOCK_SIZE/numQueries + Constants.BLOCK_SIZE%numQueries : Constants.BLOCK_SIZE/numQueries;
            if (queryNumber == inputList.size()-1){
                input.lastQuery = true;
            }
            if (!cancelled) {
                Query query = new Query();
                runningQueries.add(query);
                query.execute(input);
            }
        }
    }

    public void cancelQuery(){
        cancelled = true;
        Global.loadingLayout.setVisibility(View.GONE);
        for (Query query:runningQueries){
            query.cancel(true);
        }
    }
}
