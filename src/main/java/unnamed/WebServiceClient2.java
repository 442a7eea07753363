/*
 * Runs web-service requests through the wrapped client, either in the background with a Ticket
 * returned at once or on the calling thread with the resource (or null) returned. Background work
 * goes to one single-thread executor, so requests run one at a time in submission order. Each task
 * dispatches IN_PROGRESS on the event bus, performs a GET, POST or PUT, and stores a TicketResult
 * holding either the resource or the exception. It then dispatches FINISHED, after which
 * subscribers take the outcome from the result store by ticket. The futures map lets cancel
 * interrupt a queued or running task.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.CertCSRDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.DeviceCertDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.GatewayDetails;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.client.ClientProtocolException;

public class WebServiceClient2 {
	protected static final String TAG = WebServiceClient2.class.getSimpleName();
	WebServiceClient client = null;
	TicketEventBus eventBus = null;
	/**
	 * With one worker thread tasks never overlap, so a slow request delays every later one.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Maps each ticket to its task for cancel; the concurrent map lets submits and cancel come
	 * from different threads without extra locking.
	 */
	private final Map<Ticket,Future> futures = new ConcurrentHashMap<Ticket, Future>();
	TicketResultStore resultStore = null;
	
	public WebServiceClient2(WebServiceClient client, TicketEventBus wsTicketDispatcher,TicketResultStore store) {
		super();
		this.client = client;
		this.eventBus = wsTicketDispatcher;
		this.resultStore = store;
	}

	public<T extends WebServiceRequest> Ticket submitWithOptions(final T request, final QueryParams queryParams){
		// A fresh ticket per request keys the bus subscriptions, the stored result and this
		// client's futures map alike.
		final Ticket ticket = new Ticket();
		Runnable wsRunner = new Runnable() {
			
			@Override
			public void run() {
				// Sent when the task starts running; with TicketEventBus, the FINISHED status
				// below also drops every subscription of the ticket.
				eventBus.dispatch(ticket, TicketStatus.IN_PROGRESS);
				TicketResult<T> result = new TicketResult<T>();
				try {
					// queryParams is null when reached through plain submit.
					T requestObject = client.get(request,queryParams);
					result.setResource(requestObject);
				} catch (Exception exception) {
					// A failed call still yields a result: the exception is kept in it and
					// FINISHED is sent the same way, so subscribers learn of failures from the
					// stored result, not from a separate status.
					reportFailure(result, exception);
				}
				try{
					// Stored before FINISHED is dispatched so a subscriber reacting to FINISHED
					// can already take the result. A failure here, or a subscriber exception that
					// dispatch rethrows, is only logged.
					resultStore.store(ticket, result);
					eventBus.dispatch(ticket,TicketStatus.FINISHED);
				} catch( Exception e) {
					String name = (request == null) ? "NULL" : request.getClass().getSimpleName();
					Logger3.error(TAG, e, "Exception while posting WS response "+name);
				}
			}
		};
		// Finished futures are pruned on each submit so the map does not keep growing; a ticket
		// whose task already finished may thus be gone when cancel runs, which then returns false.
		Future future = executor.submit(wsRunner);
		futures.values().removeIf(Future::isDone);
		futures.put(ticket, future);
		return ticket;
	}
	
	public<T extends WebServiceRequest> Ticket submit(T request){
		return submitWithOptions(request, null);
	}

	/**
	 * Like submit; a non-empty trigger mechanism goes along as the eventTriggerMechanism query
	 * parameter.
	 */
	public<T extends WebServiceRequest> Ticket submit(T request, String eventTriggerMechanism){
		// Null or "" falls back to submit with no query parameters; e.g. "push" becomes
		// eventTriggerMechanism=push.
		if (eventTriggerMechanism == null || eventTriggerMechanism.length() == 0) {
			return submit(request);
		}
		QueryParams queryParams = new QueryParams();
		queryParams.addParam("eventTriggerMechanism", eventTriggerMechanism);
		return submitWithOptions(request, queryParams);
	}

	/** Posts the request to the server's queue, as submitDirect does. */
	public <T extends WebServiceRequest> Ticket enqueue(T request) {
		return submitDirect(request);
	}

	public <T extends WebServiceRequest> Ticket createTicket(T request) {
		return submit(request);
	}
	
	/**
	 * Same task flow as submitWithOptions, but the request is sent with client.post and without
	 * query parameters.
	 */
	public<T extends WebServiceRequest> Ticket submitDirect(final T request){
		final Ticket ticket = new Ticket();
		Runnable wsRunner = new Runnable() {
			@Override
			public void run() {
				eventBus.dispatch(ticket, TicketStatus.IN_PROGRESS);
				TicketResult<T> result = new TicketResult<T>();
				try {
					T requestObject = client.post(request);
					result.setResource(requestObject);
				} catch (Exception exception) {
					reportFailure(result, exception);
				}
				try{
					resultStore.store(ticket, result);
					eventBus.dispatch(ticket,TicketStatus.FINISHED);
				} catch( Exception e) {
					Logger3.error(TAG, e, "Exception while posting WS response");
				}
			}
		};
		Future future = executor.submit(wsRunner);
		futures.values().removeIf(Future::isDone);
		futures.put(ticket, future);
		return ticket;
	}

	/**
	 * Same task flow again, with client.put.
	 */
	public<T extends WebServiceRequest> Ticket submitLegacy(final T request){
		final Ticket ticket = new Ticket();
		Runnable wsRunner = new Runnable() {
			@Override
			public void run() {
				eventBus.dispatch(ticket, TicketStatus.IN_PROGRESS);
				TicketResult<T> result = new TicketResult<T>();
				try {
					T requestObject = client.put(request);
					result.setResource(requestObject);
				} catch (Exception exception) {
					reportFailure(result, exception);
				}
				try{
					resultStore.store(ticket, result);
					eventBus.dispatch(ticket,TicketStatus.FINISHED);
				} catch( Exception e) {
					Logger3.error(TAG, e, "Exception while posting WS response");
				}
			}
		};
		Future future = executor.submit(wsRunner);
		futures.values().removeIf(Future::isDone);
		futures.put(ticket, future);
		return ticket;
	}
	
	/**
	 * Runs the request (a GET) on the calling thread and returns the answered resource; null
	 * when it could not be sent.
	 */
	public <T extends WebServiceRequest> T execute(T request) {
		try {
			// Bypasses the executor, ticket and event bus entirely; any exception, checked or not,
			// is logged and turned into a null return.
			return client.get(request, null);
		} catch (Exception exception) {
			Logger3.error(TAG, exception, "Exception while executing WS request");
			return null;
		}
	}

	/** Gets the gateway's details (a GET) on the calling thread; null when it could not be sent. */
	public GatewayDetails requestGatewayDetails(GatewayDetails request) {
		return execute(request);
	}

	/** Posts the request for the gateway certificate's CSR details on the calling thread. */
	public CertCSRDetails requestCertCsrDetails(CertCSRDetails request) {
		return post(request);
	}

	/** Posts the CSR and gets the device certificate for gateway access on the calling thread. */
	public DeviceCertDetails requestDeviceCert(DeviceCertDetails request) {
		return post(request);
	}

	/**
	 * POST counterpart of execute: synchronous, with null on any exception.
	 */
	private <T extends WebServiceRequest> T post(T request) {
		try {
			return client.post(request);
		} catch (Exception exception) {
			Logger3.error(TAG, exception, "Exception while posting WS request");
			return null;
		}
	}

	/** Submits the request and hands back its ticket, as submit does. */
	public <T extends WebServiceRequest> Ticket send(T request) {
		return submit(request);
	}

	/** Fetches the resource (a GET), as submit does. */
	public <T extends WebServiceRequest> Ticket submitRequest(T request) {
		return submit(request);
	}

	/** Posts the resource back to the server, as submitDirect does. */
	public <T extends WebServiceRequest> Ticket submitResponse(T request) {
		return submitDirect(request);
	}

	/** Looks the Google user up (a GET). */
	public Ticket verifyGoogleUser(com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.VerifyGoogleUser request) {
		return submit(request);
	}

	/** Posts the form that creates the Google account. */
	public Ticket createGoogleAccount(com.zalrenex.maas360.android.webservices.resources.v10.user.dpc.CreateGoogleAccount request) {
		return submitDirect(request);
	}

	/**
	 * The ticket is removed even when cancelling fails; true only if the future was still tracked
	 * and Future.cancel succeeded. A task cancelled while queued never runs, so it dispatches no
	 * status at all.
	 */
	public boolean cancel(Ticket ticket){
		Future future = futures.remove(ticket);
		return (future == null) ? false : future.cancel(true);
	}

	/**
	 * All branches store the exception the same way; they differ only in the log message.
	 */
	private void reportFailure(TicketResult result, Exception exception) {
		if (exception instanceof ClientProtocolException) {
			Logger3.error(TAG, exception, "Resource client side exception");
			result.setException(exception);
		} else if (exception instanceof IOException) {
			Logger3.error(TAG, exception, "Resource IO exception");
			result.setException(exception);
		} else {
			Logger3.error(TAG, exception, "Resource unexpected exception");
			result.setException(exception);
		}
	}

	/** Posts the user's credentials. */
	public Ticket authenticate(com.zalrenex.maas360.android.webservices.resources.v10.auth.UserAuth request) {
		return submitDirect(request);
	}
}
