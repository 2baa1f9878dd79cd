/*
 * Declares an empty public class with no fields or methods.
 */
package com.evleria.jedoxsocialanalytics;

public class QueryCache {
}
