package unnamed;

import com.zalrenex.maas360.android.webservices.async.Ticket;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the outcome of a submitted web-service ticket through ResponseManager.execute: the
 * finished resource when it is of the type the subclass names, and an error or null.
 */
public abstract class CallbackAdapter<T> {

    public abstract void completed(Ticket ticket, T result, WebserviceError error);

    /**
     * A resource of another type (for example with CallbackAdapter&lt;Void&gt;) is passed as null.
     */
    @SuppressWarnings("unchecked")
    final void deliver(Ticket ticket, Object resource, WebserviceError error) {
        completed(ticket, resultType().isInstance(resource) ? (T) resource : null, error);
    }

    private Class<?> resultType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }
}
