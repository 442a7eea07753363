package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers ticket status events to public methods annotated with SubscribeForTicketEvents that
 * take (Ticket, TicketStatus). At most 1000 tickets are kept; past that, the oldest ticket's
 * subscriptions are dropped.
 */
public class TicketEventBus {
	private static TicketEventBus instance = null;
	/**
	 * Read inside subscribe, which may run on a different thread from the one that set it.
	 */
	private volatile TicketResultStore resultStore;
	private LinkedHashMap<Ticket, ArrayList<Subscription>> subscriptions = new LinkedHashMap<Ticket, ArrayList<Subscription>>(){
		private static final long serialVersionUID = -7154711778193322481L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Ticket, ArrayList<Subscription>> eldest) {
			return size() > 1000;
		}
		
	};
	
	public static final synchronized TicketEventBus getInstance(){
		if( instance == null ) {
			instance = new TicketEventBus();
		}
		return instance;
	}
	
	public void setTicketResultDatastore(TicketResultStore resultStore){
		this.resultStore = resultStore;
	}
	
	/**
	 * The stored result of a finished ticket, taken from the result store this bus was given (null
	 * without one). Like the store's getResult, it removes the result.
	 */
	public <T extends WebServiceRequest> TicketResult<T> getResult(Ticket ticket) {
		TicketResultStore store = resultStore;
		return store == null ? null : store.<T>getResult(ticket);
	}

	/**
	 * Registers the subscriber's annotated methods for the ticket and notifies it
	 * when a result for the ticket is already stored.
	 */
	public synchronized void subscribe(Ticket ticket, Object subscriber){
		final List<Method> methods = findSubscriberMethods(subscriber);
		if( methods.isEmpty() ) {
			throw new IllegalArgumentException("Provider a subscriber method in the object being registered");
		}
		ArrayList<Subscription> subs = subscriptions.get(ticket);
		if( subs == null ) {
			subs = new ArrayList<Subscription>();
			subscriptions.put(ticket, subs);
		}
		Subscription subscription = new Subscription();
		subscription.methods = methods;
		subscription.subscriber = subscriber;
		// Subscriptions compare by subscriber equality and method list, so subscribing the same
		// object twice for a ticket adds it once.
		if( !subs.contains(subscription) ){
			subs.add(subscription);
		}
		// getResult removes the stored result, so it is stored again for the subscribers to take. Only
		// the EXISTING_RESULT status is sent, and it goes to every subscriber of the ticket.
		if( resultStore != null ) {
			TicketResult result = resultStore.getResult(ticket);
			if (result != null) {
				resultStore.store(ticket, result);
				dispatch(ticket, TicketStatus.EXISTING_RESULT);
			}
		}
	}
	
	/** Subscribes the listener to the ticket's events, as subscribe does. */
	public void registerListener(Ticket ticket, Object listener){
		subscribe(ticket, listener);
	}

	public synchronized void unsubscribeAll(Ticket ticket){
		subscriptions.remove(ticket);
	}
	
	public synchronized void unsubscribe(Ticket ticket, Object subscriber){
		ArrayList<Subscription> subs = subscriptions.get(ticket);
		if( subs == null || subs.isEmpty() ) {
			return;
		}
		
		// Matches by identity and removes only the first match. The break is required, because
		// removing inside a for-each and then iterating again throws
		// ConcurrentModificationException.
		for(Subscription subscription:subs){
			if( subscription.subscriber == subscriber ) {
				subs.remove(subscription);
				break;
			}
		}
	}
	
	private List<Method> findSubscriberMethods(Object subscriber){
		Method[] methods = getAllMethods(subscriber);
		List<Method> eligibleMethods = new ArrayList<Method>();
		for(Method method:methods){
			SubscribeForTicketEvents annotation = method.getAnnotation(SubscribeForTicketEvents.class);
			if( annotation != null ) { 
				Class<?>[] parameterTypes = method.getParameterTypes();
				// Types are compared by class name, so same-named classes from another class
				// loader also qualify.
				if( parameterTypes.length == 2 && 
					Ticket.class.getName().equals(parameterTypes[0].getName()) && 
					TicketStatus.class.getName().equals(parameterTypes[1].getName())) 
				{
					eligibleMethods.add(method);
				}
			}
		}
		return eligibleMethods;
	}
	
	/**
	 * getMethods returns public methods only, inherited ones included.
	 */
	private Method[] getAllMethods(Object subscriber){
		Class<? extends Object> klass = subscriber.getClass();
		return klass.getMethods();
	}

	/**
	 * Handlers run on the calling thread while the bus lock is held. A handler exception is
	 * rethrown as RuntimeException, which stops delivery to the rest and skips the FINISHED
	 * cleanup.
	 */
	public synchronized void dispatch(Ticket ticket, TicketStatus status) {
		ArrayList<Subscription> subs = subscriptions.get(ticket);
		if( subs != null && !subs.isEmpty() ){
			for(Subscription subscription:new ArrayList<Subscription>(subs)){
				for(Method method:subscription.methods){
					try {
						method.invoke(subscription.subscriber, new Object[] { ticket, status });
					} catch (IllegalArgumentException e) {
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		// After FINISHED the ticket has no subscribers, so later events for it reach no one.
		if( status == TicketStatus.FINISHED ) {
			unsubscribeAll(ticket);
		}
	}
}
