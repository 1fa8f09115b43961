package espace.es;

import com.simsilica.es.EntityComponent;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;

/**
 * Where an entity stands in world units and which way it faces.
 */
public class Position implements EntityComponent {

    private Vec3d location;
    private Quatd facing;

    public Position( double x, double y ) {
        // Lies on the XY plane at z 0, facing the identity rotation.
        this(new Vec3d(x, y, 0), new Quatd());
    }

    public Position( Vec3d location, Quatd facing ) {
        // Both are stored as given, not copied.
        this.location = location;
        this.facing = facing;
    }

    public Vec3d getLocation() {
        return location;
    }

    public Quatd getFacing() {
        return facing;
    }
}
