package espace.sim;

/**
 * A system run by a GameSystemManager: initialized and started in order, updated each step,
 * then stopped and terminated.
 */
public abstract class AbstractGameSystem {

    private GameSystemManager manager;

    protected abstract void initialize();

    protected abstract void terminate();

    public void start() {
    }

    public void update( StepTime time ) {
    }

    public void stop() {
    }

    protected <T> T getSystem( Class<T> type ) {
        // Returns null for a type that nobody registered.
        return manager.get(type);
    }

    /**
     * Only the manager calls this. It sets itself first, so getSystem already works in the
     * subclass initialize.
     */
    void initialize( GameSystemManager manager ) {
        this.manager = manager;
        initialize();
    }
}
