/*
 * Holds a marker's position, tweet id and two sentiment flags, with getters and no setters. Query
 * attaches it to a map marker with setData and picks a positive, negative or neutral icon from the
 * flags, in that order.
 */
package com.evleria.jedoxsocialanalytics;

import com.google.android.gms.maps.model.LatLng;

public class MarkerData {
  private LatLng latLng;
  private String tweetId;
  private boolean positiveSentiment;
  private boolean negativeSentiment;

  MarkerData(LatLng latLng, String tweetId, boolean posSent, boolean negSent) {
    this.latLng = latLng;
    this.tweetId = tweetId;
    positiveSentiment = posSent;
    negativeSentiment = negSent;
  }
  
  public LatLng getLatLng() {
    return latLng;
  }
  
  public String getTweetId() {
    return tweetId;
  }
  
  public boolean hasPositiveSentiment() {
    return positiveSentiment;
  }
  
  public boolean hasNegativeSentiment() {
    return negativeSentiment;
  }
}
