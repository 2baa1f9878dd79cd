/*
 * Talks to a cube server over HTTP to count tweets per date and to page through tweet map markers.
 * Each public query opens a session with getSessionId, which tries the configured port and then
 * the fallback port. The returned SessionId carries the session id and the chosen port, and each
 * later request with that session builds its URL from the same flag until logout ends the session.
 * Replies are semicolon-separated text lines read through getUrlResponse; each caller parses the
 * value field and the comma-separated coordinate path itself. Paging state travels to callers as a
 * path string in QueryResponse.lastPath, which showAll and showSearch accept back to resume, with
 * "last" meaning no more pages.
 */
package com.evleria.jedoxsocialanalytics;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Its fields are fixed at construction; per-call state such as sessions, maps and paging paths
 * lives in locals, arguments and return values.
 */
public class EvleriaApi {
	
	/**
	 * Port tried when login on the configured port throws; sessions created there carry
	 * useFallbackServer, so later requests reuse this port.
	 */
	private final String fallbackPort = "7787";
	/**
	 * Query paths are appended after host and port; those ending in '=' expect a value right after
	 * them, such as an element name, a session id or a block size.
	 */
	private final String loginPath = "/server/login?user=Android_user&password=YOUR_PASSWORD";
	private final String getDateIdPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=Date&name_element=";
	private final String getGeoRegionLongitudesPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=Longitude&name_element=";
	private final String getGeoRegionLatitudesPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=Latitude&name_element=";
	private final String getLanguageIdPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=Language&name_element=";
	private final String getSearchWordIdNormalPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=Dictionary&name_element=";
	private final String getSearchWordIdPicturePath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=DictionaryPictures&name_element=";
	private final String getSearchWordIdTrendingPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=DictionaryTrending&name_element=";
	private final String getTweetId1Path = "/element/info?name_database=EvleriaTwitterDB&name_dimension=TweetID1&name_element=";
	private final String getAllTweetID1ElementsPath = "/dimension/elements?name_database=EvleriaTwitterDB&name_dimension=TweetID1&sid=";
	private final String getTweetId1StringPath = "/element/info?name_database=EvleriaTwitterDB&name_dimension=TweetID1&element=";
	/**
	 * Export paths end in blocksize=, so callers append the page size next, then the area and,
	 * when resuming, a path.
	 */
	private final String exportLocalizationCubePath = "/cell/export?name_database=EvleriaTwitterDB&name_cube=LocalizationCube&base_only=1&blocksize=";
	private final String cellValuesLocalizationCubePath = "/cell/values?name_database=EvleriaTwitterDB&name_cube=LocalizationCube";
	private final String exportSearchCubePath = "/cell/export?name_database=EvleriaTwitterDB&name_cube=SearchCube&base_only=1&use_rules=1&blocksize=";
	private final String exportPictureCubePath = "/cell/export?name_database=EvleriaTwitterDB&name_cube=PictureCube&base_only=1&blocksize=";
	private final String exportTrendingCubePath = "/cell/export?name_database=EvleriaTwitterDB&name_cube=TrendingCube&base_only=1&blocksize=";
	private final String cubeInfoLocalizationCubePath = "/cube/info?name_database=EvleriaTwitterDB&name_cube=LocalizationCube&sid=";
	private final String cubeInfoPictureCubePath = "/cube/info?name_database=EvleriaTwitterDB&name_cube=PictureCube&sid=";
	private final String cubeInfoSearchCubePath = "/cube/info?name_database=EvleriaTwitterDB&name_cube=SearchCube&sid=";
	private final String cubeInfoTrendingCubePath = "/cube/info?name_database=EvleriaTwitterDB&name_cube=TrendingCube&sid=";
	/**
	 * The cube name is appended directly, so the caller supplies it first and then adds area and
	 * sid.
	 */
	private final String getNumberOfTweetsPath = "/cell/export?use_rules=1&blocksize=10000&name_database=EvleriaTwitterDB&name_cube=";
	private final String logoutPath = "/server/logout?sid=";
	
	private final String baseUrl;
	private final String port;
	
	public EvleriaApi() {
		// Ends with a colon so the chosen port can be appended directly.
		baseUrl = "http://" + Global.baseUrl + ":";
		port = Global.port;
	}

	/**
	 * Logs in on the configured port and falls back to fallbackPort on any exception; the id is
	 * the first semicolon-separated field of the reply line. useFallBackServer is set before the
	 * fallback request, so if both attempts fail the returned SessionId has the flag true and an
	 * empty id from splitting the empty response.
	 */
	public SessionId getSessionId() {
		boolean useFallBackServer = false;
		String response = "";
		try {
			String urlString = baseUrl + port + loginPath;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
			useFallBackServer = false;
		} catch (Exception ex) {
			try {
				String urlString = baseUrl + fallbackPort + loginPath;
				URL url = new URL(urlString);
				useFallBackServer = true;
				response = getOneLineFromUrl(url);
			} catch (Exception ex2) {
				System.out.println("getSessionId failed");
				System.out.println("ExceptionMessage: " + ex2.getMessage());
			}
		}
		
		return new SessionId(response.split(";")[0], useFallBackServer);
	}
	
	/**
	 * Failures are only printed, so callers can end every query with this call without handling
	 * errors.
	 */
	public void logout(SessionId sessionId) {
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ logoutPath + sessionId.id;
			URL url = new URL(urlString);
			getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("logout failed");
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
	}
	
	/**
	 * Returns the element id of the date, the first field of the info line, with the date inserted
	 * unencoded. On any failure the response stays empty and an empty string is returned, which
	 * getNumberOfTweets and showSearch treat as an unknown date.
	 */
	public String getDateId(String date, SessionId sessionId) {
		String response = "";
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ getDateIdPath + date + "&sid=" + sessionId.id;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("getDateId failed; date: " + date);
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		return response.split(";")[0];
	}
	
	/**
	 * Picks the dimension matching the query type, since normal, picture and trending words live
	 * in separate dictionaries, and URL-encodes the word as UTF-8, e.g. "new york" becomes
	 * "new+york". If URL creation fails, url stays null, the request then throws, and the method
	 * returns an empty string, the same result as an unknown word.
	 */
	public String getSearchWordId(String searchWord, SessionId sessionId, Constants.QueryType type) {
		URL url = null;
		
		try {
			switch (type) {
			case NORMALSEARCH:
				{
					String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
							+ getSearchWordIdNormalPath + URLEncoder.encode(searchWord, "utf-8")
							+ "&sid=" + sessionId.id;
					url = new URL(urlString);
				break;
				}
			case PICTURESEARCH:
				{
					String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
							+ getSearchWordIdPicturePath + URLEncoder.encode(searchWord, "utf-8")
							+ "&sid=" + sessionId.id;
					url = new URL(urlString);
				break;
				}
			case TRENDINGSEARCH:
				{
					String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
							+ getSearchWordIdTrendingPath + URLEncoder.encode(searchWord, "utf-8")
							+ "&sid=" + sessionId.id;
					url = new URL(urlString);
				break;
				}
			};
		} catch (Exception ex) {
			System.out.println("getSearchWordId URL creation failed; searchWord: " + searchWord + " QueryType: " + type);
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		
		String response;
		try {
			response = getOneLineFromUrl(url);
		} catch (Exception e) {
			return "";
		}
		return response.split(";")[0];
	}
	
	/**
	 * Returns the eleventh semicolon field of the element info with commas turned into colons,
	 * because in the area parameters built below commas separate dimensions while colons list
	 * several elements within one; e.g. a field 4,5,6 becomes 4:5:6. Only spaces in the region are
	 * escaped, and a reply with fewer than 11 fields gives an empty string.
	 */
	public String getGeoRegionLongitudes(String geoRegion, SessionId sessionId) {
		String response = "";
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ getGeoRegionLongitudesPath
					+ geoRegion.replace(" ", "%20")
					+ "&sid=" + sessionId.id;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("getGeoRegionLongitudes URL creation failed; geoRegion: " + geoRegion);
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		String[] fields = response.split(";");
		return fields.length > 10 ? fields[10].replaceAll(",",":") : "";
	}
	
	/**
	 * Same lookup as getGeoRegionLongitudes, against the Latitude dimension.
	 */
	public String getGeoRegionLatitudes(String geoRegion, SessionId sessionId) {
		String response = "";
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ getGeoRegionLatitudesPath
					+ geoRegion.replace(" ", "%20")
					+ "&sid=" + sessionId.id;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("getGeoRegionLatitudes URL creation failed; geoRegion: " + geoRegion);
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		String[] fields = response.split(";");
		return fields.length > 10 ? fields[10].replaceAll(",",":") : "";
	}
	
	/**
	 * Returns the language's element id, the first field of the info line; the name is inserted
	 * unencoded and any failure gives an empty string.
	 */
	public String getLanguageId(String language, SessionId sessionId) {
		String response = "";
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ getLanguageIdPath + language + "&sid=" + sessionId.id;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("getLanguageId URL creation failed; language: " + language);
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		
		return response.split(";")[0];
	}
	
	/**
	 * Opens its own session and queries only when login used the configured port, so on the
	 * fallback server or on failure it returns null. The session is logged out after the reader is
	 * created, and the reader is handed to the caller to read and close.
	 */
	public BufferedReader getAllTweetId1Elements() {
		SessionId sessionId = getSessionId();
		BufferedReader br = null;
		
		if (sessionId.useFallbackServer == false) {
			try {
				String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
						+ getAllTweetID1ElementsPath + sessionId.id;
				URL url = new URL(urlString);
				br = getUrlResponse(url);
			} catch (Exception ex) {
				System.out.println("getAllTweetId1Elements URL creation failed");
				System.out.println("ExceptionMessage: " + ex.getMessage());
			}
			logout(sessionId);
		}
		
		return br;
	}
	
	/**
	 * Maps a tweet-id part name to its element id. Part 1 is looked up on the server; parts 2 and
	 * 3 are computed as the number plus one, e.g. name "00041" gives "42", the inverse of
	 * getTweetIdName. Any failure or any other part number gives null.
	 */
	public String getTweetId(int idNumber, String tweetIdName,
			SessionId sessionId) {
		switch (idNumber) {
		case 1:
			try {
				String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
						+ getTweetId1Path + tweetIdName + "&sid=" + sessionId.id;
				URL url = new URL(urlString);
				return getOneLineFromUrl(url).split(";")[0];
			} catch (Exception ex) {
				System.out.println("getTweetId URL creation failed; idNumber: "
						+ idNumber + " tweetIdName: " + tweetIdName);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		case 2:
			try {
				return Integer.toString(Integer.parseInt(tweetIdName) + 1);
			} catch (Exception ex) {
				System.out.println("getTweetId URL creation failed; idNumber: "
						+ idNumber + " tweetIdName: " + tweetIdName);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		case 3:
			try {
				return Integer.toString(Integer.parseInt(tweetIdName) + 1);
			} catch (Exception ex) {
				System.out.println("getTweetId URL creation failed; idNumber: "
						+ idNumber + " tweetIdName: " + tweetIdName);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		default:
			return null;
		}
	}
	
	/**
	 * Inverse of getTweetId. Part 1 takes the second info field without quotes; parts 2 and 3
	 * subtract one and left-pad to five digits by prefixing "00000" and dropping as many leading
	 * characters as the number has digits, e.g. "42" gives 41, then "0000041".substring(2) =
	 * "00041".
	 */
	public String getTweetIdName(int idNumber, String tweetId, SessionId sessionId) {
		switch (idNumber) {
		case 1:
			try {
				String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
						+ getTweetId1StringPath + tweetId + "&sid=" + sessionId.id;
				URL url = new URL(urlString);
				return getOneLineFromUrl(url).split(";")[1].replace("\"", "");
			} catch (Exception ex) {
				System.out.println("getTweetIdName URL creation failed; idNumber: "
						+ idNumber + " tweetId: " + tweetId);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		case 2:
			try {
				Integer tmp = Integer.parseInt(tweetId);
				tmp--;
				return ("00000" + tmp.toString()).substring(tmp.toString().length());
			} catch (Exception ex) {
				System.out.println("getTweetIdName URL creation failed; idNumber: "
						+ idNumber + " tweetId: " + tweetId);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		case 3:
			try {
				Integer tmp = Integer.parseInt(tweetId);
				tmp--;
				return ("00000" + tmp.toString()).substring(tmp.toString().length());
			} catch (Exception ex) {
				System.out.println("getTweetIdName URL creation failed; idNumber: "
						+ idNumber + " tweetId: " + tweetId);
				System.out.println("ExceptionMessage: " + ex.getMessage());
				return null;
			}
		default:
			return null;
		}
	}
	
	/**
	 * Adds per-date counts from one cube into the caller's maps, keyed by the date id at path
	 * position 1. The area lists ten coordinates in order: word, dates, three zeros, longitudes,
	 * latitudes, language, zero, and a last coordinate of 3, or 3:6:7 to also export elements 6
	 * and 7. Counts are added to existing values, so several cubes can feed the same maps. Any
	 * exception stops the export and keeps what was added so far.
	 */
	public void getNumberOfTweetsInCube(Map<Integer, Long> dateNumberOfTweetsMap, Map<Integer,
			Long> dateNumberOfPosSent, Map<Integer, Long> dateNumberOfNegSent,
			String cube, String searchWordId, String dateIds, String longitudeIds,
			String latitudeIds, String languageId, SessionId sessionId, boolean sentiment) {
		Pattern patternSemicolon = Pattern.compile(";");
		Pattern patternComma = Pattern.compile(",");
		
		// On the fallback server only element 3 is requested, so the sentiment maps stay as the
		// caller filled them.
		if (sessionId.useFallbackServer) {
			sentiment = false;
		}

		String urlString; 
		
		if (sentiment) {urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
		+ getNumberOfTweetsPath + cube + "&area=" + searchWordId + "," + dateIds
		+ ",0,0,0," + longitudeIds + "," + latitudeIds + ","
		+ languageId + ",0,3:6:7&sid=" + sessionId.id;
		}
		else {urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
		+ getNumberOfTweetsPath + cube + "&area=" + searchWordId + "," + dateIds
		+ ",0,0,0," + longitudeIds + "," + latitudeIds + ","
		+ languageId + ",0,3&sid=" + sessionId.id;
		}
		
		try {
			boolean continueExport = true;
			String lastValidPath = "";
			// Pages through the export: each request returns up to 10000 cells, and the next
			// request resumes after the last path read. The loop ends when a page yields no data
			// line.
			while (continueExport) {
				continueExport = false;
				URL url = new URL(urlString);
				BufferedReader reader = getUrlResponse(url);
				String line;
				while ((line = reader.readLine()) != null) {
					String[] lineElements = patternSemicolon.split(line, 0);
					// A two-field line carries no cell and marks the end of the page's data.
					if (lineElements.length == 2) {
						break;
					}
					continueExport = true;
					String[] path = patternComma.split(lineElements[3], 0);
					lastValidPath = lineElements[3];
					Integer dateId = Integer.parseInt(path[1]);
					// With sentiment on, element 6 adds to the positive map, 7 to the negative
					// map, and any other non-3 value is dropped; element 3, and every cell when
					// sentiment is off, adds to the tweet totals.
					if (sentiment && !path[9].equals("3")) {
						if (path[9].equals("6")) {
							// Positive Sentiment
							Long numberOfPosSent = Long.parseLong(lineElements[2]);
							if (dateNumberOfPosSent.get(dateId) == null) {
								dateNumberOfPosSent.put(dateId, numberOfPosSent);
							} else {
								dateNumberOfPosSent.put(dateId, dateNumberOfPosSent.get(dateId)
										+ numberOfPosSent);
							}
						} else if (path[9].equals("7")) {
							// Negative Sentiment
							Long numberOfNegSent = Long.parseLong(lineElements[2]);
							if (dateNumberOfNegSent.get(dateId) == null) {
								dateNumberOfNegSent.put(dateId, numberOfNegSent);
							} else {
								dateNumberOfNegSent.put(dateId, dateNumberOfNegSent.get(dateId)
										+ numberOfNegSent);
							}
						}
					} else {
						Long numberOfTweets = Long.parseLong(lineElements[2]);
						if (dateNumberOfTweetsMap.get(dateId) == null) {
							dateNumberOfTweetsMap.put(dateId, numberOfTweets);
						} else {
							dateNumberOfTweetsMap.put(dateId, dateNumberOfTweetsMap.get(dateId)
									+ numberOfTweets);
						}
					}
				}
				
				// Replacing everything from &path= onward works because the path is the last
				// parameter appended; e.g. after reading path 1,12,0,... the next URL ends with
				// &path=1,12,0,...
				if (urlString.contains("&path=")) {
					urlString = urlString.replaceAll("&path=.*", "&path=" + lastValidPath);
				} else {
					urlString += "&path=" + lastValidPath;
				}
			}
		} catch (Exception ex) {
			System.out.println("getNumberOfTweetsInCube failed");
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
	}
	
	/**
	 * Returns counts aligned with the dates array: row 0 holds tweet totals, rows 1 and 2 positive
	 * and negative sentiment, and those two rows stay null when sentiment is false. Dates with an
	 * unknown id get 0 in the id list and their totals come out 0. All three cubes share one
	 * session and the same maps.
	 */
	public Long[][] getNumberOfTweets(String searchWord, String[] dates,
			String geoRegion, String language, boolean normal, boolean trending,
			boolean picture, boolean sentiment) {
		SessionId sessionId = getSessionId();
		// Builds a colon-joined id list for the area's date coordinate, e.g. ids 12 and 13 give
		// "12:13" once the trailing colon is cut below.
		String dateIds = "";
		ArrayList<Integer> dateIdsArrayList = new ArrayList<Integer>();
		for (String date : dates) {
			String dateId = Global.settingsCache.getDateId(date, sessionId);
			if (!dateId.equals("")) {
				dateIds += dateId;
				dateIds += ":";
				dateIdsArrayList.add(Integer.parseInt(dateId));
			} else {
				dateIdsArrayList.add(0);
			}
		}
		
		if (dateIds.length() != 0) {
			dateIds = dateIds.substring(0, dateIds.length()-1);
		}

		String longitudeIds;
		String latitudeIds;
		
		// TreeMaps keyed by date id, pre-filled with 0 so every requested date has an entry even
		// if no cell exists for it.
		Map<Integer, Long> dateNumberOfTweetsMap = new TreeMap<Integer, Long>();
		Map<Integer, Long> dateNumberOfPosSent = new TreeMap<Integer, Long>();
		Map<Integer, Long> dateNumberOfNegSent = new TreeMap<Integer, Long>();
		
		for (int dateId : dateIdsArrayList) {
			dateNumberOfTweetsMap.put(dateId, 0L);
			
			if (sentiment) {
				dateNumberOfPosSent.put(dateId, 0L);
				dateNumberOfNegSent.put(dateId, 0L);
			}
		}
		
		// With no resolved date no cube is queried and all returned counts are 0.
		if (dateIds.length() > 0) {
		
			// "All" is sent as element 0 on each of these coordinates; a named region becomes
			// colon lists of longitude and latitude ids.
			if (geoRegion.equals("All")) {
				longitudeIds = "0";
			} else {
				longitudeIds = Global.settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).longitudes;
			}

			if (geoRegion.equals("All")) {
				latitudeIds = "0";
			} else {
				latitudeIds = Global.settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).latitudes;
			}
			
			String languageId;
			if (language.equals("All")) {
				languageId = "0";
			} else {
				languageId = Global.settingsCache.getLanguageId(language, sessionId);
			}
			
			if (normal) {
				String searchWordId;
				
				if (searchWord.equals("All")) {
					searchWordId = "0";
				} else {
					searchWordId = Global.settingsCache.getSearchWordId(searchWord, Constants.QueryType.NORMALSEARCH, sessionId);
				}
				
				// An empty id means the word is not in that dictionary, so that cube is skipped.
				if (!searchWordId.equals("")) {
					String cube = "SearchCube";
					getNumberOfTweetsInCube(dateNumberOfTweetsMap,
							dateNumberOfPosSent, dateNumberOfNegSent, cube, searchWordId, dateIds, longitudeIds,
							latitudeIds, languageId, sessionId, sentiment);
				}
			}
			
			if (trending) {
				String searchWordId;
				boolean trendingPossible = true;
				
				// Trending data is only queried when no tweets were found so far
				for (Map.Entry<Integer, Long> pair : dateNumberOfTweetsMap.entrySet()) {
					if (pair.getValue() != 0L) {
						trendingPossible = false;
						break;
					}
				}
				
				if (trendingPossible) {
					if (searchWord.equals("All")) {
						searchWordId = "0";
					} else {
						searchWordId = Global.settingsCache.getSearchWordId(searchWord, Constants.QueryType.TRENDINGSEARCH, sessionId);
					}
					
					if (!searchWordId.equals("")) {
						String cube = "TrendingCube";
						getNumberOfTweetsInCube(dateNumberOfTweetsMap,
								dateNumberOfPosSent, dateNumberOfNegSent, cube, searchWordId, dateIds, longitudeIds,
								latitudeIds, languageId, sessionId, sentiment);
					}
				}
			}
			
			// Picture counts are added on top of the normal or trending counts for the same dates.
			if (picture) {
				String searchWordId;
				
				if (searchWord.equals("All")) {
					searchWordId = "0";
				} else {
					searchWordId = Global.settingsCache.getSearchWordId(searchWord, Constants.QueryType.PICTURESEARCH, sessionId);
				}
				
				if (!searchWordId.equals("")) {
					String cube = "PictureCube";
					getNumberOfTweetsInCube(dateNumberOfTweetsMap,
							dateNumberOfPosSent, dateNumberOfNegSent, cube, searchWordId, dateIds, longitudeIds,
							latitudeIds, languageId, sessionId, sentiment);
				}
			}
		}
		
		// The session ends before the maps are copied, since no further requests are needed.
		logout(sessionId);
		// Each row follows dateIdsArrayList order, so column i matches dates[i].
		Long[][] numTweets = new Long[3][dateIdsArrayList.size()];
		int i = 0;
		
		for (int dateId : dateIdsArrayList) {
			if (dateNumberOfTweetsMap.get(dateId) != null) {
				numTweets[0][i] = dateNumberOfTweetsMap.get(dateId);
			} else {
				numTweets[0][i] = 0L;
			}
			
			i++;
		}
		
		if (sentiment) {
			i = 0;
			
			for (int dateId : dateIdsArrayList) {
				if (dateNumberOfPosSent.get(dateId) != null) {
					numTweets[1][i] = dateNumberOfPosSent.get(dateId);
				} else {
					numTweets[1][i] = 0L;
				}
				
				i++;
			}

			i = 0;
			
			for (int dateId : dateIdsArrayList) {
				if (dateNumberOfNegSent.get(dateId) != null) {
					numTweets[2][i] = dateNumberOfNegSent.get(dateId);
				} else {
					numTweets[2][i] = 0L;
				}
				
				i++;
			}
		}

		return numTweets;
	}
	
	/**
	 * Returns only the first line and closes the reader; a reply with no line gives null.
	 */
	private String getOneLineFromUrl(URL url) throws Exception {
		BufferedReader r = getUrlResponse(url);

		String response = r.readLine();	
		r.close();
		return response;
	}
	
	/**
	 * Sets only a 5-second connect timeout; no read timeout is set here. A non-200 status throws,
	 * which the callers' catch blocks turn into empty or null results. The returned reader is
	 * owned by the caller.
	 */
	private BufferedReader getUrlResponse(URL url) throws Exception {
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		int timeoutVal = 5000;
		httpCon.setConnectTimeout(timeoutVal);
		if (httpCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("Failed to connect to URL: " + url);
		}
		
		InputStream is = httpCon.getInputStream();
		return new BufferedReader(new InputStreamReader(is));
	}
	
	/**
	 * Reads lines in pairs into marker data, taking the longitude from the first line's third
	 * field and the latitude from the second's. With showAll the tweet id is assembled from names
	 * looked up for path positions 7, 1 and 8. Otherwise ids and sentiment flags come by position
	 * from showSearch's arrays. A second line equal to 1;0;; ends paging with lastPath "last".
	 */
	private QueryResponse getQueryResponseFromUrlString(String urlString,
			int currentDayNumber, SessionId sessionId, boolean showAll,
			String[] tweetIdList, SettingsCache settingsCache, boolean[] positiveSentiment,
			boolean[] negativeSentiment) throws Exception {
		QueryResponse response = new QueryResponse();
		
		URL url = new URL(urlString + "&sid=" + sessionId.id);
		BufferedReader r = getUrlResponse(url);

		String[] lineElements2 = null;
		String line;
		String line2;
		
		int tweetNumber = 0;
		
		// Each tweet is described by two lines: longitude first, then latitude
		while ((line = r.readLine()) != null) {
			String[] lineElements;
			
			// An odd trailing line has no partner and is dropped.
			if ((line2 = r.readLine()) == null) {
				break;
			}

			if (line2.equals("1;0;;")) {
				response.queryNumber = currentDayNumber;
				response.lastPath = "last";
				return response;
			}
			
			lineElements = line.split(";");
			lineElements2 = line2.split(";");

			// In showAll mode the second-to-last character marks which coordinate a line holds. If
			// the first line shows 2 or the second shows 1, the pair is out of step, so the second
			// line becomes the first and one more line is read as its partner.
			if (showAll
					&& (line.substring(line.length() - 2, line.length() - 1)
							.equals("2")
					|| line2.substring(line2.length() - 2, line2.length() - 1)
							.equals("1"))) {
				lineElements = lineElements2;
				line2 = r.readLine();
				lineElements2 = line2.split(";");
			}
			
			LatLng latlng = new LatLng(
					Double.parseDouble(lineElements2[2]),
					Double.parseDouble(lineElements[2]));
			
			MarkerData markerData;
			
			String tweetId;
			if (showAll) {
				String[] path = (lineElements[3]).split(",");
				// Each looked-up name is appended in turn, so the order 7, 1, 8 fixes the layout
				// of the id.
				tweetId = settingsCache.getTweetId1Name(path[7], sessionId);
				tweetId += settingsCache.getTweetId2Name(path[1], sessionId);
				tweetId += settingsCache.getTweetId3Name(path[8], sessionId);
			} else {
				// Lines skipped by showSearch left no tweet id; the cell values hold no line for them
				while (tweetIdList[tweetNumber] == null) {
					tweetNumber++;
				}
				tweetId = tweetIdList[tweetNumber];
			}
			
			if (!showAll) {
				// tweetNumber follows slot indexes, so the sentiment flags come from the same slot
				// as the id.
				markerData = new MarkerData(latlng, tweetId, positiveSentiment[tweetNumber],
						negativeSentiment[tweetNumber]);
			} else {
				markerData = new MarkerData(latlng, tweetId, false, false);
			}
			
			response.addMarkerData(markerData);
			tweetNumber++;
		}

		response.queryNumber = currentDayNumber;

		// No pair was read at all, so there is nothing to resume from.
		if (lineElements2 == null) {
			response.lastPath = "last";
		} else {
			// Only showAll pages resume from here; showSearch overwrites lastPath with its own
			// search-cube path.
			if (showAll) {
				if (urlString.contains("&path=")) {
					response.lastPath = urlString.replaceAll("&path=.*", "&path="
							+ (lineElements2[3]));
				} else {
					response.lastPath = urlString + "&path=" + (lineElements2[3]);
					
					// Swaps the primary host and port for the fallback's in the stored path, so it
					// matches the server that served this page.
					if (sessionId.useFallbackServer) {
						response.lastPath = response.lastPath.replace("http://tweet-cubes.example:7777", "http://tweet-cubes.example:7787");
					}
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Returns one page of all located tweets for a date. A new export is built when there is no
	 * path, or when the path names a different server from this session's, since a resumed path
	 * must run on the server whose session reads it. Otherwise the given path is reused, and
	 * "last" returns an empty response. The block size is tweetsPerDay*2 because each tweet takes
	 * a longitude and a latitude cell, e.g. 50 tweets ask for 100 cells. "All" becomes the
	 * wildcard * here, unlike the 0 used for counts.
	 */
	public QueryResponse showAll(String date, String geoRegion,
			String language, String path, int currentDayNumber, int tweetsPerDay, SettingsCache settingsCache)
			throws Exception {
		QueryResponse response = new QueryResponse();
		SessionId sessionId = getSessionId();
		String urlString;
		
		if (path == null || sessionId.useFallbackServer && path.contains("http://tweet-cubes.example:7777")
				|| !sessionId.useFallbackServer && path.contains("http://tweet-cubes.example:7787")) {
			// Wait until the settings cache has finished loading
			while (!settingsCache.isDone()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				     @Override
				     public void run() {
				    	 
				     }
				}, 100);
			}
			
			String dateId = settingsCache.getDateId(date, sessionId);
			
			String longitudes;
			if (geoRegion.equals("All")) {
				longitudes = "*";
			} else {
				longitudes = settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).longitudes;
			}

			String latitudes;
			if (geoRegion.equals("All")) {
				latitudes = "*";
			} else {
				latitudes = settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).latitudes;
			}
			
			String languageId;
			if (language.equals("All")) {
				languageId = "*";
			} else {
				languageId = settingsCache.getLanguageId(language, sessionId);
			}
			
			urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ exportLocalizationCubePath + (tweetsPerDay*2) + "&area=" + dateId + ","
					+ "*,*," + longitudes + "," + latitudes + ","
					+ languageId + ",*,*,*,*";
		} else {			
			if (path.equals("last")) {
				return response;
			}
			
			urlString = path;
		}

		response = getQueryResponseFromUrlString(urlString, currentDayNumber, sessionId,
				true, null, settingsCache, null, null);
		logout(sessionId);
		return response;
	}
	
	/**
	 * Returns one page of tweets matching a word. The search-cube export yields tweet cells and,
	 * on the configured server, sentiment cells with last coordinate 5. Each tweet value is split
	 * into id parts and mapped to LocalizationCube coordinates, and all coordinates are fetched in
	 * one cell/values request whose lines getQueryResponseFromUrlString turns into markers. The
	 * next page resumes from the search-cube path of the last tweet consumed.
	 */
	public QueryResponse showSearch(String date, String geoRegion,
			String language, String path, int currentDayNumber, int tweetsPerDay, String searchString,
			Constants.QueryType type, SettingsCache settingsCache) throws Exception {
		QueryResponse response;
		
		SessionId sessionId = getSessionId();
		String urlString = "";
		
		if (path == null || sessionId.useFallbackServer && path.contains("http://tweet-cubes.example:7777")
				|| !sessionId.useFallbackServer && path.contains("http://tweet-cubes.example:7787")) {
			
			// Wait until the settings cache has finished loading
			while (!settingsCache.isDone()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				     @Override
				     public void run() {
				     }
				}, 100);
			}
			
			// An unknown date ends the search with an empty response before any other lookup.
			String dateId = settingsCache.getDateId(date, sessionId);
			if (dateId.equals("")) {
				return new QueryResponse();
			}
			
			String longitudes;
			if (geoRegion.equals("All")) {
				longitudes = "*";
			} else {
				longitudes = settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).longitudes;
			}

			String latitudes;
			if (geoRegion.equals("All")) {
				latitudes = "*";
			} else {
				latitudes = settingsCache.getGeoRegionLongLatIds(geoRegion, sessionId).latitudes;
			}
			
			String languageId;
			if (language.equals("All")) {
				languageId = "*";
			} else {
				languageId = settingsCache.getLanguageId(language, sessionId);
			}
			
			String searchWordId;
			if (searchString.equals("*")) {
				searchWordId = "*";
			} else {
				searchWordId = settingsCache.getSearchWordId(searchString, type, sessionId);
			}
			
			// An unknown word in a normal search is retried in the trending dictionary; picture
			// searches are not retried. If it is still unknown, the response carries noTweetsFound
			// and the search string.
			if (searchWordId.equals("")) {
				if (type != Constants.QueryType.PICTURESEARCH) {
					type = Constants.QueryType.TRENDINGSEARCH;
					searchWordId = settingsCache.getSearchWordId(searchString, type, sessionId);
				}
				
				if (searchWordId.equals("")) {
					QueryResponse qr = new QueryResponse();
					qr.noTweetsFound = true;
					qr.searchString = searchString;
					return qr;
				}
			}
			
			// The export path decides the cube, so after a trending retry the trending cube is
			// read.
			switch (type) {
			case NORMALSEARCH:
				String cube = exportSearchCubePath;
				urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port) + cube;
				break;
			case PICTURESEARCH:
				cube = exportPictureCubePath;
				urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port) + cube;
				break;
			case TRENDINGSEARCH:
				cube = exportTrendingCubePath;
				urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port) + cube;
				break;
			};
			
			// The fallback server asks only for coordinate 0, so no sentiment cells arrive there;
			// the configured server asks for 0:5.
			if (sessionId.useFallbackServer) {
				urlString = urlString + (tweetsPerDay*2) + "&area=" + searchWordId
						+ "," + dateId + "," + "*,*,*,"
						+ longitudes + "," + latitudes + "," + languageId
						+ ",*,0";
						
			} else {
				urlString = urlString + (tweetsPerDay*2) + "&area=" + searchWordId
						+ "," + dateId + "," + "*,*,*,"
						+ longitudes + "," + latitudes + "," + languageId
						+ ",*,0:5"; 
			}
		} else {
			if (path.equals("last")) {
				response = new QueryResponse();
				response.lastPath = "last";
				response.queryNumber = currentDayNumber;
				return response;
			}
			
			urlString = path;
		}

		URL url = new URL(urlString + "&sid=" + sessionId.id);
		BufferedReader r = getUrlResponse(url);
		int currentLine;
		String[] lineElements = null;
		String[] previousLineElements = null;
		String line;
		String tweetId1;
		String tweetId2;
		String paths = "";
		// tweetIdList and the sentiment arrays are indexed by currentLine, so slots of skipped
		// lines stay null or false, and getQueryResponseFromUrlString passes over the null slots.
		String[] tweetId = new String[3];
		String[] tweetIdList = new String[tweetsPerDay];
		boolean[] positiveSentiment = new boolean[tweetsPerDay];
		boolean[] negativeSentiment = new boolean[tweetsPerDay];
		
		currentLine = 0;
		// currentLine counts both used and skipped lines, so at most tweetsPerDay slots are
		// filled; the loop may read one tweet line past that to detect the page boundary.
		while (currentLine <= tweetsPerDay && (line = r.readLine()) != null) {
			// Lines without four fields, and values containing letters, are not tweet cells and
			// are skipped.
			if (line.split(";").length != 4) {
				currentLine++;
				continue;
			}

			previousLineElements = lineElements;
			lineElements = line.split(";");
			if (lineElements[2] == null) {
				currentLine++;
				continue;
			}

			if (lineElements[2].matches(".*[a-zA-Z]+.*")) {
				currentLine++;
				continue;
			}

			// Sentiment lines belong to the previously read tweet; one with no tweet before it is skipped
			if (lineElements[3].split(",")[9].equals("5")) {
				if (currentLine == 0) {
					continue;
				} else if (lineElements[2].equals("-1")) {
					negativeSentiment[currentLine-1] = true;
				} else if (lineElements[2].equals("1")) {
					positiveSentiment[currentLine-1] = true;
				}
				continue;
			}
			
			if (currentLine == tweetsPerDay) {
				// The next page starts after the last line read, not after this unread tweet
				lineElements = previousLineElements;
				break;
			}
			
			// The value's first 8 characters and the next 5 form the first two id parts, e.g. a
			// value 1234567890123 gives 12345678 and 90123; an unknown part leaves the slot empty.
			tweetId1 = lineElements[2].substring(0, 8);
			tweetId[0] = settingsCache.getTweetId1(tweetId1, sessionId);
			if (tweetId[0] == null) {
				currentLine++;
				continue;
			}
			
			tweetId2 = lineElements[2].substring(8, 13);
			tweetId[1] = settingsCache.getTweetId2(tweetId2, sessionId);
			if (tweetId[1] == null) {
				currentLine++;
				continue;
			}
			
			String[] pathString = lineElements[3].split(",");
			// The third id part is the coordinate at path position 8, so the stored id joins the
			// two text parts with that element's name.
			tweetId[2] = pathString[8];
			tweetIdList[currentLine] = (lineElements[2].substring(0, 8)
					+ lineElements[2].substring(8, 13)
					+ settingsCache.getTweetId3Name(pathString[8], sessionId));
			// Each tweet adds two LocalizationCube paths, ending in 1 and 2 for its longitude and
			// latitude cells, joined with colons. The coordinates are reordered from the
			// search-cube path, and the two looked-up ids fill positions 1 and 7.
			if (!paths.equals("")) {
				paths += ":";
			}
			paths += pathString[1] + "," + tweetId[1]
					+ "," + pathString[2] + "," + pathString[5] + ","
					+ pathString[6] + "," + pathString[7] + "," + pathString[3]
					+ "," + tweetId[0] + "," + tweetId[2] + "," + "1";
			paths += ":" + pathString[1] + "," + tweetId[1]
					+ "," + pathString[2] + "," + pathString[5] + ","
					+ pathString[6] + "," + pathString[7] + "," + pathString[3]
					+ "," + tweetId[0] + "," + tweetId[2] + "," + "2";
			
			currentLine++;
		}
		
		// The pairing and slot order in getQueryResponseFromUrlString assume the reply lines
		// follow the order of the paths.
		String cellValuesUrlStr = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
				+ cellValuesLocalizationCubePath + "&paths=" + paths;
		
		response = getQueryResponseFromUrlString(cellValuesUrlStr, currentDayNumber, sessionId, false,
				tweetIdList, settingsCache, positiveSentiment, negativeSentiment);

		// lineElements is null when no four-field line was read, so paging ends.
		if (lineElements == null) {
			response.lastPath = "last";
		} else {
			// The next page resumes the search-cube export after the path of the last consumed
			// line.
			response.lastPath = urlString + "&path=" + lineElements[3];
			
			if (sessionId.useFallbackServer) {
				response.lastPath = response.lastPath.replace("http://tweet-cubes.example:7777", "http://tweet-cubes.example:7787");
			}
		}
		
		logout(sessionId);
		return response;
	}
	
	/**
	 * Sums the sixth info field of the four cubes and formats it with the default locale's
	 * DecimalFormat, e.g. 1234567 becomes 1,234,567 in an English locale. The sum is assigned only
	 * after all four parses succeed, so any failure yields 0.
	 */
	public String getNumberOfEntriesInDatabase() {
		SessionId sessionId = getSessionId();
		Integer sumEntries = 0;
		
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ cubeInfoSearchCubePath + sessionId.id;
			URL url = new URL(urlString);
			String numEntriesSearchCube = getOneLineFromUrl(url).split(";")[5];
			
			urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ cubeInfoPictureCubePath + sessionId.id;
			url = new URL(urlString);
			String numEntriesPicturesCube = getOneLineFromUrl(url).split(";")[5];
			
			urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ cubeInfoTrendingCubePath + sessionId.id;
			url = new URL(urlString);
			String numEntriesTrendingCube = getOneLineFromUrl(url).split(";")[5];
				
			urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ cubeInfoLocalizationCubePath + sessionId.id;
			url = new URL(urlString);
			String numEntriesLocalizationCube = getOneLineFromUrl(url).split(";")[5];
			
			
			sumEntries = Integer.parseInt(numEntriesSearchCube) + Integer.parseInt(numEntriesPicturesCube)
					+ Integer.parseInt(numEntriesTrendingCube) + Integer.parseInt(numEntriesLocalizationCube);
		} catch (Exception ex) {
			System.out.println("getNumberOfEntriesDatabase URL creation failed");
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		logout(sessionId);
		DecimalFormat df = new DecimalFormat();
		return df.format(sumEntries);
	}
	
	/**
	 * Halves the LocalizationCube's sixth info field because each tweet occupies two cells,
	 * longitude and latitude; e.g. 2000 gives "1,000". An empty reply gives 0.
	 */
	public String getNumberOfTweetsInDatabase() {
		SessionId sessionId = getSessionId();
		String response = "";
		try {
			String urlString = baseUrl + (sessionId.useFallbackServer?fallbackPort:port)
					+ cubeInfoLocalizationCubePath + sessionId.id;
			URL url = new URL(urlString);
			response = getOneLineFromUrl(url);
		} catch (Exception ex) {
			System.out.println("getNumberOfTweetsInDatabase URL creation failed");
			System.out.println("ExceptionMessage: " + ex.getMessage());
		}
		logout(sessionId);
		DecimalFormat df = new DecimalFormat();
		return df.format(response.equals("") ? 0 : (Integer.parseInt(response.split(";")[5]))/2);
	}
	
	/**
	 * Checks the primary server root first and treats any answer other than 200, or a connection
	 * error, as a reason to try the fallback. The result is false only when the fallback fails or
	 * answers with something other than 200.
	 */
	public boolean isServerReachable() {
		boolean goodResponse = true;
		try {
			URL url = new URL("http://tweet-cubes.example:7777");
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setConnectTimeout(5000);
			int responseCode = -1;
			try {
				urlc.connect();
				responseCode = urlc.getResponseCode();
			} catch (IOException e) {
				// The fallback server is tried below
			}
			if (responseCode == 200) {

				urlc.disconnect();
			} else {
				url = new URL("http://tweet-cubes.example:7787");
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setConnectTimeout(5000);
				urlc.connect();
				if (urlc.getResponseCode() != 200) {
					goodResponse = false;
				}
				
				urlc.disconnect();
			}
		} catch (MalformedURLException e1) {
			goodResponse = false;
		} catch (IOException e) {
			goodResponse = false;
		}
		return goodResponse;
	}

	/**
	 * Non-static inner class, so instances are created through an EvleriaApi instance. Every
	 * request reads the flag to choose the port, keeping a session on the server that created it.
	 */
	public class SessionId {
		public String id;
		public boolean useFallbackServer;

		SessionId(String sessionId, boolean useFallbackServer) {
			this.id = sessionId;
			this.useFallbackServer = useFallbackServer;
		}

	}

}
