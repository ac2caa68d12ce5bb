/*
 * Sets up process-wide state when the application starts. It initializes the database, preference
 * and cache singletons, starts a document scan, registers one file-system factory per supported
 * source with the master factory, installs a crash handler and fills the icon map. Icon keys are
 * either MIME-style strings for special entries or bare file extensions. The crash handler
 * replaces the default for every thread, opening an error screen and then killing the process.
 */
package com.mivavan.filemanager;

import android.content.Context;

import com.mivavan.explorer.local.LocalFactory;
import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.IconMap;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.cache.CacheManager;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.android.engine.factory.BoxFactory;
import com.mivavan.filemanager.android.engine.factory.DropboxFactory;
import com.mivavan.filemanager.android.engine.factory.FtpRemoteFactory;
import com.mivavan.filemanager.android.engine.factory.FtpsRemoteFactory;
import com.mivavan.filemanager.android.engine.factory.SFtpRemoteFactory;
import com.mivavan.filemanager.android.engine.factory.SmbRemoteFactory;
import com.mivavan.filemanager.android.engine.factory.UPnPRemoteFactory;
import com.mivavan.filemanager.android.engine.factory.WebDavRemoteFactory;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialEntryFactory;
import com.mivavan.filemanager.android.engine.service.FileScannerService;
import com.mivavan.filemanager.android.ui.activity.ExceptionActivity;

public class ExplorerApplication extends CoreApplication {

	@Override
	public void onCreate() {
		// The base application setup runs before any of the singletons below are initialized.
		super.onCreate();
		// These singletons get the application context rather than an activity, so they are not
		// tied to any one screen, and they are ready before the scan is started.
		ExplorerDatabase.initializeInstance(getApplicationContext());
		ExplorerPreference.initializeInstance(getApplicationContext());
		CacheManager.initializeInstance();

		/**
		 * START SCAN
		 */
		FileScannerService.startScanForAllDocument(this);

		// Each registerFactory call adds one source type (local storage, special entries, network
		// protocols and cloud services) to the shared MasterFactory instance.
		MasterFactory factory = MasterFactory.getInstance();
		factory.registerFactory(new LocalFactory());
		factory.registerFactory(new SpecialEntryFactory(this));
		factory.registerFactory(new UPnPRemoteFactory(this));
		factory.registerFactory(new SmbRemoteFactory(this));
		factory.registerFactory(new FtpRemoteFactory(this));
		factory.registerFactory(new FtpsRemoteFactory(this));
		factory.registerFactory(new SFtpRemoteFactory(this));
		factory.registerFactory(new WebDavRemoteFactory(this));
		factory.registerFactory(new BoxFactory(this));
		factory.registerFactory(new DropboxFactory(this));

		// Called only after all ten factories above have been registered.
		MasterFactory.registryPrototype();

		// Passing true makes the handler kill the process once it has launched the error screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this,
				true));
		
		registerMimeType();
	}

	private void registerMimeType() {
		IconMap map = IconMap.getInstance();
		// The default icon covers any type that has no registration of its own below.
		map.registerDefaultIconResId(R.drawable.mimetype_non_prefined);

		// These four keys are MIME-style strings rather than extensions, covering directories,
		// shared directories, links and SMB printers.
		map.registerMimeIcon("vnd.android.cursor.dir/vnd.mivavan.directory",
				R.drawable.mimetype_dir);
		map.registerMimeIcon(
				"vnd.android.cursor.dir/vnd.mivavan.directory.shared",
				R.drawable.mimetype_dir_share);
		map.registerMimeIcon("vnd.android.cursor.dir/vnd.mivavan.link",
				R.drawable.mimetype_link);
		map.registerMimeIcon("vnd.android.cursor.dir/vnd.mivavan.smb.printer",
				R.drawable.mimetype_printer);

		// From here on, keys are lowercase file extensions without the dot, and several extensions
		// share one drawable; for example, both "jpg" and "jpeg" map to the image icon.
		map.registerMimeIcon("3gp", R.drawable.mimetype_video);
		map.registerMimeIcon("7z", R.drawable.mimetype_7zip);
		map.registerMimeIcon("apk", R.drawable.mimetype_apk);
		map.registerMimeIcon("azw", R.drawable.mimetype_ebook);

		map.registerMimeIcon("amr", R.drawable.mimetype_audio);
		map.registerMimeIcon("avi", R.drawable.mimetype_video);

		map.registerMimeIcon("bat", R.drawable.mimetype_assembly);

		map.registerMimeIcon("c", R.drawable.mimetype_cpp);
		map.registerMimeIcon("cpp", R.drawable.mimetype_cpp);
		map.registerMimeIcon("cs", R.drawable.mimetype_cs);

		map.registerMimeIcon("bmp", R.drawable.mimetype_image);

		map.registerMimeIcon("dat", R.drawable.mimetype_assembly);
		map.registerMimeIcon("db", R.drawable.mimetype_db);

		map.registerMimeIcon("epub", R.drawable.mimetype_ebook);

		map.registerMimeIcon("doc", R.drawable.mimetype_doc);
		map.registerMimeIcon("docx", R.drawable.mimetype_doc);

		map.registerMimeIcon("fla", R.drawable.mimetype_flash);
		map.registerMimeIcon("flv", R.drawable.mimetype_flash);
		map.registerMimeIcon("gif", R.drawable.mimetype_image);

		map.registerMimeIcon("h", R.drawable.mimetype_cpp);
		map.registerMimeIcon("htm", R.drawable.mimetype_html);
		map.registerMimeIcon("html", R.drawable.mimetype_html);

		map.registerMimeIcon("jar", R.drawable.mimetype_jar);
		map.registerMimeIcon("java", R.drawable.mimetype_java);
		map.registerMimeIcon("jpeg", R.drawable.mimetype_image);
		map.registerMimeIcon("jpg", R.drawable.mimetype_image);
		map.registerMimeIcon("js", R.drawable.mimetype_source);

		map.registerMimeIcon("log", R.drawable.mimetype_txt);
		map.registerMimeIcon("m4a", R.drawable.mimetype_audio);
		map.registerMimeIcon("mdb", R.drawable.mimetype_db);
		map.registerMimeIcon("mid", R.drawable.mimetype_audio);
		map.registerMimeIcon("mobi", R.drawable.mimetype_ebook);
		map.registerMimeIcon("mov", R.drawable.mimetype_video);
		map.registerMimeIcon("mp3", R.drawable.mimetype_audio);
		map.registerMimeIcon("mp4", R.drawable.mimetype_video);
		map.registerMimeIcon("mpeg", R.drawable.mimetype_video);
		map.registerMimeIcon("mpg", R.drawable.mimetype_video);

		map.registerMimeIcon("pas", R.drawable.mimetype_source);
		map.registerMimeIcon("pdb", R.drawable.mimetype_ebook);
		map.registerMimeIcon("pdf", R.drawable.mimetype_pdf);
		map.registerMimeIcon("prc", R.drawable.mimetype_ebook);
		map.registerMimeIcon("php", R.drawable.mimetype_php);
		map.registerMimeIcon("php3", R.drawable.mimetype_php);
		map.registerMimeIcon("pl", R.drawable.mimetype_source);
		map.registerMimeIcon("png", R.drawable.mimetype_image);
		map.registerMimeIcon("pps", R.drawable.mimetype_pptx);
		map.registerMimeIcon("ppt", R.drawable.mimetype_pptx);
		map.registerMimeIcon("pptx", R.drawable.mimetype_pptx);
		map.registerMimeIcon("py", R.drawable.mimetype_source);

		map.registerMimeIcon("rar", R.drawable.mimetype_rar);
		map.registerMimeIcon("rb", R.drawable.mimetype_source);
		map.registerMimeIcon("rm", R.drawable.mimetype_audio);
		map.registerMimeIcon("rtf", R.drawable.mimetype_txt);

		map.registerMimeIcon("sql", R.drawable.mimetype_sql);
		map.registerMimeIcon("swf", R.drawable.mimetype_flash);

		map.registerMimeIcon("tif", R.drawable.mimetype_image);

		map.registerMimeIcon("mp3", R.drawable.mimetype_audio);
		map.registerMimeIcon("txt", R.drawable.mimetype_txt);

		map.registerMimeIcon("vb", R.drawable.mimetype_vb);

		map.registerMimeIcon("wav", R.drawable.mimetype_audio);
		map.registerMimeIcon("wma", R.drawable.mimetype_audio);
		map.registerMimeIcon("wmv", R.drawable.mimetype_video);
		map.registerMimeIcon("wmv", R.drawable.mimetype_video);

		map.registerMimeIcon("xls", R.drawable.mimetype_xls);
		map.registerMimeIcon("xlsx", R.drawable.mimetype_xls);

		map.registerMimeIcon("zip", R.drawable.mimetype_zip);

		map.registerMimeIcon("rc", R.drawable.mimetype_txt);
		map.registerMimeIcon("gz", R.drawable.mimetype_zip);
		map.registerMimeIcon("xml", R.drawable.mimetype_xml);

	}

	/**
	 * The Class ExceptionHandler. Catches exceptions from the app.
	 */
	private class ExceptionHandler implements Thread.UncaughtExceptionHandler {

		/** The context. */
		Context mContext = null;

		/** Should kill. */
		boolean shouldKill = false;

		/**
		 * Instantiates a new exception handler.
		 * 
		 * @param c
		 *            the context used to show the error screen
		 * @param k
		 *            whether to kill the process after showing it
		 */
		public ExceptionHandler(Context c, boolean k) {
			this.mContext = c;
			shouldKill = k;
		}

		@Override
		public void uncaughtException(Thread paramThread,
				Throwable paramThrowable) {
			// The trace is printed first so it reaches the log even if opening the error screen
			// fails.
			paramThrowable.printStackTrace();
			try {
				// Opens the error screen for the throwable using the stored context, which
				// onCreate sets to the application itself.
				ExceptionActivity.startActivity(mContext, paramThrowable);
				// When shouldKill is false the handler returns after starting the error screen and
				// the crashed thread simply ends.
				if (shouldKill){
					android.os.Process.killProcess(android.os.Process.myPid());
					// Exit status 10 is reached only if the process is still alive after
					// killProcess, and any exception from these calls is swallowed by the catch
					// below.
					System.exit(10);
				}
			} catch (Exception e) {
				// ignored: the handler itself must not throw
			}
		}

	}
}
