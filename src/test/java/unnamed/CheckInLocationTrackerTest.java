package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.AdminLocationActivity;
import com.zalrenex.maas360.android.control.ui.IndividualLocationInfoActivity;
import com.zalrenex.maas360.android.control.ui.LocationMapActivity;
import com.zalrenex.maas360.android.control.ui.MapDisabledActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInLocationTrackerTest {

    private static final String ZONE = "<Parameters><Parameter><param name=\"Id\">zone-1</param>"
            + "<param name=\"Name\">Office</param><param name=\"Add\">1 Main St</param>"
            + "<param name=\"Lat\">40.0</param><param name=\"Long\">-74.0</param>"
            + "<param name=\"Range\">0.5</param><param name=\"AndroidPolGroupId\">group-7</param>"
            + "</Parameter><Parameter><param name=\"Id\">zone-2</param>"
            + "<param name=\"Name\">Depot</param><param name=\"Add\">9 Dock Rd</param>"
            + "<param name=\"Lat\">42.0</param><param name=\"Long\">-74.0</param>"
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

    /** The names the screen's location list shows. */
    private static List<String> names(Activity screen) {
        ListView rows = (ListView) screen.findViewById(ViewIds3.adminLocations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(ViewIds3.location_item_name)).getText().toString());
        }
        return names;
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
    public void aFixInsideTheZoneChecksInAndOutsideChecksOut() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The zones as the policy manifest delivers them, loaded the way START_PROXIMITY_ALERT loads them.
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

        // The location screens, as the settings entry opens them: the map shows the check-in
        // place and time, its list and the list without a map show both zones.
        Activity map = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String checkInTime = app.getAccountService().getPreferenceStore().getString("lastCheckedInTime");
        assertTrue(checkInTime, checkInTime.matches("[0-9-]+ [0-9:]+"));
        assertTrue(((TextView) map.findViewById(ViewIds3.location_info)).getText().toString().endsWith(" Office"));
        assertTrue(((TextView) map.findViewById(ViewIds3.location_time)).getText().toString().endsWith(" " + checkInTime));
        map.findViewById(ViewIds3.more_button).performClick();
        Activity list = Robolectric.buildActivity(AdminLocationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Office", "Depot"), names(list));
        Activity noMap = Robolectric.buildActivity(MapDisabledActivity.class).setup().get();
        for (int i = 0; i < 10 && names(noMap).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Office", "Depot"), names(noMap));

        List<String> outside = fix(manager, queue, 41.0);
        assertEquals(outside.toString(), 1, outside.size());
        assertTrue(outside.get(0), outside.get(0).contains("<status>Checked-Out</status>"));
        assertTrue(outside.get(0), outside.get(0).contains("<lastCheckedInLocId>zone-1</lastCheckedInLocId>"));

        // The zone's detail, as its list row opens it, tells of the check-out and its time.
        Activity detail = Robolectric.buildActivity(IndividualLocationInfoActivity.class,
                new Intent(app, IndividualLocationInfoActivity.class).putExtra("Id", "zone-1")).setup().get();
        String checkOutTime = app.getAccountService().getPreferenceStore().getString("lastCheckedOutTime");
        assertTrue(((TextView) detail.findViewById(ViewIds3.location_status)).getText().toString()
                .endsWith(app.getString(StringResources4.cr_checked_out)));
        assertEquals(app.getString(StringResources4.cr_check_out_time) + " " + checkOutTime,
                ((TextView) detail.findViewById(ViewIds3.location_checkedTime)).getText().toString());
    }
}
