/*
 * Turns the bytes of a property list into the program's own ConfigValue tree. parse hands the root
 * object to convert, which calls itself for every dictionary entry and array element, so the
 * nesting of the payload is kept as it is. Numbers become scalars of boolean, long or double type,
 * and every other leaf becomes a string.
 */
package unnamed;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a policy payload, a property list, into ConfigValue trees: dictionaries, arrays, strings
 * and scalars. Dates and data come back as their text form.
 */
public class PolicyParser {

    private PolicyParser() {
    }

    public static ConfigValue parse(byte[] bytes) throws Exception {
        return convert(PropertyListParser.parse(bytes));
    }

    private static ConfigValue convert(NSObject object) {
        if (object == null) {
            return null;
        }
        if (object instanceof NSDictionary) {
            ConfigDictionary dictionary = new ConfigDictionary();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                // A null child gives a null value that is still stored under its key, so the key
                // is not lost.
                dictionary.put(entry.getKey(), convert(entry.getValue()));
            }
            return dictionary;
        }
        if (object instanceof NSArray) {
            List<ConfigValue> values = new ArrayList<ConfigValue>();
            for (NSObject item : ((NSArray) object).getArray()) {
                values.add(convert(item));
            }
            return new ConfigArray(values);
        }
        if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            // The kind the number was stored as picks the scalar: a boolean stays boolean, an
            // integer is read as a long, and any other kind, such as a real, is read as a double.
            switch (number.type()) {
                case NSNumber.BOOLEAN:
                    return new ConfigScalar(number.boolValue());
                case NSNumber.INTEGER:
                    return new ConfigScalar(number.longValue());
                default:
                    return new ConfigScalar(number.doubleValue());
            }
        }
        if (object instanceof NSString) {
            return new ConfigString(((NSString) object).getContent());
        }
        if (object instanceof NSData) {
            // Binary data is kept as its Base64 text, not as raw bytes.
            return new ConfigString(((NSData) object).getBase64EncodedData());
        }
        if (object instanceof NSDate) {
            return new ConfigString(object.toString());
        }
        // Any other plist type falls back to its toString text, so convert returns null only for a
        // null object.
        return new ConfigString(object.toString());
    }
}
