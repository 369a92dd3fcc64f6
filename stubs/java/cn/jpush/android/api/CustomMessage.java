// Stand-in for JPush: CustomMessage, a delivered in-app (custom) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    /** The extras of the message as a JSON object string. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
