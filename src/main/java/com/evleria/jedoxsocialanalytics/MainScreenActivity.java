/*
 * Runs the main map screen. onCreate stores its views and the map in static fields of Global,
 * where Query and other classes read them, then sets up the search field and the map listeners.
 * The search and show-all handlers cancel the running query through Global.queryHandler, clear the
 * map with cleanUpScreen, set searchWord and queryType in Global.settings, and then call runQuery.
 * Side panels are fragments added to layout panes on the back stack, and closeAllWindows removes
 * whichever are visible. The back key, map taps and most toggles call closeAllWindows first.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public class MainScreenActivity extends FragmentActivity{
  private FragmentManager fragmentManager;
  /**
   * Each fragment is created once in onCreate and reused; isVisible() decides whether a toggle
   * adds it and whether closeAllWindows removes it.
   */
  private SettingsFragment settingsFragment;
  private Top100Fragment top100Fragment;
  private InfoFragment infoFragment;
  private AboutFragment aboutFragment;
  private TweetsPerDayFragment tweetsPerDayFragment;
  /**
   * The marker whose tweets tweetLayout holds or is loading; the info window adapter compares each
   * clicked marker with it to decide whether to start a new TweetLoader.
   */
  private Marker currentMarker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_screen);

    //Get UI elements and store them in Global class
    Global.mainScreenContext = this;
    // These static references let classes outside the activity, such as Query, update the views;
    // each run of onCreate replaces them.
    Global.searchField = (EditText)findViewById(R.id.search);
    Global.searchButton = (ImageButton)findViewById(R.id.mag);
    Global.loadMoreTweetsButton = (Button)findViewById(R.id.loadMoreTweetsButton);
    // These two TextViews are not part of the layout; toggleAbout hands them to
    // DatabaseInfoLoader.
    Global.entriesDatabase = new TextView(this);
    Global.tweetsInDatabase = new TextView(this);
    Global.statusBar = (RelativeLayout)findViewById(R.id.statusBar);
    Global.tweetsFound = (TextView)findViewById(R.id.tweetsFoundText);
    Global.tweetsShown = (TextView)findViewById(R.id.tweetsShownText);
    Global.fromDate = (TextView)findViewById(R.id.dateFromText);
    Global.toDate = (TextView)findViewById(R.id.dateToText);
    Global.tweetLayout = (LinearLayout)findViewById(R.id.tweetLayout);
    Global.tweetLayout.setBackgroundColor(0xFFFFFFFF);
    Global.loadingLayout = (LinearLayout)findViewById(R.id.loading);
    ProgressBar progressBar = new ProgressBar(this);
    // 0xFFFFFF has a zero alpha byte, so this spinner's background is fully transparent, unlike
    // the opaque white 0xFFFFFFFF used for tweetLayout.
    progressBar.setBackgroundColor(0xFFFFFF);
    Global.loadingLayout.addView(progressBar);

    // Sets up max number of showAll/showSearch queries before nag screen is shown again
    Global.numActionsUntilNagscreen= 5;
    // Show nag screen by default
    Global.showNagscreen= true;
    //Set up Linear Layout for nagscreen
    Global.nagScreenLayout = (LinearLayout)findViewById(R.id.nagScreenLayout);

    // Retrieve preference for whether to show nag screen; true if preference has not been changed before
    Global.showNagscreen= this.getPreferences(Context.MODE_PRIVATE)
                                              .getBoolean("showNagScreen", true);

    //Create fragments
    fragmentManager = getFragmentManager();
    // The fragments are only constructed here; a toggle adds each one to a pane and
    // closeAllWindows removes it.
    settingsFragment = new SettingsFragment();
    top100Fragment = new Top100Fragment();
    infoFragment = new InfoFragment();
    aboutFragment = new AboutFragment();
    tweetsPerDayFragment = new TweetsPerDayFragment();

    // Both setups reference Global.searchField, and setUpMap's listeners also use
    // Global.tweetLayout, so they must run after those fields are assigned.
    initializeSearch();
    setUpMap();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;

    // Back is always consumed. The first press closes the tweet list or open panels, and when
    // nothing was open it sends the app to the home screen without finishing the activity. Other
    // keys return false without calling super.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      if (!closeAllWindows()) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
      }
      result = true;
    }
    return result;
  }

  /**
   * Closes in two levels: if the tweet list is showing, only the list is hidden and panels stay
   * open; otherwise every visible fragment is removed. The return value tells onKeyDown whether
   * anything closed. Example: with the list open over settings, the first back hides the list and
   * the second removes settings.
   */
  private boolean closeAllWindows() {
    boolean somethingClosed = false;
    if (Global.tweetLayout.getVisibility() == View.VISIBLE) { //If tweetLayout is VISIBLE
      Global.tweetLayout.setVisibility(View.GONE); //Hide tweetLayout
      somethingClosed = true;
    } else { //If tweets screen wasn't active condition below will be checked
      if(top100Fragment.isVisible()) {
        somethingClosed = true;
        fragmentManager.beginTransaction().remove(top100Fragment).commit();
      }
      if(settingsFragment.isVisible()) {
        somethingClosed = true;
        fragmentManager.beginTransaction().remove(settingsFragment).commit();
        // Closing settings reruns the query only when a setting changed and the map was not just
        // cleared by cleanUpScreen. An empty search field means show-all; otherwise showSearch
        // reuses the searchWord already stored in Global.settings.
        if (Global.settingsChanged && !Global.screenClear) {
          Global.settingsChanged = false;
          Global.queryHandler.cancelQuery();
          if (Global.searchField.getText().toString().equals("")) {
            showAll();
          } else {
            showSearch();
          }
          Global.settingsChanged = false;
        }
      }
      if(infoFragment.isVisible()) {
        somethingClosed = true;
        infoFragment.closeWebView();
        fragmentManager.beginTransaction().remove(infoFragment).commit();
      }
      if(aboutFragment.isVisible()) {
        somethingClosed = true;
        fragmentManager.beginTransaction().remove(aboutFragment).commit();
      }
      if(tweetsPerDayFragment.isVisible()) {
        somethingClosed = true;
        fragmentManager.beginTransaction().remove(tweetsPerDayFragment).commit();
      }
    }
    return somethingClosed;
  }

  /**
   * Does nothing when no view has focus.
   */
  public void clearFocus() {
    View focus = this.getCurrentFocus();
    if (focus != null) focus.clearFocus();
  }

  private void setUpMap() {
    // Global.googleMap is static; each activity, e.g. a new one after a rotation, sets up its
    // own map fragment and listeners.
    //Get a handle to the map
    Global.googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
    Global.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    // My-location stays enabled even with its button hidden, so getMyLocation can supply the "My
    // Location" region in showAll and showSearch.
    Global.googleMap.setMyLocationEnabled(true);
    Global.googleMap.getUiSettings().setZoomControlsEnabled(false);
    Global.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    Global.googleMap.setBuildingsEnabled(false);
    Global.googleMap.setIndoorEnabled(false);
    Global.googleMap.setTrafficEnabled(false);
    //Move the camera to show the current location
    Location location = Global.googleMap.getMyLocation();
    // Zoom 0 shows the whole world in either branch, so the location only chooses the centre.
    if (location != null) {
      LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
      Global.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 0));
    } else { //Otherwise move camera to a predefined start position
      Global.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.391009, -32.519531), 0));
    }
    // A tap on the map acts as a dismiss: it hides the keyboard and closes the tweet list or the
    // panels.
    Global.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
      @Override
      public void onMapClick(LatLng point) {
        clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Global.searchField.getWindowToken(), 0);
        closeAllWindows();
      }
    });
    //Set up info window - actually just a tweet list
    Global.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      // The loader for currentMarker is kept across calls, so reopening the same marker reuses its
      // tweets instead of creating a new loader.
      TweetLoader tweetLoader;

      @Override
      public View getInfoWindow(Marker marker) {
        clearFocus();
        LinearLayout tweetLayout = Global.tweetLayout;
        // For a new marker, the old loader is stopped and replaced, and the layout is emptied and
        // shown with only a spinner until tweets arrive.
        if (marker != currentMarker) { //A different marker was clicked
          if (tweetLayout.getVisibility() == View.VISIBLE) {
            tweetLayout.setVisibility(View.GONE);
          }

          if (tweetLoader != null) {
            tweetLoader.stopOperation();
          }
          tweetLoader = new TweetLoader(MainScreenActivity.this, marker);
          
          //Remove rows of the previous marker
          if (tweetLayout.getChildCount() > 0) {
            tweetLayout.removeAllViews();
          }
          
          ProgressBar progressBar = new ProgressBar(MainScreenActivity.this);
          progressBar.setBackgroundColor(0xFFFFFF);
          tweetLayout.addView(progressBar);
          tweetLayout.setVisibility(View.VISIBLE);
          currentMarker = marker;
        }

        // If the same marker is still loading, updateTweetWindow is called again. Once the tweets
        // are ready, the list is only made visible again, for example after a map tap hid it.
        if (!tweetLoader.isReady()) {
          //Start loading the tweets
          tweetLoader.updateTweetWindow(tweetLayout);
        } else {//Tweets already loaded, so just show them again
          tweetLayout.setVisibility(View.VISIBLE);
        }

        //Tweets are shown in tweetLayout instead
        return null;
      }
      
      @Override
      public View getInfoContents(Marker marker) {
        return null;
      }
    });
  }
  
  /**
   * View-taking overload for click handlers; the view is not used.
   */
  public void showAll(View v) {
    showAll();
  }

  /**
   * Without a connection nothing happens. Otherwise it closes panels, cancels the query, shows the
   * date range, empties the search field and queries with searchWord "*", which Query turns into
   * "All" when it counts tweets.
   */
  public void showAll(){
    if (Global.checkConnection(this)) {
      clearFocus();
      closeAllWindows();
      Global.queryHandler.cancelQuery();

      Global.fromDate.setText(Global.settings.getSelectedStartDate());
      Global.toDate.setText(Global.settings.getSelectedEndDate());
      Global.searchField.setText("");
      Global.loadingLayout.setVisibility(View.VISIBLE);
      // The regions are read from the map at query time, so "My Location" and "Current Map Region"
      // follow the current fix and camera. farLeft and nearRight are opposite corners of the
      // visible area.
      if(Global.settings.geoRegion.equals("My Location")){
        Global.settings.setMyLocation(Global.googleMap.getMyLocation());
      }
      if(Global.settings.geoRegion.equals("Current Map Region")){
        Global.settings.setCurrentMapRegion(Global.googleMap.getProjection().getVisibleRegion().farLeft,Global.googleMap.getProjection().getVisibleRegion().nearRight );
      }
      // loadMoreTweets skips this reset, and that is what lets it continue from the paths Query
      // writes back into settings.paths.
      Global.settings.invalidateLastPaths();
      // cleanUpScreen sets numTweetsFound to 0, which makes Query fetch the total count again for
      // day 0. screenClear is then set back to false because a query is running.
      cleanUpScreen();
      Global.screenClear = false;
      Global.settings.searchWord = "*";

      // The pictures toggle overrides the search type, and Query skips the sentiment counts for
      // picture queries.
      if(Global.settings.pictures){
        Global.settings.queryType = Constants.QueryType.PICTURESEARCH; //Perform picture search if "Show Pictures" button is
        //toggled
      }else{
        Global.settings.queryType = Constants.QueryType.SHOWALL; //Perform query using showall interface
      }

      Global.queryHandler.runQuery();
    }
  }

  /**
   * Searches for Global.settings.searchWord, which callers set from the search field;
   * closeAllWindows calls it directly to rerun the stored word. Unlike showAll, it leaves open
   * panels in place and only reloads the tweets-per-day panel. The nag counter ticks before the
   * connection check, so offline attempts also count.
   */
  public void showSearch(){
    checkShowNagscreen();
    if (Global.checkConnection(this)) {
      clearFocus();
      Global.queryHandler.cancelQuery();

      Global.fromDate.setText(Global.settings.getSelectedStartDate());
      Global.toDate.setText(Global.settings.getSelectedEndDate());
      if(tweetsPerDayFragment.isVisible()){
        // reload fragment
        fragmentManager.beginTransaction().remove(tweetsPerDayFragment).commit();
        // Run the removal on its own, so the add below creates the panel's view anew.
        fragmentManager.executePendingTransactions();
        fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0).add
            (R.id.leftPane, tweetsPerDayFragment).addToBackStack(null).commit();
      }
      if(Global.settings.geoRegion.equals("My Location")){
        Global.settings.setMyLocation(Global.googleMap.getMyLocation());
      }
      if(Global.settings.geoRegion.equals("Current Map Region")){
        Global.settings.setCurrentMapRegion(Global.googleMap.getProjection().getVisibleRegion().farLeft,Global.googleMap.getProjection().getVisibleRegion().nearRight );
      }

      // The trimmed word is stored back. Example: "  #rain " becomes "#rain", loses the "#" and
      // searches "rain"; "@user" and "#@user" get the toast; a lone "#" becomes empty and nothing
      // runs.
      Global.settings.searchWord = Global.settings.searchWord.trim();

      // The empty check keeps substring(0, 1) within the string.
      if(!Global.settings.searchWord.equals("")){
        if(Global.settings.searchWord.substring(0, 1).equals("#")) Global.settings.searchWord = Global.settings.searchWord.substring(1);
        if(Global.settings.searchWord.startsWith("@")){
          Toast toast = Toast.makeText(this, "User search not allowed!", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
          toast.show();
        }else if(!Global.settings.searchWord.equals("")){ //Nothing left to search for after a lone "#"
          Global.loadingLayout.setVisibility(View.VISIBLE);
          Global.settings.invalidateLastPaths();
          cleanUpScreen();
          Global.screenClear = false;

          if(Global.settings.pictures){
            Global.settings.queryType = Constants.QueryType.PICTURESEARCH; //Perform picture search if "Show Pictures" button is
            //toggled
          }else{
            Global.settings.queryType = Constants.QueryType.NORMALSEARCH; //Perform query using showsearch interface
          }

          Global.queryHandler.runQuery();
        }
      }
    }
  }

  /**
   * Button handler: it hides the keyboard and copies the field text into the settings before
   * searching.
   */
  public void showSearch(View v){
    clearFocus();
    InputMethodManager imm = (InputMethodManager)getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(Global.searchField.getWindowToken(), 0);
    Global.settings.searchWord = Global.searchField.getText().toString();
    showSearch();
  }

  @Override
  protected void onStop(){
    super.onStop();
    // Every stop, including leaving for TrendlinesActivity or the browser, starts a
    // LoginLogoutTask with argument 0; onResume starts one with 1 only while Global.loggedIn is
    // false.
    LoginLogoutTask loginLogoutTask = new LoginLogoutTask(this, 0);
    loginLogoutTask.execute();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!Global.loggedIn) {
      LoginLogoutTask loginLogoutTask = new LoginLogoutTask(this, 1);
      loginLogoutTask.execute();
    }
  }

  /**
   * Runs the next query without cancelling, clearing or resetting paths, so new markers are added
   * to those already on the map and Query keeps counting up from the number in tweetsShown.
   */
  public void loadMoreTweets(View v) {
    if (Global.checkConnection(this)) {
      Global.loadingLayout.setVisibility(View.VISIBLE);
      Global.loadMoreTweetsButton.setVisibility(View.GONE);
      Global.queryHandler.runQuery();
    }
  }

  /**
   * Unlike the other panel toggles, it has no connection check.
   */
  public void toggleSettings(View v){
    clearFocus();
    closeAllWindows();
    //Slide settings fragment in from right
    if (!settingsFragment.isVisible()) {
      fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_right, 0)
          .add(R.id.rightPaneFull, settingsFragment)
          .addToBackStack(null)
          .commit();
    }
  }

  public void initializeSearch() {
    //When enter on Keyboard is pressed, perform a search
    Global.searchField.setOnKeyListener(new View.OnKeyListener(){
      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event){
        // Only ENTER on ACTION_DOWN searches, so the matching key-up does not search a second
        // time. Returning false leaves every key to the field's default handling.
        if(event != null){
          if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
            InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(Global.searchField.getWindowToken(), 0);
            Global.settings.searchWord = Global.searchField.getText().toString();
            showSearch();
          }
        }
        return false;
      }
    });
  }

  /**
   * Only flips the flag and marks the settings changed; the new mode applies on the next query, or
   * when the settings panel closes.
   */
  public void toggleOnlyPictures(View v){
    Global.settings.pictures = !Global.settings.pictures;
    Global.settingsChanged = true;
  }

  public void toggleTop100(View v) {
    if (Global.checkConnection(this)) {
      clearFocus();
      closeAllWindows();
      // Opening top 100 empties the map and stops the running query before the panel takes the
      // full left pane.
      if (!top100Fragment.isVisible()) {
        cleanUpScreen();
        Global.queryHandler.cancelQuery();
        //Translate fragment top100 from right
        fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_right, 0)
            .add(R.id.leftPaneFull, top100Fragment)
            .addToBackStack(null)
            .commit();
      }
    }
  }

  public void toggleInfo(View v) {
    if (Global.checkConnection(this)) {
      clearFocus();
      closeAllWindows();
      if (!infoFragment.isVisible()) {
        fragmentManager.beginTransaction().add(R.id.fullScreenPane, infoFragment)
            .addToBackStack(null).commit();
      }
    }
  }

  /* Information page which opens in the browser when warning is shown */
  public void toggleNagInfo(View v){
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.infoUrl)));

  }

  public void toggleAbout(View v){
    clearFocus();
    closeAllWindows();
    // The loader starts on every press, even when the about panel is already visible, and gets the
    // two TextViews created in onCreate.
    DatabaseInfoLoader dil = new DatabaseInfoLoader(Global.entriesDatabase,
        Global.tweetsInDatabase);
    dil.execute();
    // Unlike the other panel toggles, About has no connection check.
    if(!aboutFragment.isVisible()){
      Global.queryHandler.cancelQuery();
      fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0)
      .add(R.id.rightPane, aboutFragment)
      .addToBackStack(null)
      .commit();
    }
  }

  public void toggleTweetsPerDay(View v) {
    if (Global.checkConnection(this)) {
      clearFocus();
      closeAllWindows();
      if(!tweetsPerDayFragment.isVisible()) {
        Global.queryHandler.cancelQuery();
        fragmentManager.beginTransaction().setCustomAnimations(R.animator.slide_in_bottom, 0).add
            (R.id.leftPane, tweetsPerDayFragment).addToBackStack(null).commit();
      }
    }
  }

  public void toggleTrendlines(View v) {
    if (Global.checkConnection(this)) {
      clearFocus();
      Global.queryHandler.cancelQuery();

      // This activity's onStop runs LoginLogoutTask once the trendlines screen covers it.
      startActivity(new Intent(this, TrendlinesActivity.class));
      overridePendingTransition (R.anim.abc_fade_in, R.anim.abc_fade_out);
     }
  }

  public void closeNagscreen(View view) {
    Global.nagScreenLayout.setVisibility(View.GONE);
  }

  /**
   * Stores the choice and applies it at once; Global.showNagscreen is read from it in onCreate.
   */
  public void neverShowNagscreenAgain(View view) {
    closeNagscreen(view);
    Global.showNagscreen = false;
    SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPref.edit();
      // The key must match the one read in onCreate.
      editor.putBoolean("showNagScreen", false);
      editor.apply();
  }

  /**
   * Counts down from 5, and the counter restarts at 5 each time onCreate runs. Example: with the
   * counter at 5, the fifth call reaches 0, resets it to 5 and starts a thread that shows the nag
   * screen 30 seconds later. The thread posts the change to the UI thread, because views may only
   * be changed there.
   */
  public void checkShowNagscreen(){
    if (Global.showNagscreen) { //Check if nag screen should be shown
      Global.numActionsUntilNagscreen--;
      if (Global.numActionsUntilNagscreen<=0) { //Shows nag screen if appropriate number of queries has been
        // made
        Global.numActionsUntilNagscreen= 5; //Resets counter
        // Show nag screen on the UI thread after a delay
        Thread thread = new Thread() {
          @Override
          public void run() {
            try {
              synchronized (this) {
                // Nothing in this class notifies the thread's own monitor, so wait(30000) works as
                // a 30-second delay.
                wait(30000);
                      MainScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          Global.nagScreenLayout.setVisibility(View.VISIBLE);
                        }
                      });

              }
            } catch (InterruptedException e) {
                System.out.println("Something went wrong while showing nag screen");
            }
          }
        };
        thread.start();
      }
    }

  }

  //Remove all markers and display new information (clears screen)
  public void cleanUpScreen(){
    // The counters are reset to "0" rather than to empty text, because Query parses tweetsShown
    // and tweetsFound as numbers.
    Global.tweetsShown.setText("0");
    Global.tweetsFound.setText("0");
    Global.numTweetsFound = 0;
    Global.statusBar.setVisibility(View.GONE);
    Global.loadMoreTweetsButton.setVisibility(View.GONE);
    Global.googleMap.clear();
    // While screenClear is true, closing settings does not rerun a query; showAll and showSearch
    // set it back to false.
    Global.screenClear = true;
  }
}
