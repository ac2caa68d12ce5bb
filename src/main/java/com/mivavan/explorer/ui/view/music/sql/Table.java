/*
 * Pairs a table or view name from sqlite_master with its kind; getName labels views, while
 * getTableName returns the plain name for queries.
 */
package com.mivavan.explorer.ui.view.music.sql;

public class Table {
    private String mName;
    private KIND mKind;

    public Table(String name, KIND kind) {
        this.mName = name;
        this.mKind = kind;
    }

    public String getTableName () {
        return mName;
    }

    public String getName () {
        return mName + (mKind == KIND.VIEW ? " - VIEW" : "");
    }

    public KIND getKind() {
        return mKind;
    }

    public static enum KIND {
        TABLE,VIEW;
    }
}
