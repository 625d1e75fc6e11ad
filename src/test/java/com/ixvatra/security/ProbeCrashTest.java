/*
 * Checks two crash helpers. CalcDumpKey's key follows the exception types and where they are
 * thrown, not the message. ProbeCrash spots finalizer timeouts by their message and decides when
 * logcat is printed.
 */
package com.ixvatra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;

import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeCrashTest {

	/**
	 * Both cases come from this one line, so their stack traces match and only the messages
	 * differ.
	 */
	private static RuntimeException crash(String msg) {
		return new RuntimeException(new IllegalStateException(msg));
	}

	@Test
	public void dumpKeyNamesThePlaceNotTheMessage() {
		RuntimeException[] same = { crash("a"), crash("b") };
		String key = CalcDumpKey.getDumpKey2(same[0]);
		// The key is 1 to 10 decimal digits.
		assertTrue(key.matches("\\d{1,10}"));
		assertEquals(key, CalcDumpKey.getDumpKey2(same[1]));
		// A different cause type thrown from a different place gives a different key, even with
		// the same message.
		assertNotEquals(key, CalcDumpKey.getDumpKey2(new RuntimeException(new IllegalArgumentException("a"))));
	}

	@Test
	public void finalizerTimeoutAndDatabaseErrorsAreProbed() {
		assertTrue(ProbeCrash.IsGcFinalizyCrash(new RuntimeException(
				new TimeoutException("android.os.BinderProxy.finalize() timed out after 10 seconds"))));
		// A TimeoutException that is not about finalize does not count.
		assertFalse(ProbeCrash.IsGcFinalizyCrash(new TimeoutException("socket timed out")));
		assertTrue(ProbeCrash.ShouldPrintLogcat(new RuntimeException(new SQLiteException("disk I/O error"))));
		// Once the database update time is set, even a plain NullPointerException should lead to
		// printing logcat.
		ProbeCrash.SetLastUpdateDbTime();
		assertTrue(ProbeCrash.ShouldPrintLogcat(new NullPointerException()));
	}
}
