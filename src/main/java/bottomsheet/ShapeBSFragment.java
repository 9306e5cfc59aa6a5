/*
 * Builds the shape sheet's controls and forwards every change to one listener. A radio group maps
 * the checked button to a ShapeType, a row of swatches built from COLORS sends a colour, and the
 * sheet itself listens to both seek bars and tells them apart by id. The listener is read only
 * when an event arrives, so it may be set before or after the view exists. While it is null,
 * events are dropped.
 */
package bottomsheet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixnonor.crafts.R;

import ja.burhanrashid52.photoeditor.shape.ShapeType;

/**
 * Shape sheet of the drawing canvas: picks the shape type, its colour, opacity (0–255) and size,
 * and hands each pick to the listener.
 */
public class ShapeBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onShapePicked(ShapeType shapeType);

        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onShapeSizeChanged(int shapeSize);
    }

    /**
     * Swatches are added in this order, so child i of the colour row sends COLORS[i]; child 2 is
     * Color.RED.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_shapes_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup shapeGroup = view.findViewById(R.id.shapeRadioGroup);
        shapeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (mListener == null) return;
            if (checkedId == R.id.lineRadioButton) {
                mListener.onShapePicked(ShapeType.Line.INSTANCE);
            } else if (checkedId == R.id.ovalRadioButton) {
                mListener.onShapePicked(ShapeType.Oval.INSTANCE);
            } else if (checkedId == R.id.rectRadioButton) {
                mListener.onShapePicked(ShapeType.Rectangle.INSTANCE);
            } else if (checkedId == R.id.arrowRadioButton) {
                // Arrow is built fresh on each pick, while the other types are shared singletons.
                mListener.onShapePicked(new ShapeType.Arrow());
            } else {
                // Any other checked id falls back to Brush.
                mListener.onShapePicked(ShapeType.Brush.INSTANCE);
            }
        });

        LinearLayout colorRow = view.findViewById(R.id.shapeColors);
        // Swatch side is 32 dp in pixels, e.g. 64 px at density 2, with a quarter of that (16 px)
        // as the end margin.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                if (mListener != null) mListener.onColorChanged(color);
            });
            colorRow.addView(swatch);
        }

        ((SeekBar) view.findViewById(R.id.shapeOpacity)).setOnSeekBarChangeListener(this);
        ((SeekBar) view.findViewById(R.id.shapeSize)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mListener == null) return;
        if (seekBar.getId() == R.id.shapeOpacity) {
            mListener.onOpacityChanged(progress);
        } else {
            mListener.onShapeSizeChanged(progress);
        }
    }

    /**
     * Touch start and stop need no action; only progress changes are forwarded.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
