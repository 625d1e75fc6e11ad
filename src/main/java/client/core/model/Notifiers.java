package client.core.model;

/**
 * A named group of listeners that an event is sent to.
 */
public class Notifiers {
	private final String mName;

	public Notifiers(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		return mName;
	}
}
