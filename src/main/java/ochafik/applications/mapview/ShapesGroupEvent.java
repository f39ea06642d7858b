/*
 * Describes a change in one ShapeGroup's shapes: the group, the shapes involved and whether they
 * were added or removed. The type is a fixed two-value enumeration on EnumBase, whose ordinals
 * ShapeIndex switches on.
 */
package ochafik.applications.mapview;

import core.EnumBase;

import java.util.List;

public class ShapesGroupEvent {
	ShapeGroup group;
	List shapes;
	EventType type;
	
	public ShapesGroupEvent(ShapeGroup group, List shapes, EventType t) {
		super();
		this.group = group;
		this.shapes = shapes;
		this.type = t;
	}

	public EventType getType() {return type;}
	public List getShapes() {return shapes;}
	public ShapeGroup getGroup() {return group;}
	
	public static final class EventType extends EnumBase {
		private EventType(String symbol, int ordinal) {super(symbol, ordinal);}
		public static final EventType SHAPES_ADDED = new EventType("SHAPES_ADDED", 0);
		public static final EventType SHAPES_REMOVED = new EventType("SHAPES_REMOVED", 1);
		private static final EventType[] VALUES = {SHAPES_ADDED, SHAPES_REMOVED};
		static {registerValues(values(), EventType.class);}
		
		/**
		 * Returns a copy so callers cannot change the shared array.
		 */
		public static final EventType[] values() {return (EventType[])VALUES.clone();}
	}
}
