/*
 * Value holder for an event's sender, its description and the Notifiers it targets; toString
 * renders all three along with the class name and hash code.
 */
package client.core.model;

public class Event {
	private String mFrom = ""; // 事件发起方
	private String mDesc = ""; // 事件发起的原因
	private Notifiers mEventTo = null; // 要把事件通知给谁

	public Event() {

	}

	public Event(String From) {
		setFrom(From);
	}

	public Event(String From, String to) {
		setFrom(From);
	}

	public String getDesc() {
		return mDesc;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setTo(Notifiers eventTo) {
		mEventTo = eventTo;
	}

	public Notifiers getNotifiers() {
		return mEventTo;
	}

	public String getFrom() {
		return mFrom;
	}

	@Override
	public String toString() {
		// Example: an event from "ui" with no Notifiers prints as (Event@<hash> :desc '' :from
		// 'ui' null).
		return String.format("(%s :desc '%s' :from '%s' %s)", this
				.getClass().getSimpleName()
				+ "@" + hashCode(), getDesc(), getFrom(), getNotifiers());
	}
}
