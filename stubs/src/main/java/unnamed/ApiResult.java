// Stand-in for Play services' result of an API call and its status, under the name the agent's
// code gives them. A status code of 0 or less is success, as in Play services.
package unnamed;

public interface ApiResult {
    Status getStatus();

    final class Status {
        /** The API is not available on this device. */
        public static final int API_UNAVAILABLE = 16;

        private final int statusCode;

        public Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isSuccess() {
            return statusCode <= 0;
        }

        @Override
        public String toString() {
            return "Status{statusCode=" + statusCode + "}";
        }
    }
}
