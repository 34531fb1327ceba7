/*
 * Checks two dialogs used by the live features under Robolectric. DownloadDialog fetches a file
 * over HTTP into the app's download directory; here it is served by a real JDK HttpServer on a
 * free loopback port. The test polls for that file because it appears only after the dialog has
 * closed. LiveSearchDialog is filled in by a small subclass that records its calls, and the test
 * drives it through its button and the keyboard's search action, reading which views each load
 * state makes visible.
 */
package com.privaria.aiii.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.live.common.ui.dialog.DownloadDialog;
import com.privaria.aiii.screen.recorder.main.live.common.ui.dialog.LiveSearchDialog;
import com.privaria.aiii.screen.recorder.utils.DownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theDownloadButtonFetchesTheFileAndCloses() throws Exception {
        byte[] body = "guide file".getBytes(StandardCharsets.UTF_8);
        // Port 0 asks the system for any free port, read back when the URL is built; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/guide.apk", exchange -> {
            // The content length equals the body size, so the client knows where the file ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            DownloadDialog dialog = new DownloadDialog(activity)
                    .setFileInfo("http://127.0.0.1:" + server.getAddress().getPort() + "/guide.apk", "guide.apk")
                    .setMessage("Get the guide");
            dialog.show();
            assertEquals("Get the guide", ((TextView) dialog.findViewById(R.id.download_msg)).getText().toString());
            // No title was set, so the title view is hidden.
            assertEquals(View.GONE, dialog.findViewById(R.id.durec_dialog_title).getVisibility());

            // The positive button closes the dialog at once, while the download carries on
            // afterwards.
            dialog.findViewById(R.id.durec_dialog_positive).performClick();
            assertFalse(dialog.isShowing());
            File file = new File(DownloadUtils.getDownloadDir(activity), "guide.apk");
            // Waits up to 100 × 50 ms, about five seconds, for the file before reading it.
            for (int i = 0; i < 100 && !file.exists(); i++) {
                Thread.sleep(50);
            }
            assertEquals("guide file", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            // stop(0) shuts the server without a grace period, and the finally block runs it even
            // when an assertion fails.
            server.stop(0);
        }
    }

    @Test(expected = DownloadUtils.DownloadException.class)
    public void aBadAddressFailsAtOnce() throws Exception {
        // A string that is not an address makes downloadFile throw DownloadException straight
        // away, with no wait.
        DownloadUtils.downloadFile(activity, "not an address", "guide.apk");
    }

    /** A search dialog as a subclass fills it in: it finds what it is asked for, except "none". */
    static class NameSearchDialog extends LiveSearchDialog {
        /**
         * Every keyword doSearch received, in call order.
         */
        final List<String> searched = new ArrayList<>();
        /**
         * Counts resetResults calls, which the dialog makes for a blank keyword.
         */
        int resets;

        NameSearchDialog(Context context) {
            super(context);
        }

        @Override
        protected void initContent(Context context) {
            // Only titleRes is set, which the dialog shows as its title.
            titleRes = R.string.durec_common_search;
        }

        @Override
        protected void doSearch(String keyword) {
            searched.add(keyword);
            // "none" gives EMPTY and any other word NORMAL, so the test can see both states.
            setLoadState("none".equals(keyword) ? LoadState.EMPTY : LoadState.NORMAL);
        }

        @Override
        protected void resetResults() {
            resets++;
        }
    }

    @Test
    public void theSearchDialogSearchesTheTrimmedWordAndShowsItsState() {
        NameSearchDialog search = new NameSearchDialog(activity);
        search.show();
        // The shown dialog is fetched through ShadowDialog and its views are read from there.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Search", ((TextView) dialog.findViewById(R.id.durec_dialog_title)).getText().toString());
        EditText input = dialog.findViewById(R.id.add_group_edit_text);

        // A keyword of only spaces resets the results and runs no search.
        input.setText("   ");
        dialog.findViewById(R.id.add_group_search).performClick();
        assertEquals(1, search.resets);
        assertTrue(search.searched.isEmpty());

        // The keyword is trimmed before doSearch, so "  racing game " arrives as "racing game".
        input.setText("  racing game ");
        dialog.findViewById(R.id.add_group_search).performClick();
        assertEquals("racing game", search.searched.get(0));
        // NORMAL shows the result list and hides the loading view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_group_recycler_view).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.add_group_loading).getVisibility());

        input.setText("none");
        // The keyboard's search action runs the same search as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // EMPTY shows the empty view and hides the list.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_group_empty_view).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.add_group_recycler_view).getVisibility());
    }
}
