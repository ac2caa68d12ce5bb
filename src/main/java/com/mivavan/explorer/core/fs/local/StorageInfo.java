/*
 * Builds a static list of storage volumes on the first getStorages call. The list holds the
 * primary external directory, the app's external files directories trimmed to their volume roots
 * and vold-backed mounts from /proc/mounts; each is marked INTERNAL or EXTERNAL from the API level
 * and the removable and emulated state, and root "/" is added last. MEDIA_STORAGES keeps the
 * INTERNAL and EXTERNAL subset for isExternalStorage, while isMountable checks against all volumes
 * except "/". Both lookups read lists that stay empty until getStorages has run. getUsageStat
 * reports total, free and used bytes from StatFs.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.mivavan.explorer.core.fs.local.root.LinuxPartition;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageInfo {
	public String path;
	public STORAGETYPE type;

	private static ArrayList<StorageInfo> STORAGES = new ArrayList<StorageInfo>();
    private static ArrayList<StorageInfo> MEDIA_STORAGES = new ArrayList<StorageInfo>();
	
	private StorageInfo(String path, STORAGETYPE type) {
		this.path = path;
		this.type = type;
	}

	/**
	 * If reading the mounts throws, the list is reset to only the primary external directory; in
	 * both cases "/" is appended last.
	 */
	private static void getStorageInformation(Context context) {
		try {
			readMountsFile(context);
		} catch (Throwable e) {
			STORAGES.clear();
			STORAGES.add(new StorageInfo(Environment
					.getExternalStorageDirectory().getPath(),
					STORAGETYPE.EXTERNAL));
		}
		STORAGES.add(new StorageInfo("/", STORAGETYPE.ROOT));
	}
	
	/**
	 * Set only after both lists are filled; later calls return the cached list and ignore their
	 * context.
	 */
	static boolean init = false;
	public static final ArrayList<StorageInfo> getStorages(Context context) {
		if (!init) {
			getStorageInformation(context);
			
			for (StorageInfo storage : STORAGES) {
				if (storage.type == STORAGETYPE.INTERNAL || storage.type == STORAGETYPE.EXTERNAL) {
					MEDIA_STORAGES.add(storage);
				}
			}
			init = true;
		}
		return STORAGES;
	}
	
	public static long[] getSystemSpaceStat() {
		return getUsageStat(Environment.getDataDirectory().getPath());
	}
	
	/**
	 * Returns {total, free, used} in bytes; block size 4096 with 1000 blocks, 250 of them
	 * available, gives {4096000, 1024000, 3072000}. The long cast comes before the multiply, so
	 * large volumes do not overflow int.
	 */
	public static long[] getUsageStat(String path) {
		long temp[] = new long[3];
		StatFs statFs = new StatFs(path);
		temp[0] = (long) statFs.getBlockSize() * statFs.getBlockCount(); 
		temp[1] = (long) statFs.getBlockSize() * statFs.getAvailableBlocks(); 
		temp[2] = temp[0] - temp[1];
		return temp;
	}
	
	public static boolean isExternalStorage(String path) {
		for (StorageInfo storage : MEDIA_STORAGES) {
			// A plain string-prefix match against each media volume path.
			if (path.startsWith(storage.path)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMountable(LinuxPartition partition) {
		return isMountable(partition.getMountPath());
	}

    public static boolean isMountable(String path) {
        for (StorageInfo storage : STORAGES) {
            // "/" is skipped because every absolute path starts with it and would make everything
            // unmountable.
            if (!storage.path.equals("/") && path.startsWith(storage.path)) {
                return false;
            }
        }
        return true;
    }

	private static void readMountsFile(Context context) throws FileNotFoundException {
		ArrayList<String> mMounts = new ArrayList<String>();
		String stdPath = Environment.getExternalStorageDirectory().getPath();
		mMounts.add(stdPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            // Stripping this suffix turns an app-specific directory into its volume root, and the
            // File round trip drops the trailing separator so the contains check can match an
            // entry already in the list.
            String path = "Android/data/" + context.getPackageName() + "/files";
            for (File f : context.getExternalFilesDirs("")) {
                if (f != null && f.isDirectory()) {
                    String valiablePath = f.getAbsolutePath();
                    valiablePath = valiablePath.replace(path, "");
                    valiablePath = new File(valiablePath).getAbsolutePath();
                    if (!mMounts.contains(valiablePath)) {
                        mMounts.add(valiablePath);
                    }
                }
            }
        }

        Scanner scanner = new Scanner(new File("/proc/mounts"));
		String line;
		try {
		while (scanner.hasNext()) {
			line = scanner.nextLine();
			// Only vold block devices are taken; the second space-separated field is the mount
			// point, and the primary path is skipped because it is already first.
			if (line.startsWith("/dev/block/vold/")) {
				String[] tokens = line.split(" ");
				String mount = tokens[1];

				if (mount.equals(stdPath)) {
					continue;
				}
				mMounts.add(mount);
			}

		}

		} finally {
			scanner.close();
		}

		// When true, each later mount is added as EXTERNAL; when false, the next readable mount is
		// added as INTERNAL and the flag turns true.
		boolean firstIsExternal = true;

        if (mMounts.size() > 0) {
            // The first entry is always the primary external directory; only its type depends on
            // the API level and the removable and emulated state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                STORAGES.add(new StorageInfo(mMounts.get(0), STORAGETYPE.EXTERNAL));
                firstIsExternal = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (Environment.isExternalStorageRemovable()) {
                    STORAGES.add(new StorageInfo(mMounts.get(0), STORAGETYPE.EXTERNAL));
                    firstIsExternal = false;
                } else {
                    STORAGES.add(new StorageInfo(mMounts.get(0), STORAGETYPE.INTERNAL));
                    firstIsExternal = true;
                }
            } else {
                if (Environment.isExternalStorageRemovable()) {
                    if (Environment.isExternalStorageEmulated()) {
                        STORAGES.add(new StorageInfo(mMounts.get(0), STORAGETYPE.INTERNAL));
                        firstIsExternal = true;
                    } else {
                        STORAGES.add(new StorageInfo(mMounts.get(0),
                                STORAGETYPE.EXTERNAL));
                        firstIsExternal = false;
                    }
                } else {
                    STORAGES.add(new StorageInfo(mMounts.get(0),
                            STORAGETYPE.INTERNAL));
                    firstIsExternal = true;
                }
            }

            if (mMounts.size() > 1) {
                for (int i = 1; i < mMounts.size(); i++) {
                    if (!firstIsExternal) {
                        StorageInfo checkStorage = new StorageInfo(mMounts.get(i), STORAGETYPE.INTERNAL);
                        // Only this branch checks validity; a mount that fails the check is
                        // dropped and the flag stays false for the next mount.
                        if (checkStorage.isValid()) {
                            firstIsExternal = true;
                            STORAGES.add(checkStorage);
                        }
                    } else {
                        StorageInfo horizontalStorageInfo = new StorageInfo(mMounts.get(i), STORAGETYPE.EXTERNAL);
                        STORAGES.add(horizontalStorageInfo);
                    }
                }
            }
        }
	}

	/**
	 * Valid means the path exists, is a directory and is readable by this process.
	 */
	public boolean isValid() {
		File file = new File(path);
		if (file.exists() && file.isDirectory() && file.canRead()) {
			return true;
		}
		return false;
	}

	public enum STORAGETYPE {
		INTERNAL, EXTERNAL, ROOT
	}
}
