/*
 * Runs a photo cutout editor with two workflows that share one image view: an eraser (auto flood
 * fill, manual erase, repair from the original, zoom) and an extractor that paints keep and remove
 * marks for a native watershed step. Touch events are routed by whichever tool button is selected.
 * Strokes are drawn onto offscreen canvases, and on finger-up the result is copied into a bitmap
 * kept in an LRU cache under a new key, with background tasks persisting it. Undo and redo move
 * those keys between list pairs. Mode flags, buttons and lists are fields shared by every handler,
 * so tool selection must go through selectTool and finishExtractor to keep them consistent.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cut.master.cdapp.R;
import com.d.yof.sph.Utils.TSResourceUtil;
import com.d.yof.sph.Utils.LifecycleHelper;
import com.d.yof.sph.Views.TSBannerAdViewEx;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the tool, undo and redo buttons, and as the touch listener for
 * the image view. The other listeners and background tasks it creates receive this instance and
 * reach its package-visible fields.
 */
public class EraserActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	// GUI
	FrameLayout backgroundFrame;
	Button backgroundColorButton;
	EraserImageView imageView;

	LinearLayout extractorPanel;
	Button extractorKeepButton;
	Button extractorRemoveButton;
	Button extractorUnselectButton;
	Button extractorZoomButton;
	Button extractorUndoButton;
	Button extractorRedoButton;

	TextView seekBarTitle;
	SeekBar seekBar;
	TextView seekBarValue;
	Button undoButton;
	Button redoButton;

	Button extractorButton;
	Button autoButton;
	Button manualButton;
	Button repairButton;
	Button zoomButton;

	// Caches
	LruCache<String, Bitmap> bitmapCache;
	/**
	 * In each undo list, index 0 is the key of the state now shown and older states follow. Redo
	 * lists hold undone keys, with the most recently undone at index 0, so one undo list entry is
	 * the baseline and not something to undo.
	 */
	ArrayList<String> eraserUndoList;
	ArrayList<String> eraserRedoList;
	ArrayList<String> extractorUndoList;
	ArrayList<String> extractorRedoList;
	
	// Properties
	double lastX;
	/**
	 * Image coordinates of the previous touch point, so each move event can draw a segment joined
	 * to the last one.
	 */
	double lastY;
	/**
	 * Brush diameter in image pixels, taken from the view's cursor radius on each ACTION_DOWN and
	 * kept for the rest of the stroke.
	 */
	double brushWidth;
	int selectedEraserButtonId;
	int selectedExtractorButtonId;

	// Extractor
	Bitmap originalBitmap;
	/**
	 * The eraser result that is snapshotted into the eraser history, used as the alpha source for
	 * repair, and overwritten by the watershed output.
	 */
	Bitmap currentBitmap;
	Canvas eraserCanvas;

	/**
	 * Scratch mask used by the repair tool, rebuilt on every touch event before being copied onto
	 * the eraser canvas.
	 */
	Bitmap repairBitmap;
	Canvas repairCanvas;

	/**
	 * Holds the extractor's keep and remove marks, which are snapshotted into the extractor
	 * history and read as the second input of the watershed call.
	 */
	Bitmap extractorBitmap;
	Canvas extractorCanvas;

	/**
	 * Marker paint for the extractor; its color and transfer mode are switched by
	 * selectExtractorTool.
	 */
	Paint eraserPaint;
	Paint clearPaint;
	private TSBannerAdViewEx mAdBannerView;
	/**
	 * Paint whose color matrix turns each pixel into white or transparent by its alpha alone, used
	 * to copy the current image's coverage into the repair mask.
	 */
	Paint alphaPaint;
	Paint repairPaint;
	Paint repairSrcInPaint;
	Paint repairSrcPaint;
	/**
	 * Reused bounds of the region touched by the latest repair segment, so repair only composites
	 * that rectangle and not the whole bitmap.
	 */
	Rect dirtyRect;

	static {
		// Loads the native library when the class is first loaded, so the native flood fill and
		// watershed methods are bound before any instance can call them.
		System.loadLibrary("eraser");
	}

	// Constants
	private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
	/**
	 * Bundle keys under which onSaveInstanceState stores history lists, tool settings and selected
	 * buttons, read back in onCreate and onRestoreInstanceState.
	 */
	private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
	private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
	private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
	private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
	private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
	private final String selectedEraserKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
	private final String selectedExtractorKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

	// Misc
	private boolean resumedOnce = false;

	// Behavior
	double eraserWidthDip;
	/**
	 * Threshold for the auto tool, shown on the seek bar when that tool is selected; starts at 25.
	 */
	double autoThreshold;

	// Image size
	double imageWidth;
	/**
	 * Image size used to clamp the right and bottom edges of dirtyRect during repair.
	 */
	double imageHeight;

	/**
	 * Dispatches every button that uses this listener. Undo and redo take a state from the bitmap
	 * cache when they can, or else hand the load to a background task with the same key.
	 */
	@Override
	public void onClick(View v) {
		// Any click other than the auto button cancels a pending auto action.
		if (v.getId() != R.id.eraserAutoButton) {
			autoPending = false;
		}

		switch (v.getId()) {
		case R.id.eraserExtractorKeepButton :
		case R.id.eraserExtractorRemoveButton :
		case R.id.eraserExtractorUnselectButton :
		case R.id.eraserExtractorZoomButton :
			selectExtractorTool(v.getId());
			imageView.invalidate();
			break;

		case R.id.eraserExtractorUndoButton :
			// Undo needs at least two keys: the shown state at index 0 and the one to go back to
			// at index 1.
			if (extractorUndoList.size() > 1) {
				updateExtractorUndoRedo(false);

				// The state to restore is the one just below the current state.
				String preKey = extractorUndoList.get(1);
				Bitmap undoBitmap = bitmapCache.get(preKey);

				if (undoBitmap != null) {
					// Clearing first makes the restored bitmap replace the canvas exactly, since
					// drawing with a null paint blends over pixels already there and would keep
					// marks wherever the saved state is transparent.
					extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractorCanvas.drawBitmap(undoBitmap, 0, 0, null);
					imageView.invalidate();

					// The current state moves to the front of the redo list. For example, undo [c,
					// b, a] with redo [] becomes undo [b, a] and redo [c].
					String key = extractorUndoList.get(0);
					extractorRedoList.add(0, key);
					extractorUndoList.remove(key);

					updateExtractorUndoRedo(true);
					persistExtractorHistory();
				} else {
					// On a cache miss the buttons stay disabled here and the lists are left
					// unchanged by this branch.
					new LoadExtractorUndoTask(this, preKey).execute();
				}
			}
			break;

		case R.id.eraserExtractorRedoButton :
			// Redo takes the most recently undone key, which is always at index 0 of the redo
			// list.
			if (extractorRedoList.size() > 0) {
				updateExtractorUndoRedo(false);

				String preKey = extractorRedoList.get(0);
				Bitmap redoBitmap = bitmapCache.get(preKey);

				if (redoBitmap != null) {
					extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					extractorCanvas.drawBitmap(redoBitmap, 0, 0, null);
					imageView.invalidate();

					// The redone key becomes the current state again. For example, undo [b, a]
					// with redo [c] becomes undo [c, b, a] and redo [].
					extractorUndoList.add(0, preKey);
					extractorRedoList.remove(preKey);

					updateExtractorUndoRedo(true);
					persistExtractorHistory();
				} else {
					new LoadExtractorRedoTask(this, preKey).execute();
				}
			}
			break;

		case R.id.eraserUndoButton :
			// Same scheme as the extractor undo, but on the eraser canvas and lists; this branch
			// does not call persistExtractorHistory.
			if (eraserUndoList.size() > 1) {
				// Disable UNDO/REDO buttons while we're loading
				updateEraserUndoRedo(false);

				String preKey = eraserUndoList.get(1);
				Bitmap undoBitmap = bitmapCache.get(preKey);

				if (undoBitmap != null) {
					eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					eraserCanvas.drawBitmap(undoBitmap, 0, 0, null);
					imageView.invalidate();

					String key = eraserUndoList.get(0); 
					eraserRedoList.add(0, key);
					eraserUndoList.remove(key);

					updateEraserUndoRedo(true);
				} else {
					// As with the extractor, a cache miss is handled by a task and this method
					// does not re-enable the buttons.
					new LoadEraserUndoTask(this, preKey).execute();
				}
			}
			break;

		case R.id.eraserRedoButton :
			if (eraserRedoList.size() > 0) {
				// Disable UNDO/REDO buttons while we're loading
				updateEraserUndoRedo(false);

				String preKey = eraserRedoList.get(0);
				Bitmap redoBitmap = bitmapCache.get(preKey);

				if (redoBitmap != null) {
					eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					eraserCanvas.drawBitmap(redoBitmap, 0, 0, null);
					imageView.invalidate();

					eraserUndoList.add(0, preKey);
					eraserRedoList.remove(preKey);

					updateEraserUndoRedo(true);
				} else {
					new LoadEraserRedoTask(this, preKey).execute();
				}
			}
			break;

		case R.id.eraserExtractorButton :
			// Entering the extractor also reselects whichever extractor sub-tool was active last.
			selectTool(v.getId(), selectedExtractorButtonId);
			break;

		case R.id.eraserAutoButton :
		case R.id.eraserManualButton :
		case R.id.eraserRepairButton :
		case R.id.eraserZoomButton :
			// Outside extractor mode the tool switches at once. Inside it, leaving is free only
			// when there is nothing to lose: at most the baseline state and no redo entries.
			// Otherwise the user must confirm in a dialog.
			if (!inExtractorMode) {
				selectTool(v.getId(), selectedExtractorButtonId);
			} else {
				if (extractorUndoList.size() < 2 &&
						extractorRedoList.size() == 0) {
					finishExtractor();
					selectTool(v.getId(), selectedExtractorButtonId);
				} else {
					(new AlertDialog.Builder(
							new ContextThemeWrapper(this, R.style.AppAlertDialog)))
							.setTitle(getResources().getText(R.string.dialog_title_exit_extractor))
							.setMessage(getResources().getText(R.string.dialog_message_exit_extractor))
							.setPositiveButton(
									getResources().getText(R.string.exit_extractor),
									new ExitExtractorListener(this, v))
									.setNegativeButton(
											getResources().getText(R.string.cancel),
											new CancelExitExtractorListener(this))
											.show();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below can find the views.
		setContentView(R.layout.activity_eraser);

		LifecycleHelper.onActivityCreated(this);
		// The banner view is looked up by a resource name resolved at run time, not by a generated
		// id.
		mAdBannerView = (TSBannerAdViewEx) this.findViewById(TSResourceUtil.getId(this, "ad_banner_id"));
		// Rest of the initialization
		// Buttons
		titleAndBackButton = (Button)findViewById(R.id.eraserTitleAndBackButton);
		offsetSeekBar = (SeekBar)findViewById(R.id.eraserOffsetSeekBar);
		offsetTitle = (TextView)findViewById(R.id.eraserOffsetSeekBarTitleTextView);
		Button helpButton = (Button)findViewById(R.id.eraserHelpButton);
		doneButton = (Button)findViewById(R.id.eraserDoneButton);

		titleAndBackButton.setOnClickListener(new EraserBackListener(this));
		// The back and done buttons start out unclickable; this method never makes them clickable
		// again.
		titleAndBackButton.setClickable(false);
		helpButton.setOnClickListener(new EraserHelpListener(this));
		doneButton.setOnClickListener(new EraserDoneListener(this));
		doneButton.setClickable(false);

		// Background
		backgroundFrame = (FrameLayout)findViewById(R.id.eraserFrameLayout);
		backgroundColorButton = (Button)findViewById(R.id.eraserBackgroundColorButton);
		backgroundColorButton.setOnClickListener(new BackgroundToggleListener(this));
		brightBackground = true;
		// A saved background choice overrides the bright default, and applyBackgroundColor must
		// run after the frame and button lookups above.
		if (savedInstanceState != null) {
			brightBackground = savedInstanceState.getBoolean(BRIGHT_KEY);
		}
		applyBackgroundColor();

		// ImageView
		imageView = (EraserImageView)findViewById(R.id.eraserImageView);
		// The activity handles the image view's touches itself and passes only zoom and
		// multi-touch gestures on to the view.
		imageView.setOnTouchListener(this);

		// Extractor panel
		extractorPanel = (LinearLayout)findViewById(R.id.eraserExtractorPanel);
		extractorKeepButton = (Button)findViewById(R.id.eraserExtractorKeepButton);
		extractorRemoveButton = (Button)findViewById(R.id.eraserExtractorRemoveButton);
		extractorUnselectButton = (Button)findViewById(R.id.eraserExtractorUnselectButton);
		extractorZoomButton = (Button)findViewById(R.id.eraserExtractorZoomButton);
		extractorUndoButton = (Button)findViewById(R.id.eraserExtractorUndoButton);
		extractorRedoButton = (Button)findViewById(R.id.eraserExtractorRedoButton);

		extractorKeepButton.setOnClickListener(this);
		extractorRemoveButton.setOnClickListener(this);
		extractorUnselectButton.setOnClickListener(this);
		extractorZoomButton.setOnClickListener(this);
		extractorUndoButton.setOnClickListener(this);
		extractorRedoButton.setOnClickListener(this);
		// No extractor sub-tool is marked selected until selectExtractorTool runs.
		extractorKeepButton.setSelected(false);
		extractorRemoveButton.setSelected(false);
		extractorUnselectButton.setSelected(false);
		extractorZoomButton.setSelected(false);

		// Seek bar
		seekBarTitle = (TextView)findViewById(R.id.eraserSeekBarTitleTextView);
		seekBar = (SeekBar)findViewById(R.id.eraserSeekBar);
		seekBarValue = (TextView)findViewById(R.id.eraserSeekBarValueTextView);

		// Primary panel
		undoButton = (Button)findViewById(R.id.eraserUndoButton);
		redoButton = (Button)findViewById(R.id.eraserRedoButton);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		extractorButton = (Button)findViewById(R.id.eraserExtractorButton);
		autoButton = (Button)findViewById(R.id.eraserAutoButton);
		manualButton = (Button)findViewById(R.id.eraserManualButton);
		repairButton = (Button)findViewById(R.id.eraserRepairButton);
		zoomButton = (Button)findViewById(R.id.eraserZoomButton);
		extractorButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		manualButton.setOnClickListener(this);
		repairButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		// No primary tool is marked selected here; that waits for selectTool.
		extractorButton.setSelected(false);
		autoButton.setSelected(false);
		manualButton.setSelected(false);
		repairButton.setSelected(false);
		zoomButton.setSelected(false);

		// Setup tools
		// Eraser
		eraserPaint = new Paint();
		// SRC mode overwrites the destination pixel, alpha included, so a red remove stroke fully
		// replaces an earlier blue keep stroke and does not blend with it.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		// Anti-aliasing is off, so marker pixels get the full paint color with no blended edge
		// values.
		eraserPaint.setAntiAlias(false);
		eraserPaint.setColor(Color.BLUE);

		// Clear
		clearPaint = new Paint();
		// CLEAR mode makes the stroke erase pixels to full transparency, which is how the manual
		// tool removes parts of the image.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setAntiAlias(true);

		// Alpha
		alphaPaint = new Paint();
		// Each output channel equals 255 times the input alpha, clamped to 255. A pixel with alpha
		// 1 gives 255 in every channel, so it becomes opaque white; a pixel with alpha 0 stays
		// transparent black.
		ColorMatrix alpha = new ColorMatrix(
				new float[] { 
						0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 
				        0.0f, 0.0f, 0.0f, 255.0f, 0.0f
				});
		ColorFilter aFilter = new ColorMatrixColorFilter(alpha);
		alphaPaint.setColorFilter(aFilter);

		// Repair (sub function of Eraser)
		repairPaint = new Paint();
		// The repair brush is opaque white so that its area joins the mask as fully covered.
		repairPaint.setColor(Color.WHITE);
		repairPaint.setStrokeCap(Paint.Cap.ROUND);
		repairPaint.setStrokeJoin(Paint.Join.ROUND);
		repairPaint.setAntiAlias(true);

		// Repair src in (sub function of Eraser)
		repairSrcInPaint = new Paint();
		// SRC_IN keeps the source only where the destination already has coverage, so the original
		// image shows through the mask and nowhere else.
		repairSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Repair offscreen to canvas
		repairSrcPaint = new Paint();
		// SRC copies the repaired rectangle over the eraser canvas and replaces what was there,
		// including transparent pixels.
		repairSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		// Repair
		dirtyRect = new Rect();

		// Setup SeekBar
		// Offset SeekBar--------------------------------------------
		offsetSeekBar.setMax(90);
		// The cursor offset ranges from 0 to 90 and starts at the maximum of 90, which is also
		// passed to the view at once.
		offsetSeekBar.setProgress(90);
		imageView.setCursorOffsetDip(offsetSeekBar.getProgress());
		offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));

		// Main SeekBar--------------------------------------------------
		seekBar.setMax(50);
		// The main seek bar ranges from 0 to 50 and means brush size or auto threshold, depending
		// on the selected tool.
		seekBar.setOnSeekBarChangeListener(new ValueSeekBarListener(this));

		// Cache
		long nowSize = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		long maxSize = Runtime.getRuntime().maxMemory();
		// The cache budget is a quarter of the heap still free. For example, a max of 256 MB with
		// 56 MB in use gives (256 - 56) / 4 = 50 MB.
		int cacheBytes = (int)((maxSize - nowSize) / 4); // 1/4 of remaining memory size
		bitmapCache = new BitmapLruCache(this, cacheBytes); 

		// History key lists come back from the saved state when there is one; the bitmaps
		// themselves are reloaded through the cache or from files by key.
		if (savedInstanceState != null) {
			eraserUndoList = savedInstanceState.getStringArrayList(undoEraserKey);
			eraserRedoList = savedInstanceState.getStringArrayList(redoEraserKey);
		} else {
			eraserUndoList = new ArrayList<>();
			eraserRedoList = new ArrayList<>();
		}
		// Both sets of undo and redo buttons start disabled until a state refresh enables them.
		updateEraserUndoRedo(false);

		if (savedInstanceState != null) {
			extractorUndoList = savedInstanceState.getStringArrayList(undoExtractorKey);
			extractorRedoList = savedInstanceState.getStringArrayList(redoExtractorKey);
		} else {
			extractorUndoList = new ArrayList<>();
			extractorRedoList = new ArrayList<>();
		}
		updateExtractorUndoRedo(false);

		// Setup tools---------------------
		eraserWidthDip = 15;
		// Defaults apply on a fresh start; after recreation, onRestoreInstanceState runs later in
		// the lifecycle and replaces both with the saved values.
		autoThreshold = 25.0;
		// Remembered tool ids are restored here, and on a fresh start the manual eraser and the
		// keep marker are the defaults.
		if (savedInstanceState != null) {
			selectedEraserButtonId = savedInstanceState.getInt(selectedEraserKey);
			selectedExtractorButtonId = savedInstanceState.getInt(selectedExtractorKey);
		} else {
			selectedEraserButtonId = manualButton.getId();
			selectedExtractorButtonId = extractorKeepButton.getId();
		}

		// Seek bars stay disabled until a tool is selected
		setSeekBarEnabled(false);
	}

	@Override
	protected void onDestroy() {
		// The lifecycle helper and banner are notified before the framework's own teardown.
		LifecycleHelper.onActivityPaused(this);
		mAdBannerView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Back is consumed in every case and shows the stop-editing dialog; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			confirmStopEditing();
			break;

		default :
			result = super.onKeyDown(keyCode, keyEvent);
			break;
		}

		return result;
	}

	@Override
    protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		mAdBannerView.onPause();
        super.onPause();
    }

	/**
	 * The framework calls this after onStart, so these values override the defaults set in
	 * onCreate. A missing key makes getDouble return 0.0.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			eraserWidthDip = savedInstanceState.getDouble(eraserWidthKey);
			autoThreshold = savedInstanceState.getDouble(autoThresholdKey);
		} catch (Exception e) {
		}
	}

	@Override
    protected void onResume() {
		LifecycleHelper.onActivityResumed(this);
		mAdBannerView.onResume();
        super.onResume();
        
		// The first-resume task is started once per activity instance, guarded by resumedOnce, and
		// not on every later resume.
		if (!resumedOnce) {
			resumedOnce = true;

			new FirstResumeTask(this).execute();
		}
    }

	/**
	 * Stores history keys, tool settings and the selected buttons. The tool ids are read from the
	 * buttons' selected state, not from the remembered fields.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(undoEraserKey, eraserUndoList);
		outState.putStringArrayList(redoEraserKey, eraserRedoList);
		outState.putStringArrayList(undoExtractorKey, extractorUndoList);
		outState.putStringArrayList(redoExtractorKey, extractorRedoList);
		outState.putDouble(eraserWidthKey, eraserWidthDip);
		outState.putDouble(autoThresholdKey, autoThreshold);
		outState.putBoolean(BRIGHT_KEY, brightBackground);

		int rawEraserButtonId;

		// The first selected button in this order wins, and the manual eraser is used when none is
		// selected.
		if (extractorButton.isSelected()) {
			rawEraserButtonId = extractorButton.getId();
		} else if (autoButton.isSelected()) {
			rawEraserButtonId = autoButton.getId();
		} else if (manualButton.isSelected()) {
			rawEraserButtonId = manualButton.getId();
		} else if (repairButton.isSelected()) {
			rawEraserButtonId = repairButton.getId();
		} else if (zoomButton.isSelected()) {
			rawEraserButtonId = zoomButton.getId();
		} else {
			rawEraserButtonId = manualButton.getId();
		}
		outState.putInt(selectedEraserKey, rawEraserButtonId);

		int rawExtractorButtonId;

		// The same rule applies to the extractor sub-tools, with keep as the fallback.
		if (extractorKeepButton.isSelected()) {
			rawExtractorButtonId = extractorKeepButton.getId();
		} else if (extractorRemoveButton.isSelected()) {
			rawExtractorButtonId = extractorRemoveButton.getId();
		} else if (extractorUnselectButton.isSelected()) {
			rawExtractorButtonId = extractorUnselectButton.getId();
		} else if (extractorZoomButton.isSelected()) {
			rawExtractorButtonId = extractorZoomButton.getId();
		} else {
			rawExtractorButtonId = extractorKeepButton.getId();
		}
		outState.putInt(selectedExtractorKey, rawExtractorButtonId);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Routes one touch event by the selected tool. A two-finger gesture takes over from drawing,
	 * and the stroke drawn before the second finger arrived is either rolled back or saved.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;

		// Only the image view's events are handled; any other view gets false.
		if (view.getId() != R.id.eraserImageView) {
			return false;
		}

		// Touching the image cancels a pending auto action.
		autoPending = false;

		// The move counter is only kept for drawing tools; zoom touches never reset or advance it.
		if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
			// Don't try any drawing while we're in zoom|extractorZoom mode.
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchMoveCount = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			++touchMoveCount;
		}

		if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
			// Don't try any drawing while we're in zoom|extractorZoom mode.
		} else if (event.getPointerCount() > 1) {
			// The rollback or save decision happens only once, on the first multi-pointer event of
			// a gesture.
			if (twoTouchActive == false) {
				twoTouchActive = true;

				// Fewer than 5 move events count as an accidental start of a pinch. For example, 3
				// moves followed by a second finger restores the last saved state, while 8 moves
				// keeps the marks as a new history entry.
				if (touchMoveCount < 5) {
					// Roll back the stroke drawn before the second finger came down.
					if (extractorButton.isSelected()) {
						redrawExtractorState();
					} else if (manualButton.isSelected()) {
						redrawEraserState();
					} else if (repairButton.isSelected()) {
						redrawEraserState();
					}
				} else {
					// Keep the stroke drawn so far.
					if (extractorButton.isSelected()) {
						saveExtractorState();
					} else if (manualButton.isSelected()) {
						saveEraserState();
					} else if (repairButton.isSelected()) {
						saveEraserState();
					}
				}
			}

			// Delegate multi-touch events to EraserImageView
			return imageView.onCursorTouch(event);
		} else if (twoTouchActive) {
			// After a multi-touch gesture, single-pointer events are swallowed until the last
			// finger lifts, so leftover movement draws nothing.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				twoTouchActive = false;
				return imageView.onCursorTouch(event);
			} else {
				return true;
			}
		} 

		// Extractor marking draws on the extractor canvas with the marker paint and, on finger-up,
		// both snapshots the state and persists the extractor history.
		if (extractorButton.isSelected() && !extractorZoomButton.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The diameter is the cursor radius in image pixels doubled, fixed at ACTION_DOWN
				// for the whole stroke.
				brushWidth = imageView.getCursorRadiusOnImage() * 2;
				eraserPaint.setStrokeWidth((float)brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);

				double x = imageView.getCursorPointXOnImage();
				double y = imageView.getCursorPointYOnImage();

				lastX = x;
				lastY = y;

				// A circle is drawn at once so a tap with no movement still leaves a mark.
				extractorCanvas.drawCircle((float)x, (float)y, (float)brushWidth / 2, eraserPaint);
				imageView.invalidate();

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);

				double x = imageView.getCursorPointXOnImage();
				double y = imageView.getCursorPointYOnImage();
				// Each move draws a segment from the previous point; the round caps and joins on
				// the paint keep the line free of gaps.
				extractorCanvas.drawLine((float)lastX, (float)lastY, (float)x, (float)y, eraserPaint);
				imageView.invalidate();

				lastX = x;
				lastY = y;

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// One history entry is made per completed stroke.
				saveExtractorState();
				persistExtractorHistory();

				result = true;
			}
		} else if (autoButton.isSelected()) {
			// The auto tool only tracks the cursor while the finger moves and runs the flood fill
			// once, at the point where the finger lifts.
			if ((event.getAction() == MotionEvent.ACTION_DOWN) ||
					(event.getAction() == MotionEvent.ACTION_MOVE)) {
				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);
				imageView.invalidate();

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);
				imageView.invalidate();

				// Run flood-fill
				floodFillAtCursor();

				result = true;
			}
		} else if (manualButton.isSelected()) {
			// Manual erasing follows the same down, move and up pattern as the extractor but draws
			// with the clearing paint on the eraser canvas.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				brushWidth = imageView.getCursorRadiusOnImage() * 2;
				clearPaint.setStrokeWidth((float)brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);

				double x = imageView.getCursorPointXOnImage();
				double y = imageView.getCursorPointYOnImage();

				lastX = x;
				lastY = y;

				eraserCanvas.drawCircle((float)x, (float)y, (float)brushWidth / 2, clearPaint);
				imageView.invalidate();

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);

				double x = imageView.getCursorPointXOnImage();
				double y = imageView.getCursorPointYOnImage();
				eraserCanvas.drawLine((float)lastX, (float)lastY, (float)x, (float)y, clearPaint);
				imageView.invalidate();

				lastX = x;
				lastY = y;

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Finishing a stroke pushes a new eraser history entry; eraser history is not
				// persisted through persistExtractorHistory.
				saveEraserState();

				result = true;
			}
		} else if (repairButton.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Repair rebuilds a mask on each event: the coverage of the current image plus the
				// brush shape. It then fills that mask from the original image and copies the
				// result back, so erased pixels under the brush come back and visible pixels stay
				// as they are.
				brushWidth = imageView.getCursorRadiusOnImage() * 2;
				repairPaint.setStrokeWidth((float)brushWidth);

				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);
				double x = imageView.getCursorPointXOnImage();
				double y = imageView.getCursorPointYOnImage();
				lastX = x;
				// At ACTION_DOWN lastX equals x, so the rectangle is a square around the point.
				// For example, x = 100 with a brush width of 20 gives left = max(0, 90) = 90 and
				// right = min(imageWidth, 110).
				lastY = y;

				// Do not draw out of current boundary
				dirtyRect.set((int)Math.max(0, Math.min(x, lastX) - brushWidth / 2), 
						(int)Math.max(0, Math.min(y, lastY) - brushWidth / 2), 
						(int)Math.min(imageWidth, Math.max(x, lastX) + brushWidth / 2), 
						(int)Math.min(imageHeight, Math.max(y, lastY) + brushWidth / 2));

				// Clear the mask
				repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

				// Copy the alpha of the current image into the mask.
				repairCanvas.drawBitmap(
						currentBitmap,
						dirtyRect,
						dirtyRect,
						alphaPaint);

				// Add the brush area to the mask.
				repairCanvas.drawCircle((float)x, (float)y, (float)brushWidth / 2, repairPaint);

				// Re-paint pixels with original image to repair transparent pixels. 
				// Mode.SRC_IN paints only against painted pixels in current canvas.
				repairCanvas.drawBitmap(originalBitmap,
						dirtyRect,
						dirtyRect,
						repairSrcInPaint);

				// Copy the repaired region onto the eraser canvas.
				eraserCanvas.drawBitmap(repairBitmap,
						dirtyRect,
						dirtyRect,
						repairSrcPaint);

				// The view is redrawn after the eraser canvas has its repaired rectangle.
				imageView.invalidate();

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double screenX = event.getX();
				double screenY = event.getY();
				imageView.moveCursorTo(screenX, screenY);
				double x = imageView.getCursorPointXOnImage();
				// For a move the rectangle spans both ends of the segment. For example, lastX =
				// 80, x = 100 and a width of 20 give left = 70 and right = 110, clamped to the
				// image.
				double y = imageView.getCursorPointYOnImage();

				// Do not draw out of current boundary
				dirtyRect.set((int)Math.max(0, Math.min(x, lastX) - brushWidth / 2), 
						(int)Math.max(0, Math.min(y, lastY) - brushWidth / 2), 
						(int)Math.min(imageWidth, Math.max(x, lastX) + brushWidth / 2), 
						(int)Math.min(imageHeight, Math.max(y, lastY) + brushWidth / 2));

				// Clear the mask
				repairCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

				// Copy the alpha of the current image into the mask.
				repairCanvas.drawBitmap(
						currentBitmap,
						dirtyRect,
						dirtyRect,
						alphaPaint);

				// Add the brush line to the mask.
				repairCanvas.drawLine((float)lastX, (float)lastY, (float)x, (float)y, repairPaint);

				// Re-paint pixels with original image to repair transparent pixels. 
				// Mode.SRC_IN paints only against painted pixels in current canvas.
				repairCanvas.drawBitmap(originalBitmap,
						dirtyRect,
						dirtyRect,
						repairSrcInPaint);

				// Copy the repaired region onto the eraser canvas.
				eraserCanvas.drawBitmap(repairBitmap,
						dirtyRect,
						dirtyRect,
						repairSrcPaint);

				imageView.invalidate();

				// The previous point is updated only after the rectangle and segment have used it.
				lastX = x;
				lastY = y;

				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				saveEraserState();

				result = true;
			}
		} else if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
			// Zoom event
			result = imageView.onCursorTouch(event);
		}

		return result;
	}

	/**
	 * Sets the extractor sub-tool: it updates the four toggle buttons, the view mode, the marker
	 * paint and the seek bars. Keep paints blue and remove paints red, both in SRC mode.
	 */
	private void selectExtractorTool(int rawId) {
		if (rawId == extractorKeepButton.getId()) {
			selectedExtractorButtonId = rawId;
			extractorKeepButton.setSelected(true);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(false);
			imageView.setMode(5);
			eraserPaint.setColor(Color.BLUE);
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			imageView.setCursorEnabled(true);
			setSeekBarEnabled(true);
		} else if (rawId == extractorRemoveButton.getId()) {
			selectedExtractorButtonId = rawId;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(true);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(false);
			imageView.setMode(6);
			eraserPaint.setColor(Color.RED);
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			imageView.setCursorEnabled(false);
			setSeekBarEnabled(true);
		} else if (rawId == extractorUnselectButton.getId()) {
			selectedExtractorButtonId = rawId;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(true);
			extractorZoomButton.setSelected(false);
			imageView.setMode(7);
			// Unselect switches the marker paint to CLEAR so strokes wipe marks from the extractor
			// canvas; the color and cursor state stay as they were.
			eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			setSeekBarEnabled(true);
		} else if (rawId == extractorZoomButton.getId()) {
			selectedExtractorButtonId = rawId;
			extractorKeepButton.setSelected(false);
			extractorRemoveButton.setSelected(false);
			extractorUnselectButton.setSelected(false);
			extractorZoomButton.setSelected(true);
			// Zoom leaves the paint untouched and disables the seek bars, since no brush is used.
			imageView.setMode(8);
			setSeekBarEnabled(false);
		}
	}

	/**
	 * Enables or disables the brush size bar and the cursor offset bar together, with their
	 * labels.
	 */
	private void setSeekBarEnabled(Boolean enable) {
		seekBarTitle.setEnabled(enable);
		seekBarValue.setEnabled(enable);
		seekBar.setEnabled(enable);
		offsetTitle.setEnabled(enable);
		offsetSeekBar.setEnabled(enable);
	}

	/**
	 * Disabling never looks at the lists. Enabling shows the number of steps available, and in
	 * extractor mode it keeps both eraser buttons disabled whatever the lists hold.
	 */
	private void updateEraserUndoRedo(boolean enable) {
		if (enable == false) {
			// Disable UNDO/REDO buttons
			undoButton.setEnabled(false);
			redoButton.setEnabled(false);
		} else {
			// Undo shows size - 1 because index 0 is the current state. For example, three keys
			// give a label of 2.
			if ((eraserUndoList.size() <= 1) || inExtractorMode) {
				undoButton.setEnabled(false);
				undoButton.setText(getText(R.string.undo));
			} else {
				undoButton.setEnabled(true);
				undoButton.setText("" + (eraserUndoList.size() - 1));
			}

			// Redo shows the full redo list size, since every entry can be redone.
			if ((eraserRedoList.size() <= 0) || inExtractorMode) {
				redoButton.setEnabled(false);
				redoButton.setText(getText(R.string.redo));
			} else {
				redoButton.setEnabled(true);
				redoButton.setText("" + eraserRedoList.size());
			}
		}
	}

	/**
	 * Hiding uses INVISIBLE, so the panel keeps its layout space.
	 */
	private void setExtractorPanelVisible(Boolean visible) {
		if (visible) {
			extractorPanel.setVisibility(View.VISIBLE);
		} else {
			extractorPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same labelling rules as the eraser buttons, applied to the extractor lists and without the
	 * extractor-mode check.
	 */
	private void updateExtractorUndoRedo(boolean enable) {
		if (enable == false) {
			// Disable UNDO/REDO buttons
			extractorUndoButton.setEnabled(false);
			extractorRedoButton.setEnabled(false);
		} else {
			if (extractorUndoList.size() <= 1) {
				extractorUndoButton.setEnabled(false);
				extractorUndoButton.setText(getText(R.string.undo));
			} else {
				extractorUndoButton.setEnabled(true);
				extractorUndoButton.setText("" + (extractorUndoList.size() - 1));
			}

			if (extractorRedoList.size() <= 0) {
				extractorRedoButton.setEnabled(false);
				extractorRedoButton.setText(getText(R.string.redo));
			} else {
				extractorRedoButton.setEnabled(true);
				extractorRedoButton.setText("" + extractorRedoList.size());
			}
		}
	}

	// Restores the previous eraser state and discards the latest one
	static void dropLatestEraserState(EraserActivity activity) {
		// Needs at least two states. The previous state is drawn back onto the eraser canvas, and
		// the latest key is removed without being added to the redo list. A cache miss decodes the
		// file on the calling thread.
		if (activity.eraserUndoList.size() > 1) {
			String key = activity.eraserUndoList.get(1);
			Bitmap previous = activity.bitmapCache.get(key);

			if (previous == null) {
				previous = BitmapStorage.decode(BitmapStorage.getFile(activity, key));
				activity.bitmapCache.put(key, previous);
			}

			activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			activity.eraserCanvas.drawBitmap(previous, 0, 0, null);

			// The removed key goes to a background task together with the activity.
			String latestKey = activity.eraserUndoList.remove(0);
			new DiscardEraserStateTask(activity, latestKey).execute();
		}
	}

	/**
	 * Static entry points let the listener and task classes refresh the button states through an
	 * activity reference.
	 */
	static void refreshEraserUndoRedo(EraserActivity activity) {
		activity.updateEraserUndoRedo(true);
	}

	static void refreshExtractorUndoRedo(EraserActivity activity) {
		activity.updateExtractorUndoRedo(true);
	}

	// Save current eraser state to history
	final void saveEraserState() {
		// Buttons are disabled while the new state is being saved; this method does not enable
		// them again.
		updateEraserUndoRedo(false);

		// Clone current bitmap for redo potential
		Bitmap cloned = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The copy is mutable and ARGB_8888, so later drawing on currentBitmap cannot change the
		// saved snapshot. The new key becomes index 0, the current state.
		String key = BitmapStorage.createKey();
		eraserUndoList.add(0, key);
		bitmapCache.put(key, cloned);

		// Persist
		new SaveEraserTask(this, cloned, key).execute();
	}

	/**
	 * Puts back the latest saved state (index 0), dropping any unsaved marks. An empty list leaves
	 * the canvas as it is, and a cache miss decodes the file at once on this thread.
	 */
	void redrawEraserState() {
		if (eraserUndoList.size() > 0) { 
			String key = eraserUndoList.get(0);
			Bitmap redrawOffscreen = bitmapCache.get(key);

			if (redrawOffscreen == null) {
				File file = BitmapStorage.getFile(this, key);
				redrawOffscreen = BitmapStorage.decode(file);
				bitmapCache.put(key, redrawOffscreen);
			}

			eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			eraserCanvas.drawBitmap(redrawOffscreen, 0, 0, null);
			imageView.invalidate();
		}
	}

	/**
	 * Mirrors saveEraserState for the extractor marks; persisting the history list itself is a
	 * separate step, persistExtractorHistory.
	 */
	void saveExtractorState() {
		updateExtractorUndoRedo(false);

		// Clone current bitmap for redo potential
		Bitmap cloned = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The snapshot is cached before its key is pushed, but the order has no effect here since
		// both happen on this thread.
		String key = BitmapStorage.createKey();
		bitmapCache.put(key, cloned);
		extractorUndoList.add(0, key);

		// Persist
		new SaveExtractorTask(this, cloned, key).execute();
	}

	/**
	 * Restores the extractor canvas from the newest extractor state, decoding synchronously if it
	 * is not cached.
	 */
	void redrawExtractorState() {
		if (extractorUndoList.size() > 0) { 
			String key = extractorUndoList.get(0);
			Bitmap redrawOffscreen = bitmapCache.get(key);

			if (redrawOffscreen == null) {
				File file = BitmapStorage.getFile(this, key);
				redrawOffscreen = BitmapStorage.decode(file);
				bitmapCache.put(key, redrawOffscreen);
			}

			extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			extractorCanvas.drawBitmap(redrawOffscreen, 0, 0, null);
			imageView.invalidate();
		}
	}

	/**
	 * Starts a background task that receives only the activity, used after each extractor stroke,
	 * undo and redo.
	 */
	private void persistExtractorHistory() {
		new PersistExtractorTask(this).execute();
	}

	/**
	 * Cleared by every image touch and every button other than auto.
	 */
	boolean autoPending = false;
	/**
	 * Chooses between the bright and dark background and is saved across recreation under
	 * BRIGHT_KEY.
	 */
	boolean brightBackground = true;
	private final static String BRIGHT_KEY = "KEY_OF_IS_BRIGHT";

	/**
	 * Sets both the frame background and the toggle button's top icon from brightBackground; both
	 * views must already be looked up.
	 */
	final void applyBackgroundColor() {
		Resources res = getResources();

		if (brightBackground) {
			backgroundFrame.setBackgroundDrawable(res.getDrawable(R.drawable.background_bright));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.background_button_bright, 0, 0);
		} else {
			backgroundFrame.setBackgroundDrawable(res.getDrawable(R.drawable.background_dark));
			backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.background_button_dark, 0, 0);
		}
	}

	/**
	 * Native flood fill over a pixel array of width by height, seeded at x and y; it writes into
	 * the out array.
	 */
	final native void nativeFloodFill(
			int[] out, 
			int width, 
			int height, 
			int x, 
			int y);
	/**
	 * Native watershed over width by height pixel arrays, given the image pixels and the marker
	 * pixels; it returns a success flag.
	 */
	private native boolean nativeWaterShed(
			int[] src,
			int[] out, 
			int width, 
			int height);

	/**
	 * Makes one primary tool selected and configures the seek bar, view mode and extractor panel
	 * to match. The extractor id passed in is used only when the extractor is chosen.
	 */
	final void selectTool(int rawEraserButtonId, int rawExtractorButtonId) {
		if (rawEraserButtonId == extractorButton.getId()) {
			extractorButton.setSelected(true);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);

			// Extractor setup runs only when entering the mode, so reselecting while already
			// inside does not reset the seek bar or the image.
			if (!inExtractorMode) {
				inExtractorMode = true;

				// Extractor selected.
				seekBarTitle.setText(getResources().getString(R.string.marker_size));
				seekBar.setProgress((int)eraserWidthDip);
				updateSeekBarValueText();

				// Disable undo/redo for manual, auto threshold, etc. in extractor mode 
				updateEraserUndoRedo(false);

				// The first entry copies the current eraser result as the watershed's input image,
				// and later entries reuse that copy.
				if (originalImage == null) {
					originalImage = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}

				imageView.setOriginalBitmap(originalImage);
			}

			// Show the extractor tool panel
			setExtractorPanelVisible(true);
			// The panel must be visible before its sub-tool buttons are selected.
			selectExtractorTool(rawExtractorButtonId);
		} else if (rawEraserButtonId == autoButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(true);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.auto_threshold));
			seekBar.setProgress((int)autoThreshold);
			updateSeekBarValueText();
			imageView.setMode(1);
			imageView.setCursorEnabled(false);
			setSeekBarEnabled(true);

			// Hide the extractor tool panel
			setExtractorPanelVisible(false);
		} else if (rawEraserButtonId == manualButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(true);
			repairButton.setSelected(false);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.manual_size));
			seekBar.setProgress((int)eraserWidthDip);
			updateSeekBarValueText();
			imageView.setMode(2);
			imageView.setCursorEnabled(false);
			setSeekBarEnabled(true);

			// Hide the extractor tool panel
			setExtractorPanelVisible(false);
		} else if (rawEraserButtonId == repairButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(true);
			zoomButton.setSelected(false);
			seekBarTitle.setText(getResources().getString(R.string.repair_size));
			seekBar.setProgress((int)eraserWidthDip);
			updateSeekBarValueText();
			imageView.setMode(3);
			imageView.setCursorEnabled(true);
			setSeekBarEnabled(true);

			// Hide the extractor tool panel
			setExtractorPanelVisible(false);
		} else if (rawEraserButtonId == zoomButton.getId()) {
			extractorButton.setSelected(false);
			autoButton.setSelected(false);
			manualButton.setSelected(false);
			repairButton.setSelected(false);
			zoomButton.setSelected(true);
			imageView.setMode(4);
			setSeekBarEnabled(false);

			// Hide the extractor tool panel
			setExtractorPanelVisible(false);
		} 

		// One redraw covers whichever branch ran; an unknown id only redraws.
		imageView.invalidate();
	}

	// Shows the current seek bar value
	final void updateSeekBarValueText() {
		// Pads values below 10 with a leading space so the label width stays steady. For example,
		// 7 shows as " 7" and 15 as "15".
		int value = seekBar.getProgress();

		if (value < 10) {
			// Pad single-digit values
			seekBarValue.setText(" " + value);
		} else {
			seekBarValue.setText(String.valueOf(value));
		}
	}	

	// Leave extractor mode
	final void finishExtractor() {
		// The mode flag is cleared first because updateEraserUndoRedo keeps the eraser buttons
		// disabled while inExtractorMode is true.
		inExtractorMode = false;

		// A successful watershed has rewritten currentBitmap, so it is saved once as an eraser
		// history entry that can be undone, and the flag is reset.
		if (waterShedDone) {
			waterShedDone = false;
			saveEraserState();
		}

		// Now re-enable undo/redo buttons for manual, auto magic wand, etc.
		updateEraserUndoRedo(true);

		// Show the original bitmap again.
		imageView.setOriginalBitmap(originalBitmap);

		// The view is pointed back at the original bitmap before the refresh task starts.
		new RefreshOriginalTask(this).execute();
	}

	/**
	 * Starts an auto flood fill at the cursor, limited to the visible part of the image. A missing
	 * or empty visible rect, a point on its edge or outside it, or a fully transparent pixel does
	 * nothing.
	 */
	final void floodFillAtCursor() {
		int x = (int)imageView.getCursorPointXOnImage();
		int y = (int)imageView.getCursorPointYOnImage();
		Rect rect = imageView.getVisibleRectOnImage();

		if (rect != null) {
			int left = rect.left; 
			int top = rect.top; 
			int right = rect.right; 
			int bottom = rect.bottom;
			int width = right - left;
			int height = bottom - top;

			// Width and height are taken before right and bottom are decremented below. For
			// example, left = 0 and right = 100 give a width of 100 and allow x from 1 to 99.
			if ((width == 0) || (height == 0)) {
				// Don't process.
			} else if ((x < left + 1) || 
					(y < top + 1) || 
					(x > --right) || 
					(y > --bottom)) {
				// Ignore points on or outside the border of the visible area.
			} else if (Color.alpha(currentBitmap.getPixel(x, y)) == 0) {
				// Nothing to fill at a fully transparent pixel.
			} else {
				// The visible rect's size and origin and the seed point are handed to the task;
				// the argument order follows the task's constructor.
				new FloodFillTask(this, width, y, top, x, left, height).execute();
			}
		}
	}

	/**
	 * Asks before leaving the editor; the dialog's two listeners handle the answer.
	 */
	public final void confirmStopEditing() {
		(new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)))
		.setTitle(getResources().getText(R.string.dialog_title_stop_editing))
		.setMessage(getResources().getText(R.string.dialog_message_stop_editing))
		.setPositiveButton(
				getResources().getText(R.string.stop_editing),
				new StopEditingListener(this))
				.setNegativeButton(
						getResources().getText(R.string.cancel),
						new CancelStopEditingListener(this))
						.show();
	}

	/**
	 * Runs the watershed over the extractor's input image with the marks as the second array. The
	 * marks bitmap must be at least as large as originalImage, or getPixels throws. Whatever the
	 * native call leaves in the first array is written into currentBitmap, whether or not it
	 * succeeded.
	 */
	final boolean runWaterShed() {
		final int w = originalImage.getWidth();
		final int h = originalImage.getHeight();
		final int size = w * h;
		int[] in = new int[size]; 
		int[] exIn = new int[size];

		// Both arrays use the image width as stride, so pixel (x, y) is at index y * w + x.
		originalImage.getPixels(in, 0, w, 0, 0, w, h);
		extractorBitmap.getPixels(exIn, 0, w, 0, 0, w, h);

		boolean result = nativeWaterShed(in, exIn, w, h); 

		currentBitmap.setPixels(in, 0, w, 0, 0, w, h);
		// The result is recorded so finishExtractor knows whether to save a new eraser state.
		waterShedDone = result;

		return result;
	}
	
	/**
	 * True between entering the extractor in selectTool and finishExtractor; while set, the eraser
	 * undo and redo buttons stay disabled.
	 */
	boolean inExtractorMode = false;
	boolean waterShedDone = false;
	/**
	 * The watershed's input image, copied from currentBitmap on the first entry into the extractor
	 * and kept for later entries.
	 */
	Bitmap originalImage = null;
	long cacheTimeout = 10L;
	SeekBar offsetSeekBar;
	TextView offsetTitle;
	Button titleAndBackButton;
	Button doneButton;
	/**
	 * True from the first multi-pointer event until the last finger lifts.
	 */
	Boolean twoTouchActive = false;
	/**
	 * Number of move events in the current stroke, compared with 5 when a second finger arrives.
	 */
	int touchMoveCount = 0;
}
