/*
 * Indexes a set of ShapeGroups by shape and caches the union of their bounds. Adding a group maps
 * each of its shapes and subscribes to the group. Later shape-added events then extend the map.
 * Removing a group reverses both. Every change to membership or mapping clears the cached bounds.
 */
package ochafik.applications.mapview;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ShapeIndex implements ShapesGroupListener, MapItem {
	/**
	 * Maps each shape to the set of groups in this index that contain it. Sets are kept even after
	 * becoming empty.
	 */
	Map shapeToGroups = new HashMap();
	Set groups = new HashSet();
	
	/**
	 * The group added most recently. It is cleared if that group is removed.
	 */
	ShapeGroup lastGroup;
	Rectangle2D cachedBounds;
	
	public ShapeGroup getLastGroup() {return lastGroup;}
	public Set getGroups() {return groups == null ? null : Collections.unmodifiableSet(groups);}
	public int groupCount() {return groups.size();}
	
	public void clear() {
		shapeToGroups.clear();
		groups.clear();
		lastGroup = null;
	}
	/**
	 * Computes the union of the group bounds lazily and caches it until the next change. It is
	 * null when there are no groups.
	 */
	public Rectangle2D getBounds() {
		if (cachedBounds == null) {
			Rectangle2D bounds = null;
			for (Iterator itR = groups.iterator(); itR.hasNext();) {
				ShapeGroup r = (ShapeGroup)itR.next();
				if (bounds == null) {
					bounds = new Rectangle2D.Double();
					bounds.setRect(r.getBounds());
				} else
					Rectangle2D.union(bounds, r.getBounds(), bounds);
			}
			cachedBounds = bounds;
		}
		return cachedBounds;
	}
	public Point2D getPosition() {
		Rectangle2D r = getBounds();
		return new Point2D.Double(r.getCenterX(), r.getCenterY());
	}

	public Set getGroupsFor(Shape s) {
		Set set = (Set)shapeToGroups.get(s);
		return set == null ? null : Collections.unmodifiableSet(set);
	}
	
	/**
	 * Returns false and changes nothing if the group is already present.
	 */
	public boolean addGroup(ShapeGroup g) {
		if (groups.add(g)) {
			for (Iterator itS = g.getShapes().iterator(); itS.hasNext();) {
				Shape s = (Shape)itS.next();
				mapShape(s, g);
			}
			g.addListener(this);
			cachedBounds = null;
			lastGroup = g;
			return true;
		}
		return false;
	}
	
	public boolean removeGroup(ShapeGroup g) {
		if (groups.remove(g)) {
			for (Iterator itS = g.getShapes().iterator(); itS.hasNext();) {
				Shape s = (Shape)itS.next();
				unmapShape(s, g);
			}
			g.removeListener(this);
			cachedBounds = null;
			if (lastGroup == g)
				lastGroup = null;
			return true;
		}
		return false;
	}
	private void mapShape(Shape s, ShapeGroup g) {
		Set set = (Set)shapeToGroups.get(s);
		if (set == null) {
			set = new HashSet();
			shapeToGroups.put(s, set);
			System.err.println("PUTTING shape " + s);
		}
		set.add(g);
	}
	private void unmapShape(Shape s, ShapeGroup g) {
		Set set = (Set)shapeToGroups.get(s);
		if (set != null)
			set.remove(g);
	}
	
	/**
	 * The case labels are the EventType ordinals, 0 for added and 1 for removed.
	 */
	public void handleEvent(ShapesGroupEvent e) {
		switch (e.getType().getOrdinal()) {
		case 0: // SHAPES_ADDED
			for (Iterator itS = e.getShapes().iterator(); itS.hasNext();)
				mapShape((Shape)itS.next(), e.getGroup());
			break;
		case 1: // SHAPES_REMOVED
			for (Iterator itS = e.getShapes().iterator(); itS.hasNext();)
				unmapShape((Shape)itS.next(), e.getGroup());
		}
		cachedBounds = null;
	}
}
