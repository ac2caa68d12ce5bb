package com.mivavan.explorer.core.playable;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads the frames of an ID3v2 tag body: title, artist, album and genre (TIT2, TPE1, TALB, TCON;
 * TT2, TP1, TAL, TCO in v2.2), and the cover picture (APIC; PIC), saved to the cache folder.
 */
public class MetadataByteReader {
    private static final String[] CHARSETS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

    public static boolean isID3Exist(byte[] header) {
        return header.length >= 3 && header[0] == 'I' && header[1] == 'D' && header[2] == '3';
    }

    /**
     * The tag size is stored in four bytes of seven bits each.
     */
    public static int convertToTagSize(byte[] size) {
        return (size[0] & 0x7f) << 21 | (size[1] & 0x7f) << 14 | (size[2] & 0x7f) << 7 | (size[3] & 0x7f);
    }

    /**
     * @param version the major version: 2, 3 or 4
     * @param tag     the tag body that follows the 10-byte header
     */
    public static SongDetail getID3MetaData(Context context, byte version, byte[] tag) {
        SongDetail song = new SongDetail();
        boolean v22 = version == 2;
        int idLength = v22 ? 3 : 4;
        int headerLength = v22 ? 6 : 10;
        int pos = 0;
        while (pos + headerLength <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, idLength, Charset.forName("ISO-8859-1"));
            int size;
            if (v22) {
                size = (tag[pos + 3] & 0xff) << 16 | (tag[pos + 4] & 0xff) << 8 | (tag[pos + 5] & 0xff);
            } else if (version == 4) {
                size = convertToTagSize(new byte[]{tag[pos + 4], tag[pos + 5], tag[pos + 6], tag[pos + 7]});
            } else {
                size = (tag[pos + 4] & 0xff) << 24 | (tag[pos + 5] & 0xff) << 16 | (tag[pos + 6] & 0xff) << 8 | (tag[pos + 7] & 0xff);
            }
            int start = pos + headerLength;
            if (size <= 0 || start + size > tag.length)
                break;
            if (id.equals("TIT2") || id.equals("TT2")) {
                song.setTitle(readText(tag, start, size));
            } else if (id.equals("TPE1") || id.equals("TP1")) {
                song.setArtist(readText(tag, start, size));
            } else if (id.equals("TALB") || id.equals("TAL")) {
                song.setAlbum(readText(tag, start, size));
            } else if (id.equals("TCON") || id.equals("TCO")) {
                song.setGenre(readText(tag, start, size));
            } else if (id.equals("APIC") || id.equals("PIC")) {
                String uri = savePicture(context, tag, start, size, v22);
                if (uri != null)
                    song.setAlbumArtURI(uri);
            }
            pos = start + size;
        }
        return song;
    }

    private static String readText(byte[] tag, int start, int size) {
        int encoding = tag[start];
        Charset charset = Charset.forName(encoding >= 0 && encoding < 4 ? CHARSETS[encoding] : CHARSETS[0]);
        String text = new String(tag, start + 1, size - 1, charset);
        int end = text.indexOf('\0');
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    /**
     * Skips the encoding, the MIME type (v2.2: a 3-letter format), the picture type and the
     * description, and writes the image data to a file.
     */
    private static String savePicture(Context context, byte[] tag, int start, int size, boolean v22) {
        int end = start + size;
        int encoding = tag[start];
        int p = start + 1;
        if (v22) {
            p += 3;
        } else {
            while (p < end && tag[p] != 0) p++;
            p++;
        }
        p++;
        boolean wide = encoding == 1 || encoding == 2;
        while (p < end && !(tag[p] == 0 && (!wide || (p + 1 < end && tag[p + 1] == 0)))) p += wide ? 2 : 1;
        p += wide ? 2 : 1;
        if (p >= end)
            return null;
        File file = new File(context.getCacheDir(), "cover_" + Integer.toHexString(java.util.Arrays.hashCode(tag)));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(tag, p, end - p);
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
