/*
 * Classifies an explorer entry into a coarse file category. Links are tested before directories.
 * Next, a fixed list of lowercased extensions is checked, and only unmatched files fall back to
 * the prefix of the entry's MIME string. getType never returns INDEFINITY.
 */
package com.mivavan.explorer.core;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.Locale;

public enum FILETYPE {

    DIRECTORY,
    LINK,
    IMAGE,
    SOUND,
    VIDEO,
    APK,
    EBOOK,
    TEXT,
    WEB,
    CODE,
    SQL,
    FILE,
    
    INDEFINITY;

    public static FILETYPE getType(ExplorerEntry entry) {
        FILETYPE type;
        final String mimeStr;
        // A link that points to a directory is reported as LINK, because this test comes first.
        if (entry.isLink()) {
            type = LINK;

        } else if (entry.isDirectory()) {
            type = DIRECTORY;
        } else {
            // Lowercasing with Locale.US lets "APK" or "Db" match and keeps the result independent
            // of the device locale.
            String ext = entry.getExtension().toLowerCase(Locale.US);
            if (ext.equals("apk")) {
                type = APK;
            } else if (ext.equals("db")) {
                // Only the "db" extension maps to SQL; a ".sql" file falls into the CODE list
                // below instead.
                type = SQL;
            } else if (ext.equals("epub") || ext.equals("prc")
                    || ext.equals("mobi") || ext.equals("azw")
                    || ext.equals("pdb")) {
                type = EBOOK;
            } else if (ext.equals("htm") || ext.equals("html")) {
                type = WEB;
            } else if (ext.equals("c") || ext.equals("cpp") || ext.equals("h")
                    || ext.equals("cs") || ext.equals("pas")
                    || ext.equals("java") || ext.equals("js")
                    || ext.equals("pl") || ext.equals("php")
                    || ext.equals("php3") || ext.equals("py")
                    || ext.equals("rb") || ext.equals("sql")
                    || ext.equals("vb") || ext.equals("xml")) {
                type = CODE;
            } else {
                // The MIME prefix decides the rest. For example, "photo.jpg" with MIME
                // "image/jpeg" becomes IMAGE, and anything unmatched, including an empty MIME
                // string, becomes FILE.
                mimeStr = entry.getMIMEStr();
                if (mimeStr.startsWith("image"))
                    type = IMAGE;
                else if (mimeStr.startsWith("audio"))
                    type = SOUND;
                else if (mimeStr.startsWith("text"))
                    type = TEXT;
                else if (mimeStr.startsWith("video"))
                    type = VIDEO;
                else
                    type = FILE;
            }
        }
        return type;
    }
}
