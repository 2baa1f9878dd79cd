/*
 * Builds the settings screen that edits the shared Global.settings: two date pickers for the query
 * period, a language spinner, a geo region spinner and a pictures checkbox. Each user change
 * writes into settings and sets Global.settingsChanged; a region change also moves the shared
 * Global.googleMap camera. The two date pickers limit each other's range. The callFromStartDate
 * and callFromEndDate flags stop a range change made by one picker's listener from being stored as
 * a user edit by the other picker's listener. The view is inflated once and returned again on
 * later onCreateView calls.
 */
package com.evleria.jedoxsocialanalytics;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends Fragment {

	/**
	 * Each flag is true only while the matching listener is adjusting the other picker's range;
	 * the other listener ignores any callbacks that arrive during that window.
	 */
	protected boolean callFromEndDate;
	protected boolean callFromStartDate;

	private DatePicker startDatePicker;
	private DatePicker endDatePicker;
	private Spinner languageSpinner;
	private Spinner geoRegionSpinner;
	private CheckBox onlyPicturesCb;
	
	/**
	 * Map display names to values using the Constants arrays index by index: languages to codes,
	 * and region names to centre latitude, longitude and zoom level.
	 */
	private Map<String, String> languageMap;
	private Map<String, Double> geoRegionLatitudeMap;
	private Map<String, Double> geoRegionLongitudeMap;
	private Map<String, Double> geoRegionZoomLevelMap;
	
	private View view;

	/**
	 * Taken from Global on first inflation; settings is the same object SettingsCache reads.
	 */
	Settings settings;
	GoogleMap googleMap;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Expand layout Settings
		if (view == null) {
			// Inflated only while view is null, so the widgets and their listeners survive later
			// onCreateView calls. attachToRoot is false because the container adds the returned
			// view itself.
			view = inflater.inflate(R.layout.settings_frame, container, false); 

			settings = Global.settings;
			googleMap = Global.googleMap;
			
			// Get references to gui objects
			startDatePicker = (DatePicker) view.findViewById(R.id.startDatePicker);
			endDatePicker = (DatePicker) view.findViewById(R.id.endDatePicker);
			languageSpinner = (Spinner) view.findViewById(R.id.languageSpinner);
			geoRegionSpinner = (Spinner) view.findViewById(R.id.geoRegionSpinner);
			onlyPicturesCb = (CheckBox) view.findViewById(R.id.onlyPictures);

			initializeSettingsScreen();
		}
		
		return view;
	}

	
	// Initialize fields and behavior of screen				
	public void initializeSettingsScreen() {
		// Set min, max, start and current date for the two DatePickers
		Calendar calendar = Calendar.getInstance();
		// Calendar.set(year, month, day) keeps the current time of day from getInstance(), so
		// these limits carry the present clock time. Months are zero-based, like DatePicker's
		// monthOfYear.
		calendar.set(settings.minDateYear, settings.minDateMonth, settings.minDateDay);
		
		startDatePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(settings.endDateYear, settings.endDateMonth, settings.endDateDay);

		// The start picker runs from the minimum date to the current end date, and the end picker
		// from the current start date to the maximum date, so neither selection can pass the
		// other.
		startDatePicker.setMaxDate(calendar.getTimeInMillis());
		calendar.set(settings.startDateYear, settings.startDateMonth, settings.startDateDay);

		endDatePicker.setMinDate(calendar.getTimeInMillis());
		
		calendar.set(settings.maxDateYear, settings.maxDateMonth, settings.maxDateDay);
		
		endDatePicker.setMaxDate(calendar.getTimeInMillis());
		// init sets the initial date and attaches the listener in one call.
		startDatePicker.init(settings.startDateYear, settings.startDateMonth, settings.startDateDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Global.settingsChanged = true;

				if (callFromEndDate) {
					// Do nothing --> Call from end date
				}
				else {
					settings.startDateYear = year;
					settings.startDateMonth = monthOfYear;
					settings.startDateDay = dayOfMonth;

					callFromStartDate = true;

					// Adjust minimum date on end date
					Calendar calendar = Calendar.getInstance();
					// The minimum is first set a year below the new start and then to the start
					// day itself. The final value is the one set below, so picking day D makes D
					// the earliest selectable end date.
					calendar.set(year - 1, monthOfYear, dayOfMonth);
					endDatePicker.setMinDate(calendar.getTimeInMillis());
					
					callFromStartDate = true;

					calendar.set(year, monthOfYear, dayOfMonth);
					// getMinimum is 0 for each of these fields, so the bound becomes the first
					// millisecond of the chosen day and the start day itself stays selectable as
					// an end date.
					calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
					calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

					endDatePicker.setMinDate(calendar.getTimeInMillis());
					
					callFromStartDate = false;
				}
			}
		});
		endDatePicker.init(settings.endDateYear, settings.endDateMonth, settings.endDateDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Global.settingsChanged = true;

				if (callFromStartDate) {
					// Do nothing --> Call from start date
				}
				else {
					settings.endDateYear = year;
					settings.endDateMonth = monthOfYear;
					settings.endDateDay = dayOfMonth;

					callFromEndDate = true;

					// Adjust maximum date on start date
					Calendar calendar = Calendar.getInstance();
					// The reverse of the start listener: after these two steps the start picker's
					// maximum is the chosen end day.
					calendar.set(year + 1, monthOfYear, dayOfMonth);
					startDatePicker.setMaxDate(calendar.getTimeInMillis());

					callFromEndDate = true;

					calendar.set(year, monthOfYear, dayOfMonth);
					// getMaximum gives 23, 59, 59 and 999, so the bound is the last millisecond of
					// the end day and that day stays selectable as a start date.
					calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
					calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
					calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));

					startDatePicker.setMaxDate(calendar.getTimeInMillis());

					callFromEndDate = false;
				}
			}
		});
		
		// Initialize language spinner
		languageMap = new HashMap<String, String>(Constants.NUMBER_OF_LANGUAGES);
		// Relies on Constants.languages and Constants.languageCodes having at least
		// NUMBER_OF_LANGUAGES entries, aligned by index; the region maps below rely on the same
		// for their arrays.
		for (int languageNr = 0; languageNr < Constants.NUMBER_OF_LANGUAGES; languageNr++) {
			languageMap.put(Constants.languages[languageNr], Constants.languageCodes[languageNr]);
		}

		geoRegionLatitudeMap = new HashMap<String, Double>(Constants.NUMBER_OF_REGIONS);
		for (int geoRegionNr = 0; geoRegionNr < Constants.NUMBER_OF_REGIONS; geoRegionNr++) {
			geoRegionLatitudeMap.put(Constants.geoRegions[geoRegionNr], Constants.geoRegionLatitudes[geoRegionNr]);
		}

		geoRegionLongitudeMap = new HashMap<String, Double>(Constants.NUMBER_OF_REGIONS);
		for (int geoRegionNr = 0; geoRegionNr < Constants.NUMBER_OF_REGIONS; geoRegionNr++) {
			geoRegionLongitudeMap.put(Constants.geoRegions[geoRegionNr], Constants.geoRegionLongitudes[geoRegionNr]);
		}

		geoRegionZoomLevelMap = new HashMap<String, Double>(Constants.NUMBER_OF_REGIONS);
		for (int geoRegionNr = 0; geoRegionNr < Constants.NUMBER_OF_REGIONS; geoRegionNr++) {
			geoRegionZoomLevelMap.put(Constants.geoRegions[geoRegionNr], Constants.geoRegionZoomLevels[geoRegionNr]);
		}
		
		// The spinner shows the display names; the listener converts the chosen name into its code
		// through languageMap.
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, Constants.languages);
		languageSpinner.setAdapter(languageAdapter);
		// Use post to avoid immediate call to OnItemSelectedListener
		languageSpinner.post(new Runnable() {
	        public void run() {
				languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						Global.settingsChanged = true;
						
						String language = (String) languageSpinner.getSelectedItem();
						// settings.language receives the code, not the displayed name.
						settings.language = languageMap.get(language);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						// Stores "All" and moves the spinner back to index 0.
						settings.language = "All";
						languageSpinner.setSelection(0);
					}
				});
	        }
	    });
		
		// Initialize geo region spinner
		ArrayAdapter<String> geoRegionAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, Constants.geoRegions);
		geoRegionSpinner.setAdapter(geoRegionAdapter);
		// Use post to avoid immediate call to OnItemSelectedListener
		geoRegionSpinner.post(new Runnable() {
	        public void run() {
	    		geoRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        	@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						Global.settingsChanged = true;

						// The display name itself is stored. SettingsCache tests these same
						// literals ("My Location", "Current Map Region", "All"), so the strings
						// must match exactly.
						settings.geoRegion = (String) geoRegionSpinner.getSelectedItem();

						if (settings.geoRegion.equals("Current Map Region") || settings.geoRegion.equals("All") || settings.geoRegion.equals("My Location")) {
							// Special regions --> No fixed position on map
						}
						else {
							// Navigate User to position on map
							double latitude = geoRegionLatitudeMap.get(settings.geoRegion);
							double longitude = geoRegionLongitudeMap.get(settings.geoRegion);
							double zoomLevel = geoRegionZoomLevelMap.get(settings.geoRegion);

							// The camera API takes the zoom as a float, so the stored double is
							// cast.
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), (float) zoomLevel));
						}
						
						if (settings.geoRegion.equals("My Location")) {
							// getMyLocation may return null until the map has a location fix; the
							// camera is then left where it is.
							Location myLocation = googleMap.getMyLocation();
							if (myLocation != null) {
								LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 8));
							}
						}
						else if (settings.geoRegion.equals("All")) {
							Location myLocation = googleMap.getMyLocation();
							if (myLocation != null) {
								LatLng myPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
								// Zoom 0 shows the whole world, centred on the device when its
								// location is known and on a fixed point otherwise.
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 0));
							}
							else {
								// Worldwide map
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.391009, -32.519531), 0));
							}
						}
		 			}
					
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						// Fall back to "All"
						settings.geoRegion = "All";
						// Resets to index 2, the same index the screen starts on, and stores "All"
						// to match it.
						geoRegionSpinner.setSelection(2);
					}
				});
	        }
	    });
		// Set default GeoRegion to all --> Default = 2
		geoRegionSpinner.setSelection(2);
		
		// Initialize only with pictures checkbox
		onlyPicturesCb.setChecked(false);
	}
	
}
