package espace.mathd;

import com.jme3.math.Quaternion;

/**
 * A double-precision rotation quaternion, the identity when new.
 */
public class Quatd {

    public double x;
    public double y;
    public double z;
    /**
     * w 1 with x, y and z at 0 is the identity, no rotation.
     */
    public double w = 1;

    public Quatd() {
    }

    public Quatd( double x, double y, double z, double w ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Sets this rotation from angles in radians about the X, Y and Z axes, applied Z, Y, X.
     */
    public Quatd fromAngles( double xAngle, double yAngle, double zAngle ) {
        double sinX = Math.sin(xAngle * 0.5);
        double cosX = Math.cos(xAngle * 0.5);
        double sinY = Math.sin(yAngle * 0.5);
        double cosY = Math.cos(yAngle * 0.5);
        double sinZ = Math.sin(zAngle * 0.5);
        double cosZ = Math.cos(zAngle * 0.5);
        // For example, zAngle pi/2 alone gives w and z both about 0.7071, a quarter turn
        // counter-clockwise about Z.
        w = cosY * cosZ * cosX - sinY * sinZ * sinX;
        x = cosY * cosZ * sinX + sinY * sinZ * cosX;
        y = sinY * cosZ * cosX + cosY * sinZ * sinX;
        z = cosY * sinZ * cosX - sinY * cosZ * sinX;
        return this;
    }

    public Quaternion toQuaternion() {
        // Narrowed to floats for jME's scene graph.
        return new Quaternion((float)x, (float)y, (float)z, (float)w);
    }

    /**
     * Returns v rotated by this quaternion as a new vector.
     */
    public Vec3d mult( Vec3d v ) {
        // Rotates without a matrix: t = 2 (q x v), then v + w t + q x t. This holds only for a
        // unit quaternion.
        double tx = 2 * (y * v.z - z * v.y);
        double ty = 2 * (z * v.x - x * v.z);
        double tz = 2 * (x * v.y - y * v.x);
        return new Vec3d(v.x + w * tx + y * tz - z * ty,
                         v.y + w * ty + z * tx - x * tz,
                         v.z + w * tz + x * ty - y * tx);
    }
}
