package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type of uniform variable.
 */
public enum UniformType {
    /**
     * The ordinal is the number used in the JSON, Integer 0 and Float 1; reordering these
     * constants changes how existing JSON is read, so new types go at the end.
     */
    Integer(new JsonValueParser() {
        @Override
        public Object parse(String name, JSONObject object) {
            try {
                return object.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }, new UniformAssignment() {
        @Override
        public void assign(int location, Object value) {
            // value must be an Integer; null throws NullPointerException on unboxing and a Float
            // throws ClassCastException.
            GLES20.glUniform1i(location, (Integer) value);
        }
    }),
    Float(new JsonValueParser() {
        @Override
        public Object parse(String name, JSONObject object) {
            try {
                // The double is narrowed to float, so e.g. 0.1 is stored with float precision.
                return (float) object.getDouble(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    }, new UniformAssignment() {
        @Override
        public void assign(int location, Object value) {
            // value must be a Float; null throws NullPointerException on unboxing.
            GLES20.glUniform1f(location, (Float) value);
        }
    });

    final JsonValueParser jsonParser;
    final UniformAssignment assignment;

    /**
     * Each constant pairs a parser with an assignment whose cast matches the type the parser
     * returns.
     */
    UniformType(JsonValueParser jsonParser, UniformAssignment assignment) {
        this.jsonParser = jsonParser;
        this.assignment = assignment;
    }


    /**
     * An interface for assign a value to a uniform.
     */
    public interface UniformAssignment {
        /**
         * Assign a value to a uniform
         *
         * @param location location of the uniform defines in GLES20.
         * @param value    the value, can be cast to a suitable type.
         */
        void assign(int location, Object value);
    }

    /**
     * An interface for parse value from json.
     */
    public interface JsonValueParser {
        /**
         * Parse value from the json
         *
         * @param name   name of the value.
         * @param object the object which the value could be found.
         * @return the value.
         */
        Object parse(String name, JSONObject object);
    }
}
