// Stands in for RusticiSoftware.Core.api.client.ApiException, the course engine API client's error.
// That generated client is served by no registry: this holds a failed call with the response body.
package RusticiSoftware.Core.api.client;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String responseBody;

    public ApiException(String message, String responseBody) {
        super(message);
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
