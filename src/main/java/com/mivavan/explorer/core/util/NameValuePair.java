package com.mivavan.explorer.core.util;

/**
 * A name with its value, such as one row of a properties list.
 */
public class NameValuePair<N, V> {
    private final N mName;
    private V mValue;

    public NameValuePair(N name, V value) {
        mName = name;
        mValue = value;
    }

    public N getName() {
        return mName;
    }

    public V getValue() {
        return mValue;
    }

    public void setValue(V value) {
        mValue = value;
    }

    public static class StringNameValuePair extends NameValuePair<String, String> {
        public StringNameValuePair(String name, String value) {
            super(name, value);
        }
    }
}
