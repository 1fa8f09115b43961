/*
 * Holds objects registered by class and runs the added systems in the order they were added. Each
 * lifecycle method walks that list once. A system can look up registered objects from its own
 * initialize onward, because the manager is handed to it just before that call.
 */
package espace.sim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what is registered by type and runs the added systems in the order they were added.
 */
public class GameSystemManager {

    private Map<Class<?>, Object> registry = new HashMap<>();
    private List<AbstractGameSystem> systems = new ArrayList<>();

    public <T> void register( Class<T> type, T object ) {
        // Registering the same class again replaces the earlier object.
        registry.put(type, object);
    }

    public <T> T get( Class<T> type ) {
        // Returns null for a class that was never registered; the cast checks the object's type.
        return type.cast(registry.get(type));
    }

    public void addSystem( AbstractGameSystem system ) {
        systems.add(system);
    }

    public void initialize() {
        for( AbstractGameSystem system : systems ) {
            system.initialize(this);
        }
    }

    public void start() {
        for( AbstractGameSystem system : systems ) {
            system.start();
        }
    }

    public void update( double tpf ) {
        // One StepTime is shared by every system in this step.
        StepTime time = new StepTime(tpf);
        for( AbstractGameSystem system : systems ) {
            system.update(time);
        }
    }

    public void stop() {
        for( AbstractGameSystem system : systems ) {
            system.stop();
        }
    }

    public void terminate() {
        for( AbstractGameSystem system : systems ) {
            system.terminate();
        }
    }
}
