package espace;

import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;
import com.jme3.math.Vector3f;
import com.jme3.system.AppSettings;
import com.simsilica.lemur.GuiGlobals;

/**
 * Starts the game: a 1280x720 window looking straight down on the 128 x 72 world.
 */
public class Main extends SimpleApplication {

    public static void main( String... args ) {
        new Main().start();
    }

    public Main() {
        // No fly camera or other default states
        super(new AppState[0]);
        AppSettings settings = new AppSettings(true);
        settings.setResolution(1280, 720);
        settings.setTitle("espace");
        setSettings(settings);
        // Starts at once, without the settings dialog.
        setShowSettings(false);
    }

    @Override
    public void simpleInitApp() {
        GuiGlobals.initialize(this);
        // Lemur's focus navigation would take the arrow keys, which fly the ship here
        GuiGlobals.getInstance().getFocusNavigationState().setEnabled(false);

        cam.setParallelProjection(true);
        // Left -64 to right 64 and bottom -36 to top 36 give 128 by 72 world units, which is 10
        // pixels per unit on the 1280x720 window.
        cam.setFrustum(1, 1000, -64, 64, 36, -36);
        // Centered, so the view spans 0 to 128 by 0 to 72. Sprites at z 0 lie 10 away, between
        // near 1 and far 1000.
        cam.setLocation(new Vector3f(64, 36, 10));

        // PlayerState looks up the entity data and movement when it starts, so they come first
        stateManager.attachAll(new EntityDataState(), new MovementState(), new ModelState(),
                               new GameSystemsState(), new PlayerState(), new ShipAnimationState());
    }
}
