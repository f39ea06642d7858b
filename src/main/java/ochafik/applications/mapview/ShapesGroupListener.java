/*
 * Callback through which a ShapeGroup reports changes to its shapes.
 */
package ochafik.applications.mapview;

public interface ShapesGroupListener {
	public void handleEvent(ShapesGroupEvent e);
}
