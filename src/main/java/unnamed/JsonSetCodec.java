/*
 * Turns string sets and entitlement sets into JSON array text and back, for the values
 * AuthDataStorageImpl stores. String entries are trimmed on both encode and decode. Entitlements
 * become objects with ns, name and isEnabled. Decoding reports JSON errors by logging under
 * AuthDataStorageImpl's tag rather than throwing. Empty input gives an empty set, and entries read
 * before a failure are kept.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.auth.EntitlementImpl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes and decodes string sets and entitlements as JSON arrays.
 */
public class JsonSetCodec
{
    public String encodeStringSet(Set<String> set)
    {        
        return toJsonArray(set);
    }
    
    private String toJsonArray(Set<String> set)
    {
        JSONArray jsarr = new JSONArray();
        Iterator<String> it = set.iterator();
        while(it.hasNext())
        {
            // Trimmed on the way in, so " a " and "a" encode alike; a set holding both puts a
            // duplicate in the array, which decodes back to a single entry.
            jsarr.put(it.next().trim());
        }   
        
        return jsarr.toString();
    }
    
    private Set<String> parseStringSet(String jsonArray)
    {
        Set<String> set = new HashSet<String>();
        
        if(!TextUtils.isEmpty(jsonArray))
        {
            try
            {
                // A failure part way through stops the loop but keeps the entries already added.
                JSONArray jsarr = new JSONArray(jsonArray);
                for(int i = 0 ; i < jsarr.length() ; ++i)
                {
                    set.add(jsarr.getString(i).trim());
                }
            }
            catch(JSONException je)
            {
                Logger3.error(AuthDataStorageImpl.LOG_TAG, je, "Failed decoding "+ jsonArray);
            }
        }
        return set;
    }
    
    public Set<String> decodeStringSet(String string)
    {
        return parseStringSet(string);
    }   
    
    public String encodeEntitlements(HashSet<ServiceEntry> set)
    {
        JSONArray jsarr = new JSONArray();
        Iterator<ServiceEntry> it = set.iterator();
        while(it.hasNext())
        {
            jsarr.put(entitlementToJson(it.next()));
        }
        return jsarr.toString();
    }
    
    public HashSet<ServiceEntry> decodeEntitlements(String jsonArray)
    {
        HashSet<ServiceEntry> entitlements = new HashSet<ServiceEntry>();
        if(!TextUtils.isEmpty(jsonArray))
        {
            try
            {
                JSONArray jsarr = new JSONArray(jsonArray);
                for(int i = 0 ; i < jsarr.length() ; ++i)
                {
                    // A non-object element fails here and ends the whole list through the outer
                    // catch; a bad object only fails parseEntitlement and is skipped by the inner
                    // catch.
                    JSONObject json = jsarr.getJSONObject(i);
                    try
                    {
                        entitlements.add(parseEntitlement(json));
                    }
                    catch(JSONException je)
                    {
                        Logger3.error(AuthDataStorageImpl.LOG_TAG, je,
                                "Failed decoding entitlement json obj"+ json);
                    }
                }
            }
            catch(JSONException je)
            {
                Logger3.error(AuthDataStorageImpl.LOG_TAG, je,
                        "Failed decoding entitlement list "+ jsonArray);
            }
        }
        return entitlements;
    }
    
    private ServiceEntry parseEntitlement(JSONObject json) throws JSONException
    {
        String ns = json.getString("ns");
        String name = json.getString("name");
        boolean isEnabled = json.getBoolean("isEnabled");
        EntitlementImpl entitlement = new EntitlementImpl();
        // EntitlementImpl takes the enabled flag as the string true or false.
        entitlement.setEnabled(isEnabled ? "true" : "false");
        entitlement.setNs(ns);
        entitlement.setName(name);
        return entitlement;
    }
    
    private JSONObject entitlementToJson(ServiceEntry entitlement)
    {
        JSONObject json = new JSONObject();
        try
        {                
            json.put("ns", entitlement.getNs());
            json.put("name", entitlement.getName());
            // Written as a JSON boolean to match getBoolean in parseEntitlement.
            json.put("isEnabled", entitlement.isEnabled());
            
        }
        catch(JSONException je)
        {
            // On failure the object keeps the fields put so far and is still added to the array;
            // decoding it later fails and skips that entry.
            Logger3.error(AuthDataStorageImpl.LOG_TAG, je, "Failed encoding entitlement");
        }
        return json;
    }
}
