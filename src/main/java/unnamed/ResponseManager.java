package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;

/**
 * Waits for a submitted ticket to finish and hands its stored result to a CallbackAdapter.
 */
public class ResponseManager {
    private final TicketEventBus eventBus;
    private final TicketResultStore resultStore;

    public ResponseManager(TicketEventBus eventBus, TicketResultStore resultStore) {
        this.eventBus = eventBus;
        this.resultStore = resultStore;
    }

    public void execute(Ticket ticket, final CallbackAdapter<?> callback) {
        eventBus.subscribe(ticket, new Object() {
            @SuppressWarnings("unused")
            @SubscribeForTicketEvents
            public void onTicketEvent(Ticket finished, TicketStatus status) {
                if (status == TicketStatus.FINISHED) {
                    TicketResult<WebServiceRequest> result = resultStore.getResult(finished);
                    callback.deliver(finished, result != null ? result.getResource() : null,
                            WebserviceError.from(result));
                }
            }
        });
    }
}
