package espace.phys;

import com.simsilica.es.EntityId;

/**
 * The physics world as game systems see it, looked up from the manager by this type.
 */
public interface PhysicsSystem {

    public void addFrameListener( PhysicsFrameListener l );

    public void removeFrameListener( PhysicsFrameListener l );

    /**
     * Returns the body of the entity, or null while it has none.
     */
    public PhysBody getBody( EntityId id );
}
