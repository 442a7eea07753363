/*
 * Models a circular geographic zone that can be built up key by key from text properties. It turns
 * itself into a Location and tests whether a position, widened by that position's reported
 * accuracy, falls within its range. Equality and hashing use the same three fields, id, address
 * and range, so zones work as set or map keys.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import android.location.Location;

public class GeoZone {
	
	private static final String TAG = DeviceUtils
			.getSimpleClassName(CheckInLocationTracker.class);
	private String id;
	private String name;
	private String address;
	private String description;
	private int type;
	private double latitude;
	private double longitude;
	private float range;
	private String groupId;

	public GeoZone() {
	}

	public GeoZone(final String id, final String name, final String address,
			final String description, final int type, final float latitude,
			final float longitude, final float range, final String groupId) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.description = description;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.range = range;
		this.groupId = groupId;
	}

	public Location toLocation() {
		// The provider name is left empty and only latitude and longitude are set, so the Location
		// carries no accuracy or time.
		final Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Unknown keys are ignored and type and description are never set this way. A value that fails
	 * to parse is logged and leaves the field unchanged.
	 */
	public void setProperty(final String key, final String value) {
		try {

			if (key.equals("Id")) {
				id = value.trim();
			} else if (key.equals("Lat")) {
				latitude = Double.parseDouble(value.trim());
			} else if (key.equals("Long")) {
				longitude = Double.parseDouble(value.trim());
			} else if (key.equals("Range")) {
				// Range arrives in miles and is stored in meters, the unit used by distanceBetween
				// in isWithinRange.
				range = GeoUtils.milesToMeters(Float.parseFloat(value.trim()));
			} else if (key.equals("Name")) {
				name = value.trim();
			} else if (key.equals("Add")) {
				address = value.trim();
			} else if (key.equals("AndroidPolGroupId")) {
				groupId = value.trim();
			}

		} catch (NumberFormatException e) {
			Logger3.debug(TAG, e.getMessage());
		} catch (Exception e) {
			Logger3.debug(TAG, e.getMessage());
		}

	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * targetLocation must not be null. The zone counts as reached when the distance in meters is
	 * at most range plus accuracy. For example, with range 160.9, accuracy 40 and distance 190:
	 * 200.9 - 190 = 10.9, which is at least 0, so the result is true.
	 */
	public boolean isWithinRange(Location targetLocation) {
		Location zone = this.toLocation();
		float[] result = new float[3]; 
		// Only result[0], the distance in meters, is read; a length of 3 also leaves room for the
		// bearings.
		Location.distanceBetween(targetLocation.getLatitude(), targetLocation.getLongitude(), zone.getLatitude(), zone.getLongitude(), result);
		double distance = result[0];
		
		double calculation = ((range + targetLocation.getAccuracy()) - distance);
		if (calculation >= 0.0) {
			return true;
		} else {
			return false;
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRange() {
		return range;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof GeoZone) {

			GeoZone zone = (GeoZone) obj;
			// Latitude, longitude and name are not compared, so two zones with the same id,
			// address and range are equal wherever they lie.
			if (id.equals(zone.id) && address.equals(zone.address) && range == zone.range) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {

		// Hashes the same fields that equals compares, so equal zones get equal hash codes.
		final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
		hashCodeBuilder.append(id).append(address).append(range);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public String toString() {

		return "{Id = " + id + "Lat = " + latitude + "Long = " + longitude
				+ "Range = " + range + "}";
	}

}
