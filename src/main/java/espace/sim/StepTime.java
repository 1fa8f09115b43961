package espace.sim;

/**
 * The time of one update of the game systems.
 */
public class StepTime {

    private double tpf;

    /**
     * tpf is in seconds; GameSystemsState always passes its fixed 1/60 step.
     */
    public StepTime( double tpf ) {
        this.tpf = tpf;
    }

    /**
     * Returns the seconds this step covers.
     */
    public double getTpf() {
        return tpf;
    }
}
