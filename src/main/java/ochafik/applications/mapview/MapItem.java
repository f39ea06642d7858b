/*
 * Exposes a map element's bounds and its anchor position for drawing links.
 */
package ochafik.applications.mapview;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface MapItem
{
	public Rectangle2D getBounds();
	public Point2D getPosition();
}
