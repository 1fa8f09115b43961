package espace.es;

import com.simsilica.es.EntityComponent;

/**
 * A fixed post with a beam of the given length, in world units, running from it.
 */
public class Barrier implements EntityComponent {

    private int type;
    private double length;

    /**
     * length is in world units, and type is kept as given.
     */
    public Barrier( int type, double length ) {
        this.type = type;
        this.length = length;
    }

    public double getLength() {
        return length;
    }
}
