/*
 * Caches the server ids behind the user's query settings (dates, geo regions, languages, search
 * words, tweet ids and their names), all looked up through EvleriaApi. addSettingsToCache starts a
 * background job that prefetches ids for the current Settings into the maps, cancelling any
 * earlier job first. The getters read the maps, ask the server on a miss, and store only non-empty
 * answers. A session with useFallbackServer set bypasses the maps in both directions, and the
 * background job stops before fetching anything for such a session. The job and the getters share
 * the same HashMaps, and the done flag reports whether a job is running.
 */
package com.evleria.jedoxsocialanalytics;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class SettingsCache {

	/**
	 * Holds the longitude and latitude id strings the server returns for one region;
	 * getGeoRegionLongLatIds treats empty longitudes as not cached.
	 */
	public class RegionLngLat {
		String longitudes = "";
		String latitudes = "";
		
		RegionLngLat(String longitudes, String latitudes) {
			this.longitudes = longitudes;
			this.latitudes = latitudes;
		}
	}
	
	/**
	 * Copied from Global.evleriaApi in the constructor, so that must be assigned before a
	 * SettingsCache is built; every server lookup goes through it.
	 */
	private EvleriaApi evleriaApi;
	private Settings settings;

	/**
	 * Kept so the next addSettingsToCache can cancel it.
	 */
	private AddSettingsInBackground backgroundJob;

	/**
	 * Keys are the selected names as given and values are server ids. The background job may store
	 * an empty id here, which getDateId then treats as a miss.
	 */
	private Map<String, String> dateCache;
	private Map<String, RegionLngLat> regionCache;
	private Map<String, String> languageCache;
	private Map<String, String> tweetId1Cache;
	private Map<String, String> tweetId1NameCache;
	private Map<String, String> tweetId2Cache;
	private Map<String, String> tweetId2NameCache;
	private Map<String, String> tweetId3NameCache;
	private Map<String, String> searchWordCache;
	private Map<String, String> searchWordTrendingCache;
	private Map<String, String> searchWordPicturesCache;

	/**
	 * Set to false at the start of doInBackground and back to true when it finishes, so it is
	 * written from the worker thread.
	 */
	boolean done = true;
	
	
	SettingsCache(Settings settings) {
		this.settings = settings;
		this.evleriaApi = Global.evleriaApi;

		// The capacity only sizes the map initially; more dates than this can still be stored.
		dateCache = new HashMap<String, String>(Constants.NUMBER_OF_DAYS);
		regionCache = new HashMap<String, RegionLngLat>();
		languageCache = new HashMap<String, String>();

		tweetId1Cache = new HashMap<String, String>();
		tweetId1NameCache = new HashMap<String, String>();
		tweetId2Cache = new HashMap<String, String>();
		tweetId2NameCache = new HashMap<String, String>();
		tweetId3NameCache = new HashMap<String, String>();

		searchWordCache = new HashMap<String, String>();
		searchWordTrendingCache = new HashMap<String, String>();
		searchWordPicturesCache = new HashMap<String, String>();

		done = true;
	}
	
	
	/**
	 * cancel(true) only requests a stop: the old job checks isCancelled between its steps, so a
	 * step already running finishes its write. Each job receives the same Settings object held
	 * since construction and reads its field values at run time.
	 */
	public void addSettingsToCache() {
		if (backgroundJob != null) {
			backgroundJob.cancel(true);
		}

		backgroundJob = new AddSettingsInBackground();
		backgroundJob.execute(settings);
	}
	
	
	public String getDateId(String selectedDate, EvleriaApi.SessionId sessionId) {
		String dateId = dateCache.get(selectedDate);

		// A fallback session ignores any cached value, because ids cached from the main server may
		// not apply to the fallback. Empty counts as a miss, because the background job stores
		// whatever the server returns.
		if (dateId == null || dateId.equals("") || sessionId.useFallbackServer) {
			dateId = evleriaApi.getDateId(selectedDate, sessionId);

			if (!sessionId.useFallbackServer && dateId != null && !dateId.equals("")) {
				dateCache.put(selectedDate, dateId);
			}
		}
		
		return dateId;
	}
	

	public RegionLngLat getGeoRegionLongLatIds(String selectedGeoRegion, EvleriaApi.SessionId sessionId) {
		RegionLngLat regionLngLat = null;

		// These two special regions take their coordinates from the settings fields rather than
		// from the server, and are never cached, so each call reflects the latest values.
		if (selectedGeoRegion.equals("My Location") || selectedGeoRegion.equals("Current Map Region")) {
			regionLngLat = new RegionLngLat(settings.myGeoRegionLongitudes, settings.myGeoRegionLatitudes);
		}
		else {
			regionLngLat = regionCache.get(selectedGeoRegion);

			// For example, a region the background job cached with an empty longitude string fails
			// this test, so both strings are fetched again.
			if (regionLngLat == null || regionLngLat.longitudes.equals("") || sessionId.useFallbackServer) {
				String longitudeIds = evleriaApi.getGeoRegionLongitudes(selectedGeoRegion, sessionId);
				String latitudeIds = evleriaApi.getGeoRegionLatitudes(selectedGeoRegion, sessionId);
	
				regionLngLat = new RegionLngLat(longitudeIds, latitudeIds);
	
				// The answer is cached even if the server returned empty strings; the
				// empty-longitudes test above makes such an entry be fetched again next time.
				if (!sessionId.useFallbackServer && selectedGeoRegion != null && !selectedGeoRegion.equals("")) {
					regionCache.put(selectedGeoRegion, regionLngLat);
				}
			}
		}
		
		return regionLngLat;
	}

	
	public String getLanguageId(String selectedLanguage, EvleriaApi.SessionId sessionId) {
		String languageId = languageCache.get(selectedLanguage);

		if (languageId == null || languageId.equals("") || sessionId.useFallbackServer) {
			languageId = evleriaApi.getLanguageId(selectedLanguage, sessionId);

			if (!sessionId.useFallbackServer && languageId != null && !languageId.equals("")) {
				languageCache.put(selectedLanguage, languageId);
			}
		}
		
		return languageId;
	}
	

	/**
	 * The query type selects one of three maps, so an id cached for a word under TRENDINGSEARCH
	 * does not satisfy a NORMALSEARCH lookup of the same word. The initial "" is replaced by the
	 * map lookup, which yields null on a miss.
	 */
	public String getSearchWordId(String searchWord, Constants.QueryType queryType, EvleriaApi.SessionId sessionId) {
		String searchWordId = "";

		switch (queryType) {
		case NORMALSEARCH:
			searchWordId = searchWordCache.get(searchWord);
			break;
		case PICTURESEARCH:
			searchWordId = searchWordPicturesCache.get(searchWord);
			break;
		case TRENDINGSEARCH:
			searchWordId = searchWordTrendingCache.get(searchWord);
			break;
		}

		// Example: the background job stored "" for a normal search word that was not found, so
		// this lookup asks the server again and caches the id only if it is non-empty.
		if (searchWordId == null || searchWordId.equals("") || sessionId.useFallbackServer) {
			searchWordId = evleriaApi.getSearchWordId(searchWord, sessionId, queryType);

			if (!sessionId.useFallbackServer && searchWordId != null && !searchWordId.equals("")) {
				switch (queryType) {
				case NORMALSEARCH:
					searchWordCache.put(searchWord, searchWordId);
					break;
				case PICTURESEARCH:
					searchWordPicturesCache.put(searchWord, searchWordId);
					break;
				case TRENDINGSEARCH:
					searchWordTrendingCache.put(searchWord, searchWordId);
					break;
				}
			}
		}

		return searchWordId;
	}
	

	/**
	 * Passes 1 to the api and uses tweetId1Cache. Only non-empty ids are ever stored here, so any
	 * cached value is returned without a further check.
	 */
	public String getTweetId1(String tweetId1Name, EvleriaApi.SessionId sessionId) {
		String tweetId1 = tweetId1Cache.get(tweetId1Name);

		if (tweetId1 == null || sessionId.useFallbackServer) {
			tweetId1 = evleriaApi.getTweetId(1, tweetId1Name, sessionId);

			if (!sessionId.useFallbackServer && tweetId1 != null && !tweetId1.equals("")) {
				tweetId1Cache.put(tweetId1Name, tweetId1);
			}
		}
		
		return tweetId1;
	}
		

	/**
	 * Works in the reverse direction (key is the id, value is the name) and uses a separate map,
	 * so filling tweetId1Cache does not fill this one.
	 */
	public String getTweetId1Name(String tweetId1, EvleriaApi.SessionId sessionId) {
		String tweetId1Name = tweetId1NameCache.get(tweetId1);

		if (tweetId1Name == null || sessionId.useFallbackServer) {
			tweetId1Name = evleriaApi.getTweetIdName(1, tweetId1, sessionId);

			if (!sessionId.useFallbackServer && tweetId1Name != null && !tweetId1Name.equals("")) {
				tweetId1NameCache.put(tweetId1, tweetId1Name);
			}
		}
		
		return tweetId1Name;
	}
	

	public String getTweetId2(String tweetId2Name, EvleriaApi.SessionId sessionId) {
		String tweetId2 = tweetId2Cache.get(tweetId2Name);

		if (tweetId2 == null || sessionId.useFallbackServer) {
			tweetId2 = evleriaApi.getTweetId(2, tweetId2Name, sessionId);

			if (!sessionId.useFallbackServer && tweetId2 != null && !tweetId2.equals("")) {
				tweetId2Cache.put(tweetId2Name, tweetId2);
			}
		}
		
		return tweetId2;
	}
	

	public String getTweetId2Name(String tweetId2, EvleriaApi.SessionId sessionId) {
		String tweetId2Name = tweetId2NameCache.get(tweetId2);

		if (tweetId2Name == null || sessionId.useFallbackServer) {
			tweetId2Name = evleriaApi.getTweetIdName(2, tweetId2, sessionId);

			if (!sessionId.useFallbackServer && tweetId2Name != null && !tweetId2Name.equals("")) {
				tweetId2NameCache.put(tweetId2, tweetId2Name);
			}
		}
		
		return tweetId2Name;
	}
	

	/**
	 * Only the name direction exists for level 3; there is no matching id getter or id map.
	 */
	public String getTweetId3Name(String tweetId3, EvleriaApi.SessionId sessionId) {
		String tweetId3Name = tweetId3NameCache.get(tweetId3);

		if (tweetId3Name == null || sessionId.useFallbackServer) {
			tweetId3Name = evleriaApi.getTweetIdName(3, tweetId3, sessionId);

			if (!sessionId.useFallbackServer && tweetId3Name != null && !tweetId3Name.equals("")) {
				tweetId3NameCache.put(tweetId3, tweetId3Name);
			}
		}
		
		return tweetId3Name;
	}
	

	/**
	 * Returns false while a prefetch is running, so callers can tell whether the maps may still be
	 * filling.
	 */
	public boolean isDone() {
		return done;
	}


	/**
	 * Runs its lookups in sequence (dates, region, language, search word), and each step checks
	 * isCancelled first, so a cancelled job skips the remaining steps.
	 */
	public class AddSettingsInBackground extends AsyncTask<Settings, Void, Void> {
 
		@Override
		protected Void doInBackground(Settings... setting) {

			done = false;

			Settings currentSetting = setting[0];
			// Each run opens its own session, which is logged out at the end of the job.
			EvleriaApi.SessionId sessionId = evleriaApi.getSessionId();

			// A fallback session returns here before any fetch, so no fallback-server id enters
			// the caches from this job.
			if (!isCancelled() && sessionId.useFallbackServer) {
				done = true;
				return null;
			}

			if (!isCancelled()) {
				// If days of the selected period do not exist in cache --> retrieve from server
				String currentDate = currentSetting.getSelectedStartDate();
				String endDate = currentSetting.getSelectedEndDate();
				int currentDayNr = 0;
				
				while (true) {
					// Only absent dates are fetched. An entry holding "" counts as present here,
					// so the job does not retry it, although getDateId still does.
					if (dateCache.get(currentDate) == null) {
						dateCache.put(currentDate, evleriaApi.getDateId(currentDate, sessionId));
					}
					
					currentDayNr++;
					
					// The loop ends when this computed string equals endDate, so it depends on
					// getSelectedStartDatePlusIDays producing dates in exactly the format of
					// getSelectedEndDate.
					currentDate = currentSetting.getSelectedStartDatePlusIDays(currentDayNr - 1);
					if (currentDate.equals(endDate)) {
						break;
					}
				}
			}

			if (!isCancelled()) {
				String geoRegion = currentSetting.geoRegion;

				// If current geo region does not exist in cache and is not "All" --> retrieve from server
				if (!geoRegion.equals("My Location") && !geoRegion.equals("Current Map Region")) {
					// "All" is never looked up or cached. The result is stored even when the
					// server returns empty strings.
					if (regionCache.get(geoRegion) == null && !geoRegion.equals("All")) {
						String longitudeIds = evleriaApi.getGeoRegionLongitudes(geoRegion, sessionId);
						String latitudeIds = evleriaApi.getGeoRegionLatitudes(geoRegion, sessionId);

						RegionLngLat regionLngLat = new RegionLngLat(longitudeIds, latitudeIds);
						
						regionCache.put(geoRegion, regionLngLat);
					}
				}
			}

			if (!isCancelled()) {
				String language = currentSetting.language;

				// If current language does not exist in cache and is not "All" --> retrieve from server
				if (languageCache.get(language) == null && !language.equals("All")) {
					// Stored even when the server returns an empty id, the same as dates.
					languageCache.put(language, evleriaApi.getLanguageId(language, sessionId));
				}
			}

			if (!isCancelled()) {
				// Retrieve search word id from server
				Constants.QueryType queryType = currentSetting.queryType;
				
				switch (queryType) {
				case NORMALSEARCH:
					// The normal id is cached even when it is "". In that case the word is also
					// tried as a trending search, so for example a word unknown as a normal search
					// can still land in searchWordTrendingCache.
					String searchWordId = evleriaApi.getSearchWordId(currentSetting.searchWord, sessionId, queryType);
					searchWordCache.put(currentSetting.searchWord, searchWordId);

					if (searchWordId.equals("")) {
						// If search word is not found --> Also try trending
						searchWordId = evleriaApi.getSearchWordId(currentSetting.searchWord, sessionId, Constants.QueryType.TRENDINGSEARCH);
						searchWordTrendingCache.put(currentSetting.searchWord, searchWordId);
					}

					break;
				case PICTURESEARCH:
					searchWordId = evleriaApi.getSearchWordId(currentSetting.searchWord, sessionId, queryType);
					searchWordPicturesCache.put(currentSetting.searchWord, searchWordId);
					break;
				// Trending searches are not prefetched; getSearchWordId fetches them on demand.
				case TRENDINGSEARCH:
					break;
				}
			}

			evleriaApi.logout(sessionId);

			// Also reached after a cancellation, since every step above is skipped, so the session
			// is always logged out and done always ends true.
			done = true;
			return null;
		}
			
	}

	
}
