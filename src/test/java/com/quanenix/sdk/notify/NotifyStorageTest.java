/*
 * Tests a notify library's disk storage. NotifyItemStore saves DownloadTask records keyed by uri.
 * StorageDirectories resolves download and cache folders under the app's external files dir and
 * moves older folders from shared storage into them. Migration starts with startMigration and runs
 * on TaskScheduler. migrateWithPermissions grants the storage permissions, then waits for a task
 * posted after the migration, relying on the scheduler to run that task only once the migration is
 * done.
 */
package com.quanenix.sdk.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.drateria.diii.notify.download.DownloadTask;
import com.quanenix.sdk.dxbase.TaskScheduler;
import com.quanenix.sdk.notify.storage.StorageDirectories;
import com.quanenix.sdk.notify.store.NotifyItemStore;
import com.quanenix.sdk.notify.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J3 storage folders and migration; J4 the task store. */
@RunWith(RobolectricTestRunner.class)
public class NotifyStorageTest {

    @Test
    public void storeRoundTripOverwriteAndClear() {
        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication());
        // The key is the uri, and it contains an apostrophe, so saving and loading must cope with
        // quote characters in the key.
        task.key = task.uri = "http://127.0.0.1/it's.png";
        task.notifyId = "n1";
        task.status = 192;
        assertTrue(NotifyItemStore.saveItem(task));
        task.status = 200;
        task.fileName = "/files/a";
        // A second save under the same uri replaces the record: the load below returns the later
        // status and fileName.
        NotifyItemStore.saveItem(task);

        DownloadTask loaded = NotifyItemStore.loadItem(task.uri);
        assertEquals(200, loaded.status);
        assertEquals("n1", loaded.notifyId);
        assertEquals("/files/a", loaded.fileName);
        // An unknown uri loads as null, not as an empty task.
        assertNull(NotifyItemStore.loadItem("http://127.0.0.1/other.png"));
        NotifyItemStore.clear();
        assertNull(NotifyItemStore.loadItem(task.uri));
    }

    @Test
    public void foldersResolveAndOldFoldersMoveIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File external = app.getExternalFilesDir(null);
        // Both new folders are deleted so the null check below and the migration start from
        // nothing.
        FileUtils.delete(new File(external, "download"));
        FileUtils.delete(new File(external, ".cache"));
        assertNull("checkExist gives null for a missing folder", StorageDirectories.cacheDir(true, "x"));

        // The old folders, under the shared storage the class read at its start.
        Field field = StorageDirectories.class.getDeclaredField("externalDir");
        field.setAccessible(true);
        File shared = (File) field.get(null);
        File vendor = new File(shared, "samplevendor");
        File oldDownload = new File(vendor, "notify/download/items");
        File oldCache = new File(shared, ".quanenix/notify/.cache/items");
        oldDownload.mkdirs();
        oldCache.mkdirs();
        Files.write(new File(oldDownload, "a.png").toPath(), new byte[] {1});
        Files.write(new File(oldCache, "b.json").toPath(), new byte[] {2});

        // Run before the permissions are granted: the old folder must still be in place
        // afterwards.
        StorageDirectories.startMigration();
        assertTrue("nothing moves without the storage permissions", oldDownload.exists());
        migrateWithPermissions(app);

        // After migration, the moved files sit directly in the new download and cache folders.
        assertTrue(new File(StorageDirectories.downloadDir(true, null), "a.png").exists());
        assertTrue(new File(StorageDirectories.cacheDir(false, null), "b.json").exists());
        // With false and a sub name, downloadDir returns the sub path and creates the folder, as
        // the next line checks.
        assertEquals(new File(external, "download/sub"), StorageDirectories.downloadDir(false, "sub"));
        assertTrue(new File(external, "download/sub").isDirectory());
        // Once everything has moved, the old roots are removed entirely.
        assertFalse(vendor.exists());
        assertFalse(new File(shared, ".quanenix").exists());
    }

    @Test
    public void aFailedCopyKeepsTheOldFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = StorageDirectories.class.getDeclaredField("externalDir");
        field.setAccessible(true);
        File vendor = new File((File) field.get(null), "samplevendor");
        File old = new File(vendor, "notify/download/items");
        old.mkdirs();
        // A link to no file: reading it fails, so the copy fails.
        Files.createSymbolicLink(new File(old, "a.png").toPath(), new File(old, "gone").toPath());
        // With no new download folder, the migration has to copy the broken link, which fails.
        FileUtils.delete(new File(app.getExternalFilesDir(null), "download"));
        migrateWithPermissions(app);
        assertTrue(old.exists());
        migrateWithPermissions(app);
        // The old folder survives two runs, so whatever the first run left behind is not taken as
        // finished on the second.
        assertTrue("a failed copy leaves no part copy to win the next time", old.exists());
        // The shared root outlives the test, so the old folder is removed by hand.
        FileUtils.delete(vendor);
    }

    /** Grants the storage permissions, then runs the migration as the start posts it and waits for it. */
    private static void migrateWithPermissions(Application app) throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        StorageDirectories.startMigration();
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when TaskScheduler runs this posted task; ten seconds is the
        // limit before the test fails.
        TaskScheduler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
