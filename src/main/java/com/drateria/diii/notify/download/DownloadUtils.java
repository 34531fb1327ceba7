/*
 * Helpers for download file locations. They place a target file under a storage directory, name it
 * by the checksum of the requested name, and build save paths through NotifyManager. They also
 * check that a path lies under one of three allowed roots and join two non-empty strings.
 */
package com.drateria.diii.notify.download;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.drateria.diii.dxbase.DebugConfig;
import com.drateria.diii.dxbase.Logger;
import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.model.DownloadInfo;
import com.quanenix.sdk.notify.storage.StorageDirectories;
import com.drateria.diii.notify.util.FileChecksum;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class DownloadUtils {



    /**
     * Seeded once, when the class loads, from the milliseconds since boot.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    static String ensureTargetFile(String filename, String id) {
        DownloadInfo info = NotifyManager.getNotifyItem(id);
        // External storage is used only when the item exists, has storage options, and those
        // options ask for it; otherwise false is passed.
        File base = StorageDirectories.getDirectory(
                info != null && info.storageOptions != null ? info.storageOptions.useExternalStorage() : false,
                null);
        if (!base.exists()) {
            base.mkdirs();
        }
        // Hashing the name maps the same requested name to the same file each time.
        filename = FileChecksum.compute(filename);
        File target = new File(base, filename);
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                // A failed create is only printed, and the path is still returned.
                e.printStackTrace();
            }
        }
        return target.getAbsolutePath();
    }

    static String buildSavePath(String filemd5, String filename) {
        filename = new File(NotifyManager.getSavePath(filemd5, filename)).getAbsolutePath();
        if (DebugConfig.DEBUG) {
            Logger.debug("generateCompleteSaveFile fileName: " + filename);
        }
        return filename;
    }

    static boolean isInAllowedStorage(String filePath, File externalFilesDir) {
        // Canonical paths resolve "..", "." and repeated slashes, and each folder is matched with its
        // trailing separator, so a sibling folder that only shares its name's start does not pass.
        try {
            // For example, "/a/b/../c" becomes "/a/c" before the prefix tests.
            String normalizedDst = new File(filePath).getCanonicalPath();
            // 系统默认下载目录, 客户端规范使用的sdcard目录, 扫描到的额外sdcard的根目录
            if (normalizedDst.startsWith(Environment.getDownloadCacheDirectory().getCanonicalPath() + File.separator)
                    || normalizedDst.startsWith(externalFilesDir.getCanonicalPath() + File.separator)
                    || normalizedDst.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // If canonicalizing fails, the path is treated as not allowed.
            return false;
        }
    }

    public static String concatNonEmpty(String str1, String str2) {
        // For example, ("a", "b") gives "ab", while ("a", "") or (null, "b") gives null.
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            return str1 + str2;
        }
        return null;
    }

}
