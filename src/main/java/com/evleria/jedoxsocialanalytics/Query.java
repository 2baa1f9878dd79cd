package com.evleria.jedoxsocialanalytics;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class Query extends AsyncTask<QueryInput, Void, QueryResponse> {

  Query() {}

  /* Runs the query in the background and returns its response, or null if
  something went wrong */
  @Override
  protected QueryResponse doInBackground(QueryInput... queryInputs) {
    EvleriaApi evleriaApi = Global.evleriaApi;
    QueryResponse queryResponse = null;
    try {
      QueryInput queryInput = queryInputs[0];
      queryResponse = new QueryResponse();
      Settings settings = Global.settings;
      // The total is fetched once per new query: on the first day's query, while numTweetsFound is
      // still 0 after cleanUpScreen.
      if (Global.numTweetsFound == 0 && queryInput.currentDayNumber ==
          0) { //Get total
        long totalNumTransactions = 0;
        String searchWord;
        if (settings.searchWord.equals("*")) {
          searchWord = "All";
        } else {
          searchWord = settings.searchWord;
        }
        String date[] = settings.getAllDatesAsArray();
        for (Long num : evleriaApi.getNumberOfTweets(
            searchWord, date, settings.geoRegion, settings.language, 
            settings.queryType != Constants.QueryType.PICTURESEARCH, //We don't need 
            //sentiment-information if we are looking for pictures 
            settings.queryType != Constants.QueryType.PICTURESEARCH,
            settings.queryType == Constants.QueryType.PICTURESEARCH, false)[0]) {
          // Only the first array of the result is summed; counts 3, 5 and 2 give 10.
          totalNumTransactions += num;
        }
        Global.numTweetsFound = totalNumTransactions;
      }
      String language = settings.language;
      switch (settings.queryType) {
      case SHOWALL:
        // currentDayNumber selects both the date and that day's stored path, so it must be a valid
        // index into settings.paths.
        queryResponse = evleriaApi.showAll(settings.getSelectedStartDatePlusIDays(queryInput.currentDayNumber), settings. geoRegion,
            language, settings.paths[queryInput.currentDayNumber], queryInput.currentDayNumber, queryInput.tweetsPerDay,
            Global.settingsCache); //Perform an initial "show all"
        break;
      case TRENDINGSEARCH:
      case NORMALSEARCH:
      case PICTURESEARCH:
        queryResponse = evleriaApi.showSearch(settings.getSelectedStartDatePlusIDays(queryInput.currentDayNumber), settings
            .geoRegion, language, settings.paths
            [queryInput.currentDayNumber], queryInput.currentDayNumber, queryInput.tweetsPerDay,settings.searchWord,
             settings.queryType, Global.settingsCache);
        
        break;
      }
      queryResponse.numQueries = queryInput.numQueries;
      if (queryInput.lastQuery) {
        queryResponse.lastQuery = true;
      }
      queryResponse.loadMoreTweetsButton = Global.loadMoreTweetsButton;
      queryResponse.loadingLayout = Global.loadingLayout;
      return queryResponse;

    } catch (Exception e) {
      e.printStackTrace();
    }
    // Any exception yields null, for which onPostExecute hides the loading indicator and says so.
    return null;
  }

  /* This method is called after the method doInBackground and is thus run UI-
  * Thread. We can thus extract the values of the queryResult, find the
  * correct GUI elements and modify those elements using the extracted values*/
  @Override
  protected void onPostExecute(QueryResponse queryResponse) {
    if (!isCancelled() && queryResponse != null) { //If task was NOT canceled before
      //finishing and result is not useless
      if (queryResponse.getMarkerDataList().size() != 0) {
        TextView markersPlaced = Global.tweetsShown;
        MarkerOptions markerOptions = new MarkerOptions();

        // Integer division: with numQueries 7 the step is 2, so query 3 gets image 6. With
        // numQueries above 14 every query gets 0. numQueries must not be 0.
        int markerIndex = queryResponse.queryNumber
            * (Constants.NUMBER_OF_DAYS / queryResponse.numQueries);
        int newMarkersSet;

        // The running count is read back from the label so successive pages add up.
        if (markersPlaced.getText().length() != 0) {
          newMarkersSet = Integer.parseInt(markersPlaced
              .getText().toString());
        } else {
          newMarkersSet = 0;
        }
        
        for (MarkerData markerData : queryResponse.getMarkerDataList()) {
          if (markerData.hasPositiveSentiment()) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(Constants.
                posMarkerImages[markerIndex]));
          } else if (markerData.hasNegativeSentiment()) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(Constants.
                negMarkerImages[markerIndex]));
          } else {
              markerOptions.icon(BitmapDescriptorFactory.fromResource(Constants.
                  markerImages[markerIndex]));
          }
          markerOptions.position(markerData.getLatLng()); //Add marker
          //at selected location on map, with prepared bitmap
          Marker marker = Global.googleMap.addMarker(markerOptions);
          marker.setData(markerData); //Attach the marker data

          newMarkersSet++;
        }

        Global.tweetsShown.setText(newMarkersSet + "");
        Global.tweetsFound.setText(Global.numTweetsFound + "");
        Global.statusBar.setVisibility(View.VISIBLE);
      } else { //No markers, hide the loading indicator
        queryResponse.loadingLayout.setVisibility(View.GONE);
        if (queryResponse.noTweetsFound)
          Global.showToastOnMainActivity(
              "No tweets found for search term \"" + queryResponse.searchString + "\".");
      }
      // Stores where this day's paging stopped so the next query continues from there.
      Global.settings.paths[queryResponse.queryNumber] = queryResponse.lastPath;
      
      //Check if the amount of tweets shown is less than the number of tweets found so far (in order to
      // decide whether the load more button should be displayed)
      long queriesShown = Long.parseLong(Global.tweetsShown.getText().toString());
      long numQueries = Long.parseLong(Global.tweetsFound.getText().toString());
      if (queryResponse.lastQuery && ! queryResponse.noTweetsFound) {
        queryResponse.loadingLayout.setVisibility(View.GONE);

        if (queriesShown < numQueries) {
          queryResponse.loadMoreTweetsButton.setVisibility(View.VISIBLE);
        }
      }
    } else if (queryResponse == null) { //The query failed
      Global.loadingLayout.setVisibility(View.GONE);
      Global.showToastOnMainActivity("Tweets could not be retrieved");
    }
  }
}
