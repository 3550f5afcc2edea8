package sk.alvinex.dvideo2.data.api;

/**
 * An error answer of the video service: its message and its code.
 */
public class UnParsableException extends Exception {

    /**
     * The code the service sent with its message.
     */
    private final int code;

    public UnParsableException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
