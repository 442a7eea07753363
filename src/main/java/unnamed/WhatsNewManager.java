/*
 * Works out which "what's new" entries to show and loads them from the bundled whats_new.xml
 * asset. getWhatsNewEntries reads the previous and current version numbers from the preference
 * store, seeds or upgrades them, and may return an empty list when no upgrade is due. Otherwise
 * loadEntriesBetween parses each version element above the previous number up to the current one,
 * turning attribute names into string and drawable resource ids. It then filters the entries by
 * account entitlements and by the email and docs policy. Results pile up in a static list that is
 * returned as-is once the loaded flag is set.
 */
package unnamed;

import android.content.res.Resources;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.model.WhatsNewEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WhatsNewManager
{
    private static final String tag = WhatsNewManager.class.getSimpleName();
    /**
     * Shared cache: loadEntriesBetween appends to it, and callers receive this same instance
     * rather than a copy.
     */
    private static ArrayList<WhatsNewEntry> entries = new ArrayList<WhatsNewEntry>();
    /**
     * Set only after a successful parse and filter, so a failed XML read leads to a retry on the
     * next call.
     */
    private static boolean loaded = false;
    /**
     * Filled by loadEntitlements just before filtering; isEntitled reads it and needs it set
     * first.
     */
    private static List<String> entitlements;

    private static ArrayList<WhatsNewEntry> loadEntriesBetween(int fromVersion, int toVersion)
    {
        Document doc = null;
        // The previous version itself is excluded. For example, (0, 2) reads versions 1 and 2.
        // When from >= to, no XML is read, and the current cache is returned without setting
        // loaded.
        int version = fromVersion + 1;
        if (version <= toVersion)
        {
            doc = parseWhatsNewXml();
        }
        if (doc == null)
        {
            return entries;
        }

        for (int ver = version; ver <= toVersion; ++ver)
        {
            List<WhatsNewEntry> e = parseEntriesForVersion(ver, doc);
            if (e != null)
            {
                entries.addAll(e);
            }
        }
        loadEntitlements();
        // Removal goes through this iterator, including inside applySeparation, so the loop can
        // continue after an entry is dropped. Separation entries bypass the entitlement check and
        // depend only on the email and docs policy.
        for (Iterator<WhatsNewEntry> iter = entries.iterator(); iter.hasNext();)
        {
            WhatsNewEntry e = iter.next();
            if (e.features.contains("appSeparation"))
            {
                applySeparation(iter, e);
            }
            else if (!isEntitled(e))
            {
                iter.remove();
            }
        }
        loaded = true;
        return entries;
    }

    private static boolean isEntitled(WhatsNewEntry e)
    {
        // Every listed feature must be entitled; a single missing one rejects the entry.
        for (String feature : e.features)
        {
            if (!entitlements.contains(feature))
            {
                return false;
            }
        }
        return true;
    }

    private static void loadEntitlements()
    {
        entitlements = ContainerContext.getInstance().getStatusHandler().getAccountPolicy().getEntitlements();

    }

    /**
     * Returns null after logging if the parser cannot be configured, the asset cannot be opened or
     * read, or the XML is malformed.
     */
    public static Document parseWhatsNewXml()
    {
        Document doc = null;
        try
        {
            ControlApplication cApp = ControlApplication.getInstance();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream is = cApp.getAssets().open("whats_new.xml");
            try
            {
                doc = builder.parse(is);
            }
            finally
            {
                // Closed in finally so the asset stream is released even when parsing throws.
                is.close();
            }
        }
        catch (ParserConfigurationException e)
        {
            Logger3.warn(tag, e, "ParserConfigurationException while reading whats new xml:");
        }
        catch (IOException e)
        {
            Logger3.warn(tag, e, "IOException while reading whats new xml:");
        }
        catch (SAXException e)
        {
            Logger3.warn(tag, e, "SAXException while reading whats new xml:");
        }
        return doc;
    }

    private static List<WhatsNewEntry> parseEntriesForVersion(int version, Document doc)
    {
        NodeList versions = doc.getElementsByTagName("version");
        List<WhatsNewEntry> entries = null;
        for (int i = 0; i < versions.getLength(); ++i)
        {
            Node node = versions.item(i);
            // A version element without a numeric versionNumber makes this throw rather than skip.
            // If several elements share the number, the last one wins. If none match, the method
            // returns null.
            int ver = Integer.valueOf(node.getAttributes().getNamedItem("versionNumber").getTextContent());
            if (ver == version)
            {
                entries = parseEntries(node);
            }
        }
        return entries;
    }

    private static ArrayList<WhatsNewEntry> parseEntries(Node version)
    {
        ControlApplication cApp = ControlApplication.getInstance();
        Resources res = cApp.getResources();
        String packageName = cApp.getPackageName();

        ArrayList<WhatsNewEntry> entries = new ArrayList<WhatsNewEntry>();
        if (version.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) version;
            NodeList items = element.getElementsByTagName("entry");
            for (int i = 0; i < items.getLength(); ++i)
            {
                Node node = items.item(i);
                NamedNodeMap attrs = node.getAttributes();
                Node titleNode = attrs.getNamedItem("title");
                Node descriptionNode = attrs.getNamedItem("description");
                Node imagesNode = attrs.getNamedItem("imagesResId");
                Node entitlementsNode = attrs.getNamedItem("entitlementNameSpace");
                // Splits on bare commas without trimming, so any surrounding spaces stay part of
                // the feature name.
                List<String> featureList = Arrays.asList(entitlementsNode.getTextContent().split(","));

                // getIdentifier returns 0 for a name with no matching resource, which is what
                // hasResources checks.
                int titleRes = res.getIdentifier(titleNode.getTextContent(), "string", packageName);
                int descriptionRes = res.getIdentifier(descriptionNode.getTextContent(), "string", packageName);
                int imageRes = res.getIdentifier(imagesNode.getTextContent(), "drawable", packageName);
                WhatsNewEntry entry = new WhatsNewEntry(featureList, titleRes, imageRes, descriptionRes);
                // Parsed as (not already listed AND appSeparation) OR has all three resources. So
                // a separation entry is kept even with unresolved ids, and a complete entry is
                // kept even if equal to one already listed.
                if (!entries.contains(entry) && featureList.contains("appSeparation") || hasResources(entry))
                {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    private static boolean hasResources(WhatsNewEntry e)
    {
        return e.descriptionRes != 0 && e.titleRes != 0 && e.iconRes != 0;
    }

    private static void applySeparation(Iterator<WhatsNewEntry> iter, WhatsNewEntry e)
    {
        AccountPolicy policy = ContainerContext.getInstance().getStatusHandler().getAccountPolicy();

        boolean emailEnabled = policy.isEmailEnabled();
        boolean docEnabled = policy.isDocsEnabled();

        if (docEnabled && emailEnabled)
        {
            // Overwrites the description on the cached entry object itself, so the choice sticks
            // for later callers.
            e.descriptionRes = R.string.whatsnew_510_page1_email_docs_separation;
        }
        else if (emailEnabled)
        {
            e.descriptionRes = R.string.whatsnew_510_page1_email_separation;
        }
        else if (docEnabled)
        {
            e.descriptionRes = R.string.whatsnew_510_page1_docs_description;
        }
        else
        {
            // With neither email nor docs enabled, the separation entry is dropped entirely.
            iter.remove();
        }
    }

    public static ArrayList<WhatsNewEntry> getWhatsNewEntries(boolean checkUpgrade)
    {
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        int previousVersion = prefs.getInt("WHATS_NEW_PREVIOUS_VERSION");
        int currentVersion = prefs.getInt("WHATS_NEW_CURRENT_VERSION");
        // Read before the reset below, so the call that consumes the flag still shows entries.
        boolean optionalUpgrade = prefs.getInt("WHATS_NEW_SHOW_UPGRADE") == 1;

        // Versions not stored yet: new install or upgrade from 4.60
        if (previousVersion == -1111111111 || currentVersion == -1111111111)
        {
            Logger3.info(tag, "This is a new install or an upgrade from 4.60. Setting up database.");
            // Seeding previous 0 and current 2 makes the first load cover versions 1 and 2.
            previousVersion = 0;
            prefs.putInt("WHATS_NEW_PREVIOUS_VERSION", previousVersion);
            currentVersion = 2;
            prefs.putInt("WHATS_NEW_CURRENT_VERSION", currentVersion);
        }
        if (checkUpgrade)
        {
            if (optionalUpgrade)
                prefs.putInt("WHATS_NEW_SHOW_UPGRADE", 0);

            boolean actualUpgrade = false;
            // For example, a stored current of 1 becomes previous 1 and current 2, so only version
            // 2 entries load.
            if (currentVersion < 2)
            {
                actualUpgrade = true;
                Logger3.info(tag, "This is an upgrade from version " + currentVersion + " to version 2");
                previousVersion = currentVersion;
                prefs.putInt("WHATS_NEW_PREVIOUS_VERSION", previousVersion);
                currentVersion = 2;
                prefs.putInt("WHATS_NEW_CURRENT_VERSION", currentVersion);
            }

            Logger3.info(tag, "What's New upgrade check: showUpgradeFrom460=" + optionalUpgrade
                    + " actualUpgrade=" + actualUpgrade);

            // Without a pending flag or a real upgrade, a fresh empty list is returned and the
            // cache is untouched.
            if (!optionalUpgrade && !actualUpgrade)
                return new ArrayList<WhatsNewEntry>();
        }

        // Once loaded, the cached list is returned even if the stored versions have changed since.
        return loaded ? entries : loadEntriesBetween(previousVersion, currentVersion);
    }

    public static void markUpgradeShown(PreferenceStore2 prefs)
    {
        // Arms a one-time display: the next getWhatsNewEntries(true) sees 1, resets it to 0, and
        // returns entries.
        prefs.putInt("WHATS_NEW_SHOW_UPGRADE", 1);
    }
}
