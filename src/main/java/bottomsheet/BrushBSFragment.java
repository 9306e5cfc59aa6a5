/*
 * A bottom sheet with no view of its own that only keeps the listener the canvas passes to
 * setListener.
 */
package bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Brush sheet of the drawing canvas. The canvas creates it and hands it its listener; nothing
 * shows it, so it holds only what its callers use.
 */
public class BrushBSFragment extends BottomSheetDialogFragment {

    public interface Listener {
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
