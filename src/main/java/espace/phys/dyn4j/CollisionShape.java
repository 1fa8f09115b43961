/*
 * Holds the physical properties and outline of one collision shape, built from a map of loose
 * values: density, friction, bounce (stored as restitution) and a flat list of numbers read as x,
 * y vertex pairs. The no-argument constructor leaves each number at zero and the shape null.
 */
package espace.phys.dyn4j;

import espace.mathd.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollisionShape {

    private double density;
    private double friction;
    private double restitution;
    private List<Vec3d> shape;

    public CollisionShape() {}

    @SuppressWarnings("unchecked")
    public CollisionShape(Map<String,Object> values) {
        this.density = ((Number)values.get("density")).doubleValue();
        this.friction = ((Number)values.get("friction")).doubleValue();
        this.restitution = ((Number)values.get("bounce")).doubleValue();
        this.shape = toPairs((List<Number>)values.get("shape"));
    }

    public double getDensity() {
        return density;
    }

    public double getFriction() {
        return friction;
    }

    public double getRestitution() {
        return restitution;
    }

    public List<Vec3d> getShape() {
        return shape;
    }

    /**
     * Turns [x0, y0, x1, y1, ...] into one Vec3d per pair with z = 0. For example, [0, 0, 4, 0, 4,
     * 3] gives three points, and an odd length is rejected before any point is built.
     */
    protected static List<Vec3d> toPairs( List<Number> values ) {
        if( values.size() % 2 != 0 ) {
            throw new IllegalArgumentException("List is not a pair list, uneven size.");
        }
        List<Vec3d> result = new ArrayList<>();
        for( int i = 0; i < values.size(); i += 2 ) {
            Vec3d v = new Vec3d(values.get(i).doubleValue(), values.get(i+1).doubleValue(), 0);
            result.add(v);
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[density=" + density
               + ", friction=" + friction
               + ", restitution=" + restitution
               + ", shape=" + shape + "]";
    }
}
