/*
 * Loads one tweet, identified by the map marker it was built for, and shows it as a small HTML
 * card in a WebView. updateTweetWindow starts a single background fetch of the tweet's mobile
 * page; TweetViewLoader parses the page with Jsoup, builds the card HTML into tweetHtml (following
 * an Instagram link to find a picture when needed), and its onPostExecute calls showHtml on the UI
 * thread. showHtml puts the WebView into the most recent tweetLayout once it has finished loading,
 * and isReady then reports true. stopOperation stops any new fetch and keeps the view from being
 * marked ready.
 */
package com.evleria.jedoxsocialanalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidmapsextensions.Marker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class TweetLoader {

    /**
     * tweetHtml is written on the background thread and read by showHtml only after onPostExecute,
     * so the page is built before it is shown.
     */
    Context context;
    Marker marker;
    String tweetId;
    String tweetHtml;
    WebView webView;
    LinearLayout tweetLayout;
    /**
     * tweetHtmlState tracks the fetch and parse, and tweetViewState tracks whether the WebView has
     * finished rendering into the layout.
     */
    LoadingState tweetHtmlState;
    LoadingState tweetViewState;

    boolean operationStopped;

    /**
     * The marker's data must be a MarkerData, because the cast below fails for any other type.
     */
    TweetLoader(Context context, Marker marker) {
        this.context = context;
        this.marker = marker;
        MarkerData markerData = (MarkerData) marker.getData();
        this.tweetId = markerData.getTweetId();

        tweetHtmlState = new LoadingState(false, false);
        tweetViewState = new LoadingState(false, false);

        operationStopped = false;
    }

    /**
     * May be called many times; the layout field is replaced each time, so the finished WebView
     * goes into whichever layout was passed last.
     */
    public void updateTweetWindow(LinearLayout tweetLayout) {
        this.tweetLayout = tweetLayout;

        // isLoading is set before execute, so calls made while the fetch runs or after it finishes
        // start no second task, and a stopped loader never starts one.
        if (!tweetHtmlState.isLoading && !tweetHtmlState.isDone && !operationStopped) {
            tweetHtmlState.isLoading = true;
            new TweetViewLoader().execute(tweetHtmlState);
        }

    }

    private void showHtml() {

        // tweetHtml is empty when a request failed or the page held no tweet.
        if (!tweetHtml.equals("")) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float screenWidth = metrics.widthPixels;
            // The card is half the screen wide, for example 540 px on a screen 1080 px wide, and
            // as tall as its content.
            webView.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 2.0f), LinearLayout.LayoutParams.WRAP_CONTENT));
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            // The text is declared as ISO-8859-1, the same charset the page was decoded with in
            // the loader.
            webView.loadDataWithBaseURL(null, tweetHtml, "text/html", "ISO-8859-1", null);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    // Waits for the page to finish loading; clearing the layout first leaves the
                    // new WebView as its only child.
                    if(progress == 100) {
                        if (tweetLayout.getChildCount() > 0) {
                            tweetLayout.removeAllViews();
                        }
                        tweetLayout.addView(webView);

                        // After stopOperation the view is still added but isReady stays false.
                        if (!operationStopped) {
                            tweetViewState.isDone = true;
                        }
                    }
                }
            });
        } else {
            Toast.makeText(context, "Tweet could not be retrieved", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isReady() {
        return tweetViewState.isDone;
    }

    public void stopOperation() {
        operationStopped = true;
    }

    /**
     * A pair of flags shared between the outer class and the loader task.
     */
    private class LoadingState {
        boolean isLoading;
        boolean isDone;
        LoadingState(boolean loading, boolean done){
            isLoading = loading;
            isDone = done;
        }
    }

    private class TweetViewLoader extends AsyncTask<LoadingState, Void, LoadingState> {
        @Override
        protected LoadingState doInBackground(LoadingState... state) {
            String textOfHTML = "";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The URL is built from the tweet id alone; it is also the base for the avatar's
                // links and the target of the card's browser link.
                String tweetUrl = "https://mobile.twitter.com/a/status/" + tweetId;
                HttpGet httpget = new HttpGet(tweetUrl);

                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                textOfHTML = EntityUtils.toString(entity, HTTP.ISO_8859_1);

                // A missing page is replaced by a fixed notice card and returns early, skipping
                // the parsing below.
                if (textOfHTML.contains("Sorry, that page doesn't exist")) {
                    textOfHTML = "<html><head><style type=\"text/css\"><!--" +
                            "BODY{font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;font-size:.813em;line-height:1em;color:#333;} " +
                            "br.small {line-height:5px;}--></style></head>" +
                            "<body><div style=\"width:100%; height:auto; text-align:center\">Sorry, that page doesn't exist!</div><br>" +
                            "<div style=\"width:100%; height:auto; text-align:center\">(Tweet deleted)</div>" +
                            "</body></html>";
                    tweetHtml = textOfHTML;
                    return state[0];
                }

                String profilePicHtml = "";
                String fullNameHtml = "";
                String userNameHtml = "";
                String tweetTextHtml = "";
                String metaDataHtml = "";
                String tweetPicHtml = "";

                Document doc = Jsoup.parse(textOfHTML);
                // Every later lookup is scoped to this container; a page without it fails below.
                Element mainContent = doc.select("div.main-tweet-container").first();
                // Each part starts empty and stays empty when its element is missing, so the card
                // is still built with gaps.
                Element profilePic = mainContent.select("td.avatar").first();
                if (profilePic != null) {
                    profilePic = profilePic.select("img").first();
                    if (profilePic != null) {
                        // Jsoup.clean keeps only the img markup its image whitelist allows and
                        // resolves its links against tweetUrl.
                        profilePicHtml = Jsoup.clean(profilePic.outerHtml(), tweetUrl, Whitelist.basicWithImages());
                    }
                }
                Element fullName = mainContent.select("div.fullname").first();
                if (fullName != null) {
                    // Text is HTML-encoded because it is concatenated straight into the card
                    // markup.
                    fullNameHtml = TextUtils.htmlEncode(fullName.text());
                }
                Element userName = mainContent.select("span.username").first();
                if (userName != null) {
                    userNameHtml = TextUtils.htmlEncode(userName.text());
                }
                // Takes the last left-to-right text block; if there is none, it uses the last
                // right-to-left block instead.
                Element tweetText = mainContent.select("div.dir-ltr").last();
                if (tweetText != null) {
                    tweetTextHtml = TextUtils.htmlEncode(tweetText.text());
                } else {
                    tweetText = mainContent.select("div.dir-rtl").last();
                    if (tweetText != null) {
                        tweetTextHtml = TextUtils.htmlEncode(tweetText.text());
                    }
                }
                Element metaData = mainContent.select("div.metadata").first();
                if (metaData != null) {
                    metaDataHtml = TextUtils.htmlEncode(metaData.text());
                }
                // A picture inside the tweet comes first; only when no media block exists is the
                // tweet's markup searched for an Instagram post link.
                Element tweetPic = mainContent.select("div.media").first();
                if (tweetPic != null) {
                    tweetPic = tweetPic.select("img").first();
                    if (tweetPic != null) {
                        tweetPicHtml = tweetPic.attr("src");
                    }
                } else {
                    if (tweetText != null) {
                        Pattern pattern = Pattern.compile("https?://(?:www.)?instagram.com/p/[-_a-zA-Z0-9]+/");
                        Matcher matcher = pattern.matcher(tweetText.toString());
                        if (matcher.find()) {

                            String instagramUrl = matcher.group();

                            HttpGet httpget2 = new HttpGet(instagramUrl);
                            // Reuses the same client for the second request, and its page replaces
                            // textOfHTML, which is rebuilt as the card further down.
                            response = httpclient.execute(httpget2);
                            entity = response.getEntity();
                            textOfHTML = EntityUtils.toString(entity, HTTP.ISO_8859_1);

                            pattern = Pattern.compile("https?://scontent.\\S+?\\.jpg");
                            matcher = pattern.matcher(textOfHTML);
                            // The first pattern that matches supplies the image address; if
                            // neither matches, the card gets no picture.
                            if (matcher.find()) {
                                tweetPicHtml = matcher.group();
                            } else {
                                pattern = Pattern.compile("https?://igcdn-photos-h-a.akamaihd.net/\\S+?\\.jpg");
                                matcher = pattern.matcher(textOfHTML);
                                if (matcher.find()) {
                                    tweetPicHtml = matcher.group();
                                }
                            }
                        }
                    }
                }

                // These pieces are joined in order into a table row holding the avatar and the
                // names, then the text, the metadata, an optional picture and a link to open the
                // tweet in the browser.
                String textBeforeProfilePic = "<html><head><style type=\"text/css\"><!--" +
                        "BODY{font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif;font-size:.813em;line-height:1em;word-break:break-all;color:#333;} " +
                        "br.small {line-height:5px;}--></style></head><body><table><tr><td>";
                String textBeforeFullName = "</td><td><strong><div style=\"width:100%; height:auto\">";
                String textBeforeUserName = "</div></strong><span style=\"font-size:small;color:#999\"><div style=\"width:100%; height:auto\">";
                String textBeforeTweetText = "</div></span></td></tr></table><br class=\"small\"><div style=\"width:100%; height:auto\">";
                String textBeforeMetaData = "</div><span style=\"font-size:small;color:#999\"><br class=\"small\"><div style=\"width:100%; height:auto\">";
                String textBeforeHelpAr = "</div><span>";
                String textBeforeTweetPic = "<br><img width=\"100%\" height=\"auto\" src=\"";
                String textAfterTweetPic = "\">";
                String textAfterHelpAr = "<br><br><div style=\"width:100%; height:auto; text-align:center\"><a href=\"" + tweetUrl + "\">Show tweet in browser</a></div></body></html>";


                textOfHTML = textBeforeProfilePic + profilePicHtml
                        + textBeforeFullName + fullNameHtml
                        + textBeforeUserName + userNameHtml
                        + textBeforeTweetText  + tweetTextHtml
                        + textBeforeMetaData + metaDataHtml
                        + textBeforeHelpAr;
                // The picture tag is added only when an address was found, and the address is
                // encoded because it goes inside an attribute.
                if (!tweetPicHtml.equals("")) {
                    textOfHTML += textBeforeTweetPic + TextUtils.htmlEncode(tweetPicHtml) + textAfterTweetPic;
                }
                textOfHTML += textAfterHelpAr;
            } catch (Exception ex) {
                // A failed request or a page without a tweet leaves no card, so showHtml says so
                ex.printStackTrace();
                textOfHTML = "";
            }

            tweetHtml = textOfHTML;

            return state[0];
        }

        @Override
        protected void onPostExecute(LoadingState state) {
            // This marks tweetHtmlState done even when the fetch failed, so updateTweetWindow
            // never retries it.
            state.isDone = true;

            showHtml();
        }
    }
}
