/*
 * Moves the download and .cache folders out of two legacy roots on external storage into the
 * locations DirectoryHelper resolves, and hands out those folders. The static flag migrationNeeded
 * records whether any old folder still exists, and only when both storage permissions are granted.
 * startMigration sets the flag and, if it is true, posts a background migration through
 * TaskScheduler. downloadDir and cacheDir run the migration check before each resolve. migrateDirs
 * and updateMigrationFlag are synchronized on the class, so the background task and callers never
 * migrate at the same time.
 */
package com.quanenix.sdk.notify.storage;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.NotifyManager;
import com.quanenix.sdk.dxbase.DirectoryHelper;
import com.quanenix.sdk.dxbase.TaskScheduler;
import com.quanenix.sdk.notify.util.FileUtils;
import com.quanenix.sdk.notify.util.PathNames;

import java.io.File;
import java.io.IOException;

public class StorageDirectories {

    /**
     * Starts true, so calls made before startMigration still reach migrateDirs; each migrateDirs
     * call that gets past its early return recomputes it.
     */
    private static boolean migrationNeeded = true;

    private static final File filesDir = NotifyManager.getContext().getFilesDir();
    private static final File externalDir = Environment.getExternalStorageDirectory();

    /**
     * Each of the two legacy roots holds a nested data folder, whose download and .cache children
     * are the ones migrated.
     */
    private static final File legacyVendorDir = new File(externalDir, "samplevendor");
    private static final File legacyVendorDataDir = new File(legacyVendorDir, PathNames.dataDirName());

    private static final File externalDataDir = new File(externalDir, PathNames.externalDataDirName());
    private static final File externalNestedDataDir = new File(externalDataDir, PathNames.dataDirName());

    static void migrate(boolean force, boolean forceCheck) {
        migrateDirs(force, forceCheck);
    }

    private static File resolveDir(String dirName, String subDir, boolean checkExist) {
        // The flag is passed as forceCheck, so once no old folder remains, resolving skips all
        // migration work.
        return resolveDirAndMigrate(dirName, subDir, checkExist, migrationNeeded);
    }

    private static File resolveDirAndMigrate(String dirName, String subDir, boolean checkExist, boolean forceCheck) {
        // checkExist is also passed to migrateDirs: when it is true, only the flag is refreshed
        // and no folder is moved.
        migrateDirs(checkExist, forceCheck);
        return DirectoryHelper.resolve(dirName, subDir, checkExist);
    }

    public static File downloadDir(boolean checkExist, String subDir) {
        return resolveDir("download", subDir, checkExist);
    }

    public static File cacheDir(boolean checkExist, String subDir) {
        return resolveDir(".cache", subDir, checkExist);
    }

    /**
     * The download folder on external storage (as downloadDir), or in the app's internal files.
     */
    public static File getDirectory(boolean external, String subDir) {
        if (external) {
            return downloadDir(false, subDir);
        }
        // The internal path is never migrated; for example, subDir "a" gives filesDir/download/a,
        // and a null subDir gives filesDir/download.
        File dir = new File(filesDir, "download");
        return subDir == null ? dir : new File(dir, subDir);
    }

    public static void startMigration() {
        updateMigrationFlag();
        if (migrationNeeded) {
            // Migration runs off the calling thread, and the task reads migrationNeeded when it
            // runs, not when it is posted.
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    StorageDirectories.migrate(false, migrationNeeded);
                }
            });
        }
    }

    private static synchronized void migrateDirs(boolean checkExist, boolean forceCheck) {
        if (DebugConfig.DEBUG) {
            Logger.debug("Try migrate @thread[" + Thread.currentThread().getName() + "]");
        }

        // Returning here leaves the flag unchanged.
        if (TaskScheduler.isDisabled() || !forceCheck) {
            return ;
        }

        if (!checkExist) {
            // The single & evaluates both calls, so .cache is still tried after download fails;
            // the result is true only if both succeed.
            boolean externalMoved = migrateDirectory(externalNestedDataDir, "download")
                    & migrateDirectory(externalNestedDataDir, ".cache");

            boolean vendorMoved = migrateDirectory(legacyVendorDataDir, "download")
                    & migrateDirectory(legacyVendorDataDir, ".cache");

            // The parent folders go only after their children are migrated, and not when a copy
            // failed; deleting them then would drop data not yet copied.
            if (vendorMoved && FileUtils.exists(legacyVendorDir)) {
                FileUtils.delete(legacyVendorDir);
            }

            if (externalMoved && FileUtils.exists(externalDataDir)) {
                FileUtils.delete(externalDataDir);
            }
        }

        // Recomputed from disk, so later resolves stop calling into the migration once every old
        // folder is gone.
        updateMigrationFlag();
    }

    private static synchronized void updateMigrationFlag() {
        // Without both storage permissions the old folders are not touched.
        if (NotifyManager.getContext()
                .checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                && NotifyManager.getContext()
                .checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // True if any one of the four old folders still exists.
            migrationNeeded = new File(legacyVendorDataDir, "download").exists()
                    || new File(legacyVendorDataDir, ".cache").exists()
                    || new File(externalNestedDataDir, "download").exists()
                    || new File(externalNestedDataDir, ".cache").exists();
        } else {
            migrationNeeded = false;
        }
    }

    private static boolean migrateDirectory(File rootPath, String dirName) {
        final File rootDir = new File(rootPath, dirName);
        String cacheDirName = PathNames.cacheDirName();
        File oldDir = new File(rootDir, cacheDirName);
        if (oldDir.exists()) {
            try {
                if (DebugConfig.DEBUG) {
                    Logger.debug("Start migrate directory: " + oldDir.getAbsolutePath());
                }

                // The target for dirName is resolved without migration; if it already exists,
                // nothing is copied and the old content is only deleted.
                File targetDir = DirectoryHelper.resolve(dirName, null, false, false);
                if (!targetDir.exists()) {
                    // copy the old directory only if the target does not exist yet
                    if (DebugConfig.DEBUG) {
                        Logger.debug("Target directory not exist, copy old one");
                    }
                    try {
                        FileUtils.copy(oldDir, targetDir, false);
                    } catch (IOException e) {
                        // A part copy would win over the old folder at the next migration.
                        FileUtils.delete(targetDir);
                        throw e;
                    }
                }

                FileUtils.delete(oldDir);

                if (DebugConfig.DEBUG) {
                    Logger.debug("Finish migrate directory: " + targetDir.getAbsolutePath());
                }

                // Once the cache folder is gone, the dirName folder under rootPath is removed
                // along with anything left in it.
                if (FileUtils.exists(rootDir)) {
                    FileUtils.delete(rootDir);
                }

            } catch (IOException e) {
                if (DebugConfig.DEBUG) {
                    Logger.debug("Error to migrate root path", e);
                }
                // The old folder is kept, and so must be its parent.
                return false;
            }
            // True once the old folder is moved, or when there is none (below); false when it failed.
            return true;
        } else {
            if (DebugConfig.DEBUG) {
                Logger.debug("Skip migrate: source file not exists: " + oldDir.getAbsolutePath());
            }
            return true;
        }
    }
}
