/*
 * Drives the drawing canvas through Robolectric. One test loads a small PNG as the tracing overlay
 * and checks opacity, zoom, one-finger panning and pinch scaling. Others route shape-sheet picks
 * to the editor's shape builder, switch between brush and eraser, and undo and redo strokes.
 * Helpers build multi-pointer MotionEvents, force the editor to a 400 px square so touches land,
 * and send a down, move, up stroke.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import static com.ixnonor.crafts.Screens.start;
import static com.ixnonor.crafts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import bottomsheet.ShapeBSFragment;
import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

@RunWith(RobolectricTestRunner.class)
public class DrawCanvasActivityTest {

    /**
     * Uses the launcher intent plus "bitmap_uri"; null starts the canvas with no picture.
     */
    private static DrawCanvasActivity launch(String bitmapUri) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(DrawCanvasActivity.class, intent.putExtra("bitmap_uri", bitmapUri));
    }

    /** An event with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Values are read as pairs in order, so touch(a, x, y) is one pointer at (x, y); an odd
        // last value is ignored.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, precision is 1 on both axes, and meta, button, device, edge,
        // source and flags are 0.
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Lays the editor out (Robolectric leaves it at height 0) and returns its drawing layer. */
    private static DrawingView drawingView(DrawCanvasActivity activity) {
        ViewGroup editor = activity.findViewById(R.id.photoEditorView);
        // EXACTLY 400 fixes both sides regardless of what the layout asks for.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        editor.measure(size, size);
        editor.layout(0, 0, 400, 400);
        for (int i = 0; ; i++) {
            if (editor.getChildAt(i) instanceof DrawingView) return (DrawingView) editor.getChildAt(i);
        }
    }

    private static void stroke(DrawingView view, float from, float to) {
        // Each stroke runs along the diagonal from (from, from) to (to, to) and ends with an up,
        // so it counts as one finished path.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from, from));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to, to));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to, to));
    }

    @Test
    public void tracesPictureWithOpacityZoomPanAndPinch() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trace.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The bitmap is 30 by 20, so an overlay width of 30 proves this file was loaded.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawCanvasActivity activity = launch(Uri.fromFile(png).toString());
        ImageView overlay = activity.findViewById(R.id.sampleImageView);
        View editor = activity.findViewById(R.id.photoEditorView);
        assertEquals(30, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
        // Overlay alpha starts at 76 and follows the opacity bar: progress 50 gives 127, half of
        // 255 rounded down.
        assertEquals(76, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.drawingOpacity)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.drawingZoom)).setProgress(75);
        // Zoom progress 75 scales the editor to 2.
        assertEquals(2f, editor.getScaleY(), 1e-4);

        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 150));
        // The finger moved by (30, 50), and the overlay and the editor both follow it; each is
        // checked on one axis.
        assertEquals(30f, overlay.getTranslationX(), 1e-4);
        assertEquals(50f, editor.getTranslationY(), 1e-4);

        // Fingers 200, 400, then 600 px apart scale by 1.5 from 2.0, held at 3.0; the editor stays.
        activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 300, 500));
        // Both fingers move outward by the same amount, so the pinch centre stays at x 300.
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500, 400, 500));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -100, 500, 500, 500));
        assertEquals(3f, overlay.getScaleX(), 1e-4);
        assertEquals(2f, editor.getScaleX(), 1e-4);
    }

    @Test
    public void shapeSheetSetsTheEditorsShapeAndEraserErases() {
        DrawCanvasActivity activity = launch(null);
        DrawingView drawing = drawingView(activity);
        // The shape sheet is the activity's first fragment and is already shown at start.
        View sheet = ((ShapeBSFragment) activity.getSupportFragmentManager().getFragments().get(0)).requireView();
        tap(sheet.findViewById(R.id.ovalRadioButton));
        // Swatch 2 is red, which matches 0xFFFF0000 below.
        tap(((ViewGroup) sheet.findViewById(R.id.shapeColors)).getChildAt(2));
        ((SeekBar) sheet.findViewById(R.id.shapeOpacity)).setProgress(100);
        ((SeekBar) sheet.findViewById(R.id.shapeSize)).setProgress(40);
        // The sheet's listener wrote each pick into the drawing view's current shape builder.
        ShapeBuilder shape = drawing.getCurrentShapeBuilder();
        assertSame(ShapeType.Oval.INSTANCE, shape.getShapeType());
        assertEquals(0xFFFF0000, shape.getShapeColor());
        assertEquals(Integer.valueOf(100), shape.getShapeOpacity());
        // Size arrives as the int 40 and is read back as a float.
        assertEquals(40f, shape.getShapeSize(), 1e-4);

        tap(activity.findViewById(R.id.imgBrush));
        // The brush button switches the shape type back to Brush.
        assertSame(ShapeType.Brush.INSTANCE, drawing.getCurrentShapeBuilder().getShapeType());
        stroke(drawing, 10, 100);
        // first holds the finished paths, and peek gives the latest one: the brush paints it with
        // SRC_OVER and the eraser with CLEAR.
        assertEquals(BlendMode.SRC_OVER, drawing.getDrawingPath().first.peek().getPaint().getBlendMode());
        tap(activity.findViewById(R.id.imgEraser));
        stroke(drawing, 10, 100);
        assertEquals(BlendMode.CLEAR, drawing.getDrawingPath().first.peek().getPaint().getBlendMode());
    }

    @Test
    public void undoAndRedoStrokes() {
        DrawCanvasActivity activity = launch(null);
        DrawingView drawing = drawingView(activity);
        stroke(drawing, 10, 100);
        stroke(drawing, 50, 200);
        // Undo moves the last of the two paths from first to second, and redo moves it back.
        tap(activity.findViewById(R.id.imgUndo));
        assertEquals(1, drawing.getDrawingPath().first.size());
        assertEquals(1, drawing.getDrawingPath().second.size());
        tap(activity.findViewById(R.id.imgRedo));
        assertEquals(2, drawing.getDrawingPath().first.size());
    }
}
