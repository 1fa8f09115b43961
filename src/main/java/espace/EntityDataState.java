/*
 * Owns one entity data store for the game, created with the state and handed to other states
 * through getEntityData.
 */
package espace;

import com.jme3.app.Application;
import com.simsilica.es.EntityData;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.lemur.event.BaseAppState;

/**
 * Holds the game's entity data.
 */
public class EntityDataState extends BaseAppState {

    private EntityData ed = new DefaultEntityData();

    public EntityData getEntityData() {
        return ed;
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
        // The store is closed at cleanup, so no state may read from it once this one is detached.
        ed.close();
    }

    @Override
    protected void enable() {
    }

    @Override
    protected void disable() {
    }
}
