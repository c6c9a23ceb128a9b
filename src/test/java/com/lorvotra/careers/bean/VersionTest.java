/*
 * Checks that versions compare part by part as numbers, that missing trailing parts count as zero,
 * and that a part that is not a number makes construction fail.
 */
package com.lorvotra.careers.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void comparesNumberByNumber() {
		assertTrue(new Version("1.2").compareTo(new Version("1.10")) < 0);
		assertTrue(new Version("2.0").compareTo(new Version("1.9.9")) > 0);
		assertEquals(0, new Version("1.2").compareTo(new Version("1.2.0")));
	}

	@Test(expected = NumberFormatException.class)
	public void rejectsWhatIsNotAVersion() {
		new Version("1.beta");
	}
}
