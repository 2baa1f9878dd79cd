/*
 * Holds fixed values shared across the app: query sizes, the query type enum, language names with
 * their codes, predefined map regions with camera values, and marker drawable ids. The arrays are
 * parallel: entries at the same index belong together. One index picks a language name and its
 * code, or a region name with its latitude, longitude and zoom. Any entry added to one array must
 * go in at the same index in its partner arrays.
 */
package com.evleria.jedoxsocialanalytics;

public final class Constants {
    // api query sizes
    public static final int BLOCK_SIZE = 100;
    public static final int NUMBER_OF_DAYS = 14;

    // different query types to be applied to the API
    public enum QueryType {
    	SHOWALL, NORMALSEARCH, PICTURESEARCH, TRENDINGSEARCH
    }
    
    // languages
    public static final String languages[] = { "All", "English", "German",
			"Spanish", "French", "Portuguese", "Indonesian", "Japanese",
			"Wikang Tagaglog", "Arabic", "Undefined", "Romanian", "Latvian",
			"Ukrainian", "Russian", "Slovak", "Turkish", "Italian", "Thai",
			"Hungarian", "Dutch", "Icelandic", "Haitian", "Finnish", "Swedish",
			"Estonian", "Urdu", "Polish", "Korean", "Vietnamese", "Croatian",
			"Welsh", "Norwegian", "Persian", "Danish", "Greek", "Hebrew",
			"Slovene", "Bulgarian", "Serbian", "Lithuanian", "Bosnian", "Hindi",
			"Chinese", "Amharic", "Nepali", "Tamil", "Cherokee", "Gujarati",
			"Bengali", "Tibetan Standard", "Shona", "Burmese", "Panjabi",
			"Sinhala", "Malayalam", "Kannada", "Armenian", "Inukitut", "Sindhi",
			"Georgian", "Lao", "Sorani", "Khmer", "Telugu", "Pashto", "Uyghur" };
	/**
	 * Derived from the array, so it stays right when languages change; languages and languageCodes
	 * each hold 67 entries.
	 */
	public static final int NUMBER_OF_LANGUAGES = languages.length;

	/**
	 * Index-aligned with languages, so languages[1] English maps to en. Index 0 All and index 10
	 * Undefined hold the same word in both arrays, not a code.
	 */
	public static final String languageCodes[] = { "All", "en", "de", "es",
			"fr", "pt", "id", "ja", "tl", "ar", "Undefined", "ro", "lv", "uk",
			"ru", "sk", "tr", "it", "th", "hu", "nl", "is", "ht", "fi", "sv",
			"et", "ur", "pl", "ko", "vi", "hr", "cy", "no", "fa", "da", "el",
			"he", "sl", "bg", "sr", "lt", "bs", "hi", "zh", "am", "ne", "ta",
			"chr", "gu", "bn", "bo", "sn", "my", "pa", "si", "ml", "kn", "hy",
			"iu", "sd", "ka", "lo", "ckb", "km", "te", "ps", "ug" };


    // predefined geographical regions
    public static final String geoRegions[] = { "All", "My Location", "Current Map Region", "Germany",
            "France", "UK", "USA", "Africa", "Asia", "Europe", "North America",
            "South America", "Oceana" };
    /**
     * Also the length of each of the three arrays below, which hold 13 values in region order.
     */
    public static final int NUMBER_OF_REGIONS = geoRegions.length;
    /**
     * Example: Germany at index 3 uses latitude 51.06, longitude 10.33 and zoom 6.38. The first
     * three entries (All, My Location, Current Map Region) reuse the values of Europe at index 9.
     */
    public static final double geoRegionLatitudes[] = { 59.236691590728846,
            59.236691590728846, 59.236691590728846, 51.05934997737936,
            46.48069750670296, 54.73272798093823, 36.69910136220502,
            7.393391385810313, 49.315441408729974, 59.236691590728846,
            55.12345586673436, -25.89587344533512, -20.354268411492914 };
    public static final double geoRegionLongitudes[] = { 18.612889051437378,
            18.612889051437378, 18.612889051437378, 10.334789715707302,
            1.6184469312429428, -4.195548892021179, -95.95480408519506,
            18.174280151724815, 95.45502807945013, 18.612889051437378,
            -104.20386951416731, -61.09490934759379, 149.64831087738276 };
    /**
     * Zoom values at the same index as the coordinates; the single countries get the larger
     * values, such as 6.38 for Germany against 3.0 for Asia.
     */
    public static final double geoRegionZoomLevels[] = { 3.8217830657958984,
            3.8217830657958984, 3.8217830657958984, 6.380303859710693,
            6.006521701812744, 6.006521701812744, 3.6545159816741943,
            3.443028688430786, 3.0, 3.8217830657958984, 3.0,
            3.7509522438049316, 3.0 };

    // markers
    public static final int markerImages[] = { R.drawable.marker0,
            R.drawable.marker1, R.drawable.marker2, R.drawable.marker3,
            R.drawable.marker4, R.drawable.marker5, R.drawable.marker6,
            R.drawable.marker7, R.drawable.marker8, R.drawable.marker9,
            R.drawable.marker10, R.drawable.marker11, R.drawable.marker12,
            R.drawable.marker13 };

    /**
     * markerImages, posMarkerImages and negMarkerImages each hold 14 drawables. Index n points to
     * marker n, its _pos variant and its _neg variant in turn, so one index picks the same marker
     * in each style.
     */
    public static final int posMarkerImages[] = { R.drawable.marker0_pos,
            R.drawable.marker1_pos, R.drawable.marker2_pos,
            R.drawable.marker3_pos, R.drawable.marker4_pos,
            R.drawable.marker5_pos, R.drawable.marker6_pos,
            R.drawable.marker7_pos, R.drawable.marker8_pos,
            R.drawable.marker9_pos, R.drawable.marker10_pos,
            R.drawable.marker11_pos, R.drawable.marker12_pos,
            R.drawable.marker13_pos };

    public static final int negMarkerImages[] = { R.drawable.marker0_neg,
            R.drawable.marker1_neg, R.drawable.marker2_neg,
            R.drawable.marker3_neg, R.drawable.marker4_neg,
            R.drawable.marker5_neg, R.drawable.marker6_neg,
            R.drawable.marker7_neg, R.drawable.marker8_neg,
            R.drawable.marker9_neg, R.drawable.marker10_neg,
            R.drawable.marker11_neg, R.drawable.marker12_neg,
            R.drawable.marker13_neg };
}
