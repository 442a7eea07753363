/*
 * Checks that the agent's preference store keeps values across a reopen and stores most values
 * encrypted. The test writes values through updateString, putInt and putAll, then closes the
 * database and clears the account service, so the next call builds a new store over the same file.
 * It reads every value back, then queries the userprofile table directly and compares the raw
 * value text with what was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agent's settings store: the userprofile rows behind getAccountService().getPreferenceStore(). */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void valuesSurviveReopenAndAreStoredEncrypted() {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 store = app.getAccountService().getPreferenceStore();
        store.updateString("MAAS_SERVERS", "https://mdm.test/servers");
        store.putInt("HeartbeatInterval", 45);
        Map<String, Object> batch = new HashMap<>();
        batch.put("BILLING_ID", "30012345");
        batch.put("secure.db.policy.queue.bits", 5);
        // putAll takes mixed value types in one map and reports success as a boolean.
        assertTrue(store.putAll(batch));

        // Reopen: close the database and let the application build a fresh store over the file.
        app.getAccountService().getDatabase().close();
        // Clearing after the close makes getAccountService build a new service and store instead
        // of returning the cached ones.
        app.clearAccountService();
        PreferenceStore2 reopened = app.getAccountService().getPreferenceStore();

        assertEquals("https://mdm.test/servers", reopened.getString("MAAS_SERVERS"));
        assertEquals(45, reopened.getInt("HeartbeatInterval"));
        assertEquals("30012345", reopened.getString("BILLING_ID"));
        assertEquals(5, reopened.getIntValue("secure.db.policy.queue.bits"));
        // A key that was never written reads as an empty string, not null.
        assertEquals("", reopened.getString("neverWritten"));

        Map<String, String> raw = new HashMap<>();
        try (Cursor c = app.getAccountService().getDatabase().getReadableDatabase()
                .rawQuery("select key, value from userprofile", null)) {
            while (c.moveToNext()) {
                raw.put(c.getString(0), c.getString(1));
            }
        }
        // The raw column must not contain the plaintext; a key missing from the table would make
        // raw.get return null and fail here with an exception.
        assertFalse(raw.get("MAAS_SERVERS").contains("mdm.test"));
        assertFalse(raw.get("BILLING_ID").contains("30012345"));
        // Keys listed as unencrypted keep their plain value.
        assertEquals("5", raw.get("secure.db.policy.queue.bits"));
    }
}
