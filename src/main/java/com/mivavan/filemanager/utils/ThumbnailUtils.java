/*
 * Produces bitmaps for file entries: MediaStore thumbnails and album art for local media, icons
 * from APK archives, and cover images from EPUB books. Media lookups need a content id from
 * LocalContentUtils and give null when there is none or loading fails. Package icons and EPUB
 * covers are cached as bytes in CacheManager under the path and the file's modification time, so a
 * changed file misses the cache and is decoded again. For EPUBs, the code follows container.xml to
 * the package document, finds the cover through its metadata or guide, and, when that points to a
 * page, takes the page's first img.
 */
package com.mivavan.filemanager.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.mivavan.explorer.local.util.LocalContentUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.filemanager.android.engine.cache.CacheManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class ThumbnailUtils {

	public static Bitmap getMediaThumb(Context context, ExplorerEntry file,
			boolean type) {
		Bitmap result = null;
		ContentResolver cr = context.getContentResolver();
		long id = LocalContentUtils.getContentId(cr, file);
		// -1 means no media row was found, so null is returned without querying.
		if (id != -1)
			try {
				// File types other than these three leave the result null.
				switch (file.getType()) {
				case VIDEO:
					result = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
							type ? MediaStore.Video.Thumbnails.MINI_KIND
									: MediaStore.Video.Thumbnails.MICRO_KIND,
							null);
					break;
				case IMAGE:
					result = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
							type ? MediaStore.Images.Thumbnails.MINI_KIND
									: MediaStore.Images.Thumbnails.MICRO_KIND,
							null);
					break;
				case SOUND:
					Uri sArtworkUri = Uri
							.parse("content://media/external/audio/albumart");
					Uri uri = ContentUris.withAppendedId(sArtworkUri, id);
					InputStream in = cr.openInputStream(uri);
					try {
						result = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * Same lookup as the SOUND case above, except that missing artwork returns null without
	 * printing a trace.
	 */
	public static Bitmap getMusicAlbumArt(Context context, ExplorerEntry file) {
		Bitmap result = null;
		ContentResolver cr = context.getContentResolver();
		long id = LocalContentUtils.getContentId(cr, file);
		if (id != -1)
			try {
				Uri sArtworkUri = Uri
						.parse("content://media/external/audio/albumart");
				Uri uri = ContentUris.withAppendedId(sArtworkUri, id);
				InputStream in = cr.openInputStream(uri);
				try {
					result = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				return result;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (FileNotFoundException fnf) {
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return result;
	}

	public static Bitmap getPackageIcon(Context context, String path) {
		Bitmap bmp = null;
		byte[] value = null;
		File file = new File(path);
		// The modification time is part of the cache key, so a replaced APK is not served its old
		// icon.
		long lastModified = file.lastModified();
		CacheManager cacheManager = CacheManager.getInstance();
		value = cacheManager.getCache(path, lastModified);
		if (value == null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				ApplicationInfo ai = pi.applicationInfo;
				// loadIcon reads from the paths in ApplicationInfo, which are set here to the
				// archive being inspected.
				ai.sourceDir = path;
				ai.publicSourceDir = path;
				Drawable mDraw = ai.loadIcon(pm);
				if (mDraw instanceof BitmapDrawable)
					bmp = BitmapUtils.resizeBitmap(((BitmapDrawable) mDraw).getBitmap(), 100f,
							100f);
				else {
					// Drawables that are not bitmaps are rendered into an ARGB bitmap of their
					// intrinsic size, then resized to 100×100.
					Bitmap mBitmap = Bitmap.createBitmap(mDraw.getIntrinsicWidth(),
							mDraw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(mBitmap);
					mDraw.draw(canvas);
					bmp = BitmapUtils.resizeBitmap(mBitmap, 100, 100);
				}

				// Stores the encoded icon so later calls with the same modification time decode
				// the bytes instead of parsing the archive.
				if (bmp != null) {
					value = BitmapUtils.toByte(bmp);
					cacheManager.saveCache(path, lastModified, value);
				}
			}
		} else {
			bmp = BitmapFactory.decodeByteArray(value, 0, value.length);
		}
		return bmp;
	}

	public static Bitmap getEpubCover(Context context, String bookPath) {
		// Needs SDK level 8 or higher and an ".epub" name, checked case-insensitively; anything
		// else returns null.
		if (Build.VERSION.SDK_INT >= 8 && bookPath.toLowerCase().endsWith(".epub")) {
			Bitmap bmp = null;
			byte[] value = null;
			File file = new File(bookPath);
			long lastModified = file.lastModified();
			CacheManager cacheManager = CacheManager.getInstance();
			value = cacheManager.getCache(bookPath, lastModified);
			if (value == null) {
				ZipFile epubFile = null;
				try {
					String rootfile;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(true);
					// keep entities inside the book from pulling in external resources
					try {
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// parser does not support these features
					}

					DocumentBuilder db = dbf.newDocumentBuilder();
					XPath xpath = XPathFactory.newInstance().newXPath();

					epubFile = new ZipFile(new File(bookPath));
					ZipEntry ze = epubFile.getEntry("META-INF/container.xml");
					InputStream stream = epubFile.getInputStream(ze);
					Document doc = db.parse(stream);
					stream.close();
					xpath.setNamespaceContext(new CONTAINERNS());

					// Gives the package document's path inside the zip, for example
					// "OEBPS/content.opf".
					rootfile = xpath.evaluate("//dfns:rootfile/@full-path", doc);

					ze = epubFile.getEntry(rootfile);
					stream = epubFile.getInputStream(ze);
					doc = db.parse(stream);
					stream.close();
					xpath.setNamespaceContext(new OPFNS());

					String coverImagePath = null;
					// Prefers the metadata cover, whose content is a manifest item id whose href
					// is then read; otherwise falls back to the guide reference of type cover.
					String entryId = xpath.evaluate("//dfns:meta[@name='cover']/@content", doc);
					if (entryId != null && entryId.length() > 0) {
						coverImagePath = xpath.evaluate(
								"//dfns:item[@id='" + entryId + "']/@href", doc);
					} else {
						coverImagePath = xpath.evaluate(
								"//dfns:reference[@type='cover']/@href", doc);
					}
					if (coverImagePath != null) {
						// Resolves the href against the package document's folder; for example,
						// "OEBPS/content.opf" with "images/cover.jpg" gives
						// "OEBPS/images/cover.jpg".
						coverImagePath = union(rootfile, coverImagePath);
						// A cover that is a page is parsed as XHTML, and its first img source is
						// resolved relative to that page.
						if (coverImagePath.endsWith("xml")
								|| coverImagePath.endsWith("html")
								|| coverImagePath.endsWith("xhtml")
								|| coverImagePath.endsWith("htm")) {

							ze = epubFile.getEntry(coverImagePath);
							stream = epubFile.getInputStream(ze);
							doc = db.parse(stream);
							stream.close();
							xpath.setNamespaceContext(new XHTMLNS());
							coverImagePath = union(coverImagePath, (String) xpath.evaluate(
									"//dfns:img/@src", doc, XPathConstants.STRING));
						}
					}
					if (coverImagePath != null) {
						InputStream input = epubFile.getInputStream(epubFile
								.getEntry(coverImagePath));
						// The cover is scaled to 320×480, cached, then returned; the finally block
						// still closes the zip on this return.
						bmp = BitmapUtils.resizeBitmap(BitmapFactory.decodeStream(input), 320f,
								480f);
						input.close();

						value = BitmapUtils.toByte(bmp);
						cacheManager.saveCache(bookPath, lastModified, value);
						return bmp;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (epubFile != null) {
						try {
							epubFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Any failure, or an archive with no cover found, returns null and caches nothing.
				return null;
			} else {
				bmp = BitmapFactory.decodeByteArray(value, 0, value.length);
			}
			return bmp;
		}
		return null;
	}

	/**
	 * Binds the "dfns" prefix used in the expressions to the container namespace; reverse lookups
	 * return null.
	 */
	private static class CONTAINERNS implements NamespaceContext {
		public String getNamespaceURI(String prefix) {
			return "dfns".equals(prefix) ? "urn:oasis:names:tc:opendocument:xmlns:container" : null;
		}

		public String getPrefix(String namespaceURI) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String namespaceURI) {
			return null;
		}
	}

	/**
	 * Binds "dfns" to the OPF package namespace for reading the package document.
	 */
	private static class OPFNS implements NamespaceContext {
		public String getNamespaceURI(String prefix) {
			return "dfns".equals(prefix) ? "http://www.idpf.org/2007/opf" : null;
		}

		public String getPrefix(String namespaceURI) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String namespaceURI) {
			return null;
		}
	}

	/**
	 * Binds "dfns" to the XHTML namespace for reading a cover page.
	 */
	private static class XHTMLNS implements NamespaceContext {
		public String getNamespaceURI(String prefix) {
			return "dfns".equals(prefix) ? "http://www.w3.org/1999/xhtml" : null;
		}

		public String getPrefix(String namespaceURI) {
			return null;
		}

		@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String namespaceURI) {
			return null;
		}
	};

	/**
	 * Keeps the parent's directory up to and including its last slash and appends child; a parent
	 * with no slash returns child unchanged. Segments such as ".." are not resolved.
	 */
	private static String union(String parent, String child) {
		String result = null;
		int lastIndex = parent.lastIndexOf('/');
		if (lastIndex != -1) {
			result = parent.substring(0, lastIndex + 1) + child;
		} else {
			result = child;
		}
		return result;
	}
}
