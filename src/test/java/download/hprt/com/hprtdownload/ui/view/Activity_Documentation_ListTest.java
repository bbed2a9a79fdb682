/*
 * Robolectric tests of the file-picker screen, run on fake external storage with fixed
 * modification times. The screen must list only firmware files, newest first, filter them by a
 * search text and return the chosen path as its result. It must also close its searching dialog
 * when destroyed during the scan.
 */
package download.hprt.com.hprtdownload.ui.view;

import static download.hprt.com.hprtdownload.TestSupport.await;
import static download.hprt.com.hprtdownload.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import download.hprt.com.hprtdownload.R;

@RunWith(RobolectricTestRunner.class)
public class Activity_Documentation_ListTest {

    private static File file(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are made first so nested paths such as fw/deep exist; setLastModified
        // fixes the order the list is expected to sort by.
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    private static List<Object> names(ListView list) {
        List<Object> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a map, and only its "name" entry is compared.
            names.add(((Map<?, ?>) adapter.getItem(i)).get("name"));
        }
        return names;
    }

    @Test
    public void listsFirmwareNewestFirstWithSearch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        file("old_V1.0.1.bin", 1000000000000L);
        file("fw/new_V1.0.3.DFU", 1300000000000L);
        File middle = file("fw/deep/mid_V1.0.2.dfu", 1200000000000L);
        // notes.txt is the newest file but is neither .bin nor .dfu, so it is expected to be left
        // out. .DFU and .dfu both count and subfolders are searched.
        file("notes.txt", 1400000000000L);
        Activity_Documentation_List activity = Robolectric.buildActivity(Activity_Documentation_List.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_Documentation_List.class)
                        .putExtra("FileType", "Text")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // The order follows the modified times: 1300000000000 > 1200000000000 > 1000000000000.
        assertEquals("[new_V1.0.3.DFU, mid_V1.0.2.dfu, old_V1.0.1.bin]", names(list).toString());

        click(activity.findViewById(R.id.btnUrl));
        // With the search box empty, all three entries remain.
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.txtWebUrl)).setText("deep");
        click(activity.findViewById(R.id.btnUrl));
        // "deep" appears only in the folder name fw/deep, so the search matches the file's path,
        // not just its name.
        assertEquals("[mid_V1.0.2.dfu]", names(list).toString());

        shadowOf(list).performItemClick(0);
        // Picking item 0 of the filtered list returns that file's full path in the result Intent
        // under "filePath".
        assertEquals(middle.getPath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void leavingDuringTheScanClosesItsDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Activity_Documentation_List> controller = Robolectric.buildActivity(
                Activity_Documentation_List.class, new Intent(RuntimeEnvironment.getApplication(),
                        Activity_Documentation_List.class).putExtra("FileType", "Text")).create();
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        controller.destroy();
        assertFalse(searching.isShowing());
    }
}
