package espace.phys;

import com.simsilica.es.EntityId;

import espace.mathd.Quatd;
import espace.mathd.Vec3d;
import espace.sim.StepTime;

/**
 * Told each body's pose after every physics step. The pos and orient passed to update are reused
 * by the caller.
 */
public interface PhysicsFrameListener {

    /**
     * beginStep and endStep bracket the update calls of one step.
     */
    public void beginStep( StepTime time );

    public void update( EntityId id, Vec3d pos, Quatd orient );

    public void endStep();
}
