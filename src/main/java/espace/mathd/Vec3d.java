/*
 * Mutable double vector. Its set, multLocal and normalizeLocal methods change it in place and
 * return it for chaining.
 */
package espace.mathd;

/**
 * A double-precision 3D vector.
 */
public class Vec3d {

    /**
     * Its fields are public, so writing to it changes the value that every user of the constant
     * sees.
     */
    public static final Vec3d UNIT_X = new Vec3d(1, 0, 0);

    public double x;
    public double y;
    public double z;

    public Vec3d() {
    }

    public Vec3d( double x, double y, double z ) {
        set(x, y, z);
    }

    public Vec3d set( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vec3d multLocal( double scale ) {
        return set(x * scale, y * scale, z * scale);
    }

    public Vec3d normalizeLocal() {
        double length = Math.sqrt(x * x + y * y + z * z);
        // A zero vector is returned unchanged instead of being divided by zero.
        if( length != 0 ) {
            multLocal(1 / length);
        }
        return this;
    }

    @Override
    public String toString() {
        return "Vec3d[" + x + ", " + y + ", " + z + "]";
    }
}
