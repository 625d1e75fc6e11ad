/*
 * Package-private static logging entry point taking a tag and a message.
 */
package client.core;

class Log {
    private static final boolean sLogEnabled = false;

    public static final void _e(String tag, String msg) {
    }
}
