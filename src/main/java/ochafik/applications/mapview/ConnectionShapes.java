/*
 * Builds a fan of cubic curves from one map item to every other item in a collection. Destinations
 * are sorted by their angle around the source. findBestRotation then picks the sorted entry that
 * best anchors an evenly spaced ring of directions. buildLinkShape bends each curve's start toward
 * that entry's slot in the ring, and places its end control point on the straight line back toward
 * the source.
 */
package ochafik.applications.mapview;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class ConnectionShapes
{
	/**
	 * Ordered by angle alone, so two destinations at exactly the same angle compare equal and a
	 * TreeSet keeps only the first of them.
	 */
	private static class AngularEntry implements Comparable
	{
		public double angle, x, y, dx, dy;
		public Object item;

		public int compareAngle(AngularEntry entry)
		{
			double relAngle = angle - entry.angle;
			if(relAngle > 0)
				return 1;
			else if(relAngle == 0)
				return 0;
			else
				return -1;
		}

		public int compareTo(Object obj)
		{
			return compareAngle((AngularEntry)obj);
		}
	}

	/**
	 * Tries each sorted entry k as the anchor. Entry i ideally sits at angle[k] + s*(i-k), and the
	 * score sums the absolute errors; the lowest score wins. Example with three entries at
	 * relative angles 0.1, 2.2 and 4.3 and s ≈ 2.094: anchoring on 0.1 gives ideals 0.1, 2.194 and
	 * 4.289, for errors of about 0, 0.006 and 0.011. Because the loop runs downward and uses a
	 * strict less-than, a tie keeps the higher index. Returns the anchor angle and the anchor
	 * index (as a double).
	 */
	private static double[] findBestRotation(SortedSet entries)
	{
		double bestScore = -1;
		int bestStartIAngle = -1;
		int n = entries.size();
		AngularEntry array[] = (AngularEntry [])entries.toArray(new AngularEntry[0]);
		double s = 2 * Math.PI / n;
		for(int startIAngle = n; startIAngle-- != 0;)
		{
			double startAngle = array[startIAngle].angle;
			int i = 0;
			double score = 0;
			for(Iterator iter = entries.iterator(); iter.hasNext(); )
			{
				AngularEntry entry = (AngularEntry)iter.next();
				double idealAngle = startAngle + s * (i - startIAngle);
				double err = Math.abs(idealAngle - entry.angle);
				score += err;
				i++;
			}
			if(bestScore < 0 || score < bestScore)
			{
				bestScore = score;
				bestStartIAngle = startIAngle;
			}
		}
		return new double[]{ array[bestStartIAngle].angle, bestStartIAngle };
	}
	/**
	 * Returns null when there is nothing to link. If no source is given, the first destination
	 * becomes the source. Each curve starts at the source position and ends at a destination
	 * position.
	 */
	public static Shape buildLinkShape(MapItem sourceItem, Collection destinations)
	{
		int nDest = destinations.size();
		if(nDest == 0)
			return null;
		if(sourceItem == null)
		{
			sourceItem = (MapItem)destinations.iterator().next();
		}
		// The source is skipped below, so it must not take a slot in the 2π split.
		nDest -= destinations.contains(sourceItem) ? 1 : 0;
		if(nDest == 0)
			return null;

		Point2D start = sourceItem.getPosition();
		double startX = start.getX(), startY = start.getY();

		double angleStep = (2 * Math.PI) / nDest;

		GeneralPath linesPath = new GeneralPath();

		SortedSet entries = new TreeSet();
		for(Iterator iter = destinations.iterator(); iter.hasNext(); )
		{
			MapItem item = (MapItem)iter.next();
			if(sourceItem != item)
			{
				Point2D end = item.getPosition();
				double endX = end.getX(), endY = end.getY();
				double dx = endX - startX;
				double dy = endY - startY;
				// Adding 2π keeps every angle positive, in the range (π, 3π].
				double angle = Math.atan2(dy, dx) + 2 * Math.PI;
				AngularEntry entry = new AngularEntry();
				entry.angle = angle;
				entry.x = endX;
				entry.y = endY;
				entry.dx = dx;
				entry.dy = dy;
				entry.item = item;
				entries.add(entry);
			}
		}
		double bestRotationValues[] = findBestRotation(entries);
		double angleOffset = bestRotationValues[0];
		int startIAngle = (int)bestRotationValues[1];

		int i = 0;
		for(Iterator iter = entries.iterator(); iter.hasNext(); )
		{
			AngularEntry entry = (AngularEntry)iter.next();
			double idealAngle = i * angleStep;
			// Gap between this entry's evenly spaced slot and its real direction.
			double endTan = angleOffset + angleStep * (i - startIAngle) - entry.angle;
			double startAngleRayon = .3;
			// The start control point is turned 30% of the way toward the slot, which spreads
			// curves that leave in similar directions.
			double startTan = entry.angle + startAngleRayon * endTan;

			double endAngleRayon = .3;
			double endAngle = Math.atan2(-entry.dy, -entry.dx) + 2 * Math.PI;
			endAngle += endAngleRayon * endTan *.0 * -1;

			// Both control points sit 0.3 of the straight length from their ends, so a link 100
			// units long gets control points 30 units out.
			double l = Math.sqrt(entry.dx * entry.dx + entry.dy * entry.dy);
			double startMidX = l * startAngleRayon * Math.cos(startTan) + startX;
			double startMidY = l * startAngleRayon * Math.sin(startTan) + startY;
			double endMidX = l * endAngleRayon * Math.cos(endAngle) + entry.x;
			double endMidY = l * endAngleRayon * Math.sin(endAngle) + entry.y;

			linesPath.moveTo((float)startX, (float)startY);
			linesPath.curveTo((float)startMidX, (float)startMidY, (float)endMidX, (float)endMidY, (float)entry.x, (float)entry.y);

			i++;
		}
		return linesPath;
	}
}
