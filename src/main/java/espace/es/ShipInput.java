/*
 * Component holding the pilot's controls, which can only be read or replaced.
 */
package espace.es;

import com.simsilica.es.EntityComponent;

/**
 * The pilot's thrust and turn, each -1 to 1.
 */
public class ShipInput implements EntityComponent {

    private double thrust;
    private double turn;

    public ShipInput() {
    }

    /**
     * Returns a new component and leaves this one unchanged, so the result must be set on the
     * entity again.
     */
    public ShipInput changeMovement( double thrust, double turn ) {
        ShipInput result = new ShipInput();
        result.thrust = thrust;
        result.turn = turn;
        return result;
    }

    public double getThrust() {
        return thrust;
    }

    public double getTurn() {
        return turn;
    }
}
