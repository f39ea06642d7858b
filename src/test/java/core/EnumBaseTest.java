/*
 * Checks that EventType constants order by declaration: sorting them reversed gives values(), and
 * SHAPES_REMOVED compares above SHAPES_ADDED.
 */
package core;

import static org.junit.Assert.*;

import java.util.Arrays;

import ochafik.applications.mapview.ShapesGroupEvent.EventType;

import org.junit.Test;

public class EnumBaseTest {
	@Test
	public void compareToOrdersConstantsByOrdinal() {
		EventType values[] = {EventType.SHAPES_REMOVED, EventType.SHAPES_ADDED};
		Arrays.sort(values);
		assertEquals(Arrays.asList(EventType.values()), Arrays.asList(values));
		assertTrue(EventType.SHAPES_REMOVED.compareTo(EventType.SHAPES_ADDED) > 0);
	}
}
