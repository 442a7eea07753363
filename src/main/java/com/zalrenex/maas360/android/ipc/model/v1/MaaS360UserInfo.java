/*
 * Holds a user's DN, group list, username and a map of custom attributes. They are serialized as
 * the DN, a group count and the groups, the username, then an attribute count and key/attribute
 * pairs. Attributes are written with writeObject, so they pass through Java serialization of the
 * Serializable attribute class, and reading allows only String and that class. readFromString
 * reads in two version stages: DN and groups from 500, username and attributes from 525. A stream
 * from a remote between those versions therefore fills only the first part.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger3;

public class MaaS360UserInfo implements IMaaS360Parcelable {
    private static final String loggerName = MaaS360UserInfo.class.getSimpleName();
    private String mUserDN;
    /**
     * The full constructor wraps this list as unmodifiable, while readFromString replaces it with
     * a new modifiable ArrayList.
     */
    private List<String> mUserGroups;
    private String mUsername;
    /**
     * Starts as an empty map so readFromString can put entries into it; the full constructor
     * replaces it with the caller's map, which may be null.
     */
    private Map<String, MaaS360UserCustomAttribute> mUserCustomAttributeMap = new HashMap<String, MaaS360UserCustomAttribute>();
    public MaaS360UserInfo() {
    }

    /**
     * Constructor
     * 
     * @param userDN UserDN
     * @param userGroups - List of user groups
     * @param username - User name
     * @param userCustomAttributeMap - Map of custom attributes.
     */
    public MaaS360UserInfo(final String userDN, final List<String> userGroups,
            final String username,
            final Map<String, MaaS360UserCustomAttribute> userCustomAttributeMap) {
        mUserDN = userDN;
        // unmodifiableList wraps the caller's list instead of copying it, so later changes the
        // caller makes show through here.
        mUserGroups = Collections.unmodifiableList(userGroups);
        mUsername = username;
        mUserCustomAttributeMap = userCustomAttributeMap;
    }

    public String getUserDN() {
        return mUserDN;
    }

    public List<String> getUserGroups() {
        return mUserGroups;
    }

    public String getUsername() {
        return mUsername;
    }
    
    public Map<String, MaaS360UserCustomAttribute> getUserCustomAttributeMap() {
        return mUserCustomAttributeMap;
    }

    @Override
    public byte[] writeToString() {
        byte[] buffer = null;
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectStream = new ObjectOutputStream(
                    byteStream);
            objectStream.writeObject(mUserDN);
            // The count comes before the groups so the reader knows how many objects to read; for
            // example, groups [a, b] write 2, then a, then b.
            objectStream.writeInt(mUserGroups.size());
            for (String node : mUserGroups) {
                objectStream.writeObject(node);
            }
            objectStream.writeObject(mUsername);
            // A null map is written as count 0, so the reader cannot tell it apart from an empty
            // map.
            if (mUserCustomAttributeMap != null) {
                objectStream.writeInt(mUserCustomAttributeMap.size());
                for (String key :mUserCustomAttributeMap.keySet()) {
                    MaaS360UserCustomAttribute attribute = mUserCustomAttributeMap.get(key);
                    objectStream.writeObject(key);
                    // Each attribute is written through Java serialization as a whole object, not
                    // through its own writeToString.
                    objectStream.writeObject(attribute);
                }
            } else {
                objectStream.writeInt(0);
            }
            objectStream.flush();
            buffer = byteStream.toByteArray();
        } catch (Exception e) {
            Logger3.error(loggerName, e);
        }
        return buffer;
    }

    @Override
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(in);
        final ObjectInputStream objectStream = createObjectStream(byteStream);
        // This stage covers the DN and groups; the username and attributes follow in the 525
        // stage.
        if (remoteDriverVersion >= 500) {
            mUserDN = (String)objectStream.readObject();
            int length = objectStream.readInt();
            // The list is presized to the count read just before it; a count of 0 yields an empty
            // list.
            mUserGroups = new ArrayList<String>(length);
            for (int i = 0; i < length; i++) {
                mUserGroups.add((String)objectStream.readObject());
            }
        }
        // Both stages run for 525 and above, so the whole stream is read in write order.
        if (remoteDriverVersion >= 525) {
            mUsername  = (String)objectStream.readObject();
            int lengthCust = objectStream.readInt();
            // Entries go into the existing map, so a key already present is overwritten and other
            // keys are kept.
            if (lengthCust > 0) {
                for (int i = 0; i < lengthCust; i++) {
                    String key = (String)objectStream.readObject();
                    MaaS360UserCustomAttribute custAttribute = (MaaS360UserCustomAttribute)objectStream.readObject();
                    mUserCustomAttributeMap.put(key, custAttribute);
                }
            }
        }
    }

    /**
     * Permits String and the custom attribute class. Any other class, including other Serializable
     * types, is rejected with InvalidClassException before loading.
     */
    private static ObjectInputStream createObjectStream(final InputStream stream)
            throws IOException {
        return new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                final String name = desc.getName();
                if (!String.class.getName().equals(name)
                        && !MaaS360UserCustomAttribute.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };
    }
}
