package espace.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 * Names the model an entity is drawn with, kept as the name's id in the entity data's strings.
 */
public class ModelType implements EntityComponent {

    private int typeId;

    /**
     * Protected so that components come from create, which turns the name into its id.
     */
    protected ModelType( int typeId ) {
        this.typeId = typeId;
    }

    public static ModelType create( String type, EntityData ed ) {
        // true adds a name that is missing, so equal names always share one id.
        return new ModelType(ed.getStrings().getStringId(type, true));
    }

    public int getTypeId() {
        return typeId;
    }

    public String getType( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }
}
