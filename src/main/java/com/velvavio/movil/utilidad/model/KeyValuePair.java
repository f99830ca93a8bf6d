/*
 * Pairs a string key with a string value, exposed both as public fields and through accessors, and
 * carries an extra untyped tag object.
 */
package com.velvavio.movil.utilidad.model;

public class KeyValuePair {

    public String key;
    public String value;
    private Object tag;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Object getTag() { return tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTag(Object object) { tag = object;
    }
}
