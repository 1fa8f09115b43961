/*
 * Turns keyboard keys into two values, thrust and turn, that other code polls through the getters.
 * Initialization maps the keys into the Movement group and registers this state as their listener.
 * Enable and disable switch the group on and off, and valueChanged keeps the latest value of each
 * function.
 */
package espace;

import com.jme3.app.Application;
import com.jme3.input.KeyInput;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.event.BaseAppState;
import com.simsilica.lemur.input.FunctionId;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.lemur.input.InputState;
import com.simsilica.lemur.input.StateFunctionListener;

/**
 * Reads the pilot's keys: W/Up and S/Down thrust forward and back, A/Left and D/Right turn left
 * and right.
 */
public class MovementState extends BaseAppState implements StateFunctionListener {

    public static final String GROUP = "Movement";
    public static final FunctionId F_THRUST = new FunctionId(GROUP, "Thrust");
    public static final FunctionId F_TURN = new FunctionId(GROUP, "Turn");

    private InputMapper inputMapper;
    private double thrust;
    /**
     * Each holds the last value the mapper reported: 1 while a positive key is held, -1 for a
     * negative one, and 0 once released.
     */
    private double turn;

    public double getThrust() {
        return thrust;
    }

    public double getTurn() {
        return turn;
    }

    @Override
    public void valueChanged( FunctionId func, InputState value, double tpf ) {
        if( func == F_THRUST ) {
            thrust = value.asNumber();
        } else if( func == F_TURN ) {
            turn = value.asNumber();
        }
    }

    @Override
    protected void initialize( Application app ) {
        inputMapper = GuiGlobals.getInstance().getInputMapper();
        inputMapper.map(F_THRUST, KeyInput.KEY_W);
        inputMapper.map(F_THRUST, KeyInput.KEY_UP);
        // The Negative mappings make S and Down report -1, so one function covers both directions
        // of thrust.
        inputMapper.map(F_THRUST, InputState.Negative, KeyInput.KEY_S);
        inputMapper.map(F_THRUST, InputState.Negative, KeyInput.KEY_DOWN);
        inputMapper.map(F_TURN, KeyInput.KEY_A);
        inputMapper.map(F_TURN, KeyInput.KEY_LEFT);
        // A and Left report a positive turn, D and Right a negative one.
        inputMapper.map(F_TURN, InputState.Negative, KeyInput.KEY_D);
        inputMapper.map(F_TURN, InputState.Negative, KeyInput.KEY_RIGHT);
        inputMapper.addStateListener(this, F_THRUST, F_TURN);
    }

    @Override
    protected void cleanup( Application app ) {
        inputMapper.removeStateListener(this, F_THRUST, F_TURN);
    }

    @Override
    protected void enable() {
        inputMapper.activateGroup(GROUP);
    }

    @Override
    protected void disable() {
        inputMapper.deactivateGroup(GROUP);
    }
}
