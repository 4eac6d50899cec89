/*
 * Drives the store camera (CameraFragment) and the task camera (CameraxFragment) through the real
 * screens, logged in as alice through AppDriver. Each capture test picks a brand and description,
 * shoots, waits until the local photo row is marked synced, then checks that row, the fields the
 * backend received and that the saved file's bytes equal the uploaded bytes. Before each test
 * MediaFiles is registered under the MediaStore authority, so CameraX's MediaStore saves become
 * real files that can be read back. The CameraX tests turn on activity contexts through a system
 * property, which is cleared after each test. The third test checks that the tab camera is
 * released while CameraX is open and set up again after CameraX closes.
 */
package com.talmedor.mercz.merchandising.system;

import static com.talmedor.mercz.merchandising.system.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.talmedor.mercz.merchandising.system.camera.CameraFragment;
import com.talmedor.mercz.merchandising.system.camera.CameraxFragment;
import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.manager.DataManager;
import com.talmedor.mercz.merchandising.system.store.StoreActivity;
import com.talmedor.mercz.merchandising.system.task.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** The device's MediaStore: each inserted image is a file under its RELATIVE_PATH, named in DATA. */
    public static class MediaFiles extends ContentProvider {
        /**
         * A file's index in this list is its row id: the first insert gets id 0, the second id 1.
         * openFile and query parse that id back out of the uri.
         */
        private final List<File> mFiles = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Only the path is recorded; nothing is written until openFile is called.
            mFiles.add(new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, mFiles.size() - 1);
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = mFiles.get((int) ContentUris.parseId(uri));
            // The directories are made here because insert only noted the path.
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection is asked for, the cursor has just the DATA column and one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{mFiles.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Runs before each test, so every test starts with an empty file list.
     */
    @Before public void device() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * Cleared so that later tests in the same JVM get plain contexts again.
     */
    @After public void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test public void storeCameraSavesAndUploadsThePickedBrandsPhoto() throws Exception {
        StoreActivity store = loginAsAlice();
        // The click opens CameraFragment; idle lets the fragment transaction commit before the
        // fragment is looked up.
        store.findViewById(R.id.store_header_btn_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = fragment(store, CameraFragment.class).getView();
        pick(screen, "Darlie", "Display");
        screen.findViewById(R.id.btn_capture).performClick();
        Camera camera = AppManager.getCameraInstance();
        // Robolectric's camera shadow never focuses on its own; this calls the registered
        // autofocus callback with success true.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        // Rows are joined by newlines, so this checks only the last row's sync status; the next
        // line pins the table to exactly one row.
        waitFor("photo synced", () -> photoRows().endsWith("|1"));
        // The store camera writes ADHOC as both channel and store code, and joins brand and
        // description with an underscore for the task content.
        assertEquals("ADHOC|ADHOC|Darlie_Display|Darlie|Display|1", photoRows());
        assertUploaded("ADHOC", "Darlie_Display", "Darlie", "Display");

        store.findViewById(R.id.store_header_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the back press removed the fragment from the support fragment manager.
        assertNull(fragment(store, CameraFragment.class));
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_header_btn_camera).getVisibility());
        // The same Camera instance taken before the capture must be released once the screen
        // closes.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test public void taskCameraxSavesThroughMediaStoreAndUploads() throws Exception {
        // CameraX setup reads the activity's display: Robolectric gives activities one when asked
        System.setProperty("robolectric.createActivityContexts", "true");
        // Opening PK001 passes through the store list, so the photo row carries channel PK and
        // store PK001.
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        task.findViewById(R.id.task_header_btn_camerax).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = fragment(task, CameraxFragment.class).getView();
        pick(screen, "Colgate", "Promotion");
        screen.findViewById(R.id.captureButton).performClick();

        waitFor("photo synced", () -> photoRows().endsWith("|1"));
        assertEquals("PK|PK001|Colgate_Promotion|Colgate|Promotion|1", photoRows());
        assertUploaded("PK001", "Colgate_Promotion", "Colgate", "Promotion");
        // The path is the DATA value MediaFiles returned, so the file sits under the external
        // storage directory.
        assertTrue(photoPath().contains("/DCIM/merchandising_system/1/photos/PK/"));
        Bitmap saved = BitmapFactory.decodeFile(photoPath());
        // A height greater than the width means the stored bitmap is in portrait orientation.
        assertTrue("saved upright", saved.getHeight() > saved.getWidth());
        // Waits until no thread's stack holds a CameraxFragment frame, so the upload work does not
        // outlive this test and run into the next test's freshApp.
        waitFor("upload thread ended", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(CameraxFragment.class.getName())));
    }

    @Test public void tabCameraStaysOffWhileCameraxIsOpenAndComesBackAfter() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        TaskActivity task = openStore(loginAsAlice(), "PK001");
        // Opening the tab waits for its load, so the camera instance read below is the one the tab
        // camera opened.
        openService(task, 4); // CRP shows the tab header camera
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = AppManager.getCameraInstance();
        assertTrue(shadowOf(camera).isPreviewing());
        task.findViewById(R.id.task_header_btn_camerax).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(View.INVISIBLE, task.findViewById(R.id.task_header_btn_camerax).getVisibility()); // no second CameraX on top

        // Child 0 is kept by reference so later identity checks tell a reopened tab camera from
        // the same view.
        ViewGroup tabCamera = task.findViewById(R.id.task_tab_header_camrea_layout);
        View stopped = tabCamera.getChildAt(0);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause and resume with CameraX on top must not rebuild the tab camera; the same child
        // afterwards shows it stayed stopped.
        instrumentation.callActivityOnPause(task);
        instrumentation.callActivityOnResume(task);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("tab camera reopened under CameraX", stopped, tabCamera.getChildAt(0));

        task.findViewById(R.id.task_header_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(task, CameraxFragment.class));
        assertEquals(View.VISIBLE, task.findViewById(R.id.task_header_btn_camerax).getVisibility());
        // A different child after back shows the tab camera view was built again.
        assertNotSame("tab camera set up again", stopped, tabCamera.getChildAt(0));
        // The instance is fetched again because the earlier one was released.
        assertTrue(shadowOf(AppManager.getCameraInstance()).isPreviewing());
    }

    private static void assertUploaded(String storeCode, String taskContent, String brand, String desc) throws Exception {
        // Exactly one photo request must have reached the backend; 101 below is the user_id
        // expected in that request.
        assertEquals(1, BackendServer.received("photo").size());
        Map<String, String> photo = BackendServer.received("photo").get(0);
        assertEquals(storeCode + "|101|" + taskContent + "|" + brand + "|" + desc, photo.get("store_code") + "|"
                + photo.get("user_id") + "|" + photo.get("task_content") + "|" + photo.get("brand") + "|" + photo.get("pdesc"));
        byte[] saved = Files.readAllBytes(new File(photoPath()).toPath());
        // A non-empty file is required, so two empty arrays cannot pass the comparison below.
        assertTrue(saved.length > 0);
        assertArrayEquals(saved, BackendServer.photoBytes().get(0));
    }

    /**
     * Returns the first fragment of that type among those the support manager holds, or null once
     * it has been removed.
     */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static void pick(View screen, String brand, String desc) {
        // Each pair is a spinner id and the text to select; when several items match, the last one
        // stays selected.
        for (Object[] choice : new Object[][]{{R.id.cambrand, brand}, {R.id.camdesc, desc}}) {
            Spinner spinner = screen.findViewById((Integer) choice[0]);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (choice[1].equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
            }
            // Fails when no item matched, because the selection is then left unchanged.
            assertEquals(choice[1], spinner.getSelectedItem().toString());
        }
    }

    /** The photo table: channel|store|task content|brand|description|sync status per row. */
    private static String photoRows() {
        // In SQLite, || on a NULL column makes the whole value NULL; getString then returns null
        // and the row reads "null".
        return query("channel_code || '|' || store_code || '|' || task_content || '|' || brand || '|' || pdesc || '|' || sync_status");
    }

    private static String photoPath() {
        return query("file_path");
    }

    /**
     * Returns the column's values from every photo row, joined by newlines, or an empty string
     * when the table is empty.
     */
    private static String query(String column) {
        DataManager data = DataManager.getInstance(AppManager.getAppContext());
        // Holds the DataManager's monitor while it opens, reads and closes, so this read does not
        // interleave with other code that locks the same instance.
        synchronized (data) {
            data.open();
            try (Cursor cursor = data.getReadableDatabase().rawQuery("SELECT " + column + " FROM photo", null)) {
                StringBuilder rows = new StringBuilder();
                while (cursor.moveToNext()) rows.append(rows.length() > 0 ? "\n" : "").append(cursor.getString(0));
                return rows.toString();
            } finally {
                // The database is closed even when the query throws.
                data.close();
            }
        }
    }
}
