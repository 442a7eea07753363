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

    /**
     * A result that is already stored (the request finished before this call) is delivered at once;
     * FINISHED is dispatched under the bus's lock, so it cannot pass unseen in between.
     */
    public void execute(Ticket ticket, final CallbackAdapter<?> callback) {
        TicketResult<WebServiceRequest> stored;
        synchronized (eventBus) {
            stored = resultStore.getResult(ticket);
            if (stored == null) {
                subscribe(ticket, callback);
            }
        }
        if (stored != null) {
            callback.deliver(ticket, stored.getResource(), WebserviceError.from(stored));
        }
    }

    private void subscribe(Ticket ticket, final CallbackAdapter<?> callback) {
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
