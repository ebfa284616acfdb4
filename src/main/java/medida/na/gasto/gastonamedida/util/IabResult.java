package medida.na.gasto.gastonamedida.util;

/**
 * The outcome of a billing call: its response code and message.
 */
public class IabResult {
    /**
     * Fields are package-private; only the message has a getter.
     */
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
