/*
 * Checks three things in UnCategorizedUtils: reading the settings XML from a server named by the
 * groovemobile.server system property, choosing a random next-song index that is never the current
 * one, and shortening counts with k and m.
 */
package com.app.groovemobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.groovemobile.classes.DeepSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import stubs.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class UnCategorizedUtilsTest {

	@After
	public void clear() {
		// Cleared after each test so the server address does not carry over into other tests.
		System.clearProperty("groovemobile.server");
	}

	@Test
	public void settingsXmlPointsTheAppAtTheMakersServer() throws Exception {
		// With port 0 the server takes any free port, and address() reports where it listens.
		MakerServer maker = new MakerServer(0);
		// The message holds <, > and &, so it has to pass through the XML escaped and come back
		// unchanged.
		maker.settings.put("Message", "Caching <fixed> & faster");
		maker.settings.put("MessageID", "7");
		try {
			System.setProperty("groovemobile.server", maker.address());
			DeepSettings ds = UnCategorizedUtils.getDeapSettingsXML();
			assertEquals(maker.address(), ds.IP);
			assertEquals("Caching <fixed> & faster", ds.Message);
			assertEquals(7, ds.MessageID);
			// the IP is where the API client then fetches its GrooveFix
			assertTrue(APIutils.getGroovesharkFix(false, RuntimeEnvironment.getApplication(), ds.IP).startsWith("<GrooveFix"));

			maker.settings.put("MessageID", "seven");
			// A MessageID that is not a number makes the whole read give null.
			assertNull("a malformed file gives no settings", UnCategorizedUtils.getDeapSettingsXML());
		} finally {
			maker.stop();
		}
		// The property still names the stopped server, and with nothing answering the read gives
		// null.
		assertNull("no server gives no settings", UnCategorizedUtils.getDeapSettingsXML());
	}

	@Test
	public void shuffleNeverRepeatsTheCurrentSong() {
		for (int current = 0; current < 5; current++) {
			Set<Integer> seen = new HashSet<Integer>();
			for (int i = 0; i < 300; i++) {
				// Draws from 0 to 4 inclusive, leaving out current; with current 4, for example,
				// only 0 to 3 can come.
				int next = UnCategorizedUtils.RandomNumber(4, 0, current);
				assertNotEquals(current, next);
				assertTrue(next >= 0 && next <= 4);
				seen.add(next);
			}
			// 300 draws for each value of current make it very unlikely that any of the four other
			// indexes is missed.
			assertEquals("every other song can come next", 4, seen.size());
		}
	}

	@Test
	public void countsShortenToThousandsAndMillions() {
		assertEquals("999", UnCategorizedUtils.intToKFormat(999));
		assertEquals("1.5k", UnCategorizedUtils.intToKFormat(1500));
		// 20049 is 20.049k, which shows as 20k with no trailing .0.
		assertEquals("20k", UnCategorizedUtils.intToKFormat(20049));
		// 999999 shows as 999.9k, so the value is cut rather than rounded up to 1000k.
		assertEquals("999.9k", UnCategorizedUtils.intToKFormat(999999));
		assertEquals("2.3m", UnCategorizedUtils.intToKFormat(2345678));
	}
}
