/*
 * Seeds the entity world with a fixed field of drifting meteors, six barriers and one player ship,
 * then copies thrust and turn from MovementState onto the ship as a ShipInput component each
 * frame. initialize fetches the EntityData and MovementState before building anything, so
 * createTestWorld and createShipEntity rely on ed already being set, and update relies on
 * shipEntity already existing. Each meteor gets its starting push from a separate Impulse entity
 * that names the meteor, not from a component on the meteor itself.
 */
package espace;

import com.jme3.app.Application;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.lemur.event.BaseAppState;

import espace.es.Barrier;
import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.ModelType;
import espace.es.Position;
import espace.es.ShapeType;
import espace.es.ShipInput;
import espace.es.SphereShape;
import espace.mathd.Quatd;
import espace.mathd.Vec3d;

import java.util.Random;

public class PlayerState extends BaseAppState {

    private EntityData ed;
    private EntityId shipEntity;

    private MovementState move;

    /**
     * update stores whatever changeMovement returns here and on the ship, so each frame builds on
     * the previous input.
     */
    private ShipInput lastInput = new ShipInput();

    protected void createTestWorld() {

        // Placement area is given in screen pixels and scaled down to world units
        double worldScale = 0.1;

        // Points land at least margin pixels inside each edge, so x falls in [80, 1200) and y in
        // [80, 640). After scaling these become [8, 120) and [8, 64) in world units.
        double margin = 80;
        double width = 1280;
        double height = 720;

        // Fixed seed, so the 25 meteors get the same positions, masses, types and pushes on every
        // run.
        Random rand = new Random(1);
        for( int i = 0; i < 25; i++ ) {
            double x = rand.nextDouble() * (width - margin * 2) + margin;
            double y = rand.nextDouble() * (height - margin * 2) + margin;

            x *= worldScale;
            y *= worldScale;

            EntityId e = ed.createEntity();
            ed.setComponent(e, new Position(x, y));
            ed.setComponent(e, new SphereShape(20, new Vec3d()));

            // Mass falls in [500, 2500).
            double mass = rand.nextDouble() * 2000 + 500;
            ed.setComponent(e, new MassProperties(mass));

            // index is 1 to 4. Big meteors use it directly, and the smaller sizes fold it onto two
            // variants below.
            int index = rand.nextInt(4) + 1;
            String type;
            double impulseScale = 1;

            if( i < 10 ) {
                // Big meteors
                type = "meteorBrown_big" + index;
            } else if( i < 15 ) {
                // Med
                index = (index-1) % 2;
                // Maps 1..4 onto 1 or 3. For example, 4 gives (4-1)%2 = 1 and then 1*2+1 = 3,
                // while 2 gives 0 and then 1.
                index = index*2 + 1;
                type = "meteorBrown_med" + index;
                impulseScale = 0.4;
            } else if( i < 20 ) {
                // Small
                index = 1 + (index-1) % 2;
                // Maps 1..4 onto 1 or 2. For example, 3 gives 1+(2%2) = 1 and 4 gives 1+(3%2) = 2.
                type = "meteorBrown_small" + index;
                impulseScale = 0.2;
            } else {
                // Tiny
                index = 1 + (index-1) % 2;
                type = "meteorBrown_tiny" + index;
                impulseScale = 0.01;
            }

            System.out.println("Meteor type:" + type);

            ed.setComponent(e, ModelType.create(type, ed));
            ed.setComponent(e, ShapeType.create(type, ed));

            // Apply some random movement
            EntityId force = ed.createEntity();
            x = rand.nextDouble() * 2 - 1;
            y = rand.nextDouble() * 2 - 1;
            // A zero vector has no direction to normalize, so it is forced to point along +x.
            if( x == 0 && y == 0 ) {
                // Better not be 0,0
                x = 1;
            }
            Vec3d dir = new Vec3d(x, y, 0).normalizeLocal();
            System.out.println("Dir before:" + dir);
            // Push strength is 60000 * 0.1 * impulseScale, which is 6000 for big, 2400 for medium,
            // 1200 for small and 60 for tiny meteors.
            dir.multLocal(60000 * worldScale * impulseScale);
            System.out.println("Dir after:" + dir);

            // A little bit of torque
            double angle = (rand.nextDouble() * Math.PI) - Math.PI * 0.5;
            ed.setComponent(force, new Impulse(e, dir, angle));
        }

        // Barriers placed by hand
        EntityId e = ed.createEntity();
        // The barriers are placed directly in world units with fixed rotations about z, and their
        // Barrier values are passed as given.
        ed.setComponents(e, new Position(new Vec3d(2,70,0), new Quatd().fromAngles(0, 0, -Math.PI * 0.5)),
                            new Barrier(1, 32));
        e = ed.createEntity();
        ed.setComponents(e, new Position(new Vec3d(34, 70, 0), new Quatd().fromAngles(0, 0, -Math.PI * 0.5)),
                            new Barrier(1, 32));
        e = ed.createEntity();
        ed.setComponents(e, new Position(new Vec3d(66, 70, 0), new Quatd().fromAngles(0, 0, -Math.PI * 0.5)),
                            new Barrier(1, 0));

        e = ed.createEntity();
        ed.setComponents(e, new Position(new Vec3d(20, 20, 0), new Quatd().fromAngles(0, 0, -Math.PI / 6)),
                            new Barrier(0, 32));
        e = ed.createEntity();
        ed.setComponents(e, new Position(new Vec3d(52, 20, 0), new Quatd().fromAngles(0, 0, Math.PI * 0.5)),
                            new Barrier(0, 32));
        e = ed.createEntity();
        ed.setComponents(e, new Position(new Vec3d(32+4, 60-12.29, 0), new Quatd().fromAngles(0, 0, -Math.PI * 5 / 6)),
                            new Barrier(0, 32));
    }

    protected void createShipEntity() {
        double worldScale = 0.1;

        shipEntity = ed.createEntity();
        // Starts the ship at (68, 36) in world units, using the same 0.1 pixel-to-world scale as
        // the meteors.
        ed.setComponent(shipEntity, new Position(680 * worldScale, 360 * worldScale));
        ed.setComponent(shipEntity, new MassProperties(1));
        String type = "playerShip1_blue";
        ed.setComponent(shipEntity, ModelType.create(type, ed));
        ed.setComponent(shipEntity, ShapeType.create(type, ed));
    }

    @Override
    protected void initialize( Application app ) {
        this.ed = getState(EntityDataState.class).getEntityData();
        this.move = getState(MovementState.class);

        createTestWorld();
        createShipEntity();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void enable() {
    }

    @Override
    protected void disable() {
    }

    @Override
    public void update( float tpf ) {
        // Runs every frame whether or not the controls changed, so the ship's ShipInput keeps
        // mirroring the current MovementState thrust and turn.
        lastInput = lastInput.changeMovement(move.getThrust(), move.getTurn());
        ed.setComponent(shipEntity, lastInput);
    }
}
