/*
 * Shows a read-only SQLite file as a list of its tables and views, then as one page of rows at a
 * time in an HTML grid. open() fills the list from sqlite_master and shows child 0 of the
 * switcher. A list click goes through onItemClick to openTable, where the inner TableReader
 * queries the whole table into one cursor and renders a page into the WebView on child 1. The
 * previous and next buttons move the reader's offset by its page size and re-render. The database
 * handle and cursor are shared by the view and the reader, so open() must run before any table is
 * chosen.
 */
package com.mivavan.explorer.ui.view.music.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mivavan.explorer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SqliteDbViewer extends FrameLayout implements AdapterView.OnItemClickListener {
    /**
     * Set by open() and read by TableReader for every query; closed when the view is detached.
     */
    private SQLiteDatabase mDb;
    private ViewSwitcher mSwitcher;
    private ListView mTableList;
    private WebView mTableView;
    /**
     * One reader with a page size of 100 rows is reused for every table that is opened.
     */
    private TableReader mReader = new TableReader(100);
    private ArrayList<Table> mTables;

    public SqliteDbViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this frame, so the findViewById calls below find the switcher, list and
        // web view among its children.
        LayoutInflater.from(context).inflate(R.layout.view_sql_viewer, this);

        mSwitcher = (ViewSwitcher) findViewById(R.id.switcher__sql_viewer);
        mTableList = (ListView) findViewById(R.id.list_sql_tables);
        mTableView = (WebView) findViewById(R.id.web_sql_table);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The table cursor is closed before mDb, since it reads from that database.
        if (mReader.mCursor != null) {
            mReader.mCursor.close();
            mReader.mCursor = null;
        }

        if (mDb != null) {
            mDb.close();
        }
    }

    public boolean back () {
        boolean backed = false;
        // Child 1 is the table grid and child 0 the list, so this returns true only when it moves
        // from the grid back to the list.
        if (mSwitcher.getDisplayedChild() == 1) {
            mSwitcher.setDisplayedChild(0);
            mReader.mCursor.close();
            mReader.mCursor = null;
            backed = true;
        }
        return backed;
    }

    public void open(String filePath) {
        mDb = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);

        mTables = new ArrayList<>();

        // Keeps only the sqlite_master rows for tables and views, sorted by name, so indexes and
        // triggers are not listed.
        Cursor cur = mDb.query("sqlite_master", null, "type IN ('table', 'view')", null , null, null, "name ASC");

        if (cur != null) {
            int kindColumn = cur.getColumnIndex("type");
            int nameColumn = cur.getColumnIndex("name");

            if (cur.moveToFirst()) {
                do {
                    // Any type other than "table" is marked VIEW, since the query yields only
                    // these two types.
                    Table table = new Table(cur.getString(nameColumn),
                            cur.getString(kindColumn).equals("table")
                                    ? Table.KIND.TABLE : Table.KIND.VIEW);
                    mTables.add(table);
                } while (cur.moveToNext());
            }
            cur.close();
        }

        mTableList.setAdapter(new TableAdapter(getContext(), mTables));
        mSwitcher.setDisplayedChild(0);
        mTableList.setOnItemClickListener(this);
    }

    private void openTable(Table tbl) {
        mReader.open(tbl);
        // genHtml renders from offset 0, which mReader.open has just set.
        mTableView.loadDataWithBaseURL("faking/url", mReader.genHtml(), "text/html", "UTF-8", null);
        mSwitcher.setDisplayedChild(1);

        // The button listeners are set again each time a table opens, and they use the shared
        // mReader, so they page whichever table is open now.
        findViewById(R.id.btn_previous_rows).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the offset from going below 0: at offset 100 with a limit of 100, previous
                // gives 0, and then previousAvailable is false.
                if (mReader.previousAvailable()) {
                    mReader.previous();
                    mTableView.loadDataWithBaseURL("faking/url", mReader.genHtml(), "text/html", "UTF-8", null);
                }
            }
        });

        findViewById(R.id.btn_next_rows).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 250 rows the pages start at 0, 100 and 200; at 200, 200+100<250 is false,
                // so the last page shows rows 200 to 249.
                if (mReader.nextAvailable()) {
                    mReader.next();
                    mTableView.loadDataWithBaseURL("faking/url", mReader.genHtml(), "text/html", "UTF-8", null);
                }
            }
        });
    }

    // Quotes an SQL identifier so names with spaces, keywords or quotes stay valid
    private static String quoteIdentifier(String name) {
        // Inner double quotes are doubled, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private class TableAdapter extends ArrayAdapter<Table> {
        public TableAdapter(Context context, ArrayList<Table> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView t;
            if (convertView == null) {
                // The inflated layout's root is cast directly to TextView.
                t = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.list_item_simple, null);
            } else {
                t = (TextView) convertView;
            }
            // getName adds the view marker to the name, so views stand out in the list.
            t.setText(getItem(position).getName());
            return t;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int position, long id) {
        // The position indexes the adapter's data, which is mTables in list order.
        Table tbl = (Table) list.getItemAtPosition(position);
        openTable(tbl);
    }

    /**
     * Holds one cursor over the whole table, plus the column names and types; the page shown is
     * rows mOffset to mOffset+mLimit-1.
     */
    private class TableReader {
        private int mLimit;
        private int mOffset;
        private Cursor mCursor;
        private int rowCount;
        private int columnCount;
        private String[] names;
        private HashMap<String, String> typeMap;

        public TableReader(int limit) {
            this.mLimit = limit;
        }

        private void open(Table tbl) {
            // Closes the previous table's cursor before it is replaced.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }

            // The query has no limit and returns all rows and columns, so paging works by moving
            // the cursor position rather than by querying again.
            mCursor = mDb.query(quoteIdentifier(tbl.getTableName()), null, null, null, null, null, null);
            mOffset = 0;
            // rowCount is the bound that nextAvailable checks.
            rowCount = mCursor.getCount();
            columnCount = mCursor.getColumnCount();
            names = mCursor.getColumnNames();

            typeMap = new HashMap<>();

            Cursor typeCursor;

            // Each column's storage type is taken from the first row
            for (String name : names) {
                // Runs one query per column and reads only the first row; if the table has no
                // rows, no type is stored for that column.
                typeCursor = mDb.rawQuery("SELECT TYPEOF(" + quoteIdentifier(name) + ") FROM "
                        + quoteIdentifier(tbl.getTableName()), null);
                if (typeCursor != null) {
                    if (typeCursor.moveToFirst()) {
                        typeMap.put(name, typeCursor.getString(0));
                    }
                    typeCursor.close();
                }
            }

        }

        private String genHtml() {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<head><style>");
            builder.append("* { padding:0; margin:0 }");
            builder.append("td { padding: 7px; border-bottom: solid 1px #ddd; border-right: solid 1px #ddd }");
            builder.append(".odd { background: #eee }");
            builder.append(".header { background: #ccc }");
            builder.append("</style></head>");
            builder.append("<body>");
            builder.append("<table cellpadding='0' cellspacing='0'>");

            builder.append("<tr>");
            for (int i = 0; i < columnCount; i++) {
                builder.append("<td class='header'>").append(TextUtils.htmlEncode(names[i])).append("</td>");
            }
            builder.append("</tr>");

            int rows = 0;
            // moveToPosition fails when the offset is at or past the row count, as in an empty
            // table, so only the header row is drawn.
            if (mCursor.moveToPosition(mOffset)) {
                do {
                    String data;
                    builder.append("<tr>");
                    for (int i = 0; i < columnCount; i++) {
                        // Blob columns show a placeholder and their bytes are never read. A NULL
                        // in the first row gives the type "null", so each cell's own type is checked too.
                        if (typeMap.get(names[i]).equalsIgnoreCase("blob")
                                || mCursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                            data = "&lt;BLOB&gt;";
                        } else {
                            // getString returns null for an SQL NULL, and StringBuilder then
                            // appends the text "null".
                            data = mCursor.getString(i);
                            if (data != null) {
                                data = TextUtils.htmlEncode(data);
                            }
                        }
                        // Columns 1, 3, 5 and so on get the .odd background, so the stripes run
                        // down the columns.
                        if (i % 2 == 1) {
                            builder.append("<td class='odd'>").append(data).append("</td>");
                        } else {
                            builder.append("<td>").append(data).append("</td>");
                        }
                    }
                    builder.append("</tr>");
                    rows++;
                } while (rows < mLimit && mCursor.moveToNext());
            }
            builder.append("</table>");
            builder.append("</body>");
            return builder.toString();
        }

        boolean previousAvailable() {
            return mOffset > 0;
        }

        boolean nextAvailable() {
            return mOffset + mLimit < rowCount;
        }

        void previous() {
            // There is no bounds check here, so callers test previousAvailable first.
            mOffset -= mLimit;
        }

        void next() {
            mOffset += mLimit;
        }
    }
}
