/*
 * Checks the running game through the entity data and ModelState, doing each read on the game
 * thread via call. One test waits for the ship's model, then expects 26 entities with a ModelType,
 * each with a model. The other waits until no Impulse is left and takes each shaped entity's
 * Position. After three seconds it expects each of those entities to have moved, more than half to
 * have turned, and each model to sit near its entity's position with its center inside the 128 by
 * 72 world.
 */
package espace;

import com.jme3.math.Vector3f;
import com.simsilica.es.EntityId;

import espace.es.Impulse;
import espace.es.ModelType;
import espace.es.Position;
import espace.es.ShapeType;
import espace.es.ShipInput;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameTest extends LiveGame {

    @Test
    public void startShowsAModelForEachEntity() throws Exception {
        ModelState models = app.getStateManager().getState(ModelState.class);
        // The wait ends once ModelState has built a model for the entity that has a ShipInput.
        waitUntil(() -> models.getModel(ed.findEntity(null, ShipInput.class)) != null);
        Set<EntityId> typed = call(() -> ed.findEntities(null, ModelType.class));
        assertEquals(26, typed.size());
        for( EntityId id : typed ) {
            assertNotNull(call(() -> models.getModel(id)));
        }
    }

    @Test
    public void meteorFieldMovesInsideTheWalls() throws Exception {
        ModelState models = app.getStateManager().getState(ModelState.class);
        waitUntil(() -> ed.findEntities(null, Impulse.class).isEmpty());
        Map<EntityId, Position> start = new HashMap<>();
        for( EntityId id : call(() -> ed.findEntities(null, ShapeType.class)) ) {
            start.put(id, call(() -> ed.getComponent(id, Position.class)));
        }
        Thread.sleep(3000);

        int turned = 0;
        for( EntityId id : start.keySet() ) {
            Position from = start.get(id);
            Position pos = call(() -> ed.getComponent(id, Position.class));
            double dx = pos.getLocation().x - from.getLocation().x;
            double dy = pos.getLocation().y - from.getLocation().y;
            // A squared distance above 0.01 means the entity moved more than 0.1 world units.
            assertTrue("moved", dx * dx + dy * dy > 0.01);
            if( Math.abs(pos.getFacing().z - from.getFacing().z) > 0.01 ) {
                turned++;
            }
            // The model follows its body, a frame behind, and its sprite stays inside the walls
            Vector3f at = call(() -> models.getModel(id).getLocalTranslation().clone());
            assertEquals(pos.getLocation().x, at.x, 1);
            assertEquals(pos.getLocation().y, at.y, 1);
            Vector3f center = call(() -> models.getModel(id).getWorldBound().getCenter().clone());
            assertTrue(center.toString(), center.x > 0 && center.x < 128 && center.y > 0 && center.y < 72);
        }
        // Integer division sets the bar: with 10 entities, 10 / 2 is 5, so at least 6 must show a
        // facing z change above 0.01.
        assertTrue("turned: " + turned, turned > start.size() / 2);
    }
}
