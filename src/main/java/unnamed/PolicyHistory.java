/*
 * Keeps an ordered list of policy signatures that contains checks, keepLast trims, serialize
 * writes as a JSON array string and load restores. Equality and hash code follow the list contents
 * and order.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PolicyHistory {
    private ArrayList<String> entries = new ArrayList<String>();

    public void add(String signature) {
        entries.add(signature);
    }

    /**
     * Keeps only the last {@code count} entries.
     * 
     * @param count
     */
    public void keepLast(int count) {
        // With 5 entries and count 3 the copy starts at index 2 and keeps the last three. A count
        // of zero or less empties the list, and a list no longer than count is untouched.
        if (entries.size() > count) {
            // First, let's do a copy of the last elements
            ArrayList<String> tmp = new ArrayList<String>();
            for (int i = entries.size() - count; i < entries.size(); ++i)
                tmp.add(entries.get(i));

            this.entries.clear();
            this.entries = tmp;
        }
    }

    public void load(String metadata) {
        try {
            // Invalid JSON fails in the JSONArray constructor, before entries is replaced. Any
            // JSON failure is rethrown as an unchecked RuntimeException.
            JSONArray array = new JSONArray(metadata);
            this.entries = new ArrayList<String>();
            for (int i = 0; i < array.length(); ++i)
                entries.add(array.getString(i));
        } catch (JSONException e) {
            throw new RuntimeException("Cannot load history, metadata string ain't good");
        }
    }

    public boolean contains(String signature) {
        return entries.contains(signature);
    }

    public String serialize() {
        JSONArray array = new JSONArray();
        for (String entry : entries)
            array.put(entry);
        return array.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((entries == null) ? 0 : entries.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PolicyHistory other = (PolicyHistory) obj;
        if (entries == null) {
            if (other.entries != null)
                return false;
        } else if (!entries.equals(other.entries))
            return false;
        return true;
    }
}
