package espace.phys;

import espace.sim.StepTime;

/**
 * Drives one body: applyForces is called each step before the world steps.
 */
public interface ControlHandler {

    /**
     * applyForces may use the body only after initialize has handed it over.
     */
    public void initialize( PhysBody body );

    public void applyForces( StepTime step );

    public void terminate( PhysBody body );
}
