/*
 * Keeps the session's authentication data in the account's preference store. Tokens are stored as
 * small JSON objects holding the token and its expiry, and names and ids as plain strings under
 * fixed keys. Groups, user group bits and entitlements are compared with their stored value on
 * each write. When nothing was stored or the value differs, HeartbeatIntentHandler is started with
 * the old and new encodings as extras. The new value is written before the comparison, so the
 * store holds it whatever the outcome.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for the storage for authentication data for the user session.
 */
public class AuthDataStorageImpl implements AuthSession
{
    /**
     * Package-visible so JsonSetCodec logs under the same tag.
     */
    static final String LOG_TAG = AuthDataStorageImpl.class.getSimpleName();
    
    private JsonSetCodec codec = null;
    PreferenceStore2 prefs = null;
    
    /**
     * Instantiate the storage object.
     */
    public AuthDataStorageImpl()
    {
        codec = new JsonSetCodec();
        // Fetched once at construction; every read and write in this class goes through this
        // store.
        prefs = ControlApplication.getInstance().getAccountService()
                .getPreferenceStore();
    }
    
    @Override
    public AuthToken getAuthToken()
    {
        // Null when nothing is stored under deviceAuthToken.
        return readToken("deviceAuthToken");
    }

    @Override
    public void setAuthToken(AuthToken token)
    {
        writeToken("deviceAuthToken", token);
    }

    @Override
    public void setRefreshToken(AuthToken token)
    {
        writeToken("userAuthToken", token);
    }
    
    @Override
    public void setUserName(String username)
    {
        // The username goes under auth.device.refreshToken and the user id and token id under the
        // two keys below; any reader must use these same keys.
        prefs.updateString("auth.device.refreshToken", username);
    }
    
    @Override
    public void setUserId(String userId)
    {
        prefs.updateString("auth.ADUser.refreshToken", userId);
    }
    
    @Override
    public void setTokenId(String tokenId)
    {
        prefs.updateString("auth.maasUser.refreshToken", tokenId);
    }
    
    @Override
    public void setSessionToken(AuthToken token)
    {
        writeToken("aDAuthToken", token);
    }
    
    private AuthToken readToken(String key)
    {
        return tokenFromJson(prefs.getString(key));
    }
    
    private void writeToken(String key, AuthToken at)
    {        
        prefs.updateString(key, tokenToJson(at));    
    }
    
    /**
     * The token must be non-null; if a put fails, the JSON holds only the fields added before the
     * failure.
     */
    public static final String tokenToJson(AuthToken token)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", token.getToken());
            json.put("expiry", token.getExpiryTime());
        }
        catch(JSONException je)
        {
            // ignored without logging
        }
        
        return json.toString();
    }
    
    /**
     * Null or empty input gives null. Malformed JSON still gives a non-null token holding only the
     * fields set before the exception, so a value lacking expiry yields the token string with
     * expiry never set.
     */
    public static final AuthToken tokenFromJson(String value)
    {
        AuthToken result = null;
        
        if(!TextUtils.isEmpty(value))
        {
            AuthTokenImpl impl = new AuthTokenImpl();
            result = impl;
            try
            {
                JSONObject json = new JSONObject(value);
                impl.setToken(json.getString("token"));
                impl.setExpiryTime(json.getLong("expiry"));
            }
            catch(JSONException je)
            {
                // ignored without logging
            }
        }
        
        return result;
    }

    @Override
    public void setPermissions(Set<String> groups)
    {
        // Read before the overwrite below so the old value can be compared and reported.
        String groupsJson = prefs.getString("authGroups");
        
        Set<String> oldGroups = null;
        if(!TextUtils.isEmpty(groupsJson))
        {
            oldGroups = codec.decodeStringSet(groupsJson);
        }
        
        String newGroupsJson = codec.encodeStringSet(groups);
        prefs.updateString("authGroups", newGroupsJson);
        
        // Fires on the first write, when nothing was stored, and whenever the sets differ by
        // equals; an identical set is stored again without a notification.
        if(oldGroups == null || !groups.equals(oldGroups))
        {
            Context ctx = ContainerContext.getInstance().getContext();
            Intent intent = new Intent(ctx, HeartbeatIntentHandler.class);
            intent.setAction("AuthDataStorageManagerImpl.GroupsChanged");
            intent.putExtra("AuthDataStorageManagerImpl.GroupsChangedFrom", groupsJson);
            intent.putExtra("AuthDataStorageManagerImpl.GroupsChangedTo", newGroupsJson);
            Logger3.info(LOG_TAG, "Groups changed from ", groupsJson, " to ", newGroupsJson);
            // Both the old and the new JSON are passed so the handler sees both sides of the
            // change.
            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), intent);
        }
    }

    
    @Override
    public void setHardwareId(String userGroupBits)
    {
        // Same pattern as setPermissions, but the old and new values are compared as raw strings
        // rather than decoded sets.
        final String oldUserGroupBits = prefs.getString("authUserGroups");
        prefs.updateString("authUserGroups", userGroupBits);
        
        if(TextUtils.isEmpty(oldUserGroupBits) || !userGroupBits.equals(oldUserGroupBits))
        {
            Context ctx = ContainerContext.getInstance().getContext();
            Intent intent = new Intent(ctx, HeartbeatIntentHandler.class);
            intent.setAction("AuthDataStorageManagerImpl.UserGroupsChanged");
            intent.putExtra("AuthDataStorageManagerImpl.UserGroupsChangedFrom", oldUserGroupBits);
            intent.putExtra("AuthDataStorageManagerImpl.UserGroupsChangedTo", userGroupBits);
            Logger3.info(LOG_TAG, "User Group Bits changed from ", oldUserGroupBits, " to ", userGroupBits);
            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), intent);
            
            // The directory groups request starts only after enrollment has completed; before
            // that, the change is still stored and reported to the heartbeat handler.
            if(ControlApplication.getInstance().getStatusService().isEnrollmentCompleted())
            {
                Logger3.info(LOG_TAG, "User grp bit changed. Making the AD groups WS call");
                
                // make the get ad user groups call
                Intent getADGroupsIntent = new Intent(ControlApplication.getInstance(),
                        ActionIntentHandler.class);
                getADGroupsIntent.setAction("GET_AD_USER_GROUPS_WS_INTENT");
                IntentLauncher.startServiceSafely(ControlApplication.getInstance(), getADGroupsIntent);
            }
            else
            {
                Logger3.info(LOG_TAG, "Ignore user grp bit change as enrollment is not " +
                		"completed. Skipping the AD groups WS call");
            }
        }
    }
    
    @Override
    public void setNamespaces(HashSet<ServiceEntry> entitlements)
    {
        // prevcodec is kept as read and reported in the intent, while prevSet is the decoded copy
        // used for the comparison.
        String prevcodec = prefs.getString("authEntitlements");
        HashSet<ServiceEntry> prevSet = null;
        if(!TextUtils.isEmpty(prevcodec))
        {
            prevSet = codec.decodeEntitlements(prevcodec);

            // drop the first disabled pii entry before comparing
            ServiceEntry piiObject = null;
            Iterator<ServiceEntry> prevSetiter = prevSet.iterator();
            while(prevSetiter.hasNext())
            {
                ServiceEntry serviceObj = prevSetiter.next();
                // Only the first disabled pii entry found in iteration order is removed; an
                // enabled pii entry stays in and is compared.
                if("pii".equals(serviceObj.getNs()))
                {
                    if(!serviceObj.isEnabled())
                    {
                        piiObject = serviceObj;
                        break;
                    }
                }
            }
            if(piiObject != null)
            {
                prevSet.remove(piiObject);
            }
        }
        
        // Encoded before the pii entry is dropped, so the stored and reported value still includes
        // it.
        final String codecEnt = codec.encodeEntitlements(entitlements);
        prefs.updateString("authEntitlements", codecEnt);
        
        // drop the first disabled pii entry before comparing
        ServiceEntry piiObject = null;
        Iterator<ServiceEntry> entitlementIter = entitlements.iterator();
        while(entitlementIter.hasNext())
        {
            ServiceEntry serviceObj =  entitlementIter.next();
            if("pii".equals(serviceObj.getNs()))
            {
                if(!serviceObj.isEnabled())
                {
                    piiObject = serviceObj;
                    break;
                }
            }
        }
        if(piiObject != null)
        {
            // This removes the entry from the caller's own set, not from a copy.
            entitlements.remove(piiObject);
        }
        
        // With the disabled pii entry out of both sets, adding or removing only that entry is not
        // a change: previous {mail enabled, pii disabled} and new {mail enabled} both reduce to
        // {mail enabled}, so, given equal entries, nothing is sent.
        if(prevSet == null || !prevSet.equals(entitlements))
        {
            Context ctx = ContainerContext.getInstance().getContext();
            Intent intent = new Intent(ctx, HeartbeatIntentHandler.class);
            intent.setAction("AuthDataStorageManagerImpl.EntitlementsChanged");
            intent.putExtra("AuthDataStorageManagerImpl.EntitlementsChangedFrom", prevcodec);
            intent.putExtra("AuthDataStorageManagerImpl.EntitlementsChangedTo", codecEnt);
            Logger3.info(LOG_TAG, "Service Entitlements changed from " + prevcodec + " to " + codecEnt);
            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), intent);
        } 
    }

}
