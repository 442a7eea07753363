package unnamed;

import com.zalrenex.maas360.android.webservices.async.Ticket;

/**
 * take removes the result, so a second take for the same ticket returns null.
 */
public interface TicketResultStore {
	public <T extends WebServiceRequest> TicketResult<T> take(Ticket ticket);

	public <T extends WebServiceRequest> void store(Ticket ticket, TicketResult<T> response);
	
}
