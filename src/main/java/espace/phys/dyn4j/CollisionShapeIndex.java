package espace.phys.dyn4j;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collision shapes of each type, read from a JSON resource: an object keyed by type name,
 * each a list of fixtures {"density", "friction", "bounce", "shape": [x0, y0, x1, y1, ...]}.
 */
public class CollisionShapeIndex {

    private Map<String, List<CollisionShape>> index = new HashMap<>();

    public CollisionShapeIndex( String resource ) {
        // A missing resource gives a null stream, and the constructor throws. The reader is closed
        // even if parsing fails.
        try( Reader in = new InputStreamReader(getClass().getResourceAsStream(resource), StandardCharsets.UTF_8) ) {
            // Gson reads numbers in untyped maps as Double, so CollisionShape gets density,
            // friction, bounce and the shape's coordinates as doubles.
            Map<String, List<Map<String, Object>>> data
                = new Gson().fromJson(in, new TypeToken<Map<String, List<Map<String, Object>>>>(){}.getType());
            for( Map.Entry<String, List<Map<String, Object>>> entry : data.entrySet() ) {
                List<CollisionShape> list = new ArrayList<>();
                for( Map<String, Object> values : entry.getValue() ) {
                    list.add(new CollisionShape(values));
                }
                index.put(entry.getKey(), list);
            }
        } catch( IOException e ) {
            // I/O errors become unchecked, so a bad resource fails construction.
            throw new RuntimeException("Error reading:" + resource, e);
        }
    }

    /**
     * Returns the shapes of the type, or an empty list for a type with none.
     */
    public List<CollisionShape> getShapes( String type ) {
        // The empty list is immutable and shared, so callers must not add to it.
        return index.getOrDefault(type, Collections.emptyList());
    }
}
