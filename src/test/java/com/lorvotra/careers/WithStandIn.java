package com.lorvotra.careers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Base des tests : lance une fois le stand-in du serveur ODS et de la passerelle de push, et attend les réponses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStandIn {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	/** Fait tourner la boucle principale jusqu'à ce que la condition soit vraie (10 s au plus). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("délai dépassé", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
