package gr.mivilin.extras;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects into Base64 text (e.g. for a Bundle).
 */
public class ObjectSerializeDeserialize {

    /**
     * The object (and everything it holds, which must be Serializable) as Base64 text; null when
     * it cannot be serialized.
     */
    public static String ObjectSerialization(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
