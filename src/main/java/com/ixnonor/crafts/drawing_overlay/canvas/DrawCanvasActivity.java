/*
 * Hosts a drawing screen where a PhotoEditor canvas sits under an overlay image that the user can
 * fade, zoom and drag. onCreate wires the views, builds the editor and opens the shape sheet. When
 * the intent carries a URI extra, onCreate also decodes that image into the overlay. The opacity
 * seek bar, zoom seek bar, pinch detector and onTouchEvent change view properties and share the
 * scaleFactor and translation fields; zoom and drag apply the same values to the editor view as
 * well. Brush, eraser, undo, redo and the shape sheet callbacks forward to the PhotoEditor.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.io.InputStream;

import bottomsheet.BrushBSFragment;
import bottomsheet.ShapeBSFragment;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import kotlin.ranges.RangesKt;

/**
 * Registers itself as listener for both bottom sheets and the editor, so the shape callbacks below
 * arrive from the sheets.
 */
public final class DrawCanvasActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, BrushBSFragment.Listener, ShapeBSFragment.Listener {

    /**
     * Every editor call in this class goes through getPhotoEditor, which returns null until
     * onCreate has built the editor.
     */
    public PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;
    private BrushBSFragment mBrushBSFragment;
    /**
     * Replaced on each openShapeEditor call; the sheet callbacks update whichever instance is
     * current.
     */
    private ShapeBuilder mShapeBuilder;
    private ShapeBSFragment mShapeBSFragment;
    private ImageView mImgUndo;
    private ImageView mImgRedo;
    private ImageView imgBrush, imgEraser;
    private ImageView overlayImageView;
    private SeekBar opacitySeekBar;
    private SeekBar zoomSeekBar;
    /**
     * Pointer position from the last down or move event, used as the origin of the next move
     * delta.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Running sum of drag deltas, applied as an absolute translation rather than an increment.
     */
    private float totalTranslationX = 0f, totalTranslationY = 0f;
    private ScaleGestureDetector scaleDetector;
    /**
     * The seek bar overwrites this value while a pinch multiplies it, so a pinch continues from
     * the last seek bar zoom.
     */
    private float scaleFactor = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(manga.anime.toon.R.layout.activity_draw_canvas);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(manga.anime.toon.R.id.main), DrawCanvasActivity::applyWindowInsets);

        // Initialize fragments
        mBrushBSFragment = new BrushBSFragment();
        mBrushBSFragment.setListener(this);
        mShapeBSFragment = new ShapeBSFragment();
        // Listeners are attached before any sheet is shown, so the first picks already reach this
        // activity.
        mShapeBSFragment.setListener(this);

        // Find views
        opacitySeekBar = findViewById(manga.anime.toon.R.id.drawingOpacity);
        zoomSeekBar = findViewById(manga.anime.toon.R.id.drawingZoom);
        mPhotoEditorView = findViewById(manga.anime.toon.R.id.photoEditorView);
        mImgUndo = findViewById(manga.anime.toon.R.id.imgUndo);
        mImgUndo.setOnClickListener(view -> onUndoClick(this, view));
        mImgRedo = findViewById(manga.anime.toon.R.id.imgRedo);
        mImgRedo.setOnClickListener(view -> onRedoClick(this, view));

        // Initialize PhotoEditor
        setPhotoEditor(new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build());
        getPhotoEditor().setOnPhotoEditorListener(this);

        // Find overlayImageView from layout
        overlayImageView = findViewById(manga.anime.toon.R.id.sampleImageView);

        // Must run after the editor is built because it calls getPhotoEditor; it opens the shape
        // sheet as soon as the screen starts.
        openShapeEditor();

        // Setup tool buttons
        imgBrush = findViewById(manga.anime.toon.R.id.imgBrush);
        imgBrush.setOnClickListener(view -> onBrushClick(this, view));
        
        imgEraser = findViewById(manga.anime.toon.R.id.imgEraser);
        imgEraser.setOnClickListener(view -> onEraserClick(this, view));

        // Load bitmap from URI if available
        String bitmapUri = getIntent().getStringExtra("bitmap_uri");
        if (bitmapUri != null) {
            Bitmap bitmap;
            // try-with-resources closes the stream even when decoding fails; openInputStream
            // throws FileNotFoundException for a URI it cannot open.
            try (InputStream input = getContentResolver().openInputStream(Uri.parse(bitmapUri))) {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                // sneakyThrow never returns, but writing "throw" here tells the compiler this
                // branch ends, so bitmap is definitely assigned below. The IOException (a missing
                // file, or a failed close) is rethrown unchanged and is not wrapped.
                throw sneakyThrow(e);
            }
            // decodeStream returns null when the data is not a decodable image, and a null bitmap
            // leaves the overlay empty.
            overlayImageView.setImageBitmap(bitmap);
        }

        // Setup opacity seek bar
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 100 onto alpha 0 to 255; for example 30 gives 255 * 0.3 =
                // 76.5, truncated to 76.
                overlayImageView.setImageAlpha((int)(255 * (progress / 100.0)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Set after the listener is attached, so onProgressChanged fires and the overlay starts at
        // that alpha.
        opacitySeekBar.setProgress(30); // 0-100 scale

        // Setup zoom seek bar
        int defaultProgress = (int)(100 * 0.25f); // progress 25 maps to a scale of 1f
        // Set before the listener is attached, so no callback runs and the views keep their
        // default scale of 1.
        zoomSeekBar.setProgress(defaultProgress);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 50 gives 0.5 + 0.5 * 2 = 1.5, applied to both views so strokes
                // and overlay scale together.
                scaleFactor = 0.5f + (progress / 100f) * 2.0f; // Scale range from 0.5x to 2.5x
                overlayImageView.setScaleX(scaleFactor);
                overlayImageView.setScaleY(scaleFactor);
                mPhotoEditorView.setScaleX(scaleFactor);
                mPhotoEditorView.setScaleY(scaleFactor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: a current 1.5 times a gesture factor of 2.5 gives 3.75, clamped to 3.0;
                // only the overlay is scaled here, not the editor view.
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = RangesKt.coerceIn(scaleFactor, 0.5f, 3.0f);
                overlayImageView.setScaleX(scaleFactor);
                overlayImageView.setScaleY(scaleFactor);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        // Every event reaches the detector first; during a two-finger gesture the move branch
        // still uses the first pointer's coordinates.
        scaleDetector.onTouchEvent(event);

        // getAction keeps pointer index bits for secondary-pointer actions, so those, plus up and
        // cancel, hit default and return without updating the last position.
        switch (event.getAction()) {
            // Down only records the start point below, so the first move measures from where the
            // finger landed.
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: down at (100, 200) then a move to (110, 195) adds (10, -5) to the
                // totals.
                float deltaX = event.getX() - lastTouchX;
                float deltaY = event.getY() - lastTouchY;

                totalTranslationX += deltaX;
                totalTranslationY += deltaY;

                overlayImageView.setTranslationX(totalTranslationX);
                overlayImageView.setTranslationY(totalTranslationY);

                mPhotoEditorView.setTranslationX(totalTranslationX);
                mPhotoEditorView.setTranslationY(totalTranslationY);
                break;
            default:
                return true;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }

    /**
     * Static helpers receive the activity from the lambdas in onCreate; the boolean undo returns
     * is discarded here.
     */
    private static final void onUndoClick(DrawCanvasActivity activity, View view) {
        activity.getPhotoEditor().undo();
    }

    private static final void onRedoClick(DrawCanvasActivity activity, View view) {
        activity.getPhotoEditor().redo();
    }

    private static final void onBrushClick(DrawCanvasActivity activity, View view) {
        activity.openShapeEditor();
    }

    private static final void onEraserClick(DrawCanvasActivity activity, View view) {
        // Switches the editor to erasing; the brush button returns to drawing through
        // openShapeEditor.
        activity.getPhotoEditor().brushEraser();
    }


    private void openShapeEditor() {
        getPhotoEditor().setBrushDrawingMode(true);

        // A fresh builder drops any type, color, size or opacity chosen earlier, so each call
        // starts again from ShapeBuilder's defaults.
        mShapeBuilder = new ShapeBuilder();
        getPhotoEditor().setShape(mShapeBuilder);

        showSheet(mShapeBSFragment);
    }

    private void showSheet(BottomSheetDialogFragment bottomSheet) {
        // The isAdded check skips a sheet that is already showing, because showing an added
        // fragment again would fail.
        if (bottomSheet != null && !bottomSheet.isAdded()) {
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        }
    }


    @Override
    public void onClick(View v) {
        // Boxed so that a null view yields a null id instead of throwing; both flags then stay
        // false and nothing happens.
        Integer viewId = (v != null) ? v.getId() : null;
        boolean isUndoClicked = viewId != null && viewId == manga.anime.toon.R.id.imgUndo;
        boolean isRedoClicked = viewId != null && viewId == manga.anime.toon.R.id.imgRedo;
        if (isUndoClicked) {
            // The button's enabled state follows the boolean that undo returns; redo below works
            // the same way.
            mImgUndo.setEnabled(getPhotoEditor().undo());
        } else if (isRedoClicked) {
            mImgRedo.setEnabled(getPhotoEditor().redo());
        }
    }

    public final PhotoEditor getPhotoEditor() {
        return mPhotoEditor;
    }

    public final void setPhotoEditor(PhotoEditor photoEditor) {
        mPhotoEditor = photoEditor;
    }

    @Override
    public void onShapePicked(ShapeType shapeType) {
        // Each sheet callback adjusts the current builder and passes it back through setShape, so
        // the next stroke uses the new setting.
        getPhotoEditor().setShape(mShapeBuilder.withShapeType(shapeType));
    }

    @Override
    public void onOpacityChanged(int opacity) {
        getPhotoEditor().setShape(mShapeBuilder.withShapeOpacity(opacity));
    }

    @Override
    public void onColorChanged(int colorCode) {
        getPhotoEditor().setShape(mShapeBuilder.withShapeColor(colorCode));
    }

    @Override
    public void onShapeSizeChanged(int shapeSize) {
        getPhotoEditor().setShape(mShapeBuilder.withShapeSize(shapeSize));
    }

    /**
     * These editor callbacks are required by OnPhotoEditorListener and have no effect here.
     */
    @Override
    public void onTouchSourceImage(MotionEvent event) {
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onAddViewListener(ViewType viewType, int i) {
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int i) {
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    /**
     * With edge-to-edge on, content draws under the system bars; padding the root by their insets
     * keeps it clear of them, and returning the insets unchanged passes them on to children.
     */
    private static final WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so no ClassCastException occurs; at the call site T is
        // inferred as RuntimeException, which lets onCreate throw the IOException.
        throw (T) thrown;
    }

}
