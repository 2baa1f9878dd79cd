// Stand-in for MPAndroidChart 2.x (served only from a registry these machines do not reach): the chart's view port, handed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
