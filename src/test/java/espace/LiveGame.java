package espace;

import com.simsilica.es.EntityData;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import static org.junit.Assert.fail;

/**
 * Starts the game as Main does, for the tests that use it running, and runs code on its thread.
 */
public abstract class LiveGame {

    protected static Main app;
    protected static EntityData ed;

    @BeforeClass
    public static void startGame() throws Exception {
        app = new Main();
        app.start();
        // States attached before PlayerState are initialized before it, so the entity data and
        // systems are up once it is.
        waitUntil(() -> app.getStateManager().getState(PlayerState.class).isInitialized());
        ed = call(() -> app.getStateManager().getState(EntityDataState.class).getEntityData());
    }

    @AfterClass
    public static void stopGame() {
        // true waits for the game thread to end, so the next test class can start its own game.
        app.stop(true);
    }

    /**
     * Runs the task on the game's thread. jME takes a null result for a timeout, so tasks return
     * a value.
     */
    protected static <T> T call( Callable<T> task ) throws Exception {
        // Waits up to 30 seconds and throws a TimeoutException after that.
        return app.enqueue(task).get(30, TimeUnit.SECONDS);
    }

    protected static void waitUntil( Callable<Boolean> check ) throws Exception {
        // 30 seconds in all, checking every 50 ms, with each check run on the game thread.
        long end = System.currentTimeMillis() + 30000;
        while( !call(check) ) {
            if( System.currentTimeMillis() > end ) {
                fail("Timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
