package espace.phys;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import espace.es.Position;
import espace.mathd.Quatd;
import espace.mathd.Vec3d;
import espace.sim.StepTime;

/**
 * Writes each body's pose back to its entity as a new Position.
 */
public class PositionPublisher implements PhysicsFrameListener {

    private EntityData ed;

    public PositionPublisher( EntityData ed ) {
        this.ed = ed;
    }

    @Override
    public void beginStep( StepTime time ) {
    }

    @Override
    public void update( EntityId id, Vec3d pos, Quatd orient ) {
        // The physics system reuses pos and orient, so the component gets copies
        ed.setComponent(id, new Position(new Vec3d(pos.x, pos.y, pos.z),
                                         new Quatd(orient.x, orient.y, orient.z, orient.w)));
    }

    @Override
    public void endStep() {
    }
}
