/*
 * Builds an email sync policy from a PolicyBundle's settings. parse starts from a new instance
 * with its field defaults, looks up each known setting by key and, only when the setting is
 * present, overwrites the matching field through a small converter. The converters never throw:
 * each falls back to its own default on empty or unrecognized text, and the numeric ones catch
 * parse errors. A setting missing from the bundle leaves the field initializer in place, so
 * callers see values such as allowAttachments true and maxCalendarAge 5.
 */
package unnamed;

public class EmailPolicy {
    /**
     * Kept when the bundle has no maxEmailAge item; toEmailAgeDays also returns this same value
     * for empty or unmatched text.
     */
    public int maxEmailAge = -1111111111;

    /**
     * Has no initializer, so it stays 0 when maxEmailSize is absent, unlike the -1 that
     * parseEmailRetrievalSize returns for unusable text.
     */
    public int maxEmailSize;

    public int maxAttachmentSize = -1;
    /**
     * The three sync flags are only switched on by parse, from the dataToSync list; an absent list
     * or a null values collection leaves all of them false.
     */
    public boolean syncContacts = false;

    public boolean syncCalendar = false;

    public boolean syncTasks = false;
    public String note = "";

    public boolean allowAttachments = true;
    public int maxCalendarAge = 5;

    public int defaultValue = 0;

    public boolean allowHtmlEmail = false;


    private static String TAG = DeviceUtils.getSimpleClassName(EmailPolicy.class);

    /**
     * getParams is dereferenced without a check, so the bundle must carry settings; each field
     * changes only if its key is found.
     */
    static EmailPolicy parse(PolicyBundle p) {
        EmailPolicy params = new EmailPolicy();
        ConfigSettings c = p.getParams();


        ConfigItem2 maxEmailAge = c.getItem("maxEmailAge");
        if (maxEmailAge != null) {
            params.maxEmailAge = toEmailAgeDays(maxEmailAge.value);
        }

        ConfigList list = c.getList("dataToSync");
        if (list != null && list.values != null) {
            if (list.values.contains("CONTACTS")) {
                params.syncContacts = true;
            }

            if (list.values.contains("CALENDAR")) {
                params.syncCalendar = true;
            }

            if (list.values.contains("TASKS")) {
                params.syncTasks = true;
            }
        }

        final ConfigItem2 maxEmailSize = c.getItem("maxEmailSize");
        if (maxEmailSize != null) {
            params.maxEmailSize = parseEmailRetrievalSize(maxEmailSize.value);
        }

        final ConfigItem2 maxCalendarItem = c.getItem("maxCalendarAge");
        if (maxCalendarItem != null) {
            params.maxCalendarAge = toCalendarAgeDays(maxCalendarItem.value);
        }

        final ConfigItem2 allowHtmlEmail = c.getItem("allowHtmlEmail");
        if (allowHtmlEmail != null) {
            params.allowHtmlEmail = parseBoolean(allowHtmlEmail.value);
        }

        final ConfigItem2 allowAttachments = c.getItem("allowAttachments");
        if (allowAttachments != null) {
            params.allowAttachments = parseBoolean(allowAttachments.value);
        }

        final ConfigItem2 maxAttachmentSize = c.getItem("maxAttachmentSize");
        if (maxAttachmentSize != null) {
            // Stores -1 when the text is empty or not an integer; any other integer, zero and
            // negatives included, is stored as given.
            params.maxAttachmentSize = parseAttachmentSize(maxAttachmentSize.value);
            if (params.maxAttachmentSize != -1) {
                params.maxAttachmentSize = params.maxAttachmentSize;
            }
        }

        return params;
    }

    /**
     * Integer.parseInt rejects decimal text such as "0.7", which is logged and yields -1. Values 1
     * to 50 are kept, negatives and anything above 50 give -1, and "0" gives 0 through the (int)
     * 0.5 cast; for example "25" gives 25 and "51" gives -1.
     */
    private static int parseEmailRetrievalSize(String value) {
        int maxSize = -1;

        if (value != null && !value.equals("")) {
            try {
                double maxSizeFloat = Integer.parseInt(value);

                if (maxSizeFloat < 0) {
                    maxSize = -1; // Error value
                }else if (maxSizeFloat >= 0 && maxSizeFloat < 0.5) {
                    maxSize = (int) 0.5;
                } else if (maxSizeFloat >= 0.5 && maxSizeFloat < 1) {
                    maxSize = 1;
                } else if (maxSizeFloat >= 1 && maxSizeFloat <= 50) {
                    maxSize = (int) maxSizeFloat;
                } else if (maxSizeFloat > 50) {
                    maxSize = -1;
                }
            } catch (Exception ex) {
                Logger3.info(TAG, "Error parsing email retrieval size.");
            }
        }

        return maxSize;
    }

    /**
     * Matches the exact AgeLimit constant name, case-sensitive. For example, "THREE_DAYS" gives
     * 3 and "three_days" keeps the default.
     */
    private static int toEmailAgeDays(String s) {
        // default
        int ageDays = -1111111111;
        // ONE_DAY through TWO_WEEKS map to their day counts, while ONE_MONTH, THREE_MONTHS,
        // SIX_MONTHS and UNLIMITED all give 30.
        if (!DeviceUtils.isNullOrEmpty(s)) {
            if (s.equals(AgeLimit.ONE_DAY.name()))
                ageDays = 1;
            else if (s.equals(AgeLimit.THREE_DAYS.name()))
                ageDays = 3;
            else if (s.equals(AgeLimit.ONE_WEEK.name()))
                ageDays = 7;
            else if (s.equals(AgeLimit.TWO_WEEKS.name()))
                ageDays = 14;
            else if (s.equals(AgeLimit.ONE_MONTH.name()))
                ageDays = 30;
            else if (s.equals(AgeLimit.THREE_MONTHS.name()))
                ageDays = 30;
            else if (s.equals(AgeLimit.SIX_MONTHS.name()))
                ageDays = 30;
            else if (s.equals(AgeLimit.UNLIMITED.name()))
                ageDays = 30;
        }

        return ageDays;
    }

    /**
     * Only four exact names change the result: TWO_WEEKS 14, ONE_MONTH 31, THREE_MONTHS 93 and
     * SIX_MONTHS 186. Anything else, including ONE_WEEK or lower-case text, keeps 5.
     */
    private static int toCalendarAgeDays(String calendarAge) {
        int ageDays = 5;
        if (DeviceUtils.isNotEmpty(calendarAge)) {
            if (calendarAge.equals(AgeLimit.TWO_WEEKS.name()))
                ageDays = 14;
            else if (calendarAge.equals(AgeLimit.ONE_MONTH.name()))
                ageDays = 31;
            else if (calendarAge.equals(AgeLimit.THREE_MONTHS.name()))
                ageDays = 93;
            else if (calendarAge.equals(AgeLimit.SIX_MONTHS.name()))
                ageDays = 186;
        }

        return ageDays;
    }

    private static int parseAttachmentSize(String value) {
        int size = -1;

        if (value != null && !value.equals("")) {
            try {
                // Surrounding spaces or decimals make parseInt throw; the exception is ignored, so
                // -1 is returned.
                size = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }

        return size;
    }

    /**
     * Case-insensitive: "TRUE" or "True" give true, while null, empty, "yes" or "1" give false.
     */
    private static boolean parseBoolean(String value) {
        boolean flag = false;

        if (value != null && !value.equals("")) {
            String lowVal = value.toLowerCase();
            if (lowVal.equals("true"))
                flag = true;
        }

        return flag;
    }


}
