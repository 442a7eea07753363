package unnamed;

/**
 * Why a web-service ticket did not succeed: the HTTP status and error code the resource reported,
 * its error description, and the exception that stopped it, where there was one.
 */
public class WebserviceError {
    private final int httpStatusCode;
    private final int errorCode;
    private final String description;
    private final Exception exception;

    public WebserviceError(int httpStatusCode, int errorCode, String description, Exception exception) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.description = description;
        this.exception = exception;
    }

    /**
     * Null when the ticket's resource reports success.
     */
    static WebserviceError from(TicketResult<?> result) {
        if (result == null) {
            return new WebserviceError(0, 0, "No result for ticket", null);
        }
        WebServiceRequest resource = result.getResource();
        if (resource == null) {
            return new WebserviceError(result.getStatus(), 0, "No resource in result", result.getException());
        }
        if (resource.isRequestSuccessful()) {
            return null;
        }
        Exception exception = resource.getException() != null ? resource.getException() : result.getException();
        return new WebserviceError(resource.getHttpStatusCode(), resource.getErrorCode(),
                resource.getErrorDescription(), exception);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "WebserviceError[http=" + httpStatusCode + ", code=" + errorCode + ", description=" + description
                + (exception != null ? ", exception=" + exception : "") + "]";
    }
}
