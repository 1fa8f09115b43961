/*
 * Component giving an entity's mass; it has no getter.
 */
package espace.es;

import com.simsilica.es.EntityComponent;

public class MassProperties implements EntityComponent {

    private double mass;

    public MassProperties( double mass ) {
        this.mass = mass;
    }
}
