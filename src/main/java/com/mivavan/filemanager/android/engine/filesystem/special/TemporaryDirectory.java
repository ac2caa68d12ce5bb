/*
 * Virtual directory that lists the items held in the shared temporary box. It is reachable at PATH
 * through the special entry factory. It adds a clear action at the head of the standard
 * logic-directory menu.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.content.res.Resources;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.TempBoxHolder;

import java.io.IOException;
import java.util.ArrayList;

public class TemporaryDirectory extends SemiSystemDirectory {
    public TemporaryDirectory(Context context) {
        super(context);
    }

    /**
     * The factory compares incoming paths against this constant to build this directory.
     */
    public static final String PATH = "mivavan://temp";

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // The children are whatever the TempBoxHolder singleton holds at the time of the call, so
        // the listing reflects later additions without any refresh here.
        ArrayList<ExplorerEntry> childs = TempBoxHolder.getInstance()
                .getAll();
        return childs;
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.temp_files);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_temporary;
    }

    @Override
    public ActionSet getActions(Context context) {
        // The Resources come from the context passed in rather than the entry's own context, so
        // strings follow the caller's configuration.
        Resources res = context.getResources();

        ActionSet actions = super.getActions(context);
        // Index 0 puts the clear action before the inherited logic-directory actions.
        actions.add(
                0,
                new ActionInfo(res.getString(R.string.clear_temps),
                        res.getDrawable(R.drawable.clear), R.id.action_clear_temp));

        return actions;
    }
}
