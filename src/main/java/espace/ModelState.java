/*
 * Mirrors entities that have both a Position and a ModelType into the scene graph. On enable it
 * attaches a root node and builds a model for every matching entity. Each update applies the
 * entity set's changes: it drops the models of removed entities, then creates or moves the models
 * of added and changed ones. Models are kept by entity id in a map that getModel reads. Disabling
 * detaches and forgets them all, so the next enable rebuilds them from the entity data.
 */
package espace;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.EntitySet;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.event.BaseAppState;

import espace.es.ModelType;
import espace.es.Position;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a model in the scene for each entity with a Position and a ModelType: a node at the
 * entity's position holding a quad textured with Textures/type.png.
 */
public class ModelState extends BaseAppState {

    private EntityData ed;
    private EntitySet entities;
    private Node modelRoot = new Node("models");
    /**
     * One node per tracked entity id; an entry is added when the model is first built and removed
     * along with its entity.
     */
    private Map<EntityId, Node> models = new HashMap<>();

    public Node getModel( EntityId id ) {
        return models.get(id);
    }

    protected Node createModel( Entity e ) {
        String type = e.get(ModelType.class).getType(ed);
        // The file name comes from the model type's name, so a type named rock loads
        // Textures/rock.png.
        Texture tex = GuiGlobals.getInstance().loadTexture("Textures/" + type + ".png", false, false);
        Material mat = GuiGlobals.getInstance().createMaterial(tex, false).getMaterial();
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

        // The quad is the image's size in pixels, scaled down to world units inside the node
        Geometry geom = new Geometry(type, new Quad(tex.getImage().getWidth(), tex.getImage().getHeight()));
        geom.setMaterial(mat);
        // At 0.1 scale, a 100 by 50 pixel image spans 10 by 5 world units; z stays at 1 because
        // the quad is flat.
        geom.setLocalScale(0.1f, 0.1f, 1);
        // Sprites have see-through parts, so they draw after opaque things such as the jets
        geom.setQueueBucket(RenderQueue.Bucket.Transparent);

        Node model = new Node(type);
        model.attachChild(geom);
        return model;
    }

    protected void updateModels( Set<Entity> set ) {
        for( Entity e : set ) {
            Node model = models.get(e.getId());
            if( model == null ) {
                model = createModel(e);
                models.put(e.getId(), model);
                modelRoot.attachChild(model);
            }
            Position pos = e.get(Position.class);
            // Position holds doubles, so each coordinate is narrowed to a float for the scene
            // graph.
            model.setLocalTranslation(new Vector3f((float)pos.getLocation().x, (float)pos.getLocation().y,
                                                   (float)pos.getLocation().z));
            model.setLocalRotation(pos.getFacing().toQuaternion());
        }
    }

    @Override
    protected void initialize( Application app ) {
        this.ed = getState(EntityDataState.class).getEntityData();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void enable() {
        ((SimpleApplication)getApplication()).getRootNode().attachChild(modelRoot);
        entities = ed.getEntities(Position.class, ModelType.class);
        entities.applyChanges();
        updateModels(entities);
    }

    @Override
    protected void disable() {
        modelRoot.removeFromParent();
        // Enable asks for a fresh set, so the map is cleared here rather than keeping nodes for
        // the released set.
        entities.release();
        modelRoot.detachAllChildren();
        models.clear();
    }

    @Override
    public void update( float tpf ) {
        // Frames with no changes touch nothing. Removals come first, so a removed entity's node is
        // detached before added and changed entities are placed.
        if( entities.applyChanges() ) {
            for( Entity e : entities.getRemovedEntities() ) {
                models.remove(e.getId()).removeFromParent();
            }
            updateModels(entities.getAddedEntities());
            updateModels(entities.getChangedEntities());
        }
    }
}
