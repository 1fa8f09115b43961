/*
 * Component describing a sphere by its radius and center; neither has a getter.
 */
package espace.es;

import com.simsilica.es.EntityComponent;

import espace.mathd.Vec3d;

public class SphereShape implements EntityComponent {

    private double radius;
    private Vec3d center;

    public SphereShape( double radius, Vec3d center ) {
        this.radius = radius;
        this.center = center;
    }
}
