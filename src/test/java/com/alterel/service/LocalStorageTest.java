/*
 * Checks that the first-clean flag from LocalStorage's shared instance reads true in a fresh test
 * and reads false once setFirstClean(false) has stored it.
 */
package com.alterel.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

	@Test
	public void firstCleanFlagIsStored() {
		assertTrue(LocalStorage.getInstance().isFirstClean());
		LocalStorage.getInstance().setFirstClean(false);
		assertFalse(LocalStorage.getInstance().isFirstClean());
	}
}
