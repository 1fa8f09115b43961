/*
 * Component carrying one push for the body of the target entity, which need not be the entity
 * holding it: a linear impulse vector and a rotational amount.
 */
package espace.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

import espace.mathd.Vec3d;

/**
 * A one-time push given to the target entity's body: a linear impulse and a rotational one.
 */
public class Impulse implements EntityComponent {

    private EntityId target;
    private Vec3d linear;
    /**
     * A single value rather than a vector, like the torque PhysBody takes.
     */
    private double rotational;

    public Impulse( EntityId target, Vec3d linear, double rotational ) {
        this.target = target;
        this.linear = linear;
        this.rotational = rotational;
    }

    public EntityId getTarget() {
        return target;
    }

    public Vec3d getLinear() {
        return linear;
    }

    public double getRotational() {
        return rotational;
    }

    @Override
    public String toString() {
        return "Impulse[target=" + target + ", linear=" + linear + ", rotational=" + rotational + "]";
    }
}
