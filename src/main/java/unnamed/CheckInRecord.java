/*
 * Holds one check-in or check-out event as strings: position, accuracy, zone, group, note and a
 * readable status label made from a numeric status. Callers read the values through getters only.
 */
package unnamed;

import android.location.Location;

public class CheckInRecord {
	
	private static final String TAG = DeviceUtils.getSimpleClassName(CheckInRecord.class);
	String latitude;
	String longitude;
	String accuracy;
	String zoneId;
	String status;
	String groupId;
	String note;	
	
	public CheckInRecord(){}
	

	/**
	 * A null location stores empty strings for latitude, longitude and accuracy. An exception is
	 * logged and leaves any fields not yet assigned as null.
	 */
	public CheckInRecord(Location location, int status, String groupId, String note, String zoneId){
		
		try{
			
			if(null != location){
				this.latitude = Double.toString(location.getLatitude());
				this.longitude = Double.toString(location.getLongitude());
				this.accuracy = Float.toString(location.getAccuracy());
			}else{
				this.latitude = "";
				this.longitude = "";
				this.accuracy = "";
			}			
			
			this.zoneId = zoneId;
			this.status = statusLabel(status);
			this.groupId = groupId;
			this.note = note;
			
		}catch(Exception exception){
			Logger3.error(TAG, exception.getMessage());
		}
		
		
	}
	
	/**
	 * Takes position values already formatted as strings; note is left null.
	 */
	public CheckInRecord(String latitude, String longitude, String accuracy, int status, String groupId, String zoneId){
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.zoneId = zoneId;
		this.status = statusLabel(status);
		this.groupId = groupId;
	}
	
	

	public String getLatitude() {
		return latitude;
	}


	public String getLongitude() {
		return longitude;
	}


	public String getAccuracy() {
		return accuracy;
	}


	public String getZoneId() {
		return zoneId;
	}


	public String getStatus() {
		return status;
	}


	public String getGroupId() {
		return groupId;
	}


	public String getNote() {
		return note;
	}


	/**
	 * Maps 0, 1 and 2 to fixed labels; any other value, such as 3 or -1, gives an empty string.
	 */
	private String statusLabel(int status){
		
		String label = "";
		
		switch(status){
		
		case 0:
			label = "Not Configured";
			break;
		case 1:
			label = "Checked-In";
			break;
		case 2:
			label = "Checked-Out";
			break;
		}
		
		return label;
		
	}
}
