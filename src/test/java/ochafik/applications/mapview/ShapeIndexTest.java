/*
 * Checks that a ShapeIndex maps each shape to the groups holding it and bounds all indexed shapes,
 * following shapes added to its groups later and dropping removed groups.
 */
package ochafik.applications.mapview;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

import org.junit.Test;

public class ShapeIndexTest {
	@Test
	public void groupsMapTheirShapesAndBoundTheIndex() {
		ShapeIndex index = new ShapeIndex();
		Shape a = new Rectangle(10, 10, 10, 10), b = new Rectangle(50, 20, 10, 10), c = new Rectangle(30, 60, 5, 5);
		ShapeGroup first = new ShapeGroup("first"), second = new ShapeGroup("second");
		assertEquals("<html><body>first (0 shape)</body></html>", first.toString());
		assertNull(first.getPosition());
		first.addShape(a);
		second.addShape(b);
		index.addGroup(first);
		index.addGroup(second);
		assertEquals(Collections.singleton(first), index.getGroupsFor(a));
		// a spans x 10 to 20 and b spans x 50 to 60, with y from 10 to 30, giving a box 50 wide
		// and 20 high.
		assertEquals(new Rectangle2D.Double(10, 10, 50, 20), index.getBounds());

		// A shape added to a group already in the index reaches it through the group's listener
		second.addShape(c);
		assertEquals(Collections.singleton(second), index.getGroupsFor(c));
		assertEquals(new Rectangle2D.Double(10, 10, 50, 55), index.getBounds());

		index.removeGroup(second);
		assertTrue(index.getGroupsFor(b).isEmpty());
		assertEquals(new Rectangle2D.Double(10, 10, 10, 10), index.getBounds());
		Shape d = new Rectangle(0, 0, 1, 1);
		second.addShape(d);
		// A removed group's new shapes no longer reach the index: an unseen shape gives null,
		// while b, once indexed, gives an empty set.
		assertNull(index.getGroupsFor(d));
	}
}
