package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.user.ADGroups;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ManagementServer;

/** Web-service requests through WebServicesManager's client and the ticket event bus. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesManagerTest {
    private ManagementServer server;
    private PreferenceStore2 prefs;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        prefs = ControlApplication.getInstance().getAccountService().getPreferences();
        ServerJobs.signedInDevice(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestOfRegisteredDeviceCarriesTokenAndResultReachesSubscriber() throws Exception {
        ServerJobs.registerDevice(server);
        assertFalse(prefs.getString("SecurityKey").isEmpty());

        ADGroups result = submitAndAwait();
        assertTrue(result.isRequestSuccessful());
        ManagementServer.Request sent = ServerJobs.awaitRequest(server,
                r -> r.path.contains("/getADGroupsForDeviceUser/30012345"));
        assertNotNull(sent.header("X-AUTH-TOKEN-ID"));
        assertEquals(AuthDataStorageImpl.tokenFromJson(prefs.getString("deviceAuthToken")).getToken(),
                sent.header("X-AUTH-TOKEN-ID"));
    }

    @Test
    public void refusedTokenReachesSubscriberAsError() throws Exception {
        AuthTokenImpl stale = new AuthTokenImpl();
        stale.setToken("stale-token");
        ContainerContext.getInstance().getReportHandler().getAuthDataStorage().setAuthToken(stale);

        ADGroups result = submitAndAwait();
        assertFalse(result.isRequestSuccessful());
        assertEquals(1002, result.getErrorCode());
        ServerJobs.awaitRequest(server, r -> "stale-token".equals(r.header("X-AUTH-TOKEN-ID")));
    }

    @Test
    public void answerStoredBeforeItsCallbackIsSetIsStillDelivered() throws Exception {
        ServerJobs.registerDevice(server);
        ComponentFactory services = ContainerContext.getInstance().getReportHandler();
        ADGroups first = (ADGroups) new RequestBuilder<>().build(new ADGroups());
        first.setBillingId(prefs.getString("BILLING_ID"));
        Ticket ticket = services.getWebServicesClient().submit(first);
        // The client answers in order: once the second is answered, the first is in the store.
        submitAndAwait();
        // A subscriber that comes late is told of the stored result, which stays for the next taker.
        services.getTicketEventBus().subscribe(ticket, new Object() {
            @SubscribeForTicketEvents
            public void onTicketEvent(Ticket t, TicketStatus status) {}
        });

        CompletableFuture<ADGroups> delivered = new CompletableFuture<>();
        services.getResponseManager().execute(ticket, new CallbackAdapter<ADGroups>() {
            @Override
            public void completed(Ticket finished, ADGroups result, WebserviceError error) {
                delivered.complete(result);
            }
        });
        assertTrue(delivered.get(1, TimeUnit.SECONDS).isRequestSuccessful());
    }

    /** Submits the request as the program's fetchers do and returns what the subscriber received. */
    private ADGroups submitAndAwait() throws Exception {
        ComponentFactory services = ContainerContext.getInstance().getReportHandler();
        ADGroups request = (ADGroups) new RequestBuilder<>().build(new ADGroups());
        request.setBillingId(prefs.getString("BILLING_ID"));
        Ticket ticket = services.getWebServicesClient().submit(request);
        CompletableFuture<ADGroups> delivered = new CompletableFuture<>();
        services.getTicketEventBus().subscribe(ticket, new Object() {
            @SubscribeForTicketEvents
            public void onTicketEvent(Ticket t, TicketStatus status) {
                if (status == TicketStatus.FINISHED) {
                    TicketResult<ADGroups> result = services.getTicketResultDatastore().getResult(t);
                    delivered.complete(result.getResource());
                }
            }
        });
        return delivered.get(10, TimeUnit.SECONDS);
    }
}
