/*
 * Turns a policy bundle's configuration into mail sync settings. fromConfig reads each known item
 * or list from the bundle's ConfigSettings and passes the item's text through a private parser
 * that maps it to a numeric code. Any absent key leaves the field's initializer value in place.
 * The parsers fall back to a fixed code for empty, unknown or unparseable text.
 */
package unnamed;

public class MailSyncSettings {
	private static String tag = DeviceUtils.getSimpleClassName(MailSyncSettings.class);
	/**
	 * Stays -1111111111 when there is no maxEmailAge item or when its text matches none of the
	 * AgeLimit names.
	 */
	public int maxEmailAge = -1111111111;
	public boolean syncContacts = false;
	public boolean syncCalendar = false;
	public boolean syncTasks = false;
	public boolean syncNotes = false;
	public String signature = "";
	public boolean vibrateOnEmail = false;
	public boolean vibrateOnEmailSilent = false;
	/**
	 * Left at 0 when the maxEmailSize item is absent, whereas an item that is present but empty
	 * parses to 9.
	 */
	public int maxEmailSize;
	public int maxCalendarAge = 5;
	public int manualSyncWhenRoaming = 0;
	
	
	static MailSyncSettings fromConfig(PolicyBundle policy){
		MailSyncSettings settings = new MailSyncSettings();
		ConfigSettings config = policy.getParams();		
		ConfigItem2 maxEmailAge = config.getItem("maxEmailAge");
		if(maxEmailAge!=null){
			settings.maxEmailAge = parseMaxEmailAge(maxEmailAge.value);
		}
		ConfigList dataToSync = config.getList("dataToSync");
		// Matching is exact and case-sensitive, so a list holding "contacts" leaves syncContacts
		// false.
		if (dataToSync != null && dataToSync.values != null) {
			if (dataToSync.values.contains("CONTACTS"))
				settings.syncContacts = true;
			if (dataToSync.values.contains("CALENDAR"))
				settings.syncCalendar = true;
			if (dataToSync.values.contains("NOTES"))
				settings.syncNotes = true;
			if (dataToSync.values.contains("TASKS"))
				settings.syncTasks = true;
		}
		ConfigItem2 signature = config.getItem("setSignature");
		if(signature!=null) settings.signature = signature.value;
		
		ConfigItem2 vibrateOnEmail = config.getItem("vibrateOnEmailNofity");
		if(vibrateOnEmail!=null) settings.vibrateOnEmail = vibrateOnEmail.toBoolean(false);
		
		// Must run after the vibrateOnEmail assignment, because the silent flag can only become
		// true when normal vibration ended up false.
		ConfigItem2 VibrateOnEmailSilent =  config.getItem("vibrateOnEmailNofitySilent");
		if(VibrateOnEmailSilent!=null) settings.vibrateOnEmailSilent = 
				(settings.vibrateOnEmail == false && VibrateOnEmailSilent.toBoolean(false));
		
		ConfigItem2 maxEmailSize = config.getItem("maxEmailSize");
		if(maxEmailSize!=null) settings.maxEmailSize = parseMaxEmailSize(maxEmailSize.value);
	
		ConfigItem2 maxCalendarSize = config.getItem("maxCalendarAge");
		if(maxCalendarSize!=null) settings.maxCalendarAge =  parseMaxCalendarAge(maxCalendarSize.value);
		
		ConfigItem2 manualSync = config.getItem("manualSyncWhenRoaming");
		if(manualSync!=null) settings.manualSyncWhenRoaming = parseRoamingSync(manualSync.value);
		return settings;
	}
	
	// maps the configured size to a retrieval size code (0..8, 9 when unset or out of range)
	private static int parseMaxEmailSize(String maxEmailSize) {
		int retrievalSize;
		if (maxEmailSize != null && !maxEmailSize.equals("")) {
			try {
				// Integer parsing means fractional text such as "0.5" throws and is caught, giving
				// 9. For whole numbers, 0 gives 0, 1 gives 2, 7 gives 4 and 100 gives 8, while
				// negatives and anything above 100 give 9.
				int emailSize = Integer.parseInt(maxEmailSize);

				if (emailSize >= 0 && emailSize < 0.5) {
					retrievalSize = 0;
				} else if (emailSize >= 0.5 && emailSize < 1) {
					retrievalSize = 1;
				} else if (emailSize >= 1 && emailSize < 2) {
					retrievalSize = 2;
				} else if (emailSize >= 2 && emailSize < 5) {
					retrievalSize = 3;
				} else if (emailSize >= 5 && emailSize < 10) {
					retrievalSize = 4;
				} else if (emailSize >= 10 && emailSize < 20) {
					retrievalSize = 5;
				} else if (emailSize >= 20 && emailSize < 50) {
					retrievalSize = 6;
				} else if (emailSize >= 50 && emailSize < 100) {
					retrievalSize = 7;
				} else if (emailSize == 100) {
					retrievalSize = 8;
				} else {
					retrievalSize = 9;
				}

			} catch (Exception e) {
				retrievalSize = 9;
				Logger3.info(tag,
						new String[] { "Error parsing email retrieval size." });
			}
		} else {
			retrievalSize = 9;
		}
		return retrievalSize;
	}
	/**
	 * Maps an AgeLimit constant name to codes 1 through 5, and THREE_MONTHS, SIX_MONTHS and
	 * UNLIMITED share code 5 with ONE_MONTH. The comparison uses the constants' name(), so the
	 * text must match exactly, including case.
	 */
	private static int parseMaxEmailAge(String value) {
		int range = -1111111111;
		if (!DeviceUtils.isNullOrEmpty(value)) {
			if (value.equals(AgeLimit.ONE_DAY.name())) {
				range = 1;
			} else if (value.equals(AgeLimit.THREE_DAYS.name())) {
				range = 2;
			} else if (value.equals(AgeLimit.ONE_WEEK.name())) {
				range = 3;
			} else if (value.equals(AgeLimit.TWO_WEEKS.name())) {
				range = 4;
			} else if (value.equals(AgeLimit.ONE_MONTH.name())) {
				range = 5;
			} else if (value.equals(AgeLimit.THREE_MONTHS.name())
					|| value.equals(AgeLimit.SIX_MONTHS.name())
					|| value.equals(AgeLimit.UNLIMITED.name())) {
				range = 5;
			}
		}
		return range;
	}

	/**
	 * Only the exact TWO_WEEKS name yields 4; empty or any other text keeps 5, which is the same
	 * as the field's initial value.
	 */
	private static int parseMaxCalendarAge(String calAge) {
		int retSize = 5;
		if (DeviceUtils.isNotEmpty(calAge)) {
			if (calAge.equals(AgeLimit.TWO_WEEKS.name())) {
				retSize = 4;
			}
		}
		return retSize;
	}
	/**
	 * Case-insensitive: "TRUE" or "true" gives 0, while any other text, null or empty gives 1. The
	 * field keeps 0 when the item is absent entirely, so an absent item and an empty item differ.
	 */
	private static int parseRoamingSync(String manualSyncWhenRoaming) {
		int roamingSync = 1;
		if (null != manualSyncWhenRoaming
				&& !manualSyncWhenRoaming.equals("")) {
			if (manualSyncWhenRoaming.toLowerCase().equals("true")) {
				roamingSync = 0;
			} else {
				roamingSync = 1;
			}
		}
		return roamingSync;
	}
}
