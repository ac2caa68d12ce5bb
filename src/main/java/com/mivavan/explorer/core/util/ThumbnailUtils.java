/*
 * Builds bitmaps for files shown in the explorer. Album art and image or video thumbnails come
 * from MediaStore. EPUB covers are read from the zip by following container.xml to the OPF package
 * document and then to the cover image. APK icons are loaded through PackageManager. The EPUB and
 * APK paths check CacheManager first, keyed by file path and last-modified time, and save a newly
 * built bitmap under that same key, so a changed file misses the cache.
 */
package com.mivavan.explorer.core.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.mivavan.explorer.core.cache.CacheManager;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.utils.LocalContentUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;

public class ThumbnailUtils {

	/**
	 * Looks up the ALBUM_ART column of the album row with this id and decodes the file path stored
	 * there. It returns null when there is no row, the path is empty, or an exception occurs, and
	 * the cursor is closed in every case.
	 */
	public static Bitmap getAlbumArt(Context context, long album_id) {
		Bitmap bm = null;
		ContentResolver res = context.getContentResolver();
		
		String[] projection = new String[] {
				MediaStore.Audio.Albums.ALBUM_ART,
		};
		
		String where = MediaStore.Audio.Albums._ID + "=?";
		
		String[] selectArgs = { String.valueOf(album_id) };
		
		
		Cursor cursor = res.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				projection, where, selectArgs, null);
		try{
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Column 0 is ALBUM_ART because the projection holds only that column.
					String u = cursor.getString(0);
					if(TextUtils.isEmpty(u))
					{
						return bm;
					}
					bm = BitmapFactory.decodeFile(u);
				
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally{
			MiscUtils.tryClose(cursor);
		}
		return bm;
	}
	
	/**
	 * Only paths ending in .epub, in any letter case, are handled; other paths return null. In
	 * order: container.xml gives the OPF path; the OPF gives a cover href, either through a cover
	 * meta id looked up in the manifest or through a cover guide reference; an (X)HTML cover page
	 * is followed to its img src; the image is decoded, scaled and cached.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	public static Bitmap getEpubCover(Context context, String packagePath) {
		Bitmap bm = null;
		
		
		if(packagePath.toLowerCase(Locale.US).endsWith(".epub"))
		{
			// The modification time is part of the cache key, so editing the file invalidates its
			// cached cover.
			long lastModified = new File(packagePath).lastModified();
			bm = CacheManager.getInstance(context).getCache(packagePath, lastModified);
			if(bm == null)
			{
				ZipFile zip = null;
				try {
					DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
					// Namespace awareness is required because every XPath below matches elements
					// through the dfns prefix, bound by a NamespaceContext.
					domFactory.setNamespaceAware(true);
					DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
					XPathFactory factory = XPathFactory.newInstance();
					XPath xpath = factory.newXPath();
					
					// Read zip file
					zip = new ZipFile(new File(packagePath));
					ZipEntry ent = zip.getEntry("META-INF/container.xml");
					InputStream is = zip.getInputStream(ent);
					Document containerDoc = domBuilder.parse(is);
					is.close();
					
					// Get opf
					xpath.setNamespaceContext(new CONTAINERNS());
					// full-path is relative to the zip root, for example OEBPS/content.opf, and
					// hrefs inside the OPF are later resolved against its folder.
					String opf = xpath.evaluate("//dfns:rootfile/@full-path", containerDoc);
					ent = zip.getEntry(opf);
					is = zip.getInputStream(ent);
					Document opfDoc = domBuilder.parse(is);
					is.close();
					
					// The same XPath object is reused, so the context must be switched before OPF
					// queries; with the container namespace, dfns elements in the OPF would match
					// nothing.
					xpath.setNamespaceContext(new OPFNS());
					{
						// Parse to get cover link
						String cover = xpath.evaluate("//dfns:meta[@name='cover']/@content", opfDoc);
						
						String coverLink;
						if(!TextUtils.isEmpty(cover))
						{
							// the cover id is passed as an XPath variable, not spliced into the expression
							final String coverId = cover;
							xpath.setXPathVariableResolver(new XPathVariableResolver() {
								@Override
								public Object resolveVariable(QName variableName) {
									return coverId;
								}
							});
							coverLink = xpath.evaluate("//dfns:item[@id=$coverId]/@href", opfDoc);
						}
						else
							coverLink = xpath.evaluate("//dfns:reference[@type='cover']/@href", opfDoc);
						
						if(coverLink != null)
						{
							// Example: opf OEBPS/content.opf and href images/cover.jpg give the
							// entry name OEBPS/images/cover.jpg.
							coverLink = union(opf, coverLink);
							//if cover link is a xhtml file,we try to get img element inside it
							if(coverLink.endsWith("xml") || coverLink.endsWith("html") || coverLink.endsWith("xhtml") || coverLink.endsWith("htm"))
							{
								ent = zip.getEntry(coverLink);
								is = zip.getInputStream(ent);
								Document coverDoc = domBuilder.parse(is);
								is.close();
								
								xpath.setNamespaceContext(new XHTMLNS());
								String coverImg = (String) xpath.evaluate("//dfns:img/@src", coverDoc, XPathConstants.STRING);
								// The img src is resolved against the cover page's folder, not the
								// OPF's; e.g. OEBPS/text/cover.xhtml with src c.jpg gives
								// OEBPS/text/c.jpg.
								coverLink = union(coverLink, coverImg);
							}
						}
						
						//convert cover img to bitmap
						if(coverLink != null)
						{
							ent = zip.getEntry(coverLink);
							is = zip.getInputStream(ent);
							bm = BitmapFactory.decodeStream(is);
							is.close();
							// The cached bitmap is the scaled one, so later cache hits return the
							// reduced size.
							bm = BitmapUtils.resizeBitmap(bm, 320.0F, 480.0F);
							
							
							//save cache
							CacheManager.getInstance(context).saveCache(context, packagePath, lastModified, bm);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();         
				} finally {
					// The zip is closed here on both success and failure; each stream opened from
					// it is closed right after its parse or decode.
					if (zip != null) {
						try {
							zip.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		}
		
		
		return bm;
	}
	
	/**
	 * Asks MediaStore directly for the MINI_KIND thumbnail of an image row id, with no cursor
	 * query.
	 */
	public static Bitmap getImageThumb(Context ctx, long imageId) {
		return MediaStore.Images.Thumbnails.getThumbnail(ctx.getContentResolver(), imageId, Images.Thumbnails.MINI_KIND, null);
	}
	
	/**
	 * Finds the MediaStore row whose DATA column equals path and returns its MINI or MICRO
	 * thumbnail according to isMin; with no such row it decodes the file itself with a 240 by 240
	 * request. Exceptions are logged and give null.
	 */
	public static Bitmap getImageThumb(Context ctx, String path, boolean isMin) {
		Bitmap bm = null;
		ContentResolver crThumb = ctx.getContentResolver();
		Cursor c = crThumb.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] {path}, null);
		try {
			if(c != null && c.moveToFirst()) {
				bm = MediaStore.Images.Thumbnails.getThumbnail(crThumb, c.getLong(0), isMin ? Images.Thumbnails.MINI_KIND
						: Images.Thumbnails.MICRO_KIND, null);
			} else {
					bm = BitmapUtils.decodeFile(path, 240, 240);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MiscUtils.tryClose(c);
		}
		return bm;
	}
	
	/**
	 * Resolves the entry's content id, then picks album art, an image thumbnail or a video
	 * thumbnail by entry type. An id of -1, any other type, missing album art, or an error gives
	 * null.
	 */
	public static Bitmap getMediaThumb(Context ctx, ExplorerEntry item, boolean isMin) {
		ContentResolver crThumb = ctx.getContentResolver();
		long id = LocalContentUtils.getContentId(crThumb, item);
		
		if(id != -1) {
			try {
				switch (item.getType()) {
				case SOUND:
					InputStream albumArt = null;
					try {
						// Album art is opened by appending the id to the albumart content URI; the
						// inner finally closes the stream after decoding, even though the return
						// happens inside the try.
						Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
						albumArt = crThumb.openInputStream(uri);
						return BitmapFactory.decodeStream(albumArt);
					} finally {
						MiscUtils.tryClose(albumArt);
					}

				case IMAGE:
					return MediaStore.Images.Thumbnails.getThumbnail(crThumb, id, isMin ? Images.Thumbnails.MINI_KIND
							: Images.Thumbnails.MICRO_KIND, null);

				case VIDEO:
					return MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, isMin ? Images.Thumbnails.MINI_KIND
							: Images.Thumbnails.MICRO_KIND, null);
				}
			} catch (FileNotFoundException e) {
				//nothing
			} catch (OutOfMemoryError o) {
				o.printStackTrace();
				// After an OutOfMemoryError a collection is requested and null is returned, so the
				// caller goes on without a thumbnail.
				System.gc();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns an APK's icon scaled for a 100 by 100 target, using the same path-plus-mtime cache
	 * as EPUB covers. It returns null when the archive cannot be parsed or the icon is not valid.
	 */
	public static Bitmap getPackageIcon(Context context , String pathToApk) {
		Bitmap bm = null;
		
		long lastModified = new File(pathToApk).lastModified();
		bm = CacheManager.getInstance(context).getCache(pathToApk, lastModified);
		
		if(bm == null)
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(pathToApk, PackageManager.GET_ACTIVITIES);
			if (pi == null) {
			    return bm;
			} else {
				ApplicationInfo ai = pi.applicationInfo;
				// Pointing both source dirs at the archive lets loadIcon read resources from the
				// uninstalled APK file.
				ai.sourceDir = pathToApk;
				ai.publicSourceDir = pathToApk;
				Drawable d = ai.loadIcon(pm);
				if(!BitmapUtils.isValid(d))
					return bm;
				if(d instanceof BitmapDrawable)
				{
					bm = BitmapUtils.resizeBitmap(((BitmapDrawable) d).getBitmap(), 100.0F, 100.0F);
				}
				else
				{
					// Drawables that are not bitmaps are drawn onto an ARGB_8888 bitmap of their
					// intrinsic size, then scaled.
					bm = Bitmap.createBitmap(d.getIntrinsicWidth(),d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm); 
					d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					d.draw(canvas);
					bm = BitmapUtils.resizeBitmap(bm, 100.0F, 100.0F);
				}
				
				if (bm != null) {
					CacheManager.getInstance(context).saveCache(context, pathToApk, lastModified, bm);
				}
			}
		}
		
		return bm;
	}
	
	/**
	 * Base NamespaceContext for the EPUB XPath lookups, which only need prefix-to-URI mapping; the
	 * reverse lookups return null.
	 */
	private static abstract class LAZYNAMESPACE implements NamespaceContext
    {

        @SuppressWarnings("rawtypes")
        @Override
        public Iterator getPrefixes(String val)
        {
            return null;
        }

        @Override
        public String getPrefix(String uri)
        {
            return null;
        }
    }

	/**
	 * Binds dfns to the container namespace used by META-INF/container.xml.
	 */
	private static class CONTAINERNS extends LAZYNAMESPACE
	{

		public String getNamespaceURI(String prefix) {
			if ("dfns".equals(prefix)){
				return "urn:oasis:names:tc:opendocument:xmlns:container";
			}
			return null;
		}
	}
	
	/**
	 * Binds dfns to the OPF package namespace for manifest, meta and guide lookups.
	 */
	private static class OPFNS extends LAZYNAMESPACE
	{

		public String getNamespaceURI(String prefix) {
			if ("dfns".equals(prefix)){
				return "http://www.idpf.org/2007/opf";
			}
			return null;
		}
	}
	
	/**
	 * Binds dfns to the XHTML namespace to find img elements in a cover page.
	 */
	private static class XHTMLNS extends LAZYNAMESPACE
	{

		public String getNamespaceURI(String prefix) {
			if ("dfns".equals(prefix)){
				return "http://www.w3.org/1999/xhtml";
			}
			return null;
		}
	}
	
	/**
	 * Resolves href against the folder of the file at path opf by prefixing everything up to and
	 * including its last slash. A path without a slash is at the zip root, so href comes back
	 * unchanged; e.g. content.opf with cover.jpg gives cover.jpg.
	 */
	private static String union(String opf, String href) {
		String r = href;
		
		int lastSlash = opf.lastIndexOf('/');
		if(lastSlash != -1)
		{
			String opfParent = opf.substring(0, lastSlash + 1);
			r = opfParent + href;
		}
		
		return r;
	}
	
	public interface Idable {

		long getId();

	}
}
