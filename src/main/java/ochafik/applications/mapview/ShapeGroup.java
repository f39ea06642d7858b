/*
 * Holds a list of shapes with a user object, and keeps the union of their bounds up to date.
 * Listeners are told about added shapes. ShapeIndex relies on that notice to keep its
 * shape-to-group map current.
 */
package ochafik.applications.mapview;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ShapeGroup implements MapItem {
	List shapes;
	Object userObject;
	/**
	 * Union of the bounds of all shapes. It is null while the group is empty.
	 */
	Rectangle2D bounds;
	List listeners;
	
	public void addListener(ShapesGroupListener l) {
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(l);
	}
	public void removeListener(ShapesGroupListener l) {
		if (listeners != null)
			listeners.remove(l);
	}
	protected void fireEvent(ShapesGroupEvent e) {
		if (listeners != null)
			for (Iterator itL = listeners.iterator(); itL.hasNext();)
				((ShapesGroupListener)itL.next()).handleEvent(e);
	}
	
	/**
	 * Starts empty with a fresh list, so the bounds begin as null.
	 */
	public ShapeGroup(Object userObject) {
		this(new ArrayList(), userObject);
	}
	public ShapeGroup(List shapes, Object userObject) {
		super();
		this.shapes = shapes;
		this.userObject = userObject;
		updateBounds();
	}
	
	/**
	 * Recomputes the union from scratch. The first shape seeds a copy of its bounds and later
	 * shapes are merged into it.
	 */
	private void updateBounds() {
		bounds = null;
		for (Iterator itS = shapes.iterator(); itS.hasNext();) {
			Shape s = (Shape)itS.next();
			if (bounds == null) {
				bounds = new Rectangle2D.Double();
				bounds.setRect(s.getBounds2D());
			} else
				Rectangle2D.union(bounds, s.getBounds2D(), bounds);
		}
	}
	
	public List getShapes() {return shapes;}
	public Object getUserObject() {return userObject;}
	/**
	 * Swing labels render the <html> prefix as markup, so the line break shows the bounds on a
	 * second line.
	 */
	public String toString() {
		return "<html><body>" + 
			getUserObject().toString() + " (" + shapes.size() + " " + (shapes.size() <= 1 ? "shape" : "shapes") + ")" +
			(bounds == null ? "" : "<br>x = " + (int)bounds.getX() + ", y = " + (int)bounds.getY() + "w = " + (int)bounds.getWidth() + ", h = " + (int)bounds.getHeight()) + 
			"</body></html>";
	}
	public Rectangle2D getBounds() {return bounds;}
	
	public void addShape(Shape s) {
		shapes.add(s);
		// The event fires before the bounds are recomputed, so listeners see the old bounds during
		// it.
		fireEvent(new ShapesGroupEvent(this, Arrays.asList(new Shape[]{s}), ShapesGroupEvent.EventType.SHAPES_ADDED));
		updateBounds();
	}
	public Point2D getPosition() {
		// Centre of the bounds, or null for an empty group.
		return bounds == null ? null : new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
	}
}
