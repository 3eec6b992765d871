/*
 * Draws two animated parametric line curves on an Android Canvas, one frame per doDraw call,
 * fading each in and out and swapping its shape and colours on a timer. onCreate must run before
 * doDraw, because it creates the Random, the ColorVisualizer2D, the paints, the audio manager and
 * the rotation matrices that doDraw uses. Each frame, doDraw advances the counters count and
 * count2 and recomputes the size and centre. When music is playing it also feeds FFT bytes to the
 * colour visualizer, then clears to black and hands off to curve1a/curve2a or curve1/curve2.
 * Shape, frequencies, scales and minDim are static, so all instances share them. One stroke Paint
 * is recoloured step by step for both curves.
 */
package mobile.visuals.inter.curvest.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;

import java.util.Random;

import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import mobile.visuals.inter.curvest.musicvisualization.ColorVisualizer2D;
import mobile.visuals.inter.curvest.musicvisualization.FFTData;
import mobile.visuals.inter.curvest.musicvisualization.VisualizerHandler;
import mobile.visuals.inter.curvest.utilities.TrigLookupTable;

/**
 * Curve 1 uses count, fader, scale, freqM/freqN and oldx/oldy. Curve 2 uses the parallel count2,
 * fader2, scale2, freqM2/freqN2 and oldx2/oldy2, so the two run on separate schedules.
 */
public class SpaceWarper2 {
	private final boolean still = false;
	private final Context context;
	private ColorVisualizer2D colorVisualizer;
	/**
	 * Current point, written by every drawing loop; only the old* pairs carry a point from one
	 * step to the next.
	 */
	private int x = 0;
	private int y = 0;
	/**
	 * Fade fraction of curve 1 (fader2 for curve 2). Every alpha is multiplied by 1 - fader, so 0
	 * means full strength and 1 means invisible.
	 */
	private float fader;
	private float fader2;

	/**
	 * True when the surface is at least as wide as it is tall; then each curve is drawn through a
	 * 90° canvas rotation about the centre.
	 */
	private boolean land = false;

	//the time factors for controlling colors and shapes
	private int count;
	/**
	 * count2 starts 535 frames behind count (9465 against 10000), so curve 2's visible window
	 * trails curve 1's.
	 */
	private int count2;

	//in the beginning
	private final int countFadeLowerLimit = 10100;

	//approaching the next shape
	private final int countFadeUpperLimitFade = 10450;
	/**
	 * Worked fade: at count 10000, fader is 0.01*(10100-10000) = 1 (invisible); at 10050 it is
	 * 0.5; from 10100 to 10450 it is 0; at 10500 it is 1 - 0.01*50 = 0.5. Past 10550 the curve is
	 * not drawn.
	 */
	private final int countFadeUpperLimit = 10550;

	//shape change time
	private final int countChangeLimit = 11070;

	//loop controls
	private boolean first = true;

	// curve 1 controls
	private int colorMode = -1;
	/**
	 * Colour scheme index 0..10 for curve 2 in paintNoMusic2; colorMode plays the same role for
	 * curve 1 and holds -1 until changeShape first sets it.
	 */
	private int colorMode2;
	/**
	 * Static, so setParams1/2 and every instance share it. It is recomputed from minDim and
	 * SettingsHandlerSW.scaleDivisor whenever a shape is chosen.
	 */
	private static long scale;
	private static int scale2;

	/**
	 * Both flags are recomputed every frame from their counters before any drawing, so these
	 * initial values are overwritten before they are read.
	 */
	private boolean drawCurve1 = true;
	private boolean drawCurve2 = false;


	//curve1 random colors
	private int randomTheme;
	/**
	 * Theme index 0..9 read by chooseThemes when musiccolor is 1. Both curves share it, and each
	 * shape change in curve1a or curve2a rerolls it to a value different from the current one.
	 */
	private int oldrandomTheme;

	/**
	 * Set to 45 by setValues; multiplies the looked-up sine values in both offsets of every point.
	 */
	private int amplitude;

	// brightness factor of the music curves
	private final double alfa = 0.65f;


	//other params
	private int incr;
	/**
	 * Smaller side of the canvas in pixels. It is static because the static setParams methods read
	 * it, and doDraw refreshes it every frame.
	 */
	private static int minDim;
	/**
	 * Seeded in onCreate and used by getRandomTheme; colour-mode and shape picks use Math.random
	 * instead.
	 */
	private static Random random;

	//sound
	private AudioManager audiomanager;

	// the previous point of each curve, used for drawing lines
	private int oldx;
	private int oldy;
	/**
	 * Each pair carries the last point of its own curve between steps, so curve 1 and curve 2
	 * never connect to each other's points.
	 */
	private int oldx2;
	private int oldy2;

	//drawing
	private Paint mLinePaint;
	/**
	 * Opaque black fill that clears the whole canvas every frame; mLinePaint is the single stroke
	 * paint recoloured for every step of both curves.
	 */
	private Paint mLinePaint2;
	/**
	 * Percentage applied to every computed alpha. doDraw sets it to 80, which caps alpha at
	 * 255*0.8 = 204.
	 */
	private float alphaReal;

	//device specific
	private int centerX;
	private int centerY;
	private int _width;
	private int _height;

	// rotation used in landscape
	private Matrix matrixRotation;
	/**
	 * Rotations of +90° (matrixRotation) and -90° (matrixRotation2) about the centre. They are
	 * re-set before each use because the centre can change between frames.
	 */
	private Matrix matrixRotation2;

	/**
	 * Preset index 0..6 picked by setParams1 (shape2 for setParams2); -1 before the first pick.
	 */
	private static int shape1 = -1; 
	private static int shape2 = 0; 

	private static long freqM;
	/**
	 * Frequency pair of curve 1. Their difference and sum, times the point parameter and divided
	 * by 1000, give the angles in the point loops.
	 */
	private static long freqN;

	private static int freqM2;
	private static int freqN2;

	/**
	 * Scratch value for the colour cases that use it; each case resets it before use within a
	 * step.
	 */
	private float statValue;

	/**
	 * Stores only the context. Paints, visualizer and audio manager are created later by onCreate,
	 * which doDraw depends on.
	 */
	public SpaceWarper2(Context mContext) {
		this.context = mContext;
	}

	/**
	 * Seeds the shared Random from the clock, builds the colour visualizer with it, then runs
	 * init, which draws the first themes from that same Random.
	 */
	public void onCreate() {
		random = new Random(System.currentTimeMillis());
		colorVisualizer = new ColorVisualizer2D(random, 25);
		init();

	}

	/**
	 * Square surfaces count as landscape, since only height > width selects portrait. The centre
	 * stored here is overwritten by doDraw on every frame.
	 */
	public void onSurfaceChanged(int width, int height) {
		if (height > width) {
			land = false;
		} else {
			land = true;
		}
		setCenter(width, height);
	}


	/**
	 * Picks curve 1's preset from SettingsHandlerSW.iIncr; the value 10 means random, and any
	 * other value is used directly. For random, (int)(Math.random()*70)/10 yields 0..6, e.g.
	 * 0.55*70 = 38.5 → 38 → 3. Each preset sets freqM, freqN and a size factor, with scale =
	 * minDim*factor/scaleDivisor; e.g. minDim 1080, factor 37 and divisor 100 give 399.
	 */
	public static void setParams1() {
		if(SettingsHandlerSW.iIncr == 10) {
			shape1 = (int)(Math.random()*70)/10;
		} else {
			shape1 = SettingsHandlerSW.iIncr;
		}

		// Default scale, kept when the index matches no case below; an index outside 0..6 also
		// keeps the previous freqM and freqN.
		scale = minDim*45/SettingsHandlerSW.scaleDivisor;

		//----------------
		switch(shape1) {
		case 0:
		{
			freqM = 551;
			freqN = 1148;
			scale = minDim*45/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 1:
		{
			freqM = 1166;
			freqN = 227;
			scale = minDim*37/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 2:
		{
			freqM = 1244;
			freqN = 457;
			scale = minDim*64/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 3:
		{
			freqM = 698;
			freqN = 968;
			scale = minDim*55/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 4:
		{
			freqM = 250;
			freqN = 1384;
			scale = minDim*59/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 5:
		{
			freqM = 327;
			freqN = 1394;
			scale = minDim*35/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 6:
		{
			freqM = 266;
			freqN = 1349;
			scale = minDim*45/SettingsHandlerSW.scaleDivisor;

			break;
		}

		}
	}

	/**
	 * Same preset table as setParams1, but it writes curve 2's freqM2, freqN2 and scale2. No
	 * default scale2 is set first, so an index outside 0..6 keeps the scale2 that changeShape2 or
	 * setValues wrote, along with the previous frequencies.
	 */
	public static void setParams2() {
		if(SettingsHandlerSW.iIncr == 10) {
			shape2 = (int)(Math.random()*70)/10;
		} else {
			shape2 = SettingsHandlerSW.iIncr;
		}

		//----------------
		switch(shape2) {
		case 0:
		{
			freqM2 = 551;
			freqN2 = 1148;
			scale2 = minDim*45/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 1:
		{
			freqM2 = 1166;
			freqN2 = 227;
			scale2 = minDim*37/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 2:
		{
			freqM2 = 1244;
			freqN2 = 457;
			scale2 = minDim*64/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 3:
		{
			freqM2 = 698;
			freqN2 = 968;
			scale2 = minDim*55/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 4:
		{
			freqM2 = 250;
			freqN2 = 1384;
			scale2 = minDim*59/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 5:
		{
			freqM2 = 327;
			freqN2 = 1394;
			scale2 = minDim*35/SettingsHandlerSW.scaleDivisor;

			break;
		}

		case 6:
		{
			freqM2 = 266;
			freqN2 = 1349;
			scale2 = minDim*45/SettingsHandlerSW.scaleDivisor;

			break;
		}
		}
	}

	/**
	 * Must run after random is assigned, since getRandomTheme draws from it. Passing -1 excludes
	 * nothing, because nextInt(10) returns only 0..9.
	 */
	private void init() {
		matrixRotation = new Matrix();
		matrixRotation2 = new Matrix();
		// Queried every frame through isMusicActive to choose between the music and non-music
		// drawing paths.
		audiomanager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		randomTheme = getRandomTheme(-1);
		oldrandomTheme = getRandomTheme(-1);
		init2();

	}

	private void setCenter(int width, int height) {
		centerX = width / 2;
		centerY = height / 2;
	}

	/**
	 * Draws one frame. The counters advance before anything else, so the fade and change checks in
	 * the curve methods see this frame's values.
	 */
	public void doDraw(Canvas canvas) {

		count++;
		count2++;
		
		// Size, minDim and centre are re-read from the canvas every frame. The static scales pick
		// up a new minDim only at the next shape change.
		_width = canvas.getWidth();
		_height = canvas.getHeight();

		// get a minimum dimension based on width or height
		if (_width < _height) {
			SpaceWarper2.minDim = _width;
		} else {
			SpaceWarper2.minDim = _height;
		}

		//center
		centerX = _width/2;
		centerY = _height/2;

		// Music path: audio must be playing, the setting must allow it, and MainMenuActivity.type
		// must be 1. The FFT bytes are wrapped and passed to renderBaseMidTreble before drawing,
		// and the stroke is 1.5 times linewidth here against 0.2 times otherwise.
		if (audiomanager.isMusicActive() && SettingsHandlerSW.musicAllowed && MainMenuActivity.type == 1) {
			FFTData fftData = new FFTData(VisualizerHandler.mFFTBytes);
			colorVisualizer.renderBaseMidTreble(fftData);
			mLinePaint.setStrokeWidth(SettingsHandlerSW.linewidth*1.5f);
			alphaReal = 80f;
		} else {
			mLinePaint.setStrokeWidth(SettingsHandlerSW.linewidth*0.2f);
			alphaReal = 80f;
		}

		// First frame only. Both shapes and colour modes are picked, then count2 is put back to
		// 9465 after changeShape2 reset it to 10000. Because this runs after the increments, curve
		// 1 draws this frame at count 10000, with alpha 0.
		if (first) {
			changeShape();
			changeShape2();
			count2 = 9465;
			first = false;
		}

		// clear the background
		canvas.drawRect(0, 0, _width, _height, mLinePaint2);

		// Classic colour (colorModeR 0) and the music path share curve1a/curve2a. Any other
		// colorModeR goes to curve1/curve2, which colour by that setting.
		if (SettingsHandlerSW.colorModeR == 0 || (audiomanager.isMusicActive() && SettingsHandlerSW.musicAllowed && MainMenuActivity.type == 1)) {
			curve1a(canvas);
			curve2a(canvas);
		} else {
			curve1(canvas);
			curve2(canvas);
		}
	}

	/**
	 * Creates the black fill paint and the stroke paint, starts both counters, sets the scales and
	 * the rotation matrices. When reached from onCreate before any doDraw, _width and _height are
	 * still 0, so minDim and the centre start at 0. The first doDraw recomputes them and, through
	 * changeShape, the scales.
	 */
	private void init2() {
		mLinePaint2 = new Paint();
		mLinePaint2.setARGB(0xff, 0, 0, 0);
		mLinePaint2.setStyle(Paint.Style.FILL);

		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setARGB(0xff, 0, 0xff, 0);
		mLinePaint.setStyle(Paint.Style.STROKE);

		if(MainMenuActivity.type == 1) {
			mLinePaint.setStrokeWidth(SettingsHandlerSW.linewidth*0.28f);
		} else {
			mLinePaint.setStrokeWidth(SettingsHandlerSW.linewidth*0.1f);
		}

		// Same starting offsets as doDraw's first-frame block: curve 1 at 10000, curve 2 at 9465.
		count = 10000;
		count2 = 9465;

		// get a minimum dimension based on width or height
		if (_width < _height) {
			SpaceWarper2.minDim = _width;
		} else {
			SpaceWarper2.minDim = _height;
		}

		setValues();

		//center
		centerX = _width/2;
		centerY = _height/2;

		matrixRotation.setRotate(90, centerX, centerY);
		matrixRotation2.setRotate(-90, centerX, centerY);
	}

	/**
	 * Restarts curve 1's cycle at count 10000, where fader is 1, so the new shape fades in over
	 * the next 100 frames. The colour mode draw reaches 10 only when the product is at least 100,
	 * e.g. 0.95*110 = 104.5 → 104 → 10.
	 */
	private void changeShape() {
		// random color mode from 0 to 10
		colorMode = (int)(Math.random()*110)/10;

		//restart
		count = 10000;

		scale = minDim*45/SettingsHandlerSW.scaleDivisor;

		//shape
		setParams1(); 
	}

	/**
	 * Curve 2 counterpart of changeShape. It picks a new colorMode2 and shape and restarts count2
	 * at 10000, the first value at which curve 2 is drawn.
	 */
	private void changeShape2() {
		// random color mode from 0 to 10
		colorMode2 = (int)(Math.random()*110)/10;
		//restart
		count2 = 10000;

		scale2 = minDim*45/SettingsHandlerSW.scaleDivisor;

		//shape
		setParams2();
	}

	/**
	 * Fixed amplitude and loop step. incr 4 means the outer drawing loops visit every fourth k, so
	 * with toLoop 1000 they run 250 steps.
	 */
	private void setValues() {
		amplitude = 45;
		incr = 4;
		scale = minDim*45/SettingsHandlerSW.scaleDivisor;
		scale2 = minDim*45/SettingsHandlerSW.scaleDivisor;
	}

	/**
	 * Setting-coloured drawing of curve 1. It updates the fade, hides the curve past
	 * countFadeUpperLimit and restarts the shape past countChangeLimit. It then walks k in steps
	 * of incr, recolouring the paint each step and drawing toSmallLool connected segments per
	 * step.
	 */
	private void curve1(Canvas canvas) {
		
		_width = canvas.getWidth();
		_height = canvas.getHeight();

		// get a minimum dimension based on width or height
		if (_width < _height) {
			SpaceWarper2.minDim = _width;
		} else {
			SpaceWarper2.minDim = _height;
		}

		if (count < countFadeLowerLimit) {
			fader = 0.01f*(countFadeLowerLimit - count);
		} else if (count > countFadeUpperLimitFade) {
			fader = 1 - 0.01f*(countFadeUpperLimit - count);
		} else {
			fader = 0;
		}

		if (count > countFadeUpperLimit) {
			drawCurve1 = false;
		} else {
			drawCurve1 = true;
		}

		// Checked after drawCurve1 is set, so the frame that restarts the shape draws nothing. The
		// new shape first appears on the next frame at count 10001, almost fully faded.
		if(count > countChangeLimit) {
			changeShape();
		}

		if(drawCurve1) {
			rotateLand(canvas);
			//the main function
			for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {

				// Fraction of the way through the loop, from 0 at k=0 up to just under 1; e.g.
				// k=500 with toLoop 1000 gives 500000/1000*0.001 = 0.5.
				float r = (float)(k*1000)/SettingsHandlerSW.toLoop*0.001f;
				int xx;
				int xx2;

				double startA = SettingsHandlerSW.toLoop*0.1;
				double done = SettingsHandlerSW.toLoop*0.25;

				double peakPoint = SettingsHandlerSW.toLoop*0.75;

				// Alpha envelope along the curve: it rises over the first 10% of toLoop and falls
				// over the last 25%. With toLoop 1000: k=50 gives 0.5, k=600 gives 1, k=875 gives
				// 1-(125/250) = 0.5, and k=1000 would give 0.
				double phase = 1.0;

				if(k<startA) {
					double degree = (startA-k);

					phase = 1-(degree/startA);
				} else if(k>peakPoint) {
					double degree = (k - peakPoint);
					phase = 1-(degree/done);
				}

				// Colour per step from the colorModeR setting. A value with no case leaves the
				// paint with whatever colour was set last.
				switch(SettingsHandlerSW.colorModeR) {
				case 0:  //classic
				{
					break;
				}

				case 1:  //statistical
				{
					statValue = 1.0f;

					// In the first quarter, statValue becomes about 1 - (done-k)/done = k/done,
					// e.g. 0.5 at k=125 of toLoop 1000; elsewhere it stays 1. The clamp stops it
					// going negative.
					if(k<SettingsHandlerSW.toLoop/4) {	
						double dropRate = 0.001f;
						double degree = (done-k)*1000;

						double scale = (degree*dropRate)/done;

						statValue = statValue-(float)(statValue*scale);

						if(statValue <= 0) {
							statValue = 0;
						}
					}

					// Alpha is (1 - fader) * phase * 255 * alphaReal/100. With fader 0, phase 1
					// and alphaReal 80 it is 204, and it falls to 0 at the ends of the curve and
					// of the fade.
					xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*statValue/2.0f);
					int xx3 = (int)(255.0f*r/3.0f);

					mLinePaint.setARGB(xx, xx2, xx3, (int)(255.0f*statValue));
					break;
				}

				case 2:  //united colors
				{
					xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*r);
					mLinePaint.setARGB(xx, 0, 0, xx2);
					break;
				}

				case 3:  //fixed color
				{
					xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*r);
					mLinePaint.setARGB(xx, xx2, 0, 0);
					break;
				}
				}

				// points of the curve for this step, scaled around the center
				for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
					// Parameter of this point: k moves along the curve, s*12 spreads the inner
					// points, and count*3 shifts the whole curve by 3 each frame, which animates
					// it.
					long multiplier = (k + s*12 + (count) * 3L);

					// sin_angle first holds an angle: the truncated multiplier*(freqM-freqN)/1000,
					// times π/180, truncated again to long. It is then made non-negative and
					// replaced by its table sine.
					long sin_angle = (long)((multiplier * (freqM - freqN) / 1000L) * Math.PI / 180.0);
					long i = multiplier * (freqM + freqN) / 1000L;

					// Horizontal offset: amplitude times the table sine of
					// multiplier*(freqM+freqN)/1000, divided by 100 with integer truncation.
					long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

					if (sin_angle < 0L) {
						sin_angle = -sin_angle;
					}

					sin_angle = TrigLookupTable.getSinus((int)sin_angle);
					i = (multiplier * freqN / 1000L) % 360L;

					long i_ = multiplier * freqM / 1000L;

					// Vertical offset: the product of two table sines, with the second divided by
					// 100 first and the whole scaled by 2*amplitude/100000. Integer division
					// truncates at each step.
					long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

					// The table sine of the derived angle divides both offsets below, so a 0 is
					// replaced by 1 to keep the divisor non-zero.
					if (sin_angle == 0L) {
						sin_angle = 1L;
					}

					long cos_angle = sin_angle;

					if (sin_angle == 0L) {
						cos_angle = 1L;
					}

					// Screen point: the centre plus scale times the offset over ten times that
					// divisor. E.g. scale 400, dX 30 and divisor 2 give centerX + 12000/20 =
					// centerX + 600.
					x = (int)(centerX + scale * dX / (cos_angle * 10L));
					y = (int)(centerY + scale * dY / (sin_angle * 10L));


					// Nothing is drawn while k is 0. The first step only seeds oldx/oldy, so the
					// curve does not join a point left over from the previous frame.
					if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
						if ((canvas != null) && (mLinePaint != null)) {
							canvas.drawLine(x, y, oldx, oldy, mLinePaint);
						}
					}
					// Saved after drawing so the next point, including the first point of the next
					// k step, joins this one.
					oldx = x;
					oldy = y;
				}
			}
			// Both calls test land, so in portrait the canvas matrix is left untouched.
			rotateBackLand(canvas);
		}
	}

	/**
	 * Curve 2 counterpart of curve1, using count2, fader2, scale2, freqM2/freqN2 and oldx2/oldy2.
	 * Its visibility test also requires count2 >= 10000, which hides it during the initial
	 * 535-frame delay from 9465.
	 */
	private void curve2(Canvas canvas) {
		
		_width = canvas.getWidth();
		_height = canvas.getHeight();

		// get a minimum dimension based on width or height
		if (_width < _height) {
			SpaceWarper2.minDim = _width;
		} else {
			SpaceWarper2.minDim = _height;
		}

		if (count2 < countFadeLowerLimit) {
			fader2 = 0.01f*(countFadeLowerLimit - count2);
		} else if (count2 > countFadeUpperLimitFade) {
			fader2 = 1 - 0.01f*(countFadeUpperLimit - count2);
		} else {
			fader2 = 0;
		}

		if (count2 >= 10000 && count2 <= countFadeUpperLimit) {
			drawCurve2 = true;
		} else {
			drawCurve2 = false;
		}

		if(count2 > countChangeLimit) {
			changeShape2();
		}

		if(drawCurve2) {
			rotateLand(canvas);
			//the main function
			for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {

				float r = (float)(k*1000)/SettingsHandlerSW.toLoop*0.001f;
				int xx;
				int xx2;

				double startA = SettingsHandlerSW.toLoop*0.1;
				double done = SettingsHandlerSW.toLoop*0.25;

				double peakPoint = SettingsHandlerSW.toLoop*0.75;

				double phase = 1.0;

				if(k<startA) {
					double degree = (startA-k);
					phase = 1-(degree/startA);
				} else if(k>peakPoint) {
					double degree = (k - peakPoint);
					phase = 1-(degree/done);
				}

				// Cases 1 to 3 match curve1's colouring but use fader2. Other values leave the
				// shared paint as it was, possibly with curve 1's last colour.
				switch(SettingsHandlerSW.colorModeR) {
				case 1:  //statistical
				{
					statValue = 1.0f;

					if(k<SettingsHandlerSW.toLoop/4) {	
						double dropRate = 0.001f;
						double degree = (done-k)*1000;

						double scale = (degree*dropRate)/done;

						statValue = statValue-(float)(statValue*scale);

						if(statValue <= 0) {
							statValue = 0;
						}
					}

					xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*statValue/2.0f);
					int xx3 = (int)(255.0f*r/3.0f);


					mLinePaint.setARGB(xx, xx2, xx3, (int)(255.0f*statValue));
					break;
				}

				case 2:  //united colors
				{
					xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*r);

					mLinePaint.setARGB(xx, 0, 0, xx2);
					break;
				}

				case 3: //fixed color
				{
					xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
					xx2 = (int)(255.0f*r);

					mLinePaint.setARGB(xx, xx2, 0, 0);
					break;
				}
				}

				// points of the curve for this step, scaled around the center
				for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
					// count2*3 animates curve 2 on its own counter, independently of curve 1.
					long multiplier = (k + s*12 + (count2) * 3L);

					long sin_angle = (long)((multiplier * (freqM2 - freqN2) / 1000L) * Math.PI / 180.0);
					long i = multiplier * (freqM2 + freqN2) / 1000L;

					long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

					if (sin_angle < 0L) {
						sin_angle = -sin_angle;
					}

					sin_angle = TrigLookupTable.getSinus((int)sin_angle);
					i = (multiplier * freqN2 / 1000L) % 360L;

					long i_ = multiplier * freqM2 / 1000L;

					long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

					if (sin_angle == 0L) {
						sin_angle = 1L;
					}

					long cos_angle = sin_angle;

					if (sin_angle == 0L) {
						cos_angle = 1L;
					}

					x = (int)(centerX + scale2 * dX / (cos_angle * 10L));
					y = (int)(centerY + scale2 * dY / (sin_angle * 10L));


					// Same k==0 rule as curve1, applied to curve 2's own previous point.
					if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
						if ((canvas != null) && (mLinePaint != null)) {
							canvas.drawLine(x, y, oldx2, oldy2, mLinePaint);
						}
					}
					oldx2 = x;
					oldy2 = y;
				}
			}
			rotateBackLand(canvas);
		}
	}

	/**
	 * In landscape, replaces the canvas matrix with a 90° rotation about the current centre, so
	 * the curve is drawn turned a quarter; in portrait it does nothing.
	 */
	private void rotateLand(Canvas canvas) {
		if (land) {
			matrixRotation.setRotate(90, centerX, centerY);
			// rotate the canvas
			canvas.setMatrix(matrixRotation);
		}
	}

	/**
	 * In landscape, replaces the canvas matrix with a -90° rotation about the current centre after
	 * a curve is drawn; in portrait it does nothing.
	 */
	private void rotateBackLand(Canvas canvas) {
		if (land) {
			// fix the rotation
			matrixRotation2.setRotate(-90, centerX, centerY);
			canvas.setMatrix(matrixRotation2);
		}
	}

	/**
	 * Returns a uniform index 0..9 other than exclude, redrawing on a match; each redraw repeats
	 * with probability 1/10. With exclude -1, the first draw is always returned.
	 */
	private int getRandomTheme(int exclude) {
		int s = random.nextInt(10);

		if(s == exclude) {
			return getRandomTheme(exclude); //try again
		} else {
			return s;
		}
	}

	/**
	 * Classic or music drawing of curve 1, with the same fade, visibility and change timing as
	 * curve1. A shape change here also rerolls the theme, and drawing goes to paintMusic or
	 * paintNoMusic. The landscape rotation is done inline with the same matrices as rotateLand and
	 * rotateBackLand.
	 */
	private void curve1a(Canvas canvas) {
		if (count < countFadeLowerLimit) {
			fader = 0.01f*(countFadeLowerLimit - count);
		} else if (count > countFadeUpperLimitFade) {
			fader = 1 - 0.01f*(countFadeUpperLimit - count);
		} else {
			fader = 0;
		}

		if (count > countFadeUpperLimit) {
			drawCurve1 = false;
		} else {
			drawCurve1 = true;
		}

		if(count > countChangeLimit) {
			changeShape();

			// randomTheme is shared, so curve 2's shape change in curve2a also rerolls the theme
			// curve 1 uses with music.
			oldrandomTheme = randomTheme;
			randomTheme = getRandomTheme(oldrandomTheme);
		}

		if(drawCurve1) {
			if(land) {
				matrixRotation.setRotate(90, centerX, centerY);
				// rotate the canvas
				canvas.setMatrix(matrixRotation);
			}

			//the main function
			if (audiomanager.isMusicActive() && SettingsHandlerSW.musicAllowed && MainMenuActivity.type == 1) {
				paintMusic(canvas);
			} else {
				paintNoMusic(canvas);
			}

			if(land) {
				// fix the rotation
				matrixRotation2.setRotate(-90, centerX, centerY);
				canvas.setMatrix(matrixRotation2);
			}
		}

	}

	/**
	 * Maps the musiccolor setting to one ColorVisualizer2D method for this equalizer step;
	 * paintMusic and paintMusic2 read colorVisualizer.red, green and blue right after. musiccolor
	 * 1 defers to randomTheme (0..9), and each other listed code pins one method. Unlisted codes
	 * call nothing, so the previous colour stays.
	 */
	private void chooseThemes(int equalizerStep) {
		switch(SettingsHandlerSW.musiccolor) {
		case 1:
		{
			switch(randomTheme) {
			case 0:
			{
				colorVisualizer.complementaryContrasts(equalizerStep);
				break;
			}

			case 1:
			{
				colorVisualizer.yellowToBlue(equalizerStep);
				break;
			}

			case 2:
			{
				colorVisualizer.greenToPurple(equalizerStep);
				break;
			}

			case 3:
			{
				colorVisualizer.yellowToRed(equalizerStep);
				break;
			}

			case 4:
			{
				colorVisualizer.redToBlue(equalizerStep);
				break;
			}

			case 5:
			{
				colorVisualizer.mystikal(equalizerStep);
				break;
			}

			case 6:
			{
				colorVisualizer.orangeBlueAndCyan(equalizerStep);
				break;
			}

			case 7:
			{
				colorVisualizer.greenToRed(equalizerStep);
				break;
			}

			case 8:
			{
				colorVisualizer.complementaryContrastsG(equalizerStep);
				break;
			}

			case 9:
			{
				colorVisualizer.lots2(equalizerStep);
				break;
			}
			}   
			break;
		}

		case 55:
		{
			colorVisualizer.yellowToBlue(equalizerStep);
			break;

		}

		case 56:
		{
			colorVisualizer.greenToPurple(equalizerStep);
			break;

		}

		case 57:
		{
			colorVisualizer.lots(equalizerStep);
			break;
		}

		case 58:
		{
			colorVisualizer.yellowToRed(equalizerStep);
			break;
		}

		case 61:
		{
			colorVisualizer.redToBlue(equalizerStep);
			break;
		}

		case 63:
		{
			colorVisualizer.greenToRed(equalizerStep);
			break;
		}

		case 64:
		{
			colorVisualizer.lots2(equalizerStep);
			break;
		}

		case 93:
		{
			colorVisualizer.slowlyBlueYellowAndGreen(equalizerStep);
			break;
		}

		case 94:
		{
			colorVisualizer.slowlyGreenAndRed(equalizerStep);
			break;
		}

		case 95:
		{
			colorVisualizer.slowlyLightGreenAndRed(equalizerStep);
			break;
		}

		case 97:
		{
			colorVisualizer.purpleAndGreen(equalizerStep);
			break;
		}

		case 98:
		{
			colorVisualizer.orangeBlueAndCyan(equalizerStep);
			break;
		}

		case 102:
		{
			colorVisualizer.complementaryContrasts(equalizerStep);
			break;
		}

		case 103:
		{
			colorVisualizer.niceAndSmooth(equalizerStep);
			break;
		}

		case 104:
		{
			colorVisualizer.mystikal(equalizerStep);
			break;
		}

		case 105:
		{
			colorVisualizer.complementaryContrastsG(equalizerStep);
			break;
		}

		case 107:
		{
			colorVisualizer.complementaryContrastsGreenR(equalizerStep);
			break;
		}
		}
	}

	/**
	 * Draws curve 1 with colours from the colour visualizer. equalizerStep advances once every
	 * four k steps, and the loop stops when it reaches colorVisualizer.equalizerSteps, so at most
	 * four times that many k steps are drawn. If that value were 25, k would run 0..396 with incr
	 * 4.
	 */
	private void paintMusic(Canvas canvas) {
		int equalizerStep = 0;
		int i1 = 0;

		for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {
			double startA = SettingsHandlerSW.toLoop*0.1;
			double done = SettingsHandlerSW.toLoop*0.25;

			double peakPoint = SettingsHandlerSW.toLoop*0.75;

			// The peak alpha factor is alfa (0.65) rather than 1, so with alphaReal 80 the
			// brightest line has alpha (int)(0.65*255*0.8) = 132.
			double phase = alfa;

			if(k<startA) {
				phase = alfa*(1-((startA-k)/startA));
			} else if(k>peakPoint) {
				phase = alfa*(1-((k - peakPoint)/done));
			}

			// The theme is consulted only for steps below 90; any later step keeps the
			// visualizer's last colour.
			if(equalizerStep < 90) {
				chooseThemes(equalizerStep);
			}

			if(mLinePaint != null) {
				// Alpha combines curve 1's fader with the alfa envelope; the colour is the
				// visualizer's red, green and blue, each times 255.
				mLinePaint.setARGB((int)((1 - fader)*(phase*255.0)*alphaReal*0.01f), (int)(255.0f*colorVisualizer.red), (int)(255.0f*colorVisualizer.green), (int)(255.0f*colorVisualizer.blue));
			}

			// points of the curve for this step, scaled around the center
			for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
				long multiplier = (k + s*12 + (count) * 3L);

				long sin_angle = (long)((multiplier * (freqM - freqN) / 1000L) * Math.PI / 180.0);
				long i = multiplier * (freqM + freqN) / 1000L;

				long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

				if (sin_angle < 0L) {
					sin_angle = -sin_angle;
				}

				sin_angle = TrigLookupTable.getSinus((int)sin_angle);
				i = (multiplier * freqN / 1000L) % 360L;

				long i_ = multiplier * freqM / 1000L;

				long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

				if (sin_angle == 0L) {
					sin_angle = 1L;
				}

				long cos_angle = sin_angle;

				if (sin_angle == 0L) {
					cos_angle = 1L;
				}

				x = (int)(centerX + scale * dX / (cos_angle * 10L));
				y = (int)(centerY + scale * dY / (sin_angle * 10L));


				if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
					if ((canvas != null) && (mLinePaint != null)) {
						canvas.drawLine(x, y, oldx, oldy, mLinePaint);
					}
				}

				oldx = x;
				oldy = y;
			}

			// Four k steps share one equalizer step, e.g. k 0, 4, 8 and 12 all use step 0.
			i1++;
			if(i1%4 == 0) {
				equalizerStep++;
			}
			if(equalizerStep == colorVisualizer.equalizerSteps) {
				break;
			}
		}
	}

	/**
	 * Draws curve 1 coloured by colorMode (0..10, set by changeShape before the first draw), with
	 * the same point loop as curve1. Each case sets alpha from fader and phase and derives the
	 * channels from r.
	 */
	private void paintNoMusic(Canvas canvas) {

		if(mLinePaint == null) {
			return;
		}

		for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {

			float r = (float)(k*1000)/SettingsHandlerSW.toLoop*0.001f;

			int xx;
			int xx2;

			double startA = SettingsHandlerSW.toLoop*0.1;
			double done = SettingsHandlerSW.toLoop*0.25;

			double peakPoint = SettingsHandlerSW.toLoop*0.75;

			double phase = 1.0;

			if(k<startA) {
				double degree = (startA-k);
				phase = 1-(degree/startA);
			} else if(k>peakPoint) {
				double degree = (k - peakPoint);
				phase = 1-(degree/done);
			}

			switch(colorMode) {
			case 0:  //red
			{
				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);
				mLinePaint.setARGB(xx, xx2, 0, 0);
				break;
			}

			case 1:  //blue
			{
				// In the first quarter, r is scaled by k/done. E.g. at k=100 with toLoop 1000, r
				// becomes 0.1*0.4 = 0.04, so blue starts near black.
				if(k<SettingsHandlerSW.toLoop/4) {

					double dropRate = 0.001f;
					double degree = (done-k)*1000;

					double scale = degree/done*dropRate;

					r = (float)(r*(1-scale));

					if(r <= 0) {
						r = 0;
					}
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, 0, 0, xx2);

				break;
			}

			case 2:  //dark gold
			{
				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, xx2, 0);
				break;
			}

			case 3:  //purple
			{
				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, xx2/2);

				break;
			}

			case 4:  //violet
			{
				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2/2, 0, xx2);
				break;
			}

			case 5:  //blue to yellow
			{
				// Blue falls as red and green rise, and in the first quarter it is lowered
				// further; (toLoop-k)*1000/toLoop is integer division. E.g. toLoop 1000, k 100: r
				// 0.1, scale 0.6 and term 0.9 give extraPhase 0.9 - 0.54 = 0.36, so blue is 91.
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;

					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) extraPhase = 0;
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, xx2, (int)(255.0f*extraPhase));

				break;
			}

			case 6: //blue to orange
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;

					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) extraPhase = 0;
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				mLinePaint.setARGB(xx, (int)(255.0f*r), (int)(255.0f*r/2), (int)(255.0f*extraPhase));

				break;
			}

			case 7: //yellow and red
			{
				// In the first quarter, extraPhase = k/done scales red directly and green through
				// r; past it red stays 255. E.g. k 125 of toLoop 1000: red 127, r 0.0625, green
				// 15.
				double extraPhase = 1.0;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;

					extraPhase = 1-degree/done*dropRate;
					r = (float)(r*extraPhase);

					if(r <= 0) {
						r = 0;
					}

				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, (int)(255.0*extraPhase), xx2, 0);

				break;
			}

			case 8: //purple
			{
				// statValue starts at 0 and is only scaled, so green is 0. statValue3 ramps blue
				// up as k/done over the first quarter and is 1 afterwards.
				statValue = 0.0f;
				float statValue2 = 1.0f - r;
				float statValue3 = 1.0f;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;
					double degree = (done-k)*1000;

					double scale = (degree*dropRate)/done;


					statValue2 = statValue2-(float)((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f*scale);

					if(statValue2 <= 0) {
						statValue2 = 0;
					}

					statValue = statValue-(float)(statValue*scale);

					if(statValue <= 0) {
						statValue = 0;
					}

					statValue3 = 1.0f-(float)(1.0f*scale);

					if(statValue3 <= 0) {
						statValue3 = 0;
					}
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*statValue2);

				int xx3 = (int)(255.0f*statValue3);

				mLinePaint.setARGB(xx, xx2, (int)(255.0f*statValue), xx3);

				break;
			}

			case 9: //blue toward red
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;
					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));
					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, (int)(255.0f*extraPhase));
				break;
			}

			case 10: //blue toward red
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;
					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader)*(phase*255.0)*alphaReal*0.01f);

				xx2 = (int)(255.0f*extraPhase);

				mLinePaint.setARGB(xx, (int)(255.0f*r), 0, xx2);
				break;
			}

			default:
				break;
			}

			// points of the curve for this step, scaled around the center
			for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
				// Same point loop as curve1, using curve 1's count, frequencies, scale and
				// previous point.
				long multiplier = (k + s*12 + (count) * 3L);

				long sin_angle = (long)((multiplier * (freqM - freqN) / 1000L) * Math.PI / 180.0);
				long i = multiplier * (freqM + freqN) / 1000L;

				long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

				if (sin_angle < 0L) {
					sin_angle = -sin_angle;
				}

				sin_angle = TrigLookupTable.getSinus((int)sin_angle);
				i = (multiplier * freqN / 1000L) % 360L;

				long i_ = multiplier * freqM / 1000L;

				long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

				if (sin_angle == 0L) {
					sin_angle = 1L;
				}

				long cos_angle = sin_angle;

				if (sin_angle == 0L) {
					cos_angle = 1L;
				}

				x = (int)(centerX + scale * dX / (cos_angle * 10L));
				y = (int)(centerY + scale * dY / (sin_angle * 10L));

				if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
					if ((canvas != null) && (mLinePaint != null)) {
						canvas.drawLine(x, y, oldx, oldy, mLinePaint);
					}
				}
				oldx = x;
				oldy = y;
			}
		}
	}


	/**
	 * Curve 2 counterpart of curve1a, using count2, fader2, the count2 >= 10000 visibility test,
	 * and paintMusic2 or paintNoMusic2. A shape change here also rerolls the shared randomTheme.
	 */
	private void curve2a(Canvas canvas) {
		if (count2 < countFadeLowerLimit) {
			fader2 = 0.01f*(countFadeLowerLimit - count2);
		} else if (count2 > countFadeUpperLimitFade) {
			fader2 = 1 - 0.01f*(countFadeUpperLimit - count2);
		} else {
			fader2 = 0;
		}

		if (count2 >= 10000 && count2 <= countFadeUpperLimit) {
			drawCurve2 = true;
		} else {
			drawCurve2 = false;
		}

		if(count2 > countChangeLimit) {
			changeShape2();

			oldrandomTheme = randomTheme;
			randomTheme = getRandomTheme(oldrandomTheme);
		}

		if(drawCurve2) {
			if(land) {
				matrixRotation.setRotate(90, centerX, centerY);
				// rotate the canvas
				canvas.setMatrix(matrixRotation);
			}

			//the main function
			if (audiomanager.isMusicActive() && SettingsHandlerSW.musicAllowed && MainMenuActivity.type == 1) {
				paintMusic2(canvas);
			} else {
				paintNoMusic2(canvas);
			}

			if(land) {
				// fix the rotation
				matrixRotation2.setRotate(-90, centerX, centerY);
				canvas.setMatrix(matrixRotation2);
			}
		}

	}

	/**
	 * Curve 2 version of paintNoMusic keyed on colorMode2, with fader2, scale2 and oldx2/oldy2.
	 * The case order differs from curve 1: here 1 sets red and green from r, and 4 sets only blue.
	 */
	private void paintNoMusic2(Canvas canvas) {
		if(mLinePaint == null) {
			return;
		}

		for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {

			float r = (float)(k*1000)/SettingsHandlerSW.toLoop*0.001f;

			int xx;
			int xx2;

			double startA = SettingsHandlerSW.toLoop*0.1;
			double done = SettingsHandlerSW.toLoop*0.25;

			double peakPoint = SettingsHandlerSW.toLoop*0.75;

			double phase = 1.0;

			if(k<startA) {
				double degree = (startA-k);
				phase = 1-(degree/startA);
			} else if(k>peakPoint) {
				double degree = (k - peakPoint);
				phase = 1-(degree/done);
			}

			switch(colorMode2) {
			case 0:  //red
			{
				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, 0);
				break;
			}

			case 1:  //yellow
			{
				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);
				mLinePaint.setARGB(xx, xx2, xx2, 0);

				break;
			}

			case 2:  //purple
			{
				statValue = 0.0f;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;
					double degree = (done-k)*1000;

					double scale = (degree*dropRate)/done;
					statValue = statValue-(float)(statValue*scale);

					if(statValue <= 0) {
						statValue = 0;
					}

				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, xx2/2);

				break;
			}

			case 3:  //violet
			{
				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2/2, 0, xx2);
				break;
			}

			case 4: //blue
			{
				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, 0, 0, xx2);
				break;
			}

			case 5: //blue to yellow
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;

					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));
					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, xx2, (int)(255.0f*extraPhase));
				break;
			}

			case 6: //blue to orange
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;

					extraPhase = extraPhase -(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				// A local float, distinct from the x field that holds the current point.
				float x2 = 255.0f*r;
				mLinePaint.setARGB(xx, (int)x2, (int)(x2/2.0f), (int)(255.0f*extraPhase));
				break;
			}

			case 7: //red to yellow
			{
				double extraPhase = 1.0;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;

					extraPhase = 1-degree/done*dropRate;
					r = (float)(r*extraPhase);

					if(r <= 0) {
						r = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0*extraPhase);

				mLinePaint.setARGB(xx, xx2, (int)(255.0f*r), 0);

				break;
			}

			case 8: //purple
			{
				statValue = 0.0f;
				float statValue2 = 1.0f - r;
				float statValue3 = 1.0f;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;

					statValue2 = statValue2-(float)((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f*scale);

					if(statValue2 <= 0) {
						statValue2 = 0;
					}

					statValue = statValue-(float)(statValue*scale);

					if(statValue <= 0) {
						statValue = 0;
					}

					statValue3 = 1.0f-(float)(1.0f*scale);

					if(statValue3 <= 0) {
						statValue3 = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*statValue2);

				int xx3 = (int)(255.0f*statValue3);

				mLinePaint.setARGB(xx, xx2, (int)(255.0f*statValue), xx3);

				break;
			}

			case 9: //blue toward red
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;
					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, (int)(255.0f*extraPhase));
				break;
			}

			case 10: //blue toward red
			{
				float extraPhase = 1.0f - r;

				if(k<SettingsHandlerSW.toLoop/4) {
					double dropRate = 0.001f;

					double degree = (done-k)*1000;
					double scale = (degree*dropRate)/done;
					extraPhase = extraPhase-(float)(scale*((SettingsHandlerSW.toLoop - k)*1000/SettingsHandlerSW.toLoop*0.001f));

					if(extraPhase <= 0) {
						extraPhase = 0;
					}
				}

				xx = (int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f);
				xx2 = (int)(255.0f*r);

				mLinePaint.setARGB(xx, xx2, 0, (int)(255.0f*extraPhase));
				break;
			}

			default:
				break;
			}

			// points of the curve for this step, scaled around the center
			for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
				long multiplier = (k + s*12 + (count2) * 3L);

				long sin_angle = (long)((multiplier * (freqM2 - freqN2) / 1000L) * Math.PI / 180.0);
				long i = multiplier * (freqM2 + freqN2) / 1000L;

				long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

				if (sin_angle < 0L) {
					sin_angle = -sin_angle;
				}

				sin_angle = TrigLookupTable.getSinus((int)sin_angle);
				i = (multiplier * freqN2 / 1000L) % 360L;

				long i_ = multiplier * freqM2 / 1000L;

				long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

				if (sin_angle == 0L) {
					sin_angle = 1L;
				}

				long cos_angle = sin_angle;

				if (sin_angle == 0L) {
					cos_angle = 1L;
				}

				x = (int)(centerX + scale2 * dX / (cos_angle * 10L));
				y = (int)(centerY + scale2 * dY / (sin_angle * 10L));

				if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
					if ((canvas != null) && (mLinePaint != null)) {
						canvas.drawLine(x, y, oldx2, oldy2, mLinePaint);
					}
				}
				oldx2 = x;
				oldy2 = y;
			}
		}
	}

	/**
	 * Curve 2 version of paintMusic, with the same equalizer stepping and early stop, but fader2,
	 * scale2 and oldx2/oldy2. It returns at once if the stroke paint is null.
	 */
	private void paintMusic2(Canvas canvas) {
		if(mLinePaint == null) {
			return;
		}

		int equalizerStep = 0;
		int i1 = 0;

		for (int k = 0; k < SettingsHandlerSW.toLoop; k += incr) {
			double startA = SettingsHandlerSW.toLoop*0.1;
			double done = SettingsHandlerSW.toLoop*0.25;

			double peakPoint = SettingsHandlerSW.toLoop*0.75;

			double phase = alfa;

			if(k<startA) {
				phase = alfa*(1-((startA-k)/startA));
			} else if(k>peakPoint) {
				phase = alfa*(1-((k - peakPoint)/done));
			}

			if(equalizerStep < 90) {
				chooseThemes(equalizerStep);
			}

			// Alpha uses fader2, so curve 2 fades on its own schedule while taking the same
			// visualizer colour as curve 1.
			mLinePaint.setARGB((int)((1 - fader2)*(phase*255.0)*alphaReal*0.01f), (int)(255.0f*colorVisualizer.red), (int)(255.0f*colorVisualizer.green), (int)(255.0f*colorVisualizer.blue));

			// points of the curve for this step, scaled around the center
			for (int s = 0; s < SettingsHandlerSW.toSmallLool; s++) {
				long multiplier = (k + s*12 + (count2) * 3L);

				long sin_angle = (long)((multiplier * (freqM2 - freqN2) / 1000L) * Math.PI / 180.0);
				long i = multiplier * (freqM2 + freqN2) / 1000L;

				long dX = (long)amplitude * TrigLookupTable.getSinus((int)i) / 100L;

				if (sin_angle < 0L) {
					sin_angle = -sin_angle;
				}

				sin_angle = TrigLookupTable.getSinus((int)sin_angle);
				i = (multiplier * freqN2 / 1000L) % 360L;

				long i_ = multiplier * freqM2 / 1000L;

				long dY = amplitude * 2L * TrigLookupTable.getSinus((int)i_) * (TrigLookupTable.getSinus((int)i) / 100L) / 100000L;

				if (sin_angle == 0L) {
					sin_angle = 1L;
				}

				long cos_angle = sin_angle;

				if (sin_angle == 0L) {
					cos_angle = 1L;
				}

				x = (int)(centerX + scale2 * dX / (cos_angle * 10L));
				y = (int)(centerY + scale2 * dY / (sin_angle * 10L));


				if ((k != 0) || (k == (SettingsHandlerSW.toLoop*10 - incr))) {
					if (canvas != null) {
						canvas.drawLine(x, y, oldx2, oldy2, mLinePaint);
					}
				}
				oldx2 = x;
				oldy2 = y;
			}
			// Same stepping as paintMusic: one equalizer step per four k steps.
			i1++;
			if(i1%4 == 0) {
				equalizerStep++;
			}
			if(equalizerStep == colorVisualizer.equalizerSteps) {
				break;
			}
		}
	}

}
