/*
 * Holds a list of name/value properties for one ExplorerEntry. Subclasses fill the list through
 * loadProperties, and callers read it by position. Listeners are told when a property is added.
 */
package com.mivavan.explorer.core.util;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

public abstract class PropertiesProvider {
    protected ExplorerEntry mFile;
    public ArrayList<NameValuePair.StringNameValuePair> mProperties = new ArrayList<NameValuePair.StringNameValuePair>();

    public PropertiesProvider.PropertiesListener mListener;

    public PropertiesProvider(ExplorerEntry file){
        mFile = file;
        // loadProperties runs inside the superclass constructor, before any subclass field
        // initializers have run.
        loadProperties();
    }

    public abstract void loadProperties();

    /**
     * The listener fires after each single addition. It is not set yet while the constructor is
     * loading properties.
     */
    public void addProperties(NameValuePair.StringNameValuePair property) {
        mProperties.add(property);
        if (mListener != null)
            mListener.onChanged();
    }

    public void setPropertiesListener(PropertiesProvider.PropertiesListener listener){
        mListener = listener;
    }


    public int getCount() {
        return mProperties.size();
    }


    /**
     * position must be within 0 and getCount() - 1, or ArrayList throws.
     */
    public String getPropertyName(int position) {
        return mProperties.get(position).getName();
    }


    public String getPropertyValue(int position) {
        return mProperties.get(position).getValue();
    }

    public ExplorerEntry getFile() {
        return mFile;
    }

    /**
     * By default no property is interactive, and performing one does nothing and returns false.
     */
    public boolean performProperties(Context context, int position) {
        return false;
    }

    public boolean interactiveAble(int position) {
        return false;
    }

    public void performExtra() {

    }

    public void onDismiss() {

    }

    public interface PropertiesListener {
        void onChanged();
    }

    public static class SimplePropertiesProvider extends PropertiesProvider {
        public SimplePropertiesProvider(ExplorerEntry file, ArrayList<NameValuePair.StringNameValuePair> properties) {
            super(file);

            // The list passed in replaces the one created by the superclass, so later additions go
            // into the caller's list.
            mProperties = properties;
        }

        @Override
        public void loadProperties() {
            // No need
        }
    }
}
