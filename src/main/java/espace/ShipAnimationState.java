/*
 * Animates the thruster jets and engine sound of each entity that has a ShipInput by attaching a
 * ShipControl to that entity's model node from ModelState. initialize builds a jet node template
 * and a looping sound template, and each control clones both, so the templates must exist before
 * the first control is created. enable acquires the ShipInput entity set and processes what it
 * holds, update applies set changes each frame, and disable detaches the controls and releases the
 * set. The controls map remembers which control belongs to which entity, so removal does not
 * depend on the model still being found.
 */
package espace;

import com.jme3.app.Application;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.FastMath;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.event.BaseAppState;

import espace.es.ShipInput;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ShipAnimationState extends BaseAppState {

    private EntityData ed;
    private EntitySet ships;
    private ModelState models;
    private Node jetsTemplate;
    private AudioNode thrustSoundTemplate;
    /**
     * Keyed by entity id. An entry is added when a control is first attached to a ship and removed
     * in removeShips.
     */
    private Map<EntityId, ShipControl> controls = new HashMap<>();

    @Override
    protected void initialize( Application app ) {
        this.ed = getState(EntityDataState.class).getEntityData();
        this.models = getState(ModelState.class);

        // Loaded once as a streamed, non-positional, looping sound; each ShipControl plays its own
        // clone.
        this.thrustSoundTemplate = new AudioNode(app.getAssetManager(), "Sounds/thrust2.ogg", true, true);
        this.thrustSoundTemplate.setPositional(false);
        this.thrustSoundTemplate.setLooping(true);
        this.thrustSoundTemplate.setReverbEnabled(false);

        // The models scale down but we would like thruster jets
        // to remain a standard size when they are produced.  Rather
        // than adjusting all of the numbers, we'll just handle that
        // at the end.
        Node jets = jetsTemplate = new Node("jets");
        // Initial offset only, since controlUpdate overwrites this translation every frame with
        // the same 66 * jetScale on y.
        jets.move(0, 66, -1);
        // Each jet quad is 14 by 31 units before the node's 0.1 scale.
        Quad jet = new Quad(24-10, 33-2);
        Geometry geom = new Geometry("jet", jet);
        Texture tex = GuiGlobals.getInstance().loadTexture("Textures/fire07.png", false, false);
        Material mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
        // Additive blending makes the flame texture brighten whatever lies beneath it instead of
        // covering it.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.AlphaAdditive);
        geom.setMaterial(mat);
        geom.move(-7, 0, 0);
        // The two moves add up, leaving this jet at x = 17, y = -2 and the second jet at x = 67, y
        // = -2.
        geom.move(24, -2, 0);
        jets.attachChild(geom);

        jet = new Quad(24-10, 33-2);
        geom = new Geometry("jet", jet);
        // Both jets share one material, so a change to it shows on both.
        geom.setMaterial(mat);
        geom.move(-7, 0, 0);
        geom.move(74, -2, 0);
        jets.attachChild(geom);

        // Matches ShipControl's starting jetScale of 0.1.
        jets.setLocalScale(0.1f, 0.1f, 1);
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void enable() {
        ships = ed.getEntities(ShipInput.class);
        ships.applyChanges();
        updateShips(ships);
    }

    @Override
    protected void disable() {
        // Controls come off before release, while the set still lists the ships.
        removeShips(ships);
        ships.release();
    }

    /**
     * Attaches a ShipControl the first time a ship's model is found, and on every call passes the
     * entity's current ShipInput to it. Entities whose model ModelState has not produced yet are
     * skipped, so they only get a control on a later call that includes them.
     */
    protected void updateShips( Set<Entity> set ) {

        for( Entity e : set ) {

            Node ship = models.getModel(e.getId());
            if( ship == null ) {
                continue;
            }

            // A control already on the node is reused, so changed entities just receive new input.
            ShipControl sc = ship.getControl(ShipControl.class);
            if( sc == null ) {
                sc = new ShipControl();
                ship.addControl(sc);
                controls.put(e.getId(), sc);
            }
            sc.setInput(e.get(ShipInput.class));
        }
    }

    protected void removeShips( Set<Entity> set ) {
        for( Entity e : set ) {
            // Found through the map, as ModelState may already have dropped the ship's model
            ShipControl sc = controls.remove(e.getId());
            if( sc != null ) {
                sc.getSpatial().removeControl(sc);
            }
        }
    }

    @Override
    public void update( float tpf ) {
        // Nothing is processed on frames where the set did not change. Removals are handled before
        // additions and changes.
        if( ships.applyChanges() ) {
            removeShips(ships.getRemovedEntities());
            updateShips(ships.getAddedEntities());
            updateShips(ships.getChangedEntities());
        }
    }

    /**
     * Per-ship control that drives jet length, flicker, direction and engine volume from the
     * latest ShipInput. engineThrust ramps between 0 and 1, engineCycle is a flicker phase in
     * radians, and engineDir is the sign of the last nonzero thrust.
     */
    private class ShipControl extends AbstractControl {

        private ShipInput input;

        private Node jets;
        /**
         * Cloned at construction, so initialize must already have built thrustSoundTemplate.
         */
        private AudioNode thrustSound = thrustSoundTemplate.clone();

        private float engineThrust = 0;
        private float engineCycle = 0;
        /**
         * Starts at 0, so the jets have zero scale and stay invisible until the first thrust.
         */
        private float engineDir = 0;
        private float jetScale = 0.1f;

        public ShipControl() {
        }

        @Override
        public void setSpatial( Spatial s ) {
            super.setSpatial(s);
            if( s == null ) {
                // Taken off its ship: the sound loops until stopped, and the jets go too
                thrustSound.stop();
                jets.removeFromParent();
                return;
            }
            Node n = (Node)s;
            // Each ship gets its own copy of the jet node, so scaling one ship's jets leaves the
            // others alone.
            jets = (Node)jetsTemplate.clone();
            n.attachChild(jets);
        }

        public void setInput( ShipInput input ) {
            this.input = input;
        }

        @Override
        protected void controlUpdate( float tpf ) {

            double thrust = input.getThrust();
            // Keep the last direction while idle so the jets fade out where they were
            if( thrust != 0 ) {
                engineDir = (float)Math.signum(thrust);
            }

            // Set our jet params based on thrust
            if( thrust != 0 ) {
                // Ramps at 5 per second, so full thrust is reached 0.2 s after the input starts.
                engineThrust += tpf * 5;
                if( engineThrust > 1 ) {
                    engineThrust = 1;
                }

                // Advances six full cycles per second and wraps back into 0..2pi.
                engineCycle += tpf * FastMath.TWO_PI * 6;
                if( engineCycle > FastMath.TWO_PI ) {
                    engineCycle -= FastMath.TWO_PI;
                }

                // Flicker the jet length a little
                float cos = FastMath.cos(engineCycle);
                float rand = (float)Math.random() * 0.1f - 0.05f;

                // Y length is thrust plus a cosine wobble of up to 0.05 and a random offset in
                // [-0.05, 0.05), floored at 0.1. A negative engineDir flips both axes so the flame
                // points the other way. For example, full thrust with cos = 1 and rand = 0 gives
                // 1.05, which becomes 0.105 after jets.scale.
                jets.setLocalScale(engineDir * 1, engineDir * Math.max(0.1f, engineThrust + cos * 0.05f + rand), 1);
                // scale multiplies the scale just set, and setLocalScale resets it each frame, so
                // the factor never compounds.
                jets.scale(jetScale, jetScale, 1);
                // With jetScale 0.1, the reverse flame sits at (9.9, 4.6) and the forward flame at
                // (0, 6.6).
                if( engineDir < 0 ) {
                    // Reverse thrust jet will be from the bottom
                    jets.setLocalTranslation(99 * jetScale, 46 * jetScale, -1);
                } else {
                    jets.setLocalTranslation(0, 66 * jetScale, -1);
                }

                // play is only called when the sound is not already playing, so the loop is not
                // restarted every frame.
                if( thrustSound.getStatus() != AudioSource.Status.Playing ) {
                    thrustSound.play();
                }
                // Volume follows engineThrust, so it fades in over the same 0.2 s as the jets.
                thrustSound.setVolume(engineThrust);

            } else {
                // The sound cuts off at once, while the jets shrink over up to 0.2 s.
                thrustSound.stop();

                if( engineDir < 0 ) {
                    // Reverse thrust jet will be from the bottom
                    jets.setLocalTranslation(99 * jetScale, 46 * jetScale, -1);
                } else {
                    jets.setLocalTranslation(0, 66 * jetScale, -1);
                }

                // Bring down thrust
                engineThrust -= tpf * 5;
                if( engineThrust < 0 ) {
                    engineThrust = 0;
                }
                // No flicker here: the length tracks engineThrust down to 0, where the jets
                // vanish.
                jets.setLocalScale(engineDir * 1, engineDir * engineThrust, 1);
                jets.scale(jetScale, jetScale, 1);
            }
        }

        @Override
        protected void controlRender( RenderManager rm, ViewPort vp ) {
        }
    }
}
