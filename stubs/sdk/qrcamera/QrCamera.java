// Stand-in for the device camera and its QR-code decoder: there is no camera here; the text of the
// code held in front of it is set with hold(text) and handed to the listener when the camera opens.
package qrcamera;

public class QrCamera {
    public interface OnDecodedListener {
        void onDecoded(String text);
    }

    private static String held;

    public static void hold(String text) {
        held = text;
    }

    public static void open(OnDecodedListener listener) {
        if (held != null) {
            String text = held;
            held = null;
            listener.onDecoded(text);
        }
    }

    public static void close() {
    }
}
