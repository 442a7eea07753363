/*
 * Holds one branding element parsed from JSON by Gson: its name, value, MIME type, CDN address,
 * local file path and last update time.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A single brandable element (text, resource or image) with its value and location.
 */
public class BrandableElement {
	
	
	/**
	 * Each SerializedName value is the JSON key Gson reads into the field.
	 */
	@SerializedName(value = "elementName")
	private String elementName;
	
	@SerializedName(value = "elementValue")
	private String elementValue;
	
	@SerializedName(value = "mimeType")
	private String mimeType;
	
	/**
	 * The JSON key is spelled "cdnURL" while the field is cdnUrl, so the annotation is what links
	 * them.
	 */
	@SerializedName(value = "cdnURL")
	private String cdnUrl;
	
	@SerializedName(value = "filePath")
	private String filePath;
	
	@SerializedName(value = "lastUpdatedTime")
	private String lastUpdatedTime;

	
	public String getFilePath() {
		return filePath;
	}

	/**
	 * The only setter; the other fields have none, so they are set through deserialization.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public String getElementName() {
		return elementName;
	}

	public String getElementValue() {
		return elementValue;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getCdnUrl() {
		return cdnUrl;
	}

	@Override
	public String toString() {
		return "EnrollmentBrandableModel{" +
				"elementName='" + elementName + '\'' +
				", elementValue='" + elementValue + '\'' +
				", mimeType='" + mimeType + '\'' +
				", cdnURL='" + cdnUrl + '\'' +
				", filePath='" + filePath + '\'' +
				", lastUpdatedTime='" + lastUpdatedTime + '\'' +
				'}';
	}
}
