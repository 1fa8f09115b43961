package espace.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;

/**
 * Names the collision shapes of an entity, kept as the name's id in the entity data's strings.
 */
public class ShapeType implements EntityComponent {

    private int typeId;

    protected ShapeType( int typeId ) {
        this.typeId = typeId;
    }

    public static ShapeType create( String type, EntityData ed ) {
        // A new name is added to the strings, so equal names always give the same id.
        return new ShapeType(ed.getStrings().getStringId(type, true));
    }

    public int getTypeId() {
        return typeId;
    }

    public String getType( EntityData ed ) {
        return ed.getStrings().getString(typeId);
    }

    @Override
    public String toString() {
        // Shows only the id, because getType needs the entity data to give the name.
        return "ShapeType[typeId=" + typeId + "]";
    }
}
