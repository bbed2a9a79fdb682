package okhttp.bean;

/**
 * A failed request, with its message.
 */
public class OkError {
    private final String message;

    public OkError(String message) {
        this.message = message;
    }
}
