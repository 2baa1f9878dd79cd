package com.evleria.jedoxsocialanalytics;

import java.util.ArrayList;

/**
 * The TrendlinesResult class acts as a container object for the results delivered by a trendlines query.
 */
public class TrendlinesResult {

    private ArrayList<Long[]> trendlineData;    // numbers of tweets per day for tweets query
    private ArrayList<Long> posSentData;        // numbers of positive tweets per day
    private ArrayList<Long> negSentData;        // numbers of negative tweets per day
    private ArrayList<Long> totalNumTweetsData; // total number of tweets per day

    TrendlinesResult() {
        trendlineData = new ArrayList<>(5);
        posSentData = new ArrayList<>(5);
        negSentData = new ArrayList<>(5);
        totalNumTweetsData = new ArrayList<>();
    }

    public void addTrendlineData(Long[] numberOfTweets) {
        trendlineData.add(numberOfTweets);
    }

    public void addSentimentData(Long numPosSent, Long numNegSent) {
        posSentData.add(numPosSent);
        negSentData.add(numNegSent);
    }

    public void addTotalNumTweetsData(Long numberOfTweets) { totalNumTweetsData.add(numberOfTweets); }

    public ArrayList<Long[]> getTrendlineData() {
        return trendlineData;
    }

    public ArrayList<Long> getSentimentPosData() {
        return posSentData;
    }

    public ArrayList<Long> getSentimentNegData() {
        return negSentData;
    }

    public ArrayList<Long> getTotalNumTweetsData() {
        return totalNumTweetsData;
    }
}
