package com.alterel.service;

import client.core.model.Notifiers;

/**
 * The groups of the event bus that this process serves.
 */
public class LocalService {
	public static final Notifiers GROUP_UI = new Notifiers("ui");
}
