/*
 * Builds a static list of storage roots once, during class initialisation. It starts with the
 * default external storage directory, adds mount points backed by /dev/block/vold/ from
 * /proc/mounts, and always appends "/" as ROOT at the end. The first entry is typed internal or
 * external by API level. isMountable rejects paths that lie under any non-root storage. Static
 * helpers report memory and disk usage as {total, available, used} byte arrays.
 */
package com.mivavan.explorer.local;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.mivavan.explorer.local.root.LinuxPartition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageInfo {
    /**
     * Filled once by the static initializer. A failed read is replaced by a single fallback entry
     * before ROOT is appended.
     */
    public static ArrayList<StorageInfo> STORAGES = new ArrayList<StorageInfo>();
    public String path;
    public STORAGETYPE type;

    static {
        getStorageInformation();
    }

    private StorageInfo(String path, STORAGETYPE type) {
        this.path = path;
        this.type = type;
    }

    /**
     * The check is a plain string prefix, so "/mnt/sdcard2" also matches a storage at
     * "/mnt/sdcard". The "/" entry is skipped because every absolute path starts with it.
     */
    public static boolean isMountable(LinuxPartition partition) {
        for (StorageInfo info : STORAGES) {
            if (info.path.equals("/"))
                continue;
            if (partition.getMountPath().startsWith(info.path))
                return false;
        }
        return true;
    }

    /**
     * Same prefix rule as the partition overload, applied to a raw path.
     */
    public static boolean isMountable(String mountPath) {
        for (StorageInfo info : STORAGES) {
            if (info.path.equals("/"))
                continue;
            if (mountPath.startsWith(info.path))
                return false;
        }
        return true;
    }

    /**
     * An entry is valid only when it is an existing, readable directory.
     */
    public boolean isValid() {
        File file = new File(path);
        return file.exists() && file.isDirectory() && file.canRead();
    }

    public enum STORAGETYPE {
        INTERNAL, EXTERNAL, ROOT
    }

    private static void getStorageInformation() {
        try {
            readMountsFile();
        } catch (Throwable e) {
            // Discards any partial results and falls back to the default external directory, typed
            // EXTERNAL.
            STORAGES.clear();
            STORAGES.add(new StorageInfo(Environment
                    .getExternalStorageDirectory().getPath(), STORAGETYPE.EXTERNAL));
        }

        STORAGES.add(new StorageInfo("/", STORAGETYPE.ROOT));
    }

    private static void readMountsFile() {
        final ArrayList<String> storages = new ArrayList<String>();
        // The default directory is always listed first. A vold mount point equal to it is skipped,
        // so it is not duplicated.
        String dSdcard = Environment.getExternalStorageDirectory().getPath();
        storages.add(dSdcard);
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    // The mount point is the second space-separated field, e.g. "/dev/block/vold/x
                    // /mnt/ext vfat ..." gives "/mnt/ext".
                    String element = lineElements[1];

                    if (!element.equals(dSdcard)) {
                        storages.add(element);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        if (storages.size() > 0) {
            String defaultStorage = storages.get(0);
            // Below API 9 the first entry is always EXTERNAL. On API 9–10 it is EXTERNAL if
            // removable. From API 11 it is EXTERNAL only if removable and not emulated; otherwise
            // it is INTERNAL.
            if (Build.VERSION.SDK_INT < 9) {
                STORAGES.add(new StorageInfo(defaultStorage,
                        STORAGETYPE.EXTERNAL));
            } else if (Build.VERSION.SDK_INT < 11) {
                if (Environment.isExternalStorageRemovable()) {
                    STORAGES.add(new StorageInfo(defaultStorage,
                            STORAGETYPE.EXTERNAL));
                } else {
                    STORAGES.add(new StorageInfo(defaultStorage,
                            STORAGETYPE.INTERNAL));
                }
            } else {
                if (Environment.isExternalStorageRemovable()
                        && !Environment.isExternalStorageEmulated()) {
                    STORAGES.add(new StorageInfo(defaultStorage,
                            STORAGETYPE.EXTERNAL));
                } else {
                    STORAGES.add(new StorageInfo(defaultStorage,
                            STORAGETYPE.INTERNAL));
                }
            }
            // All remaining vold mount points are typed EXTERNAL, in /proc/mounts order.
            if (storages.size() > 1) {
                for (int i = 1; i < storages.size(); i++) {
                    STORAGES.add(new StorageInfo(storages.get(i),
                            STORAGETYPE.EXTERNAL));
                }
            }
        }
    }

    public static long[] getMemoryStat(Context context) {
        long[] stat = new long[3];
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/meminfo")), 1000);
            String line = reader.readLine();
            reader.close();
            // The first /proc/meminfo line's second field is in kB, e.g. "MemTotal: 2048 kB" gives
            // 2048 × 1024 = 2097152 bytes.
            stat[0] = Long.parseLong(line.split("\\s+")[1]) * 1024; // in KB-->byte

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            stat[1] = mi.availMem;

            // Used memory is total minus available. On an IOException, any field not yet set stays
            // 0.
            stat[2] = stat[0] - stat[1];
        } catch (IOException e) {
        }

        return stat;
    }

    public static long[] getSystemSpaceStat() {
        return getUsageStat(Environment.getDataDirectory().getPath());
    }

    public static long[] getSDCardStat() {
        return getUsageStat(Environment.getExternalStorageDirectory().getPath());
    }

    public static long[] getUsageStat(String path) {
        long[] stat = new long[3];
        StatFs statFs = new StatFs(path);
        // The cast to long happens before multiplying, so 4096-byte blocks × 1,000,000 blocks
        // gives 4,096,000,000 without int overflow.
        stat[0] = (long) statFs.getBlockSize() * statFs.getBlockCount();
        stat[1] = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        // Used space is total minus the blocks available to the app.
        stat[2] = stat[0] - stat[1];
        return stat;
    }
}
