package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

/**
 * Model of one action request. Version, State, PublishDate, ExpireDate, minCoreVersion and Name
 * are attributes. RelevanceParams and ACTFiles are child elements.
 */
public class ActionReq {
	@Attribute
	@SerializedName("Version")
	private String version;
	@Attribute
	@SerializedName("State")
	private String state;

	/**
	 * Dates stay raw strings. No format is parsed or checked here, so callers must handle any
	 * text, including null.
	 */
	@Attribute
	@SerializedName("PublishDate")
	private String publishDate;

	@Attribute
	@SerializedName("ExpireDate")
	private String expireDate;

	/**
	 * Unlike the other attributes, this tag starts with a lowercase letter. The serialized name
	 * has to match exactly, so keep it if the field is renamed.
	 */
	@Attribute
	@SerializedName("minCoreVersion")
	private String minCoreVersion;

	@Attribute
	@SerializedName("Name")
	private String name;

	/**
	 * This field is package-private, unlike the others, so classes in this package can read or set
	 * it directly.
	 */
	@SerializedName("RelevanceParams")
	RelevanceParams relevanceParams;

	@SerializedName("ACTFiles")
	private ACTFiles actFiles;

	/**
	 * @return the relevanceParams
	 */
	public RelevanceParams getRelevanceParams() {
		return relevanceParams;
	}

	/**
	 * @param relevanceParams
	 *            the relevanceParams to set
	 */
	public void setRelevanceParams(RelevanceParams relevanceParams) {
		this.relevanceParams = relevanceParams;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the publishDate
	 */
	public String getPublishDate() {
		return publishDate;
	}

	/**
	 * @param publishDate
	 *            the publishDate to set
	 */
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * @param expireDate
	 *            the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	/**
	 * @return the minCoreVersion
	 */
	public String getMinCoreVersion() {
		return minCoreVersion;
	}

	/**
	 * @param minCoreVersion
	 *            the minCoreVersion to set
	 */
	public void setMinCoreVersion(String minCoreVersion) {
		this.minCoreVersion = minCoreVersion;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the actFiles
	 */
	public ACTFiles getActFiles() {
		return actFiles;
	}

	/**
	 * @param actFiles
	 *            the actFiles to set
	 */
	public void setActFiles(ACTFiles actFiles) {
		this.actFiles = actFiles;
	}

}
