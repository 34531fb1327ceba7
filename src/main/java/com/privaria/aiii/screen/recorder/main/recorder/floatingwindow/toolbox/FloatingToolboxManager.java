/*
 * Manages one app-wide toolbox overlay. open adds the layout as an overlay and wires its close
 * button, and close removes it. The held view is the only state, so getState reads it directly.
 * The optional listener hears each real open and close, never a repeated or failed one.
 */
package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox;

import android.content.Context;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * The floating toolbox window over other apps. States: 1 closed, 5 open.
 */
public class FloatingToolboxManager {
    public static final int STATE_CLOSED = 1;
    public static final int STATE_OPEN = 5;

    public interface Listener {
        void onOpen(String source);

        void onClose();
    }

    private static FloatingToolboxManager instance;

    private final Context context;
    private Listener listener;
    private View view;

    private FloatingToolboxManager(Context context) {
        this.context = context;
    }

    public static synchronized FloatingToolboxManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingToolboxManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getState() {
        // Only two values come out: STATE_CLOSED while no overlay is held, STATE_OPEN otherwise.
        return view == null ? STATE_CLOSED : STATE_OPEN;
    }

    public void open(String source) {
        // A second open while showing does nothing and does not reach the listener.
        if (view != null) {
            return;
        }
        view = ScreenUtils.addOverlay(context, R.layout.durec_toolbox_layout);
        // If the overlay could not be added, view stays null, the state stays closed and the
        // listener is not told.
        if (view == null) {
            return;
        }
        view.findViewById(R.id.durec_toolbox_close).setOnClickListener(v -> close());
        if (listener != null) {
            listener.onOpen(source);
        }
    }

    /**
     * Reached only through the close button wired in open, so view is set whenever this runs.
     */
    private void close() {
        ScreenUtils.removeOverlay(context, view);
        view = null;
        if (listener != null) {
            listener.onClose();
        }
    }
}
