/*
 * Lets the user cut a round head picture out of the image whose Uri arrives in the starting
 * intent. onStart loads the bitmap and builds a ClipView, which draws it behind a centred mask and
 * lets the user drag, zoom and rotate it through a matrix built from offset, rotation and scale.
 * Confirm asks for a name, crops the 128-pixel square under the mask, clears the corners outside a
 * circle, saves the result under that name and registers it with GameManager. finish returns a
 * NewPicAdd extra telling the caller whether a head was added, and recycles the ClipView's
 * bitmaps.
 */
package com.brarotra.ragdollblaster.customise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.brarotra.framework.bitmap.BitmapManager;
import com.brarotra.framework.sprites.ScreenUtils;
import com.brarotra.ragdollblaster.game.GameManager;
import com.brarotra.shootu.R;

import java.io.File;

public class PictureClipActivity extends Activity
{
	private ClipView clipView;
	/**
	 * Edge length in pixels of every button; setupViews sets it to 11% of the display width, e.g.
	 * 88 on an 800-pixel-wide display.
	 */
	private int buttonSize;
	private View confirmButton;
	private View cancelButton;
	private View zoomInButton;
	private View zoomOutButton;
	private View rotateButton;
	/**
	 * Becomes true only after a head is saved and registered; finish copies it into the NewPicAdd
	 * result extra.
	 */
	private boolean pictureAdded = false;
	/**
	 * Set while the OK handler runs, so repeated taps do nothing; cleared again when cropping
	 * yields nothing or the dialog's cancel is pressed.
	 */
	private boolean saving = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before a content view is set, which only happens later
		// in setupViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Runs on every start, not only the first, so coming back to the activity reloads the picture
	 * and rebuilds the ClipView and the layout.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		// Take the Uri out from the intent
		Intent initiator = getIntent();
		Uri uri = initiator.getData();

		// Load the bitmap and pass into the ClipView
		Bitmap bitmap = BitmapManager.loadBitmap(uri, getContentResolver());
		// On a failed load no ClipView exists; the error dialog's Quit goes to finish, which
		// checks clipView for null.
		if (bitmap == null)
			showError("failed to load the picture");
		else
		{
			clipView = new ClipView(this, bitmap, this);
			setupViews();
		}
	}

	private void setupViews()
	{
		buttonSize = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.11f);

		confirmButton = new View(this);
		confirmButton.setBackgroundResource(R.drawable.confirm);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				showNameDialog();
			}
		});
		// The numeric ids let the RelativeLayout rules below anchor buttons to one another: 1 zoom
		// in, 2 zoom out, 3 confirm, 4 cancel; rotate has no id because nothing is placed beside
		// it.
		confirmButton.setId(3);

		cancelButton = new View(this);
		cancelButton.setBackgroundResource(R.drawable.cancel);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		cancelButton.setId(4);

		zoomInButton = new View(this);
		zoomInButton.setBackgroundResource(R.drawable.zoomin);
		zoomInButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				clipView.zoom(1.1f);
			}
		});
		zoomInButton.setId(1);

		zoomOutButton = new View(this);
		zoomOutButton.setBackgroundResource(R.drawable.zoomout);
		zoomOutButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				clipView.zoom(0.9f);
			}
		});
		zoomOutButton.setId(2);

		rotateButton = new View(this);
		rotateButton.setBackgroundResource(R.drawable.rotate);
		rotateButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				clipView.rotate();
			}
		});

		RelativeLayout relativeLayout = new RelativeLayout(this);
		// The ClipView fills the whole layout, and the buttons, added after it, sit on top of it
		// along the bottom edge.
		setContentView(relativeLayout);

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
		relativeLayout.addView(clipView, relativeLayoutParams);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this simply switches the
		// rule on.
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(confirmButton, relativeLayoutParams);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Cancel sits right of view id 3, confirm, forming a pair in the bottom-left corner.
		relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 3);
		relativeLayout.addView(cancelButton, relativeLayoutParams);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(zoomInButton, relativeLayoutParams);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Zoom out sits left of zoom in (id 1) and rotate left of zoom out (id 2), forming a row
		// from the bottom-right corner.
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, 1);
		relativeLayout.addView(zoomOutButton, relativeLayoutParams);

		relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, 2);
		relativeLayout.addView(rotateButton, relativeLayoutParams);

		ScreenUtils.fitViewToHeight(confirmButton, buttonSize);
		ScreenUtils.fitViewToHeight(rotateButton, buttonSize);
		ScreenUtils.fitViewToHeight(cancelButton, buttonSize);
		ScreenUtils.fitViewToHeight(zoomInButton, buttonSize);
		ScreenUtils.fitViewToHeight(zoomOutButton, buttonSize);
	}

	/**
	 * All saving happens in the OK handler, so nothing is written if the user backs out of the
	 * dialog.
	 */
	private void showNameDialog()
	{
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.headnamedialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.head_text_entry)
						.setView(dialogView)
						.setPositiveButton(R.string.head_ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												if (saving)
													return;
												saving = true;
												EditText textView = (EditText) dialogView.findViewById(R.id.username_edit);
												String text = textView.getText().toString();
												// crop reuses the view's display matrix as scratch
												// space; on success the activity finishes right
												// after.
												Bitmap headPic = clipView.crop();
												// A null crop clears saving so the user can tap OK
												// again.
												if (headPic == null)
													saving = false;
												else
												{
													// The name, or NoName when left empty, is used both
													// as the file name under the heads folder and as the
													// name given to GameManager.
													if (text.length() == 0)
														text = "NoName";
													File file = BitmapManager.saveBitmap(headPic, "/sdcard/myhero/heads/" + text);
													GameManager.getInstance().addHead(file, text);
													pictureAdded = true;
													// This runs the overridden finish, which reports
													// pictureAdded and recycles the bitmaps.
													PictureClipActivity.this.finish();
												}
											}
										})
						.setNegativeButton(R.string.head_cancel,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												// Only the flag is cleared; no crop is made until OK
												// is pressed.
												saving = false;
											}
										}).create();
		dialog.show();
	}

	/**
	 * Used when the picture can't be loaded or opened; Quit closes the activity.
	 */
	public void showError(String cause)
	{
		new AlertDialog.Builder(this)
						.setTitle(cause)
						.setPositiveButton("Quit", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								PictureClipActivity.this.finish();
							}
						}).show();
	}

	/**
	 * The cancel button, Quit, a successful save and the back key all end here. The result code is
	 * always RESULT_CANCELED, so callers tell a new head apart by the NewPicAdd extra, not by the
	 * code.
	 */
	@Override
	public void finish()
	{
		Intent intent = new Intent();
		intent.putExtra("NewPicAdd", pictureAdded);

		setResult(Activity.RESULT_CANCELED, intent);
		// clipView is null when loading failed; after recycling, onDraw skips drawing because
		// sourceBitmap is null.
		if (clipView != null)
			clipView.recycleBitmaps();

		super.finish();
	}

	/**
	 * This class is used to display and handle some touch events of the picture
	 */
	class ClipView extends View
	{
		/**
		 * Side in pixels of the square cut out around the screen centre and of the bitmap crop
		 * returns; the round mask has radius clipSize / 2 = 64.
		 */
		private final int clipSize = 128;
		private Bitmap sourceBitmap;
		private Bitmap maskBitmap;
		private PictureClipActivity activity = null;
		/**
		 * Maps source-bitmap pixels to screen pixels; updateMatrix rebuilds it from the offsets,
		 * rotation and scale below.
		 */
		private Matrix matrix = new Matrix();

		private int screenWidth;
		private int screenHeight;

		/**
		 * Pan offsets in source-bitmap pixels, applied before rotating and scaling, so they keep
		 * their meaning at any rotation; clamped into minX..maxX and minY..maxY.
		 */
		private float offsetX = 0.0f;
		private float offsetY = 0.0f;
		/**
		 * Degrees; rotate steps it by 90 and wraps 360 to 0, so it is always 0, 90, 180 or 270.
		 */
		private int rotation = 0;
		/**
		 * Screen pixels per bitmap pixel; only zoom changes it, by the factor it is given.
		 */
		private float scale = 1.0f;
		/**
		 * Source size times scale, truncated to int; feeds the drag range and the zoom size check.
		 */
		private int scaledWidth = 0;
		private int scaledHeight = 0;

		/**
		 * Screen position of the previous touch event, so each move drags only by the difference.
		 */
		private float lastX = 0;
		private float lastY = 0;

		/**
		 * Set while zoom or rotate runs and left set while the zoom error dialog is open, so
		 * further zoom and rotate taps are dropped until it closes.
		 */
		private boolean busy = false;

		/**
		 * Allowed offset range; the clamps keep each offset at least 1 pixel inside either end.
		 */
		private float minX;
		private float maxX;
		private float minY;
		private float maxY;

		/**
		 * Takes the full display size before any layout happens, because the matrix and the crop
		 * need the screen centre from the start.
		 */
		public ClipView(Context context, Bitmap source, PictureClipActivity parent)
		{
			super(context);
			activity = parent;

			// get screen size info
			// Uses the whole display size. The matrix and the crop square are both centred on it.
			DisplayMetrics metric = context.getApplicationContext().getResources().getDisplayMetrics();
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;

			sourceBitmap = source;
			initialize();
			invalidate();
		}

		private void setLastTouch(float lastX, float lastY)
		{
			this.lastX = lastX;
			this.lastY = lastY;
		}

		/**
		 * Unlike the activity's showError, this only clears busy and keeps the activity open, also
		 * when the dialog is dismissed by back or an outside tap.
		 */
		private void showError(String cause)
		{
			new AlertDialog.Builder(PictureClipActivity.this)
							.setTitle(cause)
							.setPositiveButton("Quit", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									busy = false;
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								public void onCancel(DialogInterface dialog)
								{
									busy = false;
								}
							}).show();
		}

		/**
		 * Moves the picture by the finger's movement since the last event, converted into bitmap
		 * axes and clamped to the drag range.
		 */
		private void drag(float x, float y)
		{
			// Screen-space movement; below, offsetX is moved by shiftY and offsetY by shiftX after
			// the rotation case rearranges them.
			float shiftX = x - lastX;
			float shiftY = y - lastY;

			// need to modify based on rotation
			if (rotation == 90)
				shiftX *= -1;
			else if (rotation == 180)
			{
				// At 180 both axes reverse: a move of (dx, dy) ends up as offsetX -dx and offsetY
				// -dy.
				float temp = -1 * shiftX;
				shiftX = -1 * shiftY;
				shiftY = temp;
			}
			else if (rotation == 270)
				shiftY *= -1;
			else
			{
				// At 0 the swap makes a horizontal move change offsetX directly. At 90 a move
				// right by 10 gives shiftX -10, so offsetY falls by 10, which the turned picture
				// shows as moving right.
				float temp = shiftX;
				shiftX = shiftY;
				shiftY = temp;
			}

			// calculate the new offset
			if (shiftY < 0)
			{
				// A step that would cross the bound is shortened to land 1 pixel inside it:
				// offsetX 10, minX -100 and shiftY -200 add -109, giving -99.
				if (offsetX - 1.0f > minX)
					offsetX += (offsetX + shiftY - 1.0f < minX ? minX - offsetX + 1 : shiftY);
			}
			else if (shiftY > 0)
				if (offsetX + 1.0f < maxX)
					offsetX += (offsetX + shiftY + 1.0f > maxX ? maxX - offsetX - 1 : shiftY);
			// The same shortened step for offsetY, driven by shiftX.
			if (shiftX < 0)
			{
				if (offsetY - 1.0f > minY)
					offsetY += (offsetY + shiftX - 1.0f < minY ? minY - offsetY + 1 : shiftX);
			}
			else if (shiftX > 0)
				if (offsetY + 1.0f < maxY)
					offsetY += (offsetY + shiftX + 1.0f > maxY ? maxY - offsetY - 1 : shiftX);

			// if out of bound, then set in bounds
			if (offsetX - 1 <= minX)
				offsetX = minX + 1;
			else if (offsetX + 1 >= maxX)
				offsetX = maxX - 1;
			// As for offsetX just above, offsetY touching a bound is put back to 1 pixel inside
			// it.
			if (offsetY - 1 <= minY)
				offsetY = minY + 1;
			else if (offsetY + 1 >= maxY)
				offsetY = maxY - 1;

			updateMatrix();
			// Stored only after the move, so the next event measures from this point.
			lastX = x;
			lastY = y;
		}

		/**
		 * Runs once from the constructor: loads the mask, sets the drag range, then shows the
		 * picture centred, unscaled and unrotated.
		 */
		private void initialize()
		{
			// Load the mask picture
			maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clipback);

			// Calculate matrix params and update the matrix
			updateBounds();
			offsetX = 0;
			offsetY = 0;
			matrix.reset();
			// Centres the bitmap on the screen; scale is 1 here, so scaledWidth is the source
			// width. A 1000x800 picture on a 480x800 display is shifted by (-260, 0).
			matrix.postTranslate(-(scaledWidth - screenWidth) / 2, -(scaledHeight - screenHeight) / 2);
		}

		/**
		 * Moves the bitmap point (width / 2 - offsetX, height / 2 - offsetY) to the origin,
		 * rotates about it, scales, then moves the origin to the screen centre, so that point sits
		 * under the mask; offset (0, 0) centres the picture.
		 */
		private void updateMatrix()
		{
			matrix.reset();
			matrix.postTranslate(offsetX - sourceBitmap.getWidth() / 2, offsetY - sourceBitmap.getHeight() / 2);
			matrix.postRotate(rotation);
			matrix.postScale(scale, scale);
			matrix.postTranslate(screenWidth / 2, screenHeight / 2);
			invalidate();
		}

		/**
		 * Frees both bitmaps; setting them to null lets onDraw and repeat calls skip them.
		 */
		public void recycleBitmaps()
		{
			if (sourceBitmap != null)
			{
				sourceBitmap.recycle();
				sourceBitmap = null;
			}
			if (maskBitmap != null)
			{
				maskBitmap.recycle();
				maskBitmap = null;
			}
		}

		/**
		 * times multiplies the current scale; the size check uses the projected scaled size plus
		 * 1, e.g. scaledWidth 400 with times 0.9 checks 361.
		 */
		public void zoom(float times)
		{
			if (busy)
				return;
			busy = true;
			// When the check fails scale is left unchanged and busy stays set until the error
			// dialog closes.
			if (!BitmapManager.isLargeEnough((int) (scaledWidth * times) + 1, (int) (scaledHeight * times) + 1))
				showError("the Size of photo is too small");
			else
			{
				scale *= times;
				updateBounds();
				updateMatrix();
				busy = false;
			}
		}

		/**
		 * Recomputes scaledWidth, scaledHeight and the drag range for the current scale, pulls the
		 * offsets into that range and redraws.
		 */
		public void updateBounds()
		{
			if (sourceBitmap == null)
				activity.showError("failed to open picture");
			else
			{
				// Calculate scaled bitmap's width and height
				scaledWidth = (int) (sourceBitmap.getWidth() * scale);
				scaledHeight = (int) (sourceBitmap.getHeight() * scale);

				// Calculate the dragging range
				minX = (-scaledWidth / 2 + clipSize / 2) / scale + 1.0f;
				maxX = (scaledWidth / 2 - clipSize / 2) / scale - 1.0f;
				minY = (-scaledHeight / 2 + clipSize / 2) / scale + 1.0f;
				maxY = (scaledHeight / 2 - clipSize / 2) / scale - 1.0f;

				// if dragging out of useful range, then set it within the range
				if (offsetX <= minX)
					offsetX = minX + 1;
				else if (offsetX + 1 >= maxX)
					offsetX = maxX - 1;
				if (offsetY - 1 <= minY)
					offsetY = minY + 1;
				else if (offsetY + 1 >= maxY)
					offsetY = maxY - 1;
				updateMatrix();
			}
		}

		/**
		 * Returns a clipSize by clipSize ARGB_8888 bitmap of the picture under the mask, upright
		 * as shown, with pixels outside the circle transparent.
		 */
		public Bitmap crop()
		{
			// get the clip picture from the source bitmap
			RectF rect = new RectF();
			// The crop square in screen pixels, centred like the mask; on a 480x800 display it
			// starts at left 176, top 336.
			rect.left = (screenWidth - clipSize) / 2;
			rect.top = (screenHeight - clipSize) / 2;
			rect.right = rect.left + clipSize;
			rect.bottom = rect.top + clipSize;

			// Inverting in place turns the display matrix into a screen-to-bitmap mapping, so
			// mapRect yields the source region under the square; the display mapping is lost from
			// here on.
			matrix.invert(matrix);
			matrix.mapRect(rect);

			// min and abs keep the region's top-left corner and size valid whichever order the
			// rotation leaves the mapped edges in.
			int left = (int) Math.min(rect.left, rect.right);
			int up = (int) Math.min(rect.top, rect.bottom);

			// Only the rotation is applied when cutting the region, so the piece comes out upright
			// as on screen; size is left to createScaledBitmap. At scale 2 the region is about
			// 64x64 source pixels, stretched to 128x128.
			matrix.reset();
			matrix.postRotate(rotation);
			Bitmap temp = Bitmap.createBitmap(sourceBitmap, left, up, (int) Math.abs(rect.width()), (int) Math.abs(rect.height()), matrix, false);
			Bitmap clip = Bitmap.createScaledBitmap(temp, clipSize, clipSize, false);

			// obtain the pixels of the bitmap
			int pixels[] = new int[clipSize * clipSize];
			clip.getPixels(pixels, 0, clipSize, 0, 0, clipSize, clipSize);
			// The pixel array now holds the copy, so the scaled bitmap can be freed.
			clip.recycle();

			// clear every pixel outside the round mask to transparent
			for (int i = 0; i < pixels.length; i++)
			{
				// Row and column of pixel i; a pixel is cleared when its squared distance from
				// (64, 64) exceeds 64 squared. Corner (0, 0) gives 4096 + 4096 = 8192 and is
				// cleared; the centre gives 0 and is kept.
				int y = i / clipSize;
				int x = i % clipSize;
				if (Math.abs(y - clipSize / 2) * Math.abs(y - clipSize / 2) + Math.abs(x - clipSize / 2) * Math.abs(x - clipSize / 2) > 64 * 64)
					pixels[i] = 0;
			}

			return Bitmap.createBitmap(pixels, clipSize, clipSize, Bitmap.Config.ARGB_8888);
		}

		/**
		 * The offsets keep their bitmap meaning across the turn, so the same part of the picture
		 * stays under the mask.
		 */
		public void rotate()
		{
			if (busy)
				return;
			busy = true;
			rotation += 90;

			if (rotation == 360)
				rotation = 0;

			updateBounds();
			updateMatrix();
			busy = false;
		}

		/**
		 * Paints white, then the transformed picture, then the mask centred on the screen so it
		 * lines up with the crop square; nothing is drawn once the bitmaps are recycled.
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			if (sourceBitmap != null)
			{
				canvas.drawColor(Color.WHITE);
				Paint paint = new Paint();
				canvas.drawBitmap(sourceBitmap, matrix, paint);
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawBitmap(maskBitmap, (screenWidth - maskBitmap.getWidth()) / 2, (screenHeight - maskBitmap.getHeight()) / 2, paint);
			}
		}

		/**
		 * DOWN only records the touch point and MOVE drags from it; true is returned for every
		 * event so the view keeps receiving the rest of the gesture.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				setLastTouch(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				drag(x, y);
				invalidate();
				break;
			}

			return true;
		}
	}
}
