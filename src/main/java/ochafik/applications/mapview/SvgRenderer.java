/*
 * Renders an SVG diagram into an off-screen VolatileImage and keeps it for reuse. The bitmap size
 * is scaled to fit a byte budget. The transform fits the diagram into the bitmap with its aspect
 * ratio kept and centres it. The inverse transform maps bitmap pixels back to diagram coordinates.
 * getImage creates the image on first use and re-renders it whenever the graphics system reports
 * it as incompatible or restored.
 */
package ochafik.applications.mapview;

import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;

import util.ByteSizes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

public class SvgRenderer {
	SVGDiagram diagram;
	
	VolatileImage image;
	Rectangle2D bounds;
	AffineTransform transform, inverseTransform;
	Dimension size;
	
	/**
	 * Returns null when the diagram has zero width or height. A negative budget keeps the
	 * diagram's own size. For example, a 1000×500 diagram with 500000 bytes gives a scale of the
	 * square root of 0.25, which is 0.5, and so a 500×250 bitmap.
	 */
	public static SvgRenderer create(SVGDiagram d, long maxSizeInBytes) {
		float h = d.getHeight();
		float w = d.getWidth();
		if (h * w == 0)
			return null;
		
		if (maxSizeInBytes < 0)
			return new SvgRenderer(d, new Rectangle2D.Float(0, 0, w, h), new Dimension((int)w, (int)h));
		
		// Scale the image so that its 4-bytes-per-pixel footprint fits in the given budget
		double s = Math.sqrt((double)maxSizeInBytes / ((long)(w * h) * 4));
		Dimension size = new Dimension((int)(s * w), (int)(s * h));
		return new SvgRenderer(d, new Rectangle2D.Float(0, 0, w, h), size);
	}
	/**
	 * Valid only after getImage has created the image. Four bytes are counted per pixel.
	 */
	public long getMemorySize() {
		return image.getWidth() * image.getHeight() * 4L;
	}
	private SvgRenderer(SVGDiagram d, Rectangle2D bounds, Dimension size) {
		super();
		if (bounds == null || d == null || size == null)
			throw new NullPointerException();
		
		this.diagram = d;
		this.bounds = bounds;
		this.size = size;
		
		float w = size.width, h = size.height;
		float W = (float)bounds.getWidth(), H = (float)bounds.getHeight();
		float s, tx, ty;
		 // Scales to the tighter axis. The spare space on the other axis is split evenly on both
		 // sides by the halved translation below.
		 if (h / w > H / W) {
			s = w / W;
			tx = 0;
			ty = h - s * H;
		} else {
			s = h / H;
			ty = 0;
			tx = w - s * W;
		}
		
		transform = AffineTransform.getTranslateInstance(tx / 2, ty / 2);
		transform.concatenate(AffineTransform.getScaleInstance(s, s));
		transform.concatenate(AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY()));
		try {
			inverseTransform = transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		
	}	
	public AffineTransform getInverseTransform() {return inverseTransform;}
	private void renderToImage() {
		System.err.println("Rendering SVG icon onto a " + size.width + " x " + size.height + " VolatileImage (" + ByteSizes.format(size.width * size.height * 4) + ")");
		Graphics2D g = (Graphics2D)image.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setTransform(transform);
		// Clipping heuristics are turned off for the full render and the previous setting is
		// restored afterwards.
		boolean wasIgnoringClipHeuristic = diagram.ignoringClipHeuristic();
		diagram.setIgnoringClipHeuristic(true);
		try {
			diagram.render(g);
		} catch (SVGException e) {
			e.printStackTrace();
		}
		diagram.setIgnoringClipHeuristic(wasIgnoringClipHeuristic);
		g.dispose();
	}
	/**
	 * Returns null when the contents were lost again right after rendering, so callers must handle
	 * null.
	 */
	public VolatileImage getImage(Component component) {
		if (image == null) {
			image = component.createVolatileImage(size.width, size.height);
			
			renderToImage();
		} else {
			switch (image.validate(component.getGraphicsConfiguration())) {
			case VolatileImage.IMAGE_INCOMPATIBLE:
				image = component.createVolatileImage(size.width, size.height);
				renderToImage();
				break;
			case VolatileImage.IMAGE_RESTORED:
				renderToImage();
				break;
			}
		}
				
			
		return image.contentsLost() ? null : image;
	}
	
}
