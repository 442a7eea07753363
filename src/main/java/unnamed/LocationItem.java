/*
 * A named compliance item that carries a location type, an optional address and coordinates.
 */
package unnamed;

public class LocationItem extends ComplianceItem {
	/**
	 * Coordinates stay at -1 when the short constructor is used.
	 */
	private double longitude = -1;
	private double latitude = -1;
	/**
	 * This default is overwritten by both constructors.
	 */
	private int type2 = 1;
	private String address;
	
	public LocationItem(int id, String name, String summary, int type){
		super(id, name, summary);
		this.type2 = type;
	}
	
	public LocationItem(int id, String name, String summary, String address, double latitude, double longitude, int type){
		super(id, name, summary);
		// Otherwise the address stays null unless setAddress is called later.
		if(!DeviceUtils.isNullOrEmpty(address)){
			this.address = address;
		}
		this.latitude = latitude;
		this.longitude = longitude;
		this.type2 = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getType2() {
		return type2;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
