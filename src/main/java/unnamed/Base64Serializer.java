package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for Serializing and Deserializing an arbitrary list or map into/out of String.
 */
public class Base64Serializer
{

    /**
     * Lists and maps are written as an int count followed by each string as an object, and the
     * bytes are encoded with Base64.DEFAULT.
     */
    private static final String logTag = Base64Serializer.class.getSimpleName();

    /**
     * Serialize an input list into a String(Base64).
     * @param inputList list to be serialized
     */
    public static String serializeList(List<String> inputList)
    {
        String base64;

        if (inputList != null && !inputList.isEmpty()){
            try {
                // Write the number of strings followed by each string
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeInt(inputList.size());
                for (String str : inputList){
                    oos.writeObject(str);
                }
                oos.flush();
                base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                Logger3.error(logTag, e, "Exception serializing list to string");
                base64 = null;
            }
        } else {
            Logger3.debug(logTag, new String[]{"Empty input map"});
            base64 = null;
        }
        return base64;
    }

    /**
     * Deserialize a String (Base64) into a list
     * @param b64 String to be deserialized
     */
    public static List<String> deserializeList(String b64){
        List<String> list = null;
        if (TextUtils.isEmpty(b64)){
            Logger3.debug(logTag, new String[]{"Empty input string"});
        } else{
            try {
                // Read the number of strings followed by each string
                byte [] plistBytes = Base64.decode(b64, Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(plistBytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                list = new ArrayList<String>();
                int numberOfStrings = ois.readInt();
                for (int i = 0; i < numberOfStrings; i++){
                    // A null element written by serializeList is read back as null, and the cast
                    // accepts it.
                    String key = (String) ois.readObject();
                    list.add(key);
                }
            } catch (Exception e) {
                Logger3.error(logTag, e, "Exception deserializing list from string");
                list = null;
            }
        }
        return list;
    }

    /**
     * Serialize an input map into a String(Base64).
     * @param inputMap Input map to be serialized
     */
    public static String serializeMap(Map<String, String> inputMap)
    {
        String base64;

        if (inputMap != null && !inputMap.isEmpty()){
            try {
                // Write the number of entries followed by each key and value
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeInt(inputMap.size());

                for (Map.Entry<String, String> entry : inputMap.entrySet()){
                    oos.writeObject(entry.getKey());
                    oos.writeObject(entry.getValue());
                }

                oos.flush();
                base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                Logger3.error(logTag, e, "Exception serializing map to string");
                base64 = null;
            }
        } else {
            Logger3.debug(logTag, new String[]{"Empty input map"});
            base64 = null;
        }
        return base64;
    }

    /**
     * Deserialize a b64 string into a map
     * @param b64 String to be deserialized
     */
    public static Map<String, String> deserializeMap(String b64){
        Map<String, String> map = null;
        if (TextUtils.isEmpty(b64)){
            Logger3.debug(logTag, new String[]{"Empty input string"});
        } else{
            try {
                // Read the number of entries followed by each key and value
                byte [] plistBytes = Base64.decode(b64, Base64.DEFAULT);
                ByteArrayInputStream bis = new ByteArrayInputStream(plistBytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                map = new HashMap<String, String>();
                int numberOfStrings = ois.readInt();
                for (int i = 0; i < numberOfStrings; i++){
                    String key = (String) ois.readObject();
                    String value = (String) ois.readObject();
                    map.put(key, value);
                }
            } catch (Exception e) {
                Logger3.error(logTag, e, "Exception deserializing map from string");
                map = null;
            }
        }
        return map;
    }
}
