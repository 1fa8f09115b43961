/*
 * Tests the dyn4j physics code: a flat number list becoming 2D points, and an entity of unknown
 * shape type still colliding as a circle. The second test drives the game's real systems for
 * simulated frames, reading Position after each.
 */
package espace.phys.dyn4j;

import com.jme3.app.LegacyApplication;
import com.jme3.app.state.AppStateManager;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import espace.EntityDataState;
import espace.GameSystemsState;
import espace.es.Impulse;
import espace.es.MassProperties;
import espace.es.Position;
import espace.es.ShapeType;
import espace.mathd.Vec3d;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class CollisionShapeTest {

    @Test
    public void pairListTurnsIntoPointsAndRefusesAnOddSize() {
        // Pairs (1,2) and (3.5,4) give two points.
        List<Vec3d> points = CollisionShape.toPairs(Arrays.asList(1, 2, 3.5, 4));
        assertEquals(2, points.size());
        assertEquals(3.5, points.get(1).x, 0);
        assertEquals(4, points.get(1).y, 0);
        // An odd count leaves one value unpaired, so the call must throw.
        assertThrows(IllegalArgumentException.class, () -> CollisionShape.toPairs(Arrays.asList(1, 2, 3)));
    }

    @Test
    public void typeWithNoShapesGetsACircleThatStillCollides() {
        // The game's own systems runner, without a window
        AppStateManager states = new LegacyApplication().getStateManager();
        EntityDataState data = new EntityDataState();
        states.attachAll(data, new GameSystemsState());
        EntityData ed = data.getEntityData();

        EntityId e = ed.createEntity();
        ed.setComponents(e, new Position(64, 36), new MassProperties(1), ShapeType.create("noSuchType", ed));
        // Pushed right at 20 units a second, it would pass x 98, where its radius of 30 meets the wall
        double mass = Math.PI * 30 * 30;
        ed.setComponent(ed.createEntity(), new Impulse(e, new Vec3d(mass * 20 * 10, 0, 0), 0));

        double maxX = 0;
        // 180 steps of 1/60 s make three simulated seconds.
        for( int i = 0; i < 180; i++ ) {
            states.update(1 / 60f);
            maxX = Math.max(maxX, ed.getComponent(e, Position.class).getLocation().x);
        }
        // Getting past 90 shows it moved; staying under 98.5 shows the wall stopped it.
        assertTrue("maxX: " + maxX, maxX > 90 && maxX < 98.5);
        // Ending over 5 units short of its peak means it came back.
        assertTrue(ed.getComponent(e, Position.class).getLocation().x < maxX - 5);
    }
}
