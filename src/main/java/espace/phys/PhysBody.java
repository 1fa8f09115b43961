/*
 * A physics body as control code sees it: its entity, pose and control handler, plus ways to add
 * force and a single-value torque.
 */
package espace.phys;

import com.simsilica.es.EntityId;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;

public interface PhysBody {

    public EntityId getEntityId();

    public void setControlHandler( ControlHandler handler );

    public ControlHandler getControlHandler();

    public Vec3d getPosition();

    public Quatd getRotation();

    public void addForce( double x, double y, double z );

    public void addTorque( double a );
}
