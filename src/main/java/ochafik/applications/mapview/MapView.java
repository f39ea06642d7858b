/*
 * Swing component that shows an SVG diagram loaded by loadDocument. A paint draws either the
 * diagram's vectors or a cached raster from SvgRenderer, then the selected shape groups in red,
 * link curves between groups, and a status block at the bottom. Every paint first recomputes
 * fitTransform, which letterboxes viewBounds into the component. It then sets viewTransform to
 * baseTransform followed by fitTransform, and derives its inverse. One MapController, registered
 * in the constructor, receives the mouse, key and list events for the component and its list.
 */
package ochafik.applications.mapview;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGException;

import util.ByteSizes;
import util.StreamUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

public class MapView extends JComponent
{
	/**
	 * Memory budget in bytes handed to SvgRenderer.create when a document loads.
	 */
	long maxByteSize = (long)3e7;
	/**
	 * The raster is used only while one cached image pixel spans at most this many screen pixels,
	 * unless image-only mode or a multi-group selection forces it.
	 */
	double maxPixelSize = 1;
	boolean vectorOnly = false;
	boolean imageOnly = false;
	boolean antialiasing = true;
	boolean arrows = true;

	/**
	 * Groups drawn highlighted. The last group is drawn more opaque and is the source of the link
	 * curves.
	 */
	ShapeIndex selection = new ShapeIndex();
	ShapeIndex hoverSelection = new ShapeIndex();

	DefaultListModel listModel = new DefaultListModel();
	JList list = new JList(listModel);

	SVGDiagram diagram;
	/**
	 * inverseTransform maps screen points back to document coordinates, and it is null when
	 * viewTransform cannot be inverted.
	 */
	AffineTransform viewTransform,  inverseTransform,  baseTransform = new AffineTransform();

	AffineTransform fitTransform;
	Rectangle2D viewBounds,  initialBounds;
	Rectangle2D imageBounds;

	public JList getList() { return list; }
	public void setMaxPixelSize(double maxPixelSize) { this.maxPixelSize = maxPixelSize; }
	public double getMaxPixelSize() { return maxPixelSize; }

	public ShapeIndex getHoverSelection() { return hoverSelection; }
	public void setArrows(boolean arrows) { this.arrows = arrows; }
	public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
	public boolean isAntialiasing() { return antialiasing; }
	public boolean isArrows() { return arrows; }

	public DefaultListModel getListModel()
	{
		return listModel;
	}

	public void setVectorOnly(boolean vectorOnly) { this.vectorOnly = vectorOnly; }
	public void setImageOnly(boolean imageOnly) { this.imageOnly = imageOnly; }
	public boolean isVectorOnly() { return vectorOnly; }
	public boolean isImageOnly() { return imageOnly; }
	public Rectangle2D getInitialBounds() { return initialBounds; }
	public AffineTransform getInverseTransform() { return inverseTransform; }
	public SVGDiagram getDiagram() { return diagram; }
	/**
	 * The component must be focusable so the controller's key listener receives events.
	 */
	public MapView()
	{
		setDoubleBuffered(true);
		baseTransform.setToIdentity();
		setFocusable(true);

		setFocusCycleRoot(true);

		MapController controller = new MapController(this);
		addMouseWheelListener(controller);
		addMouseMotionListener(controller);
		addKeyListener(controller);
		addMouseListener(controller);

		list.addListSelectionListener(controller);
		list.addKeyListener(controller);
	}

	public void setViewBounds(Rectangle2D viewBounds)
	{
		this.viewBounds = viewBounds;
		repaint();
	}

	/**
	 * Reads the whole resource into memory, gunzipping it when the URL's file name ends in .gz,
	 * then replaces the diagram and the raster cache and clears the selection.
	 */
	public void loadDocument(URL url)
		throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamUtils.copy(url.getFile().endsWith(".gz") ? new GZIPInputStream(url.openStream()) : url.openStream(), baos);
		baos.close();
		byte array[] = baos.toByteArray();
		diagram = SVGCache.getSVGUniverse().getDiagram(
				SVGCache.getSVGUniverse().loadSVG(new ByteArrayInputStream(array), "document"));
		float width = diagram.getWidth(), height = diagram.getHeight();
		// A zero width or height leaves imageBounds null, so updateFitTransform falls back to the
		// component size.
		if (width * height == 0) {
      imageBounds = null;
    } else {
      imageBounds = new Rectangle2D.Float(0, 0, width, height);
    }

		imageCache = SvgRenderer.create(diagram, maxByteSize);

		selection.clear();
		System.out.println(" ok : " + diagram.getWidth() + " x " + diagram.getHeight() + " max byte size = " + maxByteSize);
		repaint();
	}

	/**
	 * Before the first paint, or with no document, this reports 800x600; afterwards it reports the
	 * document size mapped through the current view.
	 */
	public Dimension getPreferredSize()
	{
		if (diagram == null || viewTransform == null) {
      return new Dimension(800, 600);
    }

		Point2D.Double pt = new Point2D.Double(diagram.getWidth(), diagram.getHeight());
		pt = (Point2D.Double)viewTransform.transform(pt, pt);

		return new Dimension((int)pt.getX(), (int)pt.getY());
	}

	/**
	 * Scales viewBounds uniformly to fit the component and centers the leftover space. Example: an
	 * 800x600 component and a 400x200 viewBounds give 0.75 > 0.5, so factor = 2, ty = 600 - 400 =
	 * 200, and the result is a translation of (0, 100), then a scale of 2, then a move of the
	 * viewBounds origin to zero.
	 */
	private void updateFitTransform()
	{
		Dimension dim = getSize();
		float width = dim.width, height = dim.height;

		// viewBounds is chosen lazily, and initialBounds records the first bounds ever used.
		if(viewBounds == null)
		{
			if(imageBounds == null)
				viewBounds = new Rectangle2D.Double(0, 0, dim.getWidth(), dim.getHeight());
			else
				viewBounds = new Rectangle2D.Double(0, 0, imageBounds.getWidth(), imageBounds.getHeight());
		}
		if(initialBounds == null)
		{
			initialBounds = viewBounds;
		}
		float realWidth = (float)viewBounds.getWidth(), realHeight = (float)viewBounds.getHeight();
		float tx = 0, ty = 0, factor;
		if(height / width > realHeight / realWidth)
		{
			factor = width / realWidth;
			tx = 0;
			ty = height - factor * realHeight;
		}
		else
		{
			factor = height / realHeight;
			tx = width - factor * realWidth;
			ty = 0;
		}
		// Resetting to a plain translation discards the previous paint's concatenations before the
		// scale and offset are applied again.
		if(fitTransform == null)
			fitTransform = AffineTransform.getTranslateInstance(tx / 2, ty / 2);
		else
			fitTransform.setToTranslation(tx / 2, ty / 2);
		fitTransform.concatenate(AffineTransform.getScaleInstance(factor, factor));
		fitTransform.concatenate(AffineTransform.getTranslateInstance(-viewBounds.getX(), -viewBounds.getY()));
	}
	/**
	 * Needs fitTransform to exist, so updateFitTransform must run first, as paintComponent does.
	 */
	public void updateViewTransform()
	{
		if(viewTransform == null)
			viewTransform = new AffineTransform(baseTransform);
		else
			viewTransform.setTransform(baseTransform);

		viewTransform.concatenate(fitTransform);
		try
		{
			inverseTransform = viewTransform.createInverse();
		}
		catch(NoninvertibleTransformException ex)
		{
			ex.printStackTrace();
			inverseTransform = null;
		}
	}
	/**
	 * Displays as the label followed by the tag in brackets, for example "Paris [city]".
	 */
	static class LabelEntry
	{
		String tag, label;
		public LabelEntry(String tag, String label)
		{
			this.tag = tag;
			this.label = label;
		}

		public String toString()
		{
			return label + " [" + tag + "]";
		}
	}

	public AffineTransform getViewTransform() { return viewTransform; }

	public AffineTransform getBaseTransform() { return baseTransform; }

	public Rectangle2D getImageBounds()
	{
		return imageBounds;
	}

	SvgRenderer imageCache;

	protected void paintComponent(Graphics g)
	{
		updateFitTransform();
		updateViewTransform();
		Graphics2D g2 = (Graphics2D)g;
		AffineTransform backup = g2.getTransform();
		g2.transform(viewTransform);

		int nSelected = selection.groupCount();
		java.awt.Composite bckCompo = g2.getComposite();
		// With more than one selected group, the map is drawn at half opacity and the raster is
		// forced.
		boolean multilevel = nSelected > 1;
		if(multilevel)
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing ?
				RenderingHints.VALUE_ANTIALIAS_ON :
					RenderingHints.VALUE_ANTIALIAS_OFF);

		double pixelSize = -1;
		long byteSize = -1;
		boolean useImage = false;
		if(!isVectorOnly())
		{
			VolatileImage vimg = imageCache == null ?
					null :
					imageCache.getImage(this);
			if(vimg != null)
			{
				byteSize = imageCache.getMemorySize();

				AffineTransform imgInverse = imageCache.getInverseTransform();
				Point2D.Float sample = new Point2D.Float(0, 0),
				sample2 = new Point2D.Float(1, 1);

				// on-screen width of one cached image pixel
				imgInverse.transform(sample2, sample2);
				viewTransform.transform(sample2, sample2);
				imgInverse.transform(sample, sample);
				viewTransform.transform(sample, sample);
				// Maps the image's unit square to the screen; with an image-to-document scale of
				// 0.5 and a view scale of 4, this gives 2.
				pixelSize = sample2.getX() - sample.getX();

				useImage = isImageOnly() || (pixelSize <= maxPixelSize) || multilevel;

				if(useImage)
				{
					g2.drawImage(vimg, imgInverse, this);
				}
			}
		}
		// Vector rendering runs when vector-only mode is on, when there is no usable cached image,
		// or when the image was rejected.
		if(!useImage)
			try
			{
				diagram.render(g2);
			}
			catch(SVGException ex)
			{
				ex.printStackTrace();
			}

		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Set set = selection.getGroups();
		for(Iterator iter = set.iterator(); iter.hasNext(); )
		{
			ShapeGroup group = (ShapeGroup)iter.next();
			// With several groups, the last one is drawn at 0.9 opacity and the rest at 0.5.
			if(set.size() > 1 && group != selection.getLastGroup())
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			else
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
			for(Iterator iter2 = group.getShapes().iterator(); iter2.hasNext(); )
			{
				Shape shape = (Shape)iter2.next();

				g2.setColor(Color.red);
				g2.fill(shape);
				g2.setColor(Color.red.darker());
				g2.draw(shape);
			}
		}
		if(arrows)
		{
			// Links run from the last group to every other selected group, and buildLinkShape
			// casts each group to MapItem.
			Shape linkShape = ConnectionShapes.buildLinkShape(selection.getLastGroup(),
					set);
			if(linkShape != null)
			{
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

				g2.setColor(Color.black);
				g2.draw(linkShape);
			}
		}
		// Restores the composite and the transform so the status text is drawn in plain screen
		// coordinates.
		g2.setComposite(bckCompo);
		g2.setTransform(backup);

		g2.setColor(Color.BLACK);
		FontRenderContext frc = g2.getFontRenderContext();

		String status[] =
		{
			"Using Image = " + (useImage ? "yes" : "no") +
			(byteSize < 0 ? "" : " (" + ByteSizes.format(byteSize) + ")") +
			(pixelSize < 0 ? "" : ", Image Pixel Size = " + formatNumber(pixelSize, 2)),
			"Max Pixel Size [p] : " + formatNumber(maxPixelSize, 2) + ", Antialiasing [a] : " + (antialiasing ? "yes" : "no") + ", Arrows [r] : " + (arrows ? "yes" : "no") + ", Image Only [i] : " + (imageOnly ? "yes" : "no") + ", Vector Only [v] : " + (vectorOnly ? "yes" : "no")
		};
		// Summing the line heights first places the block flush against the component's bottom
		// edge.
		int totalHeight = 0;
		for(int i = 0; i < status.length; i++)
			totalHeight += getFont().getLineMetrics(status[i], frc).getHeight();
		int cury = getSize().height - totalHeight;
		for(int i = 0; i < status.length; i++)
		{
			g2.drawString(status[i], 0, cury);
			cury += getFont().getLineMetrics(status[i], frc).getHeight();
		}
	}
	public ShapeIndex getSelection()
	{
		return selection;
	}
	/**
	 * Truncates toward zero rather than rounding: 1.239 with 2 digits becomes (int)123.9 = 123,
	 * which gives 1.23.
	 */
	String formatNumber(double value, int digits)
	{
		double pow10 = Math.pow(10, digits);
		return ((int)(value * pow10) / pow10) + "";
	}
}
