/*
 * Drives a 2D dyn4j World from entity data: entities with Position, MassProperties and ShapeType
 * become dynamic bodies, entities with Position and Barrier become immovable barrier bodies, and
 * Impulse entities are consumed as one-shot kicks. start() needs the EntityData and
 * CollisionShapeIndex that initialize() fetches, and it seeds the world from the current entity
 * sets. Each update() syncs set changes into the world, applies pending impulses, runs control
 * handlers, steps the world, and then reports every mobile body's position and rotation to frame
 * listeners between beginStep and endStep. Several arrays cache the contents of a list or map and
 * are set to null whenever that collection changes, so they are rebuilt on next use.
 */
package espace.phys.dyn4j;

import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;

import espace.es.Barrier;
import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.Position;
import espace.es.ShapeType;
import espace.mathd.Quatd;
import espace.mathd.Vec3d;
import espace.phys.ControlHandler;
import espace.phys.PhysBody;
import espace.phys.PhysicsFrameListener;
import espace.phys.PhysicsSystem;
import espace.sim.AbstractGameSystem;
import espace.sim.StepTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dyn4j.dynamics.Body;
import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.dynamics.World;
import org.dyn4j.geometry.Circle;
import org.dyn4j.geometry.Mass;
import org.dyn4j.geometry.Polygon;
import org.dyn4j.geometry.Rectangle;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dyn4jPhysicsSystem extends AbstractGameSystem implements PhysicsSystem {

    static Logger log =  LoggerFactory.getLogger(Dyn4jPhysicsSystem.class);

    /**
     * Zero-gravity world holding the four static walls built in the constructor plus all entity
     * and barrier bodies.
     */
    private World world;
     
    /**
     * Holds only mobile bodies, keyed by entity; barrier bodies live in barrierCache, so getBody
     * never returns a barrier.
     */
    private Map<EntityId, EntityBody> bodies = new HashMap<>();

    /**
     * Snapshot of bodies.values(); null means stale and getArray rebuilds it.
     */
    private EntityBody[] array;

    private EntityData ed;
    private EntitySet mobiles;

    private EntitySet impulses;
   
    private EntitySet barriers;
    private Map<EntityId, EntityBody> barrierCache = new HashMap<>(); 

    private List<PhysicsFrameListener> frameListeners = new ArrayList<>();
    private PhysicsFrameListener[] frameListenerArray;

    private CollisionShapeIndex shapes;
    /**
     * Fixture lists cached per shape type id, so every body of one type receives the same
     * BodyFixture instances.
     */
    private Map<Integer, List<BodyFixture>> fixtures = new HashMap<>(); 

    private List<EntityBody> controlled = new ArrayList<>();
    private EntityBody[] controlledArray;

    /**
     * Scales wall sizes and collision shape points from pixel-like units into world units, e.g.
     * 1280 * .1 = 128.
     */
    private double worldScale = .1;

    public Dyn4jPhysicsSystem() 
    {
        // The walls enclose a 128 by 72 box: horizontal bars 128 x 0.5 centered at x 64 on y 0 and
        // y 72, vertical bars 0.5 x 72 centered at y 36 on x 0 and x 128.
        world = new World();
        world.setGravity(World.ZERO_GRAVITY);

        // Set up world walls
        Rectangle horz = new Rectangle(1280 * worldScale, 5 * worldScale);
        Rectangle vert = new Rectangle(5 * worldScale, 720 * worldScale);
        Body body;
        
        body = new Body();
        // Arguments are density 1, friction 0 and restitution 1, so contact with a wall loses no
        // speed to bounce damping.
        body.addFixture(horz, 1.0, 0.0, 1.0);
        body.translate(640 * worldScale, 0);
        // Infinite mass keeps the wall static, so collisions never move it.
        body.setMass(Mass.Type.INFINITE);
        world.addBody(body); 

        body = new Body();
        body.addFixture(horz, 1.0, 0.0, 1.0);
        body.translate(640 * worldScale, 720 * worldScale);
        body.setMass(Mass.Type.INFINITE);
        world.addBody(body); 

        body = new Body();
        body.addFixture(vert, 1.0, 0.0, 1.0);
        body.translate(0, 360 * worldScale);
        body.setMass(Mass.Type.INFINITE);
        world.addBody(body); 

        body = new Body();
        body.addFixture(vert, 1.0, 0.0, 1.0);
        body.translate(1280 * worldScale, 360 * worldScale);
        body.setMass(Mass.Type.INFINITE);
        world.addBody(body); 
    }

    @Override
    public void addFrameListener( PhysicsFrameListener l )
    {
        frameListeners.add(l);
        // Nulling the snapshot makes the next fire call rebuild it; a loop already running keeps
        // iterating its old array, so listeners can be added or removed during a callback without
        // a concurrent modification error.
        frameListenerArray = null;
    }

    @Override
    public void removeFrameListener( PhysicsFrameListener l )
    {
        frameListeners.remove(l);
        frameListenerArray = null;
    }

    @Override
    public PhysBody getBody( EntityId id )
    {
        return bodies.get(id);
    }

    private PhysicsFrameListener[] getFrameListenerArray()
    {
        if( frameListenerArray == null )
            frameListenerArray = frameListeners.toArray(new PhysicsFrameListener[frameListeners.size()]);
        return frameListenerArray;
    }

    private EntityBody[] getControlledArray()
    {
        if( controlledArray == null )
            controlledArray = controlled.toArray(new EntityBody[controlled.size()]);
        return controlledArray;
    }

    private EntityBody[] getArray()
    {
        if( array == null )
            array = bodies.values().toArray(new EntityBody[bodies.size()]);
        return array;
    }

    /**
     * Converts one collision shape into a polygon fixture by scaling each point, e.g. (100, 50)
     * becomes (10, 5), and copying density, friction and restitution. The dyn4j Polygon
     * constructor rejects point lists that are not a valid convex outline.
     */
    private BodyFixture toFixture( CollisionShape shape )
    {
        System.out.println("To fixture:" + shape);
        List<Vector2> points = new ArrayList<>();
        for( Vec3d v : shape.getShape() ) {
            System.out.println("adding fixture point for:" + v);
            points.add(new Vector2(v.x * worldScale, v.y * worldScale));
        }
        System.out.println("Creating poly with points:" + points);
        Polygon poly = new Polygon(points.toArray(new Vector2[points.size()]));
        BodyFixture result = new BodyFixture(poly);
        result.setDensity(shape.getDensity());
        result.setFriction(shape.getFriction());
        result.setRestitution(shape.getRestitution());
        return result;
    } 

    /**
     * With create false an unknown type yields null; with create true the list is built once and
     * cached even when empty, so later calls skip the shape lookup.
     */
    private List<BodyFixture> getFixtures( ShapeType type, boolean create )
    {
        List<BodyFixture> result = fixtures.get(type.getTypeId());
        if( result == null && create ) {
            result = new ArrayList<>();
            List<CollisionShape> list = shapes.getShapes(type.getType(ed));
            for( CollisionShape shape : list ) {
                result.add(toFixture(shape));
            }
            fixtures.put(type.getTypeId(), result);
        }
        return result;
    }

    protected void addBodies( Set<Entity> set )
    { 
        for( Entity e : set ) {
            EntityBody b = bodies.get(e.getId());
            if( b == null ) {
                b = new EntityBody(e.getId());
                // ShapeType is guaranteed present because the mobiles set requires it.
                List<BodyFixture> list = getFixtures(e.get(ShapeType.class), true);
                if( list.isEmpty() ) {
                    log.error("No collision info found for type:" + e.get(ShapeType.class));
                    // Fallback so a type with no registered shapes still collides, using a radius
                    // 30 circle with the wall material values.
                    b.addFixture(new Circle(30), 1.0, 0.0, 1.0);
                } else {
                    for( BodyFixture f : list ) {
                        System.out.println("Adding body fixture:" + f);
                        b.addFixture(f); 
                    }
                }  
                Position pos = e.get(Position.class);
                b.translate(pos.getLocation().x, pos.getLocation().y);
                b.rotateAboutCenter(toAngle(pos.getFacing()));                       
                // The no-argument setMass derives mass and center of mass from the fixture
                // densities, so it must come after every fixture is added.
                b.setMass();
                
                System.out.println("Mass before:" + b.getMass());

                System.out.println("Mass:" + b.getMass());
                System.out.println("Center:" + b.getLocalCenter());

                world.addBody(b);
                bodies.put(e.getId(), b);
                array = null; // reset the cache
            }
        }
    }

    protected void updateBodies( Set<Entity> set )
    {
        for( Entity e : set ) {
        }
    }

    protected void removeBodies( Set<Entity> set )
    {        
        for( Entity e : set ) {
            // Clearing the handler also removes the body from the controlled list, so
            // runControlHandler is never reached for a removed body.
            EntityBody b = bodies.remove(e.getId());
            if( b != null ) {
                world.removeBody(b);
                // Drops it from the controlled list and terminates its handler
                b.setControlHandler(null);
            }
            array = null;
        }            
    }

    /**
     * Gets the yaw about Z by rotating the unit X axis and taking atan2 of the result, e.g. a 90
     * degree turn maps X to (0, 1) and gives atan2(1, 0) = π/2; the range is -π to π.
     */
    protected double toAngle( Quatd rot ) 
    {
        // Two ways of computing the angle; the second one is used.
        double result1 = rot.toQuaternion().toAngles(null)[2];
        Vec3d rotatedX = rot.mult(Vec3d.UNIT_X);
        double result2 = Math.atan2(rotatedX.y, rotatedX.x);
        System.out.println("Result1:" + result1);
        System.out.println("Result2:" + result2);
        return result2;        
    } 

    protected void updateBarrier( EntityBody body, Entity barrier )
    {
        Position pos = barrier.get(Position.class);
        // Resetting to the identity transform keeps repeated updates from accumulating on the
        // previous pose.
        body.setTransform(new Transform());
        // Rotating while the body sits at the origin and translating afterwards leaves it exactly
        // at the entity location; translating first would swing the position around the world
        // origin.
        body.rotate(toAngle(pos.getFacing()));
        body.translate(pos.getLocation().x, pos.getLocation().y);        
        System.out.println("world center before:" + body.getWorldCenter());
        System.out.println("world center after:" + body.getWorldCenter());
    }

    /**
     * Each barrier is a post circle of radius 4.55 at its local origin plus, when length is
     * positive, a 1.3 wide beam. Shifting the beam by half its length makes it run from the post
     * outward, e.g. length 10 gives a rectangle centered at (0, 5) spanning y 0 to 10.
     */
    protected void addBarriers( Set<Entity> set )
    { 
        for( Entity e : set ) {
            EntityBody b = barrierCache.get(e.getId());
            if( b == null ) {
                b = new EntityBody(e.getId());
                b.addFixture(new Circle(4.55), 1.0, 0.0, 1.0);
                System.out.println("center before:" + b.getLocalCenter());
                Barrier barrier = e.get(Barrier.class);
                if( barrier.getLength() > 0 ) {
                    double w = 1.3;
                    Rectangle beam = new Rectangle(w, barrier.getLength());
                    beam.translate(0, barrier.getLength()*.5);
                    System.out.println("Beam rect:" + beam);
                    b.addFixture(beam, 1.0, 0.0, 1.0);
                }
                // Infinite mass makes the barrier static; it moves only when updateBarrier
                // rewrites its transform.
                b.setMass(Mass.Type.INFINITE);
                System.out.println("center after:" + b.getLocalCenter());
                updateBarrier(b, e);
                world.addBody(b);
                barrierCache.put(e.getId(), b);
            }
        }
    }

    protected void updateBarriers( Set<Entity> set )
    {
        for( Entity e : set ) {
            EntityBody b = barrierCache.get(e.getId());
            // Changes for barriers that never got a body are ignored.
            if( b == null )
                continue;
            updateBarrier(b, e);
        }
    }

    protected void removeBarriers( Set<Entity> set )
    {        
        for( Entity e : set ) {
            EntityBody b = barrierCache.remove(e.getId());
            world.removeBody(b);
        }            
    }


    @Override
    protected void initialize()
    {
        ed = getSystem(EntityData.class);
        shapes = getSystem(CollisionShapeIndex.class);
    }

    @Override
    public void start()
    {
        // Only entities carrying all three components get dynamic bodies.
        mobiles
            = ed.getEntities(Position.class, MassProperties.class, ShapeType.class);
        mobiles.applyChanges(); // may be unnessary but it set the initial positions
        addBodies(mobiles);

        // This set is refreshed each update before impulses are read, so no initial applyChanges
        // is needed here.
        impulses = ed.getEntities(Impulse.class);

        barriers
            = ed.getEntities(Position.class, Barrier.class);
        barriers.applyChanges(); // may be unnessary but it set the initial positions
        addBarriers(barriers);
    }

    @Override
    public void update( StepTime time )
    {
        // Removals are handled before additions so an entity whose body was just dropped is not
        // skipped by the existing-body check in addBodies.
        if( mobiles.applyChanges() ) {
            removeBodies(mobiles.getRemovedEntities());
            addBodies(mobiles.getAddedEntities());
            updateBodies(mobiles.getChangedEntities());
        }

        if( barriers.applyChanges() ) {
            removeBarriers(barriers.getRemovedEntities());
            addBarriers(barriers.getAddedEntities());
            updateBarriers(barriers.getChangedEntities());
        }

        // Apply any impulse entities to their target bodies and then
        // delete them.
        impulses.applyChanges();
        if( !impulses.isEmpty() ) {
            for( Entity e : impulses ) {
                Impulse imp = e.get(Impulse.class);
                // Targets are looked up among mobile bodies only, so an impulse aimed at a barrier
                // or a vanished entity does nothing.
                EntityBody b = bodies.get(imp.getTarget());
                System.out.println("Apply impulse:" + imp + "  to:" + b);
                if( b != null ) {
                    Vec3d linear = imp.getLinear();
                    double rot = imp.getRotational();
                    System.out.println("Angular velocity before:" + b.getAngularVelocity());

                    // Eh, slow these down by about 10x for now
                    b.applyImpulse(rot * .1);
                    System.out.println("Angular velocity after:" + b.getAngularVelocity());
                    b.applyImpulse(new Vector2(linear.x * .1, linear.y * .1));
                    System.out.println("Angular velocity after2:" + b.getAngularVelocity());
                }
                // delete this entity
                ed.removeEntity(e.getId());
            }
        }

        // Run all control handlers
        for( EntityBody body : getControlledArray() ) {
            // Handlers run before the world step so the forces they apply act during this step.
            body.runControlHandler(time);
        }
        
        // dyn4j accumulates elapsed time and returns true only when at least one fixed step ran;
        // listeners hear nothing on frames without a step.
        if( world.update(time.getTpf()) ) {

            // Notify listeners that an update will be happening
            fireBeginUpdate(time);

            // The finally block guarantees endStep after beginStep even if a listener throws
            // during update.
            try {
                // Then update data for all of the bodies
                for( EntityBody body : getArray() ) {
                    fireUpdate(body);
               }
            } finally {
                fireEndUpdate();
            }
        }
    }

    @Override
    public void stop() 
    {           
        // Releasing the sets stops them tracking entity changes; the dyn4j bodies remain in the
        // world.
        mobiles.release();
        impulses.release();
        barriers.release();
    }

    @Override
    protected void terminate() 
    {        
    }

    private void fireBeginUpdate( StepTime time )
    {
        for( PhysicsFrameListener l : getFrameListenerArray() ) {
            l.beginStep(time);
        }
    }

    /**
     * The same pos and orient objects go to every listener and are overwritten on the next step,
     * so a listener that keeps them must copy them.
     */
    private void fireUpdate( EntityBody body )
    {
        // Just in case it hasn't been done
        body.calculateLocalData();
        
        Vec3d pos = body.getPosition();
        Quatd orient = body.getRotation();
        for( PhysicsFrameListener l : getFrameListenerArray() ) {
            l.update(body.entityId, pos, orient);
        }
    }

    private void fireEndUpdate()
    {
        for( PhysicsFrameListener l : getFrameListenerArray() ) {
            l.endStep();
        }
    }

    /**
     * A dyn4j Body tied to one entity, with reusable position and rotation objects filled by
     * calculateLocalData.
     */
    protected class EntityBody extends Body implements PhysBody {
    
        private EntityId entityId;
        private ControlHandler handler;
        private Vec3d pos = new Vec3d();
        private Quatd orient = new Quatd();
    
        public EntityBody( EntityId entityId ) 
        {
            this.entityId = entityId;
        }

        /**
         *  The physics engine uses the "correct" but silly coordiantes
         *  where the rotational center is defined by the center of mass.
         *  My code prefers the more natural world coordinates where the
         *  location defines the center.  So we have to translate.
         */
        protected void calculateLocalData()
        {
            double rot = getTransform().getRotation();
            Vector2 loc = getWorldCenter();
            Vector2 center = getLocalCenter();
            // Only rotates the local center, giving its world-space offset; e.g. local center (2,
            // 0), rotation 90 degrees and world center (10, 10) give offset (0, 2) and position
            // (10, 8).
            Vector2 offset = getTransform().getTransformedR(center);
            pos.set(loc.x - offset.x, loc.y - offset.y, 0);
            orient.fromAngles(0, 0, rot);
        }

        @Override
        public EntityId getEntityId()
        {
            return entityId;
        }

        protected void runControlHandler( StepTime step )
        {
            // Reached only through the controlled list, whose members always have a non-null
            // handler.
            handler.applyForces(step);
        }
             
        @Override
        public void setControlHandler( ControlHandler handler )
        {
            // The old handler is detached and terminated before the new one is installed, so
            // passing the same handler again terminates and reinitializes it, and passing null
            // just detaches.
            if( this.handler != null ) {
                controlled.remove(this);
                controlledArray = null;
                this.handler.terminate(this);
            }

            this.handler = handler;

            if( this.handler != null ) {
                controlled.add(this);
                controlledArray = null;
                handler.initialize(this);
            }
        }
        
        @Override
        public ControlHandler getControlHandler()
        {
            return handler;
        }
        
        @Override
        public Vec3d getPosition()
        {
            return pos;
        }
        
        @Override
        public Quatd getRotation()
        {
            return orient;   
        }

        @Override
        public void addForce( double x, double y, double z ) 
        {
            // The z component is dropped because the world is 2D; applyForce acts at the center of
            // mass and produces no torque.
            applyForce(new Vector2(x, y)); 
        }

        @Override
        public void addTorque( double a ) 
        {
            applyTorque(a);
        }
    }
}
