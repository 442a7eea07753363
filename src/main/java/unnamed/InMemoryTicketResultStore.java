/*
 * Keeps finished ticket results in memory for one-time pickup: store puts a result under its
 * ticket, and getResult removes and returns it, both locked on the map. The map keeps insertion
 * order and holds at most 100 entries, so adding the 101st evicts the oldest result unread.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.async.Ticket;

import java.util.LinkedHashMap;
import java.util.Map;

public class InMemoryTicketResultStore implements TicketResultStore {
	private static InMemoryTicketResultStore instance = null;
	private Map<Ticket, TicketResult> results = new LinkedHashMap<Ticket, TicketResult>(){
		private static final long serialVersionUID = -6164639831941919570L;
		@Override
		protected boolean removeEldestEntry(
				java.util.Map.Entry<Ticket, TicketResult> eldest) {
			return size() > 100;
		}
	};
	
	/**
	 * Creates the shared instance on first use; the class-level lock keeps it to one.
	 */
	public static final synchronized InMemoryTicketResultStore getInstance(){
		if( instance == null ) {
			instance = new InMemoryTicketResultStore();
		}
		return instance;
	}
	
	@Override
	public <T extends WebServiceRequest> TicketResult<T> getResult(Ticket ticket) {
		synchronized (this.results) {
			TicketResult<T> response = results.remove(ticket);
			return response;
		}
		
	}
	
	@Override
	public <T extends WebServiceRequest> void store(Ticket ticket,TicketResult<T> response) {
		synchronized (this.results) {
			results.put(ticket, response);
		}
		
	}


}
