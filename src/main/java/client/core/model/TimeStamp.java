package client.core.model;

/**
 * Marks named points in time and prints the time between them.
 */
public class TimeStamp {
	private final long mStart = System.currentTimeMillis();
	private long mLast = mStart;
	private final StringBuilder mDump = new StringBuilder();

	public void put(String tag) {
		long now = System.currentTimeMillis();
		mDump.append(tag).append(": +").append(now - mLast).append("ms (").append(now - mStart).append("ms)\n");
		mLast = now;
	}

	public String getDumpString() {
		return mDump.toString();
	}
}
