package unnamed;

/**
 * HTTP status codes that the web-service results are compared against.
 */
public enum HttpStatus {
    NOT_FOUND(404);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
