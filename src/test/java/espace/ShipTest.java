/*
 * Flies the ship with real key presses from java.awt.Robot and checks the results through the
 * entity data and the ship's model. One test removes every other shaped entity, holds Up and then
 * Left, and measures the ship's motion along and across its nose and how far the nose turned. The
 * other holds W, then S, then nothing, and watches the model's jets node and the audio node kept
 * in its control's thrustSound field.
 */
package espace;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.scene.Node;
import com.jme3.scene.control.AbstractControl;
import com.simsilica.es.EntityId;

import espace.es.Position;
import espace.es.ShapeType;
import espace.es.ShipInput;
import espace.mathd.Vec3d;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;

public class ShipTest extends LiveGame {

    /**
     * Presses or releases a key on the X display the game's window is on, as a player would.
     */
    private static void key( int code, boolean pressed ) throws Exception {
        Robot robot = new Robot();
        // With no window manager, keys go to the window under the pointer
        robot.mouseMove(640, 360);
        if( pressed ) {
            robot.keyPress(code);
        } else {
            robot.keyRelease(code);
        }
        robot.waitForIdle();
    }

    private static Position shipPosition( EntityId ship ) throws Exception {
        return call(() -> ed.getComponent(ship, Position.class));
    }

    @Test
    public void keysFlyTheShip() throws Exception {
        EntityId ship = call(() -> ed.findEntity(null, ShipInput.class));
        // Clear the meteors so that nothing knocks the ship about
        call(() -> {
            for( EntityId id : ed.findEntities(null, ShapeType.class) ) {
                if( !id.equals(ship) ) {
                    ed.removeEntity(id);
                }
            }
            return true;
        });
        // Gives the game time to apply the removals before the start position is read.
        Thread.sleep(200);

        Position start = shipPosition(ship);
        key(KeyEvent.VK_UP, true);
        Thread.sleep(1000);
        key(KeyEvent.VK_UP, false);
        Position flown = shipPosition(ship);
        // The nose is model -Y, the same axis the ship's thrust uses, turned into world space by
        // the ship's facing.
        Vec3d forward = start.getFacing().mult(new Vec3d(0, -1, 0));
        double dx = flown.getLocation().x - start.getLocation().x;
        double dy = flown.getLocation().y - start.getLocation().y;
        // along projects the motion onto the nose. The next check keeps the sideways part, the 2D
        // cross product, within a tenth of along, so 5 units forward allows 0.5 units sideways.
        double along = dx * forward.x + dy * forward.y;
        assertTrue("along: " + along, along > 1);
        assertEquals(0, dx * forward.y - dy * forward.x, along * 0.1);

        // Left turns the ship left, counter-clockwise about Z
        key(KeyEvent.VK_LEFT, true);
        Thread.sleep(500);
        key(KeyEvent.VK_LEFT, false);
        Vec3d nose = shipPosition(ship).getFacing().mult(new Vec3d(0, -1, 0));
        // A positive cross product of the old nose with the new one means the nose swung
        // counter-clockwise.
        assertTrue("turned: " + nose, forward.x * nose.y - forward.y * nose.x > 0.1);
    }

    @Test
    public void thrustShowsTheJetsAndPlaysTheSound() throws Exception {
        EntityId ship = call(() -> ed.findEntity(null, ShipInput.class));
        ModelState models = app.getStateManager().getState(ModelState.class);
        waitUntil(() -> models.getModel(ship) != null && models.getModel(ship).getChild("jets") != null);
        Node jets = (Node)call(() -> models.getModel(ship).getChild("jets"));
        AbstractControl control = call(() -> models.getModel(ship).getControl(AbstractControl.class));
        // The sound is read by reflection from a private field named thrustSound on the model's
        // control.
        Field field = control.getClass().getDeclaredField("thrustSound");
        field.setAccessible(true);
        AudioNode sound = (AudioNode)field.get(control);

        key(KeyEvent.VK_W, true);
        Thread.sleep(150);
        float growing = call(() -> jets.getLocalScale().y);
        Thread.sleep(350);
        // The jets' y scale must still be growing between 150 and 500 ms after W goes down.
        assertTrue(call(() -> jets.getLocalScale().y) > growing);
        assertEquals(0, call(() -> jets.getLocalTranslation().x), 0.001);
        assertEquals(AudioSource.Status.Playing, call(() -> sound.getStatus()));
        assertTrue(call(() -> sound.getVolume()) > 0);

        // Reverse thrust moves the jets to the nose and points them the other way
        key(KeyEvent.VK_W, false);
        key(KeyEvent.VK_S, true);
        Thread.sleep(300);
        // Under reverse thrust, the jets sit at x 9.9 in the model and a negative y scale flips
        // them.
        assertEquals(9.9, call(() -> jets.getLocalTranslation().x), 0.001);
        assertTrue(call(() -> jets.getLocalScale().y) < 0);

        key(KeyEvent.VK_S, false);
        Thread.sleep(500);
        // Half a second after S is released, the jets are scaled to zero and the sound has
        // stopped.
        assertEquals(0, call(() -> jets.getLocalScale().y), 0.0001);
        assertEquals(AudioSource.Status.Stopped, call(() -> sound.getStatus()));
    }
}
