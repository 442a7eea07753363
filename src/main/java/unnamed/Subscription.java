package unnamed;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Pairs a subscriber object with its event methods; equals and hashCode compare both fields by
 * value and accept nulls, so TicketEventBus's contains check treats an equal subscriber with an
 * equal method list as a duplicate, while unsubscribe matches subscribers by identity instead.
 */
class Subscription{
	List<Method> methods;
	Object subscriber;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((methods == null) ? 0 : methods.hashCode());
		result = prime * result + ((subscriber == null) ? 0 : subscriber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Subscription other = (Subscription) obj;
		if (methods == null) {
			if (other.methods != null)
				return false;
		} else if (!methods.equals(other.methods))
			return false;
		if (subscriber == null) {
			if (other.subscriber != null)
				return false;
		} else if (!subscriber.equals(other.subscriber))
			return false;
		return true;
	}
}
