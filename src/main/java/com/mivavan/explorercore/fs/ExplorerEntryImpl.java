/*
 * Abstract base that derives most ExplorerEntry behaviour from a few primitives that subclasses
 * supply: name, path, parent, and the file, directory and link tests. Display names, extensions,
 * MIME types, icons, the parent chain and a properties list are all computed from these, and
 * equality is decided by path alone. Parcelable is declared, but writeToParcel writes nothing, so
 * a parcel carries no entry state. An opaque int of extra meta info is kept for callers.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.explorercore.util.PropertiesProvider.SimplePropertiesProvider;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ExplorerEntryImpl implements ExplorerEntry, Parcelable {
    /**
     * Starts at 0; stored by setMetaInfo and returned unchanged by getExtraMetaInfo.
     */
    private int mExtraMetaInfo;

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }
    
    @Override
    public String getExtension() {
        // Directories never report an extension, even if their name contains a dot.
        return isDirectory() ? "" : PathHelper.getExtension(getName());
    }

    @Override
    public long getLastModifiedTimeL() {
        // -1 means no numeric timestamp by default; subclasses that know one override this.
        return -1;
    }
    
    @Override
    public String getNameWithoutExtension() {
        String name = null;
        if (isDirectory()) {
            name = getName();
        } else {
            name = getName();
            // Only the last dot is cut: "a.tar.gz" gives "a.tar", ".bashrc" gives "", and "readme"
            // stays whole.
            int index = name.lastIndexOf('.');
            if (index != -1)
                name = name.substring(0, index);
        }
        return name;
    }

    @Override
    public ArrayList<ExplorerEntry> getParents() throws IOException {
        ArrayList<ExplorerEntry> list = new ArrayList<ExplorerEntry>();
        ExplorerEntry curr = this;

        // The do-while adds this entry before any parent. The loop stops when getParent returns
        // null. After the reverse the root-most ancestor comes first, e.g. /a/b with parents /a
        // and / gives [/, /a, /a/b].
        do {
            list.add(curr);
            curr = curr.getParent();
        } while (curr != null);
        Collections.reverse(list);

        return list;
    }

    @Override
    public boolean canBrowse() {
        // A link is browsable only when its target is, so a link to a directory can be opened like
        // one.
        return isDirectory() || (isLink() && getSrcLink().canBrowse());
    }

    @Override
    public int getIconResId() {
        // The link test comes before the directory test, so a link to a directory gets the link
        // icon. Plain files are looked up by extension.
        return isLink() ? IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.link") : isDirectory() ? IconMap
                .getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory") : IconMap.getInstance().getIcon(
                getExtension());
    }

    @Override
    public String getMIMEStr() {
        return isLink() ? "vnd.android.cursor.dir/vnd.mivavan.link" : (isDirectory() ? "vnd.android.cursor.dir/vnd.mivavan.directory"
                : MiscUtils.getMimeType(getName()));
    }

    @Override
    public void excute(Context c) throws IOException {
        if (isFile()) {
            // Directories and other non-file entries are ignored; files go to the subclass's
            // two-argument excute with the computed MIME type.
            excute(c, getMIMEStr());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else {
            if (!(o instanceof ExplorerEntry)) {
                return false;
            } else {
                ExplorerEntry e = (ExplorerEntry) o;
                try {
                    // Entries are equal whenever their paths match, even across different
                    // subclasses or protocols.
                    return this.getPath().equals(e.getPath());
                } catch (Throwable e1) {
                    String m;
                    StringBuilder sb = new StringBuilder();
                    sb.append("[").append(this.getClass().getSimpleName()).append("]");
                    sb.append("[").append(this.getPath()).append("]");
                    sb.append("[").append(this.getParentPath()).append("]");
                    m = sb.toString();

                    String o_;
                    sb = new StringBuilder();
                    sb.append("[").append(e.getClass().getSimpleName()).append("]");
                    sb.append("[").append(e.getPath()).append("]");
                    sb.append("[").append(e.getParentPath()).append("]");
                    o_ = sb.toString();

                    // Any failure while comparing paths is rethrown with both entries described as
                    // "[Class][path][parent]", joined by "-".
                    throw new RuntimeException(m + "-" + o_);
                }
            }
        }
    }

    @Override
    public void mkdirs() throws IOException {
        // Subclasses that can create directories must override this; the default always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isPhysicallyExist() {
        return true;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.OTHER;
    }

    // -----------------------------------------------------------------------
    // DESCRIBABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean shouldPerformSort() {
        return true;
    }

    @Override
    public int getExtraMetaInfo() {
        return mExtraMetaInfo;
    }
    
    @Override
    public void setMetaInfo(int i) {
        mExtraMetaInfo = i;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        ArrayList<StringNameValuePair> properties = new ArrayList<NameValuePair.StringNameValuePair>();
        // The root path "/" shows the literal "Root" as both name and location, since it has no
        // meaningful name or parent.
        if (getPath().equals("/")) {
            properties.add(new StringNameValuePair(context.getString(R.string.file_name), "Root"));
            properties.add(new StringNameValuePair(context.getString(R.string.location), "Root"));
        } else {
            properties.add(new StringNameValuePair(context.getString(R.string.file_name), getName()));
            properties.add(new StringNameValuePair(context.getString(R.string.location),
                    getParentPath()));
        }

        // Links show their target path only when the target resolves; files show extension and
        // formatted size; directories get neither.
        if (isLink()) {
            ExplorerEntry target = getSrcLink();
            if (target != null)
                properties.add(new StringNameValuePair(context.getString(R.string.link_target), target
                    .getPath()));
        } else if (isFile()) {
            properties.add(new StringNameValuePair(context.getString(R.string.extension),
                    getExtension()));
            properties.add(new StringNameValuePair(context.getString(R.string.size), Formatter
                    .formatFileSize(context, getSize())));
        }
        // Permission and last-modified rows are always added, even when the subclass returns null
        // for them.
        properties.add(new StringNameValuePair(context.getString(R.string.permission),
                getPermission()));
        properties.add(new StringNameValuePair(context.getString(R.string.last_modified_time),
                getLastModifiedTime()));
        return new SimplePropertiesProvider(properties);
    }
}
