package espace;

import com.jme3.app.Application;
import com.simsilica.es.EntityData;
import com.simsilica.lemur.event.BaseAppState;

import espace.phys.PhysicsSystem;
import espace.phys.PositionPublisher;
import espace.phys.ShipControlSystem;
import espace.phys.dyn4j.CollisionShapeIndex;
import espace.phys.dyn4j.Dyn4jPhysicsSystem;
import espace.sim.GameSystemManager;

/**
 * Runs the game systems, physics among them, in fixed steps that add up to the frames' time.
 */
public class GameSystemsState extends BaseAppState {

    /**
     * One physics step, dyn4j's default. The ship's forces are set each update and used by the next
     * world step, so each update must step the world once.
     */
    private static final double STEP = 1 / 60.0;

    private GameSystemManager systems = new GameSystemManager();
    private double time;

    @Override
    protected void initialize( Application app ) {
        EntityData ed = getState(EntityDataState.class).getEntityData();
        // The publisher is added before the systems start, so poses from the very first step reach
        // the entities.
        Dyn4jPhysicsSystem physics = new Dyn4jPhysicsSystem();
        physics.addFrameListener(new PositionPublisher(ed));

        // Registered before initialize, because systems look these up by type in their own
        // initialize.
        systems.register(EntityData.class, ed);
        systems.register(CollisionShapeIndex.class, new CollisionShapeIndex("/Shapes/collision-shapes.json"));
        systems.register(PhysicsSystem.class, physics);

        // Ship control first, so its handlers see this frame's input before the world steps
        systems.addSystem(new ShipControlSystem());
        systems.addSystem(physics);
        systems.initialize();
        systems.start();
    }

    @Override
    protected void cleanup( Application app ) {
        // Every system stops before any is terminated, mirroring initialize then start.
        systems.stop();
        systems.terminate();
    }

    @Override
    protected void enable() {
    }

    @Override
    protected void disable() {
    }

    @Override
    public void update( float tpf ) {
        // Time left below one step carries into the next frame. For example, tpf 0.04 runs two
        // steps (0.0333) and keeps about 0.0067.
        time += tpf;
        while( time >= STEP ) {
            // Systems always get the fixed STEP, never tpf, so each step moves the world by the
            // same amount.
            systems.update(STEP);
            time -= STEP;
        }
    }
}
