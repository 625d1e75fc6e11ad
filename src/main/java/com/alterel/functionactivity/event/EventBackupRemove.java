/*
 * Event with no fields, so its type alone is the message.
 */
package com.alterel.functionactivity.event;

import client.core.model.Event;

public class EventBackupRemove extends Event {
}
