/*
 * Decrypts a stream with a cipher from CipherFactory and reads typed, named entries into a Bundle,
 * which holds two maps: name to value and name to ValueType. readEncryptedBundle always returns a
 * Bundle. It is empty when no cipher is given, and it keeps the entries read so far when reading
 * or decoding throws, since those errors are caught and printed. Once a cipher exists, closing the
 * DataInputStream also closes the given stream.
 */
package com.fentedex.cfilter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentedex.cfilter.loader.CipherFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

// Reads a filter bundle: named values (texts, numbers, images) in an encrypted stream.
public class BundleLoader {

    /**
     * The ordinals are the type bytes in the stream, so reordering the constants changes how
     * bundles are read; a byte outside 0..3 throws and ends reading.
     */
    public enum ValueType {
        String, Integer, Float, Bitmap
    }

    public static class Bundle {
        private final Map<String, Object> values = new HashMap<String, Object>();
        private final Map<String, ValueType> types = new HashMap<String, ValueType>();

        /**
         * A repeated key replaces both its value and its type.
         */
        public void put(String key, ValueType type, Object value) {
            values.put(key, value);
            types.put(key, type);
        }

        public Map<String, ValueType> getTypes() {
            return types;
        }

        /**
         * Null when the key is missing, its value is null (an image that failed to decode) or it
         * is of another class; e.g. asking a Float entry for Integer.class gives null rather than
         * a conversion.
         */
        public <T> T get(String key, Class<T> type) {
            Object v = values.get(key);
            return type.isInstance(v) ? type.cast(v) : null;
        }
    }

    // Layout after decryption: int count, then per entry a UTF key, a type ordinal byte and the value
    // (UTF text, int, float, or int length + encoded image bytes).
    public static Bundle readEncryptedBundle(InputStream in, String key) {
        Bundle bundle = new Bundle();
        Cipher cipher = CipherFactory.getDecryptCipher(key);
        if (cipher == null) {
            return bundle;
        }
        DataInputStream data = new DataInputStream(new CipherInputStream(in, cipher));
        try {
            // A negative count reads nothing; entries are read in sequence, so one bad entry stops
            // all later ones.
            int count = data.readInt();
            for (int i = 0; i < count; i++) {
                String name = data.readUTF();
                ValueType type = ValueType.values()[data.readByte()];
                switch (type) {
                    case String:
                        bundle.put(name, type, data.readUTF());
                        break;
                    case Integer:
                        bundle.put(name, type, data.readInt());
                        break;
                    case Float:
                        bundle.put(name, type, data.readFloat());
                        break;
                    case Bitmap:
                        // A negative length throws NegativeArraySizeException, which the catch
                        // below handles like the other runtime errors.
                        byte[] bytes = new byte[data.readInt()];
                        data.readFully(bytes);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        bundle.put(name, type, bitmap);
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                data.close();
            } catch (IOException ignored) {
            }
        }
        return bundle;
    }
}
