/*
 * Turns mouse, keyboard and list-selection events into changes to a MapView's base transform,
 * selection and animated view bounds. Wheel, drag and keys zoom or pan by editing the base
 * transform in place and then repainting. Clicks pick an SVG shape, toggle its group in the
 * selection and keep the view's list in step. List changes feed back into the same selection, and
 * both paths end in animateTo, which runs a PlaybackThread. The updatingSelection flag stops list
 * events that the click handler itself triggers from being handled a second time.
 */
package ochafik.applications.mapview;

import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGException;
import com.kitfox.svg.ShapeElement;

import ui.Dialogs;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MapController implements MouseWheelListener, MouseMotionListener, KeyListener, MouseListener, ListSelectionListener {
	MapView view;
	
	/**
	 * Per-step zoom ratio. A wheel rotation of n steps scales by 1.05 to the power n.
	 */
	final double zoomInFactor = 1.05, fastZoomFactor = 2;
	/**
	 * Screen position of the previous drag event. It is null between drags, so the first event of
	 * each drag only records a point.
	 */
	Point2D lastDragPoint;
	
	/**
	 * The running animation, or null when none runs. Only one runs at a time because each new one
	 * stops the old one.
	 */
	PlaybackThread animation;
	
	DefaultListModel elementModel = new DefaultListModel();
	/**
	 * Set while mouseClicked changes the list selection, so valueChanged ignores the events that
	 * those changes fire.
	 */
	boolean updatingSelection = false;
	
	
	/**
	 * Interrupts the animation thread and drops it. Every user gesture calls this first so that a
	 * running animation does not overwrite the gesture.
	 */
	void stopAnimation() {
		if (animation != null) {
			animation.interrupt();
			animation = null;
		}
	}
	void resetView(Rectangle2D bBox) {
		view.getBaseTransform().setToIdentity();
		animateTo(view.getInitialBounds(), null);
	}
	/**
	 * Clears the base transform before setting bounds, so the view shows exactly bBox with no
	 * leftover pan or zoom.
	 */
	void showRect(Rectangle2D bBox) {
		view.getBaseTransform().setToIdentity();
		view.setViewBounds(bBox);
		
	}
	/**
	 * Animates the view from what is visible now to bBox. When bBox lies outside the current area,
	 * it first zooms out to the union of the current area and selectionBBox. With no inverse
	 * transform yet, it jumps straight to bBox.
	 */
	void animateTo(Rectangle2D bBox, Rectangle2D selectionBBox) {
		stopAnimation();
		if (selectionBBox == null)
			selectionBBox = bBox;
		
		AffineTransform toImg = view.getInverseTransform();
		if (toImg == null) {
			view.setViewBounds(bBox);
		} else {
			Dimension size = view.getSize();
			// Screen corners of the component. They are mapped back through toImg to find the
			// visible area in image coordinates.
			Point2D origin = new Point2D.Double(0, 0), out = new Point2D.Double(size.getWidth(), size.getHeight());
			view.updateViewTransform();
			
			origin = toImg.transform(origin, origin);
			out = toImg.transform(out, out);
			
			// Currently visible area, in image coordinates
			Rectangle2D initialBBox = new Rectangle2D.Double(origin.getX(), origin.getY(), out.getX() - origin.getX(), out.getY() - origin.getY());
			// Resets the base transform while keeping the same visible area, so the first
			// animation frame starts from what the user already sees.
			showRect(initialBBox);
			
			animation = new PlaybackThread(initialBBox, new PlaybackThread.FrameListener() {
				public void setView(Rectangle2D bbox) {
					view.setViewBounds(bbox);
				}
				public void interpolate(Rectangle2D bboxS, Rectangle2D bboxT, double ratio) {
					// Linear blend of each coordinate. For example, x from 0 to 100 at ratio 0.25
					// gives 25.
					double oR = 1 - ratio;
					setView(new Rectangle2D.Double(
						bboxS.getX() * oR + bboxT.getX() * ratio,
						bboxS.getY() * oR + bboxT.getY() * ratio,
						bboxS.getWidth() * oR + bboxT.getWidth() * ratio,
						bboxS.getHeight() * oR + bboxT.getHeight() * ratio
					));
				}
				public void onSegment(Object startPos, Object targetPos, double ratio) {
					interpolate((Rectangle2D)startPos, (Rectangle2D)targetPos, ratio);
				}
				public void onEnd(Object finalPos) {
					setView((Rectangle2D)finalPos);
				}
			});
			
			// Easing values: easeIn gives 0 at 0, about 0.707 at 0.5 and 1 at 1. easeOut gives
			// about 0.293 at 0.5. easeInOut gives 0.5 at 0.5, rising slowly at both ends.
			PlaybackThread.Easing easeIn = new PlaybackThread.Easing() {
				public double ease(double pos) {
					return Math.sin(pos * Math.PI / 2);
				}
			};
			PlaybackThread.Easing easeOut = new PlaybackThread.Easing() {
				public double ease(double pos) {
					return 1 + Math.sin((pos - 1) * Math.PI / 2);
				}
			};
			PlaybackThread.Easing easeInOut = new PlaybackThread.Easing() {
				public double ease(double pos) {
					return (1 + Math.sin((pos * 2 - 1) * Math.PI / 2)) / 2;
				}
			};
			// A null target or one already inside the visible area gets a single 5-second move.
			// Otherwise a 1-second zoom out is followed by a 4-second zoom in.
			if (bBox == null || initialBBox.contains(bBox))
				animation.addFrame(5000, easeInOut, bBox);
			else {
				// Zoom out to show both the current area and the selection, then zoom in on the target
				Rectangle2D union = initialBBox.createUnion(selectionBBox);
				animation.addFrame(1000, easeOut, union);
				animation.addFrame(4000, easeIn, bBox);
				
			}
			animation.start();
		}
	}
	/**
	 * Scales the base transform by factor while keeping the image point under pos at the same
	 * screen position. It then recenters or clamps the image against the view edges and repaints.
	 */
	private void zoomAt(double factor, Point2D pos) {
		stopAnimation();
		
		AffineTransform currentT = view.getBaseTransform();
		try {
			// The image-space point that currently lies under pos.
			Point2D in = currentT.createInverse().transform(pos, null);
			currentT.concatenate(AffineTransform.getScaleInstance(factor, factor));
			
			Point2D out = currentT.transform(in, null);
			// After scaling, that point lands at out. Translating by pos minus out moves it back
			// under the cursor. For example, with pos (100,100), identity and factor 2, out is
			// (200,200), so the shift is (-100,-100).
			AffineTransform diffT = AffineTransform.getTranslateInstance(pos.getX() - out.getX(), pos.getY() - out.getY());
			
			// The translation is prepended so it acts in screen space, after the existing
			// transform.
			diffT.concatenate(currentT);
			currentT.setTransform(diffT);
			
			Rectangle2D imgBBox = view.getImageBounds();
			if (imgBBox != null) {
				view.updateViewTransform();
				AffineTransform viewT = view.getViewTransform();
				Point2D a = new Point2D.Double(imgBBox.getX(), imgBBox.getY());
				Point2D b = new Point2D.Double(imgBBox.getWidth(), imgBBox.getHeight());
				Point2D outA = viewT.transform(a, a);
				Point2D outB = viewT.transform(b, b);
				Dimension size = view.getSize();
				double tX = 0, tY = 0;
				// When both axes fit inside the component, the whole image is shown through
				// showRect and the method returns without any further translation.
				boolean canFitX = outB.getX() < size.getWidth(), canFitY = outB.getY() < size.getHeight();
				if (canFitX && canFitY) {
					showRect(imgBBox);
					return;
				} else {
					// Center the image along axes where it fits, otherwise keep its edge from leaving the view
					if (canFitX)
						tX = (size.getWidth() - outB.getX()) / 2 - outA.getX();
					else if (outA.getX() > 0)
						tX = -outA.getX();
					if (canFitY)
						tY = (size.getHeight() - outB.getY()) / 2 - outA.getY();
					else if (outA.getY() > 0)
						tY = -outA.getY();
					
					diffT.setToTranslation(tX, tY);
					diffT.concatenate(currentT);
					currentT.setTransform(diffT);
				}
			}
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			// Without an inverse, the scale is still applied, only without anchoring it to pos.
			currentT.concatenate(AffineTransform.getScaleInstance(factor, factor));
		}
		
		
		view.repaint();
	}
	
	public MapController(MapView view) {
		super();
		this.view = view;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		Point pt = e.getPoint();
		// Negative rotations give factors below 1. For example, -2 gives 1/1.1025.
		zoomAt(Math.pow(zoomInFactor, e.getWheelRotation()), pt);
		
		
	}
	public void mouseDragged(MouseEvent e) {
		stopAnimation();
		if (lastDragPoint == null)
			lastDragPoint = e.getPoint();
		else {
			Point2D pt = e.getPoint();
			
			// The mouse delta in screen pixels is prepended, so the map moves by exactly the
			// cursor distance at any zoom level.
			AffineTransform diffT = AffineTransform.getTranslateInstance(pt.getX() - lastDragPoint.getX(), pt.getY() - lastDragPoint.getY());
			AffineTransform initialT = view.getBaseTransform();
			diffT.concatenate(initialT);
			initialT.setTransform(diffT);
			
			lastDragPoint = pt;
			view.repaint();
		}
	}
	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {
		handleKey(e);
	}
	
	/**
	 * Zoom keys act about the component centre. V, I, A and R toggle view display flags. Space
	 * stops animation. C clears the selection. P asks for the maximum bitmap pixel size. Escape, 0
	 * and O reset the view.
	 */
	public void handleKey(KeyEvent e) {
		Dimension size = view.getSize();
		Point2D center = new Point2D.Double(size.getWidth() / 2, size.getHeight() / 2);
		switch (e.getKeyCode()) {
		case KeyEvent.VK_MINUS: {
			zoomAt(1 / zoomInFactor, center);
			break;
		}
		case KeyEvent.VK_EQUALS: case KeyEvent.VK_PLUS: {
			zoomAt(zoomInFactor, center);
			break;
		}
		case KeyEvent.VK_V:
			view.setVectorOnly(!view.isVectorOnly());
			view.repaint();
			break;
		case KeyEvent.VK_I:
			view.setImageOnly(!view.isImageOnly());
			view.repaint();
			break;
		case KeyEvent.VK_A:
			view.setAntialiasing(!view.isAntialiasing());
			view.repaint();
			break;
		case KeyEvent.VK_R:
			view.setArrows(!view.isArrows());
			view.repaint();
			break;
		case KeyEvent.VK_SPACE:
			stopAnimation();break;
		case KeyEvent.VK_C: {
			stopAnimation();
			view.getSelection().clear();
			view.repaint();break;
		}
		case KeyEvent.VK_P:
			try {
				// Any failure, including unparseable input, ends in an error dialog, and the old
				// setting is kept.
				view.setMaxPixelSize(Double.parseDouble(Dialogs.input(
					view, 
					"Bitmap - Vector transition setting", 
					"Please enter the maximum allowed screen pixel size of the cached bitmap pixels", 
					view.getMaxPixelSize() + ""
				)));
				view.repaint();
			} catch (Throwable th) {
				Dialogs.showError(view, "Error", "Could not change the Bitmap - Vector transition setting !", th);	
			}
			break;
		case KeyEvent.VK_ESCAPE: case KeyEvent.VK_0: case KeyEvent.VK_O:
			resetView(view.getInitialBounds());
			break;
		}
	}
	/**
	 * Maps the click into image coordinates, picks the smallest nested shape under it, and toggles
	 * that shape's groups in the selection. It then animates to the selection bounds.
	 */
	public void mouseClicked(MouseEvent e) {
		AffineTransform toImg = view.getInverseTransform();
		if (toImg != null) {
			Point2D pt = toImg.transform(e.getPoint(), null);
			try {
				List pickedElements = view.getDiagram().pick(pt, null);
				
				System.out.println("Picked at " + e.getPoint() + " => " + pt);
				System.out.println("pickedElements.size = " + pickedElements.size());
				ShapeElement bestElement = null;
				Rectangle2D bestBBox = null;
				// Each picked entry is the path from the root to the picked leaf element
				for (Iterator itE = pickedElements.iterator(); itE.hasNext();) {
					List parents = (List)itE.next();
					SVGElement el = (SVGElement)parents.get(parents.size() - 1);
					if (el instanceof ShapeElement) {
						ShapeElement se = (ShapeElement)el;
						Rectangle2D bbox = se.getBoundingBox();
						// Each later candidate replaces the best one only if it fits inside it, so
						// the loop narrows toward the innermost shape. Shapes whose box starts
						// left of x = 1 are skipped.
						if (bbox.getX() >= 1 && (bestBBox == null || bestBBox.contains(bbox))) {
							bestBBox = bbox;
							bestElement = se;
						}
					}
				}
				if (bestElement != null) {
					view.getBaseTransform().setToIdentity();
					
					ShapeIndex selection = view.getSelection();
					ShapeIndex hover = view.getHoverSelection();
					
					// Holding Shift, Meta or Ctrl adds to the existing selection instead of
					// replacing it.
					if (!e.isShiftDown() && !e.isMetaDown() && !e.isControlDown())
						selection.clear();
					
					Shape s = bestElement.getShape();
					// An empty set counts the same as null. ShapeIndex keeps empty sets for shapes
					// whose groups were removed.
					Set groups = selection.getGroupsFor(s);
					
					// Set before touching the list so that valueChanged skips the selection events
					// these calls fire.
					updatingSelection = true;
					if (groups == null || groups.size() == 0) {
						groups = hover.getGroupsFor(s);
						if (groups == null || groups.size() == 0) {
							String label = "?";
							if (label != null) {
								MapView.LabelEntry labelEntry = new MapView.LabelEntry("?", label);
								ShapeGroup group = new ShapeGroup(labelEntry);
								group.addShape(s);
				
								selection.addGroup(group);
								hover.addGroup(group);


								view.getListModel().addElement(group);
								view.getList().setSelectedValue(group, true);
							}
						} else for (Iterator itG = new ArrayList(groups).iterator(); itG.hasNext();) {
							ShapeGroup group = (ShapeGroup)itG.next();
							selection.addGroup(group);

							view.getList().setSelectedValue(group, true);
						}
					} else for (Iterator itG = new ArrayList(groups).iterator(); itG.hasNext();) {
						ShapeGroup group = (ShapeGroup)itG.next();
						selection.removeGroup(group);
						int index = view.getListModel().indexOf(group);
						view.getList().removeSelectionInterval(index, index);
					} 
					updatingSelection = false;
					if (selection.groupCount() == 0) {
						view.repaint();
						return;
					}
					
					Rectangle2D boundForAnimation = new Rectangle2D.Double();
					boundForAnimation.setRect(selection.getBounds());
					// A single group is framed at twice its size around its centre. For example, a
					// 10×4 box at (0,0) becomes 20×8 at (-5,-2).
					if (selection.groupCount() == 1) {
						double factor = 2;
						double w = boundForAnimation.getWidth() * factor, h = boundForAnimation.getHeight() * factor;
						boundForAnimation.setRect(boundForAnimation.getCenterX() - w / 2, boundForAnimation.getCenterY() - h / 2, w, h);
					}
					
					animateTo(boundForAnimation, selection.getBounds());
				}
			} catch (SVGException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		lastDragPoint = null;
	}

	public void keyReleased(KeyEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	/**
	 * Syncs the selection with list rows in the changed range, bounded by the model size, and then
	 * animates to the new selection bounds.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == view.getList()) {
			if (updatingSelection)
				return;
			
			ShapeIndex selection = view.getSelection();
			ListModel listModel = view.getListModel();
			ListSelectionModel selectionMdl = view.getList().getSelectionModel();
			
			int size = listModel.getSize();
			for (int i = e.getFirstIndex(), lasti = e.getLastIndex(); i <= lasti && i < size; i++) {
				boolean selected = selectionMdl.isSelectedIndex(i);
				ShapeGroup group = ((ShapeGroup)listModel.getElementAt(i));
				if (selected) {
					selection.addGroup(group);
				} else {
					selection.removeGroup(group);
				}
			}
			animateTo(selection.getBounds(), null);
		}
	}
}
