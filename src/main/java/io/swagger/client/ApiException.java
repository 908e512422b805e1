package io.swagger.client;

/**
 * A request that reached no answer, or an answer that was not a success.
 */
public class ApiException extends Exception {
    private int code = 0;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
