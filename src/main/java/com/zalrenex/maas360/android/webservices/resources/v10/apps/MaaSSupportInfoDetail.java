package com.zalrenex.maas360.android.webservices.resources.v10.apps;

/**
 * Support status of one of our apps: the request names each app by bundle id and version code,
 * and the reply gives its status (ALLOW, SOFT_BLOCK, BLOCK or EMERGENCY_BLOCK) with an upgrade
 * message. The time the block was received is kept on the device only.
 */
public class MaaSSupportInfoDetail {
	private String bundleId;
	private String versionCode;
	private String status;
	private String upgradeMessage;
	private transient long blockedStatusReceivedTime;

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpgradeMessage() {
		return upgradeMessage;
	}

	public void setUpgradeMessage(String upgradeMessage) {
		this.upgradeMessage = upgradeMessage;
	}

	public long getBlockedStatusReceivedTime() {
		return blockedStatusReceivedTime;
	}

	public void setBlockedStatusReceivedTime(long blockedStatusReceivedTime) {
		this.blockedStatusReceivedTime = blockedStatusReceivedTime;
	}
}
