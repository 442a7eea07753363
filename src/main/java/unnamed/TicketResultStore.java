package unnamed;

import com.zalrenex.maas360.android.webservices.async.Ticket;

/**
 * getResult removes the result, so a second getResult for the same ticket returns null.
 */
public interface TicketResultStore {
	public <T extends WebServiceRequest> TicketResult<T> getResult(Ticket ticket);

	public <T extends WebServiceRequest> void store(Ticket ticket, TicketResult<T> response);

	default <T extends WebServiceRequest> TicketResult<T> resolve(Ticket ticket) {
		return getResult(ticket);
	}
	

	default <T extends WebServiceRequest> TicketResult<T> getResultForTicket(Ticket ticket) {
		return getResult(ticket);
	}
}
