/*
 * Reads the container browser restrictions from a policy bundle into public fields: on/off flags
 * through toBoolean, server IP and port as raw strings, a URL blacklist, and a display text for
 * each. Settings are read one after another, and a missing item leaves its fields at their
 * declared defaults. Any exception stops reading at that point and is logged, and the partly
 * filled object is still returned, so load never returns null.
 */
package unnamed;

import java.util.List;

public class KnoxBrowserPolicy {
    private static final String tag = KnoxBrowserPolicy.class.getSimpleName();

    public String policyName;

    /**
     * Each flag starts false and each text empty; both members of a pair are filled from the same
     * config item.
     */
    public boolean configureBrowser = false;

    public String configureBrowserText = "";

    public boolean httpProxyEnabled = false;

    public String httpProxyText = "";

    /**
     * Stays null, unlike the texts, when the item is absent, so callers see null rather than an
     * empty string.
     */
    public String serverIP = null;

    public String serverIPText = "";

    /**
     * Kept as the raw string value; no numeric parsing or range check happens here.
     */
    public String serverPort = null;

    public String serverPortText = "";

    public boolean urlFilteringEnabled = false;

    public String urlFilteringText = "";

    /**
     * Null when the blacklistedURL list is absent; otherwise it refers to the same list object the
     * ConfigList holds, so changes through either are visible in both.
     */
    public List<String> blacklistedUrls = null;

    public String blacklistedUrlsText = "";

    public boolean autoFillEnabled = false;

    public String autoFillText = "";

    public boolean popUpsEnabled = false;

    public String popUpsText = "";

    public boolean javaScriptEnabled = false;

    public String javaScriptText = "";

    public boolean cookiesEnabled = false;

    public String cookiesText = "";

    public boolean rememberFormDataEnabled = false;

    public String rememberFormDataText = "";

    public boolean fraudWarningEnabled = false;

    public String fraudWarningText = "";

    static KnoxBrowserPolicy load(PolicyBundle policy){
        KnoxBrowserPolicy knoxBrowserPolicy = new KnoxBrowserPolicy();

        try
        {
            knoxBrowserPolicy.policyName = policy.getName();
            ConfigSettings settings = policy.getParams();
            ConfigItem2 configureknoxbrowserItem = settings.getItem("configureKnoxBrowserRestrictions");
            if (configureknoxbrowserItem != null){
                // toBoolean receives false as its fallback, matching the field's default.
                knoxBrowserPolicy.configureBrowser = configureknoxbrowserItem.toBoolean(false);
                // The item's displayText is assigned as is, so it can replace the empty default
                // with null.
                knoxBrowserPolicy.configureBrowserText = configureknoxbrowserItem.displayText;
            }

            ConfigItem2 httpProxyItem = settings.getItem("httpProxySettings");
            if(null != httpProxyItem)
            {
                knoxBrowserPolicy.httpProxyEnabled = httpProxyItem.toBoolean(false);
                knoxBrowserPolicy.httpProxyText = httpProxyItem.displayText;
            }

            ConfigItem2 serverIPItem = settings.getItem("serverIP");
            if(null != serverIPItem)
            {
                knoxBrowserPolicy.serverIP = serverIPItem.value;
                knoxBrowserPolicy.serverIPText = serverIPItem.displayText;
            }

            ConfigItem2 serverPortItem = settings.getItem("serverPort");
            if(null != serverPortItem)
            {
                knoxBrowserPolicy.serverPort = serverPortItem.value;
                knoxBrowserPolicy.serverPortText = serverPortItem.displayText;

            }
            ConfigItem2 urlFilteringItem = settings.getItem("urlFiltering");
            if(null != urlFilteringItem)
            {
                knoxBrowserPolicy.urlFilteringEnabled = urlFilteringItem.toBoolean(false);
                knoxBrowserPolicy.urlFilteringText = urlFilteringItem.displayText;

            }

            // The blacklist is the only setting read with getList; the rest are single items.
            ConfigList blacklistUrlItem = settings.getList("blacklistedURL");
            if(null != blacklistUrlItem)
            {
                knoxBrowserPolicy.blacklistedUrls = blacklistUrlItem.values;
                knoxBrowserPolicy.blacklistedUrlsText = blacklistUrlItem.displayText;

            }

            ConfigItem2 autoFillItem = settings.getItem("enableAutoFill");
            if(null != autoFillItem)
            {
                knoxBrowserPolicy.autoFillEnabled = autoFillItem.toBoolean(false);
                knoxBrowserPolicy.autoFillText = autoFillItem.displayText;

            }

            ConfigItem2 popUpsItem = settings.getItem("enablePopUps");
            if(null != popUpsItem)
            {
                knoxBrowserPolicy.popUpsEnabled = popUpsItem.toBoolean(false);
                knoxBrowserPolicy.popUpsText = popUpsItem.displayText;

            }

            ConfigItem2 javaScriptItem = settings.getItem("enableJavaScript");
            if(null != javaScriptItem)
            {
                knoxBrowserPolicy.javaScriptEnabled = javaScriptItem.toBoolean(false);
                knoxBrowserPolicy.javaScriptText = javaScriptItem.displayText;

            }

            ConfigItem2 cookiesItem = settings.getItem("enableCookies");
            if(null != cookiesItem)
            {
                knoxBrowserPolicy.cookiesEnabled = cookiesItem.toBoolean(false);
                knoxBrowserPolicy.cookiesText = cookiesItem.displayText;

            }

            ConfigItem2 rememberFormDataItem = settings.getItem("rememberFormData");
            if(null != rememberFormDataItem)
            {
                knoxBrowserPolicy.rememberFormDataEnabled = rememberFormDataItem.toBoolean(false);
                knoxBrowserPolicy.rememberFormDataText = rememberFormDataItem.displayText;

            }

            ConfigItem2 fraudWarningItem = settings.getItem("enableForceFraudWarning");
            if(null != fraudWarningItem)
            {
                knoxBrowserPolicy.fraudWarningEnabled = fraudWarningItem.toBoolean(false);
                knoxBrowserPolicy.fraudWarningText = fraudWarningItem.displayText;

            }

        }
        catch(Exception e)
        {
            // One failing item stops the reads after it; fields set earlier keep their values.
            Logger3.error(tag, e);
        }
        return knoxBrowserPolicy;
    }
}
