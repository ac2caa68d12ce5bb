package com.mivavan.explorer.engine;

/**
 * Receives config changes and exposes a baseline through getOriginalConfig.
 */
public interface IConfigChangedListener {
    ExplorerConfig getOriginalConfig();

    void onConfigChanged(ExplorerConfig explorerConfig);
}
