package com.mivavan.explorer.core.util;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

public class PropertiesProvider$SimplePropertiesProvider extends PropertiesProvider {
    /**
     * The given list itself, not a copy, replaces the base list, so later changes to it show
     * through.
     */
    public PropertiesProvider$SimplePropertiesProvider(ExplorerEntry file, ArrayList<NameValuePair.StringNameValuePair> properties) {
        super(file);

        mProperties = properties;
    }

    @Override
    public void loadProperties() {
        // No need
    }
}
