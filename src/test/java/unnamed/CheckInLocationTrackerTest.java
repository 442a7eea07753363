package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInLocationTrackerTest {

    private static final String ZONE = "<Parameters><Parameter><param name=\"Id\">zone-1</param>"
            + "<param name=\"Name\">Office</param><param name=\"Add\">1 Main St</param>"
            + "<param name=\"Lat\">40.0</param><param name=\"Long\">-74.0</param>"
            + "<param name=\"Range\">0.5</param><param name=\"AndroidPolGroupId\">group-7</param>"
            + "</Parameter></Parameters>";

    private static List<String> fix(LocationManager manager, ItemStore queue, double latitude) {
        // A minute apart, as the passive updates are requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-74.0);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> uploads = new ArrayList<>();
        for (UploadMessage message : queue.getItems()) {
            uploads.add(message.getContent());
        }
        queue.clear();
        return uploads;
    }

    @Test
    public void aGeofencingFixStartsPassiveAndAnAlarmHandsItOnToGps() {
        ControlApplication app = ControlApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);

        // As START_PROXIMITY_ALERT turns tracking on, a geofencing fix is asked for.
        app.getLicenseService().setTracking(true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent timeout = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ProximityIntentHandler.class.getName(), timeout.getComponent().getClassName());
        assertEquals("geo.fencing.com.zalrenex.proximity.stopPassiveAndStartGPS", timeout.getAction());
    }

    @Test
    public void aFixInsideTheZoneChecksInAndOutsideChecksOut() {
        ControlApplication app = ControlApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The zone as the policy manifest delivers it, loaded the way START_PROXIMITY_ALERT loads it.
        ActionRequestData request = new ActionRequestData();
        request.name = "GeoFence";
        request.requestId = "req-1";
        request.dynamicParams.put("GeoLocations", ZONE);
        app.getAccountService().getEntryStore().saveEntries(Collections.singletonList(request));
        new ManifestProcessor().loadLocationParams();
        app.getLicenseService().setTracking(true);

        ItemStore queue = app.getAccountService().getLocationQueue();
        queue.clear();
        List<String> inside = fix(manager, queue, 40.001);
        assertEquals(inside.toString(), 1, inside.size());
        assertTrue(inside.get(0), inside.get(0).contains("<status>Checked-In</status>"));
        assertTrue(inside.get(0), inside.get(0).contains("<lastCheckedInLocId>zone-1</lastCheckedInLocId>"));

        assertEquals("no change, nothing sent", 0, fix(manager, queue, 40.002).size());

        List<String> outside = fix(manager, queue, 41.0);
        assertEquals(outside.toString(), 1, outside.size());
        assertTrue(outside.get(0), outside.get(0).contains("<status>Checked-Out</status>"));
        assertTrue(outside.get(0), outside.get(0).contains("<lastCheckedInLocId>zone-1</lastCheckedInLocId>"));
    }
}
