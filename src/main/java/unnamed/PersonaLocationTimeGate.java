/*
 * Decides whether the device meets a persona policy's location and time rules, and acts on the
 * result. evaluateLocation reads the policy's location list and compares the last check-in against
 * it. evaluateTime reads a weekday bitmask and an HH:mm window and tests the current time against
 * them. Both results are cached in the one shared instance, and isCompliant is true only when both
 * flags are. On failure the refresh methods broadcast a forced-authentication event and a stop
 * intent; when a time window applies and is met, they schedule an intent for one minute after the
 * window ends.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonaLocationTimeGate {
	
	/**
	 * Cleared by reset, so the next getInstance builds a fresh instance and runs refresh again.
	 */
	private static PersonaLocationTimeGate instance = null;
	
	private static final String TAG = PersonaLocationTimeGate.class.getSimpleName();
	
	/**
	 * Both flags start false. evaluateLocation resets locationCompliant to false on every run and
	 * sets it true only on a passing path.
	 */
	private  boolean locationCompliant, timeCompliant=false;
	
	private  boolean timeDataAvailable=false;

	/**
	 * Bitmask of applicable weekdays, one bit per day as currentDayBit produces them: Sunday is 1,
	 * Monday 2, and so on up to Saturday 64.
	 */
	private int day;
	
	private String startTime;
	private String endTime;
	
	private String dayNames;
	
	/**
	 * Wall-clock millis of the last isInTimeWindow call. checkCompliance compares it with
	 * policyStartTime to tell whether the window has opened since then.
	 */
	public long lastRefreshedTime;
	
	/**
	 * Today's start and end instants from evaluateTime. For windows that cross midnight,
	 * isInTimeWindow may move start back a day or end forward a day, and
	 * schedulePendingDeactivation reads the moved end.
	 */
	private long startTimeMillis;
	private long endTimeMillis;
	
	/**
	 * Static copies of the unshifted instants, set only in evaluateTime; reset does not clear
	 * them.
	 */
	private static long policyStartTime;
	private static long policyEndTime;
	
	private String personaPolicyId;
	
	/**
	 * Ids taken from the policy's location JSON; set to null when that array is empty.
	 */
	private List<String> locationIds;
	
	private List<String> locationNames;
	
	
	
	/**
	 * @return true if location compliant , else false
	 */
	public boolean isLocationCompliant() {
		return locationCompliant;
	}


	/**
	 * @return true if time compliant , else false
	 */
	public boolean isTimeCompliant() {
		return timeCompliant;
	}


	/**
	 * Construction evaluates everything at once, so the first getInstance call reads the stores
	 * and may already broadcast or schedule an intent.
	 */
	private PersonaLocationTimeGate(){
		refresh();
	}
	
	private void refresh()
	{
		// The policy id must be loaded first, because both the location lookup and the time lookup
		// are keyed by it.
		loadPolicyId();
		evaluateLocation();
		refreshTimeCompliance();
	}
	
	private void loadPolicyId()
	{
		ManagerProvider service=ControlApplication.getInstance().getAccountService();
		PreferenceStore2 prefrenceStore = service.getPreferences();
		personaPolicyId = prefrenceStore.getString("policy.persona.id");
	}

	//get the singleton instance
	public static PersonaLocationTimeGate getInstance(){
		if(instance == null){
			instance = new PersonaLocationTimeGate();
		}
		return instance;
		
	}
	
	/**
	 * evaluate the location details and force auth if not it is not compliant
	 */
	public void checkLocation()
	{
		evaluateLocation();
		if(!locationCompliant)
		{
			Logger3.info(TAG, "Device location is not compliant");
			forceAuthentication();
		}
		
	}


	/**
	 * Evaluates the location details again, without forcing authentication (see checkLocation).
	 */
	public void refreshLocation()
	{
		evaluateLocation();
	}

	private void forceAuthentication()
	{
		// Broadcasts the forced-authentication event first, then the app-catalog stop intent.
		ControlApplication.getInstance().sendBroadcast(
				BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
		ControlApplication.getInstance().sendBroadcast(AppCatalogUtils.createStopIntent());
	}
	
	/**
	 * check whether geofence / wifi data is available 
	 * 	if yes ,check whether last checked in location is there in the list of locations
	 * 		if yes returns true else false
	 * else returns true
	 */
	private void evaluateLocation()
	{
		// Starts from non-compliant. Only the early exits below or evaluateLocationStatus set it
		// true, so a JSON parse failure leaves it false.
		locationCompliant = false;
		// When location tracking is off in the account policy, location rules are not enforced.
		if(!isLocationServiceEnabled())
		{
			locationCompliant = true;
			return;
		}
		ControlApplication instance = ControlApplication.getInstance();
		NameRegistry dataStore = instance.getAccountService().getNameRegistry();
		String locationJsonString = dataStore.getString("location", personaPolicyId);
		List<String> tempLocationList = null;
		if(locationJsonString == null || locationJsonString.isEmpty())
		{
			Logger3.info(TAG,"Location Data is empty, hence returning true");
			locationCompliant = true;
			return;
		}
		try{
			JSONArray locations = new JSONArray(locationJsonString);
			if((locations != null) && (locations.length()>0))
			{
				tempLocationList = new ArrayList<String>();
				for(int i=0;i<locations.length();i++)
				{
					// Each element is an object whose _id is later looked up among geo zones and
					// Wi-Fi zone configs.
					tempLocationList.add(locations.getJSONObject(i).getString("_id"));
				}
			}
			this.locationIds=tempLocationList;
		    // resolveLocationNames fills locationNames; evaluateLocationStatus then decides
		    // compliance from locationIds alone.
		    resolveLocationNames();	
		   evaluateLocationStatus();
		}catch(JSONException ex)
		{
			Logger3.error(TAG,ex,"Exception occured while parsing location data");
		}
	}
	
	
	/**
	 * Maps each location id to a name, first from the geo-zone profile store and otherwise from
	 * the Wi-Fi zone configs after applying the stored WiFiLocations filters. An id found in
	 * neither is skipped, but if the Wi-Fi configs are empty the whole list becomes null. With no
	 * ids the method returns without touching locationNames, so earlier names stay.
	 */
	public void resolveLocationNames()
	{
		ControlApplication instance = ControlApplication.getInstance();
		ProfileStore profileStore = instance.getAccountService().getProfileStore();
		if(locationIds == null || locationIds.isEmpty())
		{
			Logger3.info(TAG,"Returning as location id list is not available");
			return;
		}
		locationNames = new ArrayList<String>();
		for(String locationId : locationIds)
		{
			GeoZone zone = profileStore.getByKey(locationId);
			if(zone != null){
				locationNames.add(zone.getName());
				continue;
			}
			LocationTracker locationProvider = instance.getLicenseService();
	        List<String> filters = instance.getAccountService().getEntryStore().getNames("WiFiLocations");
	        if ((filters != null) && (filters.size()>0))
	        {
	            locationProvider.applyFilters(filters);
	        }
			Map<String, WifiNetwork> zoneConfigs = locationProvider.getZoneConfigs();
			if(zoneConfigs!=null  && zoneConfigs.size() >0)
			{
				WifiNetwork network=zoneConfigs.get(locationId);
				if(network!=null)
				{
					locationNames.add(network.getName());
				}
			}
			else
			{
				// Discards the names collected so far; getLocationNames will try resolution again
				// on its next call.
				locationNames=null;
				Logger3.info(TAG,"Location data is not available for "+locationId);
				break;
			}
		}
	}
	
	private  boolean isLocationServiceEnabled()
	{
		AppSettings profileProvider = ControlApplication.instance.getProfileProvider();
		AccountPolicy devPolicyProfile = profileProvider.getAccountPolicy();
		return devPolicyProfile.isLocationTrackingEnabled();
	}
	
	/**
	 * check data availability
	 * 		 if data is available find current time is in between time range
	 * if not available returns true
	 */
	private  void evaluateTime()
	{
		String timeJson;
		// Time rules, like location rules, are enforced only when location tracking is enabled.
		if(!isLocationServiceEnabled())
		{
			timeDataAvailable=false;
			timeCompliant= true;
			return;
		}
		timeJson=fetchTimeData();
		if(timeJson==null)
		{
			Logger3.info(TAG,"No time data is available . hence returning");
			timeDataAvailable=false;
			timeCompliant= true;
			return;
		}
		try {
			JSONObject timeJsonObject = new JSONObject(timeJson);
			day=timeJsonObject.getInt("day");
			startTime=timeJsonObject.getString("startTime");
			// The end time is read from the key spelled endTIme.
			endTime=timeJsonObject.getString("endTIme");
			timeDataAvailable=true;
			// Both times become today's date at that HH:mm. An end earlier than the start marks a
			// window that crosses midnight, which isInTimeWindow handles.
			startTimeMillis = toTodayCalendar(startTime).getTime().getTime();
			endTimeMillis=toTodayCalendar(endTime).getTime().getTime();
			// The static copies keep these unshifted values for checkCompliance and
			// isDayApplicable.
			policyStartTime=startTimeMillis;
			policyEndTime=endTimeMillis;
			dayNames = describeDays(day);
			// isInTimeWindow receives these values but also reads and may overwrite the fields
			// themselves.
			this.timeCompliant = isInTimeWindow(day,startTimeMillis,endTimeMillis);
		} catch (JSONException e) {
			Logger3.error(TAG,e,"Exception occured while parsing time json data");
			timeDataAvailable=false;
			timeCompliant= true;
		}
		
	}
	
	
	/**
	 * Takes the current date-time and replaces its hour, minute and AM/PM with those of the parsed
	 * time; seconds and milliseconds stay as they are now. Example: called at 14:23:45.678 with
	 * 09:30, it returns today at 09:30:45.678.
	 */
	private  Calendar toTodayCalendar(String time)
	{
		Calendar timeCal=Calendar.getInstance();
		timeCal.setTime(parseTime(time));
		
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR,timeCal.get(Calendar.HOUR));
		now.set(Calendar.HOUR_OF_DAY,timeCal.get(Calendar.HOUR_OF_DAY));
		now.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		now.set(Calendar.AM_PM, timeCal.get(Calendar.AM_PM));
		return now;
	}
	
	/**
	 * Builds the names of every day whose code is set in the mask, each followed by a comma
	 * (including the last), in the key order of the map from PolicyApplicabilityStore. Returns an
	 * empty string when no bit matches.
	 */
	public String describeDays(int day)
	{
		Map<Integer, String> dayCodeToName = PolicyApplicabilityStore.dayCodeToName();
		Set<Integer> keys= dayCodeToName.keySet();
		StringBuilder names=new StringBuilder();
		for(int key : keys)
		{
			if((key & day)>0)
			{
				names.append(dayCodeToName.get(key)+",");
			}
		}
		return names.toString();
	}
	
	
	/**
	 * @return the time data stored for the persona policy
	 */
	private  String fetchTimeData()
	{
		ControlApplication instance = ControlApplication.getInstance();
		NameRegistry dataStore = instance.getAccountService().getNameRegistry();
		String timeDataString = dataStore.getString("time", personaPolicyId);
		
		return timeDataString;
	}
	
	/**
	 * @param day - OR of applicable days
	 * @param startTimeMilliSeconds
	 * @param endTimeMilliSeconds
	 * @return true if current time is in between the given interval , else false
	 */
	public boolean isInTimeWindow(int day,long startTimeMilliSeconds,long endTimeMilliSeconds)
	{
		// A single bit for today, tested against the day mask.
		int currentDay = currentDayBit();
		// Records the evaluation moment; this is the value tested against the window below.
		this.lastRefreshedTime = currentTimeMillis();
		Logger3.info(TAG, "Device day is "+currentDay+" json day is "+day);
		// Example for 22:00–06:00 with only Monday (2) set: on Tuesday (4) at 03:00, today's bit
		// is not set, but isDayInPolicy(4) finds Monday. Start becomes Monday 22:00, end stays
		// Tuesday 06:00, and 03:00 falls inside.
		if(endTimeMilliSeconds<startTimeMilliSeconds)
		{
			//the time window runs past midnight
			Logger3.info(TAG, "end time is less than start time");
			// When today is applicable, the early-morning part before today's start counts only if
			// yesterday is also applicable. Otherwise the window runs from today's start to
			// tomorrow's end.
			if((currentDay & day) > 0){
				//before today's start time the window began yesterday
				if((lastRefreshedTime<startTimeMillis) && isDayInPolicy(currentDay))
				{
					Logger3.info(TAG, "last refreshed time  is less than start time");
					Calendar todayDate=toTodayCalendar(startTime);
					todayDate.add(Calendar.DAY_OF_YEAR,-1);
					startTimeMillis=todayDate.getTime().getTime();
				}
				else{
					//the window ends tomorrow
					Calendar todayDate=toTodayCalendar(endTime);
					todayDate.add(Calendar.DAY_OF_YEAR,1);
					endTimeMillis=todayDate.getTime().getTime();
				}
			}
			else if(isDayInPolicy(currentDay))
			{
				//evaluate yesterday time window
				Calendar todayDate=toTodayCalendar(startTime);
				todayDate.add(Calendar.DAY_OF_YEAR,-1);
				startTimeMillis=todayDate.getTime().getTime();
			}
			else
			{
				//current day is not valid: return false
				return false;
			}
		}
		else if((currentDay & day)<=0)
		{
			//today is not an applicable day
			return false;
		}
		Logger3.info(TAG," startTimeMilliSeconds "+startTimeMillis," endTimeMilliSeconds "+endTimeMillis," lastRefreshedTime "+lastRefreshedTime);
		// Both ends are inclusive, and the possibly shifted field values are used rather than the
		// parameters.
		return isBetween(startTimeMillis,endTimeMillis,lastRefreshedTime);
	}
	
	
	//checks whether the day before the given day bit is in the policy
	private  boolean isDayInPolicy (int currentDay)
	{
		// Maps today's bit to the previous day's bit, wrapping Sunday (1) round to Saturday (64),
		// then tests it against the day field rather than a parameter. Any other input gives 0 and
		// false.
		int filledDays=0;
		switch (currentDay) {
		case 1:
			filledDays|=64;
			break;
		case 2:
			filledDays|=1;
			break;
		case 4:
			filledDays|=2;
			break;
		case 8:
			filledDays|=4;
			break;
		case 16:
			filledDays|=8;
			break;
		case 32:
			filledDays|=16;
			break;
		case 64:
			filledDays|=32;
			break;

		default:
			break;
		}
		return ((filledDays & day) > 0);
	}
	
	
	private  int currentDayBit()
	{
		int calendarDayCode=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7, giving bits 1 through 64; Wednesday (4),
		// for example, gives 2^3 = 8.
		return (int) Math.pow(2,(calendarDayCode-1));
	}
	
	/**
	 * returns true if value is in between start and end
	 * @param start
	 * @param end
	 * @param value
	 */
	public boolean isBetween(long start,long end,long value)
	{
		if((value >= start) && (value <= end))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	public long currentTimeMillis()
	{
		return new Date().getTime();
	}


	/**
	 * @return true if time is compliant & location is compliant else false
	 */
	public boolean isCompliant()
	{
		return (locationCompliant && timeCompliant);
	}
	
	/**
	 * @param timeString time string in HH:mm format
	 * @return Date instance
	 */
	private  Date parseTime(String timeString)
	{
		Date parsedDate = null;
		try {
			// The parsed Date keeps only hour and minute, which toTodayCalendar copies onto today.
			// On a parse failure the error is logged and null is returned.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			parsedDate = format.parse(timeString);
		} catch (ParseException e) {
			Logger3.error(TAG,e,"Exception occured while parsing time hence returning true as its is not a valid time"+timeString);
		}
		return parsedDate;
	}
	
	/**
	  * checks whether the last checked in location is one of the policy locations;
	  * compliant when no geo/wifi location data or no last check in is available
	  */
	 private void evaluateLocationStatus() {
		 // When at least one geo zone or Wi-Fi zone config exists, the device is compliant only if
		 // no check-in id is stored, or if the stored status is 1 and that id is in locationIds.
		 // Otherwise locationCompliant keeps the false set by evaluateLocation. With no zones or
		 // configs at all, it is compliant.
		 ControlApplication instance = ControlApplication.getInstance();
		 ManagerProvider service=instance.getAccountService();
	     ProfileStore profileStore = service.getProfileStore();
	     Map<String, GeoZone> allProfiles = new TreeMap<String, GeoZone>();
	     allProfiles.putAll(profileStore.getAll());
	        LocationTracker locationProvider = instance.getLicenseService();
	        List<String> filters = service.getEntryStore().getNames("WiFiLocations");
	        if ((filters != null) && (filters.size()>0))
	        {
	            locationProvider.applyFilters(filters);
	        }
	        Map<String, WifiNetwork> zoneConfigs = locationProvider.getZoneConfigs();
	       
	        if((allProfiles != null && !allProfiles.isEmpty()) || (zoneConfigs != null && !zoneConfigs.isEmpty())) {
	        	PreferenceStore2 preferenceStore = service.getPreferences();
	            String lastKnownState = preferenceStore.getString("lastCheckedInStatusID");
	            int lastKnownStatus = preferenceStore.getInt("lastCheckedInStatus");
	            Logger3.info(TAG, "status id " + lastKnownState + " status " + lastKnownStatus+" locationlist "+locationIds);
	            if (lastKnownState== null || lastKnownState.isEmpty()) {
	            	locationCompliant = true;
	    			return;
	            }
	            if (lastKnownStatus == 1 && locationIds != null && locationIds.contains(lastKnownState)) {
	            	locationCompliant = true;
	    			return;
	            }
	    		
	        } else {
	        	Logger3.info(TAG," Return as no geo/wifi location data is available");
	        	locationCompliant = true;
	        }
	   }
	
	 public void refreshCompliance()
	 {
		 // refresh already ends with refreshTimeCompliance, which acts on the time result alone;
		 // the checks below then act on the combined result.
		 refresh();
		 if(!isCompliant())
		 {
				Logger3.info(TAG,"Device location/Time not compliant");
				forceAuthentication();
		 }else if(timeDataAvailable && timeCompliant)
		 {
			 schedulePendingDeactivation();
		 }
	 }
	 
		public  List<String> getLocationNames() {
			// Resolves names lazily; the result may still be null when ids or Wi-Fi configs are
			// missing.
			if(locationNames == null || locationNames.isEmpty())
			{
				resolveLocationNames();
			}
			return locationNames;
		}
		
		
		private  void schedulePendingDeactivation()
		{
			Logger3.info(TAG, " scheduele pending intent to deactivate apps");
			final long currentTime = currentTimeMillis();
	        // Delay until one minute past the window end. Example: end 18:00 and now 17:30 give
	        // 1,800,000 + 60,000 = 1,860,000 ms. A window that ended a minute or more ago gives
	        // zero or less, and nothing is scheduled.
	        long intentTime = endTimeMillis - currentTime+60000L;
	        if (intentTime <=0) {
	            Logger3.info(TAG, "Returning as intent time is not correct "+intentTime);
	            return;
	        }
	        Logger3.info(TAG, " Create pending intent after "+intentTime);
	        // Passes the delay and the DEVICE_NOT_COMPLIANCE_INTENT action to IntentLauncher, with
	        // PersonaPolicyIntentHandler as the handler class.
	        IntentLauncher.scheduleOneShot(ControlApplication.getInstance(), intentTime, "DEVICE_NOT_COMPLIANCE_INTENT", PersonaPolicyIntentHandler.class);
		}
		
		public void refreshTimeCompliance()
		{
			// Only the time rule is re-evaluated here; locationCompliant keeps its last value.
			evaluateTime();
			if(!timeCompliant)
			{
				Logger3.info(TAG,"Device Time not compliant");
				forceAuthentication();
			}else if(timeDataAvailable)
			{
				schedulePendingDeactivation();
			}
		}
		
		public String getDayNames() {
			return dayNames;
		}


		public String getStartTime() {
			return startTime;
		}


		public String getEndTime() {
			return endTime;
		}


		public List<String> getLocationIds() {
			return locationIds;
		}

		
		public boolean checkCompliance()
		{
			// Without time data, the cached flags are returned without any time check.
			if(!timeDataAvailable)
			{
				Logger3.info(TAG," Time data is not available hence returning");
				return isCompliant();
			}
			long currentTime =currentTimeMillis();
			boolean checkIfDayApplicabile = isDayApplicable(currentDayBit());
			Logger3.info(TAG," policyStartTime " + policyStartTime," lastRefreshedTime " + lastRefreshedTime," currentTime " + currentTime," checkIfDayApplicabile " + checkIfDayApplicabile);
			// Re-evaluates only when the window's start has passed since the last evaluation.
			// Example: with start 09:00, last refresh 08:50 and now 09:05 on an applicable day,
			// refreshTimeCompliance runs again; at 08:55, or after a refresh at 09:01, the cached
			// result stands.
			if(!checkIfDayApplicabile || currentTime <= policyStartTime || lastRefreshedTime >= policyStartTime)
			{
				return isCompliant();
			}
			refreshTimeCompliance();
			return isCompliant();
		}
		
		private boolean isDayApplicable(int currentDay)
		{
			boolean isApplicable=false;
			// Today counts if its own bit is in the mask, or, for a window crossing midnight, if
			// yesterday's bit is, since yesterday's window reaches into today.
			if((day & currentDay) > 0){
				isApplicable = true;
			}
			else if(policyEndTime < policyStartTime)
			{
				isApplicable = isDayInPolicy(currentDay);
			}
			return isApplicable;
		}
	
		public void reset()
		{
			// Only the instance reference is cleared; the static policy times remain until the
			// next evaluateTime.
			instance = null;
			
		}

}
