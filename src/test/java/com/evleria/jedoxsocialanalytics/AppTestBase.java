package com.evleria.jedoxsocialanalytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/** Starts the stub servers and the app the way its users do: launcher, splash, main screen. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<SplashScreenActivity> splash;
    protected ActivityController<MainScreenActivity> mainScreen;

    @Before
    public void startStubs() throws Exception {
        StubServers.start();
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Clicks the control that shows this text, as a user would. */
    protected static void click(Activity activity, String text) {
        View control = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no control " + text, control);
        control.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource ids of the markers' icons, in the order the markers were added. */
    protected static List<Integer> icons() {
        List<Integer> icons = new ArrayList<>();
        for (Marker marker : Global.googleMap.getMarkers()) {
            icons.add(marker.getIcon().getResourceId());
        }
        return icons;
    }

    /** The values of one data set of a chart's data. */
    protected static float[] values(ChartData<?> data, int dataSet) {
        List<? extends Entry> entries = data.getDataSets().get(dataSet).getYVals();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getVal();
        }
        return values;
    }

    /** Types the word into the search field and presses the magnifier. */
    protected static void search(MainScreenActivity main, String word) {
        Global.searchField.setText(word);
        main.findViewById(R.id.mag).performClick();
    }

    /** Taps the map at this point of the screen. */
    protected static void tap(MainScreenActivity main, Point point) {
        View map = main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /** Waits until every query of the last run has posted its result. */
    protected static void waitForQueries() {
        waitFor(() -> !Global.queryHandler.runningQueries.isEmpty() && Global.queryHandler.runningQueries.stream()
                .allMatch(query -> query.getStatus() == AsyncTask.Status.FINISHED));
    }

    /** Launches the splash screen, lets its 3 s pass and starts the main screen from its intent. */
    protected MainScreenActivity startApp() {
        Global.loggedIn = false;
        Global.baseUrl = null;
        Global.evleriaApi = null;
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> Global.loggedIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        mainScreen = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
        return mainScreen.get();
    }
}
