/*
 * Drives a MapView holding the bundled world map with synthetic mouse, wheel and key events, then
 * checks its selection, list, settings, zoom transform and painted pixels. The setup sizes and
 * paints a fresh view for each test and takes its MapController. Helpers build continent groups
 * from the map's shape elements, send events and sample colours of an off-screen paint.
 */
package ochafik.applications.mapview;

import static org.junit.Assert.*;

import com.kitfox.svg.ShapeElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

// The view is 800 x 400, as the bundled map, so that view and map coordinates are the same before any zoom
public class MapViewTest {
	/**
	 * Sample points in view coordinates: AFRICA and EUROPE fall inside those continents' shapes
	 * and SEA inside neither, as the click and paint tests rely on.
	 */
	static final Point2D AFRICA = new Point2D.Double(450, 200), EUROPE = new Point2D.Double(450, 80), SEA = new Point2D.Double(350, 300);

	MapView view;
	MapController controller;

	@Before
	public void createView() throws Exception {
		view = new MapView();
		view.loadDocument(SalamanderTest.class.getClassLoader().getResource("jdoe/applications/mapview/world.svg.gz"));
		// A parent with a null layout, so no layout manager resizes the view after the size set
		// below.
		new JPanel(null).add(view);
		view.setSize(800, 400);
		view.setVectorOnly(true);
		paint();
		// The cast relies on the controller being the first key listener registered on the view.
		controller = (MapController)view.getKeyListeners()[0];
	}
	BufferedImage paint() {
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		view.paint(g);
		g.dispose();
		return image;
	}
	Shape continent(String id) {
		return ((ShapeElement)view.getDiagram().getElement(id)).getShape();
	}
	ShapeGroup group(String id) {
		return new ShapeGroup(new ArrayList(Collections.singletonList(continent(id))), id);
	}
	ShapeGroup select(String id) {
		ShapeGroup group = group(id);
		view.getSelection().addGroup(group);
		return group;
	}
	void click(Point2D pt, int modifiers) {
		mouse(MouseEvent.MOUSE_CLICKED, (int)pt.getX(), (int)pt.getY(), modifiers);
	}
	void mouse(int id, int x, int y, int modifiers) {
		// Sent through dispatchEvent so it reaches the view's own mouse listeners, as a button-1
		// event with one click.
		view.dispatchEvent(new MouseEvent(view, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}
	void key(int keyCode) {
		controller.handleKey(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}
	static boolean isRed(BufferedImage image, Point2D pt) {
		Color c = new Color(image.getRGB((int)pt.getX(), (int)pt.getY()));
		// Red means the red channel is more than twice each other channel: (200, 80, 60) counts,
		// (200, 120, 0) does not.
		return c.getRed() > 2 * c.getGreen() && c.getRed() > 2 * c.getBlue();
	}

	@Test
	public void loadsTheMapAndSizesItsBitmapToTheBudget() {
		assertEquals(new Rectangle2D.Float(0, 0, 800, 400), view.getImageBounds());

		// A budget of 1,000,000 bytes at 4 bytes a pixel with the map's 2:1 shape allows a size
		// such as 707 x 353, which gives 998,284 bytes and falls inside the accepted range; the 4L
		// keeps the product in long arithmetic.
		Dimension size = SvgRenderer.create(view.getDiagram(), 1000000).size;
		long bytes = size.width * size.height * 4L;
		assertTrue(bytes <= 1000000 && bytes > 990000);
		assertEquals(2.0, (double)size.width / size.height, 0.01);
	}

	@Test
	public void clicksPickContinentsAndShiftClicksKeepThem() {
		click(AFRICA, 0);
		ShapeIndex selection = view.getSelection();
		assertEquals(1, selection.groupCount());
		assertEquals(1, selection.getGroupsFor(continent("africa")).size());
		assertEquals(1, view.getListModel().getSize());

		click(EUROPE, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, selection.groupCount());
		assertEquals(1, selection.getGroupsFor(continent("africa")).size());
		assertEquals(1, selection.getGroupsFor(continent("europe")).size());

		// A plain click on open sea leaves the selection and the list rows as they were.
		click(SEA, 0);
		assertEquals(2, selection.groupCount());
		assertEquals(2, view.getListModel().getSize());

		// A shift-click on a selected group takes it out of the selection and out of the list's selection, down to none
		click(AFRICA, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(1, selection.groupCount());
		assertFalse(view.getList().isSelectedIndex(0));
		click(EUROPE, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(0, selection.groupCount());
	}

	@Test
	public void listRowsSelectTheirGroups() {
		ShapeGroup africa = group("africa"), europe = group("europe");
		view.getListModel().addElement(africa);
		view.getListModel().addElement(europe);

		// Selecting list rows adds their groups to the selection, and deselecting a row removes
		// just that group.
		view.getList().setSelectedIndices(new int[] {0, 1});
		assertEquals(2, view.getSelection().groupCount());

		view.getList().removeSelectionInterval(0, 0);
		assertEquals(Collections.singleton(europe), view.getSelection().getGroups());
	}

	@Test
	public void keysToggleSettingsClearAndZoom() {
		key(KeyEvent.VK_V);
		key(KeyEvent.VK_I);
		key(KeyEvent.VK_A);
		key(KeyEvent.VK_R);
		assertFalse(view.isVectorOnly());
		assertTrue(view.isImageOnly());
		assertFalse(view.isAntialiasing());
		assertFalse(view.isArrows());

		select("africa");
		key(KeyEvent.VK_C);
		assertEquals(0, view.getSelection().groupCount());

		// Each = multiplies the scale by 1.05 and - divides by it, so two steps in give 1.1025 and
		// one step out gives back 1.05.
		key(KeyEvent.VK_EQUALS);
		key(KeyEvent.VK_EQUALS);
		assertEquals(1.05 * 1.05, view.getBaseTransform().getScaleX(), 1e-9);
		key(KeyEvent.VK_MINUS);
		assertEquals(1.05, view.getBaseTransform().getScaleX(), 1e-9);
	}

	@Test
	public void wheelZoomsAtThePointerAndDragPans() {
		view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		AffineTransform base = view.getBaseTransform();
		assertEquals(1.05, base.getScaleX(), 1e-9);
		// The point under the pointer stays put: with scale 1.05 and no shear, the translation
		// must be 200 - 210 = -10 on x and 100 - 105 = -5 on y.
		Point2D pointer = base.transform(new Point2D.Double(200, 100), null);
		assertEquals(200, pointer.getX(), 1e-9);
		assertEquals(100, pointer.getY(), 1e-9);

		double tx = base.getTranslateX(), ty = base.getTranslateY();
		// No press is sent, so the first drag has to act as the anchor for the pan to come to 30,
		// 20; base is read again afterwards, so the test relies on it being the transform the view
		// updates.
		mouse(MouseEvent.MOUSE_DRAGGED, 100, 100, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 120, 0);
		mouse(MouseEvent.MOUSE_RELEASED, 130, 120, 0);
		assertEquals(tx + 30, base.getTranslateX(), 1e-9);
		assertEquals(ty + 20, base.getTranslateY(), 1e-9);
	}

	@Test
	public void paintsSelectedGroupsRedAndLinksTheLastToTheOthers() {
		ShapeGroup europe = select("europe");
		ShapeGroup africa = select("africa");
		BufferedImage image = paint();
		assertTrue(isRed(image, AFRICA));
		assertTrue(isRed(image, EUROPE));
		assertFalse(isRed(image, SEA));

		// The link path from the last selected group starts with a move to its position and ends a
		// cubic at the other group's position, held in coords[4] and coords[5].
		PathIterator it = ConnectionShapes.buildLinkShape(africa, view.getSelection().getGroups()).getPathIterator(null);
		double coords[] = new double[6];
		assertEquals(PathIterator.SEG_MOVETO, it.currentSegment(coords));
		assertEquals(africa.getPosition().getX(), coords[0], 1e-3);
		assertEquals(africa.getPosition().getY(), coords[1], 1e-3);
		it.next();
		assertEquals(PathIterator.SEG_CUBICTO, it.currentSegment(coords));
		assertEquals(europe.getPosition().getX(), coords[4], 1e-3);
		assertEquals(europe.getPosition().getY(), coords[5], 1e-3);
		assertNull(ConnectionShapes.buildLinkShape(africa, Collections.singleton(africa)));
	}
}
