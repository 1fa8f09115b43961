package espace.phys;

import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntitySet;

import espace.es.ShipInput;
import espace.mathd.Vec3d;
import espace.sim.AbstractGameSystem;
import espace.sim.StepTime;

/**
 * Gives the body of each entity with a ShipInput a handler that turns that input into force and
 * torque.
 */
public class ShipControlSystem extends AbstractGameSystem {

    /**
     * The ship's nose points along its model -Y, away from its jets.
     */
    private static final Vec3d FORWARD = new Vec3d(0, -1, 0);
    /**
     * Full thrust and full turn. Input from -1 to 1 scales them, so thrust -1 gives 400 backward.
     */
    private static final double THRUST_FORCE = 400;
    private static final double TURN_TORQUE = 800;

    private EntityData ed;
    private PhysicsSystem physics;
    private EntitySet ships;

    @Override
    protected void initialize() {
        ed = getSystem(EntityData.class);
        physics = getSystem(PhysicsSystem.class);
    }

    @Override
    public void start() {
        ships = ed.getEntities(ShipInput.class);
    }

    @Override
    public void update( StepTime time ) {
        // Takes in ships added or removed since the last step before looking for their bodies.
        ships.applyChanges();
        for( Entity e : ships ) {
            // The body only exists once the physics system has seen the ship's shape
            PhysBody body = physics.getBody(e.getId());
            // Only a body without a handler gets one, so each ship's handler is made once, not
            // every step.
            if( body != null && body.getControlHandler() == null ) {
                body.setControlHandler(new ShipHandler(e));
            }
        }
    }

    @Override
    public void stop() {
        // Releases the set so the entity data stops tracking it.
        ships.release();
    }

    @Override
    protected void terminate() {
    }

    /**
     * One per ship, holding its entity; the body arrives through initialize.
     */
    private class ShipHandler implements ControlHandler {

        private Entity ship;
        private PhysBody body;

        public ShipHandler( Entity ship ) {
            this.ship = ship;
        }

        @Override
        public void initialize( PhysBody body ) {
            this.body = body;
        }

        @Override
        public void applyForces( StepTime step ) {
            // Read from the entity each step, so new input takes effect on the next world step.
            ShipInput input = ship.get(ShipInput.class);
            // mult returns a new vector, so multLocal leaves FORWARD unchanged. For example,
            // identity facing and thrust 1 give a force of (0, -400, 0).
            Vec3d force = body.getRotation().mult(FORWARD).multLocal(input.getThrust() * THRUST_FORCE);
            body.addForce(force.x, force.y, force.z);
            body.addTorque(input.getTurn() * TURN_TORQUE);
        }

        @Override
        public void terminate( PhysBody body ) {
        }
    }
}
