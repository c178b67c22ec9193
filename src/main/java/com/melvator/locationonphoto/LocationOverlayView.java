/*
 * Draws a transparent overlay on a SurfaceView from its own render thread: a grid, a centre
 * crosshair, and a box at the bottom left showing the latest location's coordinates, altitude or
 * elevation, accuracy and fix time, or a status line when there is no fix. Paints and display
 * choices come from the GlobalVariable application object, which the constructor and updatePaints
 * read. setLocation is the writer of the location state that run reads on each frame. On its
 * second call, setLocation also does a single lookup of a geoid offset from a raw 0.25° grid, and
 * the drawing subtracts that offset to show elevation.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class LocationOverlayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    protected Paint gridPaint;
    protected Paint yellowPaint;
    protected Paint redPaint;

    /**
     * The render loop in run keeps going only while this package-visible flag is true;
     * surfaceCreated starts the thread but does not set it.
     */
    boolean running = false;
    private SurfaceHolder surfaceHolder;
    private Context context;
    private Activity activity;

    /**
     * hasLocation turns true on the first setLocation call and is never cleared here; while it is
     * true, currentLocation and lastLocation are both non-null.
     */
    protected boolean hasLocation = false;
    protected Location currentLocation;
    protected Location lastLocation;
    private String coordText = null;
    /**
     * -9999 means no geoid lookup has been tried yet; -9998 means the resource read failed and
     * -9997 means the offset fell outside ±200. Every value above -200 is a usable offset in
     * metres.
     */
    float geoidHeight = -9999;

    private long lastDrawTime;
    private long lastFrameTime;
    /**
     * Counts frames whose fix time equals lastLocation's; setLocation resets it to zero.
     */
    private long staleFrameCount;

    protected Paint blackPaint;
    protected Paint whitePaint;
    protected Paint translucentWhitePaint;
    protected Paint grayPaint;
    private float defaultScale = 0.125f;
    /**
     * textScale = (15 - textSize) * 0.1, and combinedScale multiplies that by (15 -
     * backgroundWidth) * 0.1; boxScale and boxWidthScale take these values in mode 1 and 1.0
     * otherwise.
     */
    public float textScale;
    public float boxScale;
    public float combinedScale;
    public float boxWidthScale;
    /**
     * Copies made in updatePaints, so later changes to primaryPaint or blackPaint do not reach
     * them.
     */
    public Paint labelPaint;
    public Paint boxPaint;

    private int canvasWidth;
    private int canvasHeight;

    public Paint primaryPaint;
    public Paint secondaryPaint;

    /**
     * format 1 gives degrees with decimal minutes; any other value gives degrees, minutes and
     * whole seconds. Example: -0.5 with format 1 gives -0°30.0′.
     */
    public static String formatCoordinate(double coordinate, int format) {
    	// The cast truncates toward zero, so -0.5 yields 0, and the check below restores the lost
    	// minus sign.
    	int degrees = (int) coordinate;
    	String text = degrees + "°";
    	// keep the sign when the whole degrees are zero
    	if (coordinate < 0 && degrees == 0) {
    		text = "-" + text;
    	}
    	double minutes = Math.abs(coordinate - degrees) * 60;

    	switch (format) {
        	case 1 :
        		// A long divided by a float gives a float rounded to three decimals, e.g. 30.12345
        		// minutes becomes 30.123.
        		text += (Math.round(minutes * 1000) / 1000.0f) + "′";
        		break;
        	case 0 :
        	default :
        		// Whole seconds are rounded first, so 59.5″ and up carry into the minutes and
        		// degrees: 12.99999 shows 13°0′0″.
        		long seconds = Math.round(Math.abs(coordinate) * 3600);
        		// This rebuilds the whole string from the absolute value and discards the degrees
        		// and sign built above. Example: 12.5 gives 45000 seconds, shown as 12°30′0″.
        		text = (coordinate < 0 ? "-" : "") + seconds / 3600 + "°" + seconds / 60 % 60 + "′" + seconds % 60 + "″";
    	}

    	return text;
    }

    /**
     * SimpleDateFormat with no locale or zone formats in the device defaults; run uses only
     * timeFormat.
     */
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;

    public LocationOverlayView(Context context, Activity activity) {
        super(context);
        setFocusable(true);
        this.context = context;
        this.activity = activity;
        surfaceHolder = getHolder();
        // A transparent surface format lets whatever lies beneath this view show through the
        // cleared pixels.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        setWillNotDraw(false);

        // The cast throws ClassCastException unless the application object is a GlobalVariable.
        globalVariable = ((GlobalVariable) context.getApplicationContext());

        timeFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        blackPaint = (new Paint());
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setTextSize(globalVariable.displayFontSize * globalVariable.screenDensity);

        whitePaint = (new Paint());
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        translucentWhitePaint = (new Paint());
        translucentWhitePaint.setAntiAlias(true);
        translucentWhitePaint.setColor(Color.WHITE);
        translucentWhitePaint.setAlpha(128);

        grayPaint = (new Paint());
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(Color.GRAY);

        gridPaint = (new Paint());
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setAlpha(64);

        darkGrayPaint = (new Paint());
        darkGrayPaint.setAntiAlias(true);
        darkGrayPaint.setColor(Color.GRAY);
        darkGrayPaint.setAlpha(192);

        redPaint = (new Paint());
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        redPaint.setTextSize(globalVariable.displayFontSize * globalVariable.screenDensity);
        redPaint.setStrokeWidth(globalVariable.screenDensity);

        yellowPaint = (new Paint());
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setStrokeWidth(globalVariable.screenDensity);
        
        // This must come last, because updatePaints copies blackPaint and translucentWhitePaint
        // and resizes redPaint, all created above.
        updatePaints();
    }

    /**
     * Rebuilds the user-styled paints from the settings and picks the paints and scales that run
     * uses for the location box. The settings fields are used as array indexes, so an out-of-range
     * value throws ArrayIndexOutOfBoundsException.
     */
    public final void updatePaints() {
        // textColor and backgroundColor index these 17 colours (0 to 16), textStyle indexes the 4
        // styles, and fontFamily indexes the 9 family names.
        int[] colorInts = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, 0xFFFF4400, 0xFFFF8800, 0xFFFFCC00, Color.YELLOW, 0xFF88FF00, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA, 0xFFFF0088};
    	int[] fontStyle = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC};
    	String[] fontString = {null, "monospace", "serif", "sans-serif", "sans-serif-light", "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"};

    	// Example: textSize 5 and backgroundWidth 7 give textScale 1.0 and combinedScale 1.0 * 0.8
    	// = 0.8; textSize 10 halves the text.
    	combinedScale = (float) ((15 - globalVariable.textSize) * 0.1 * (15 - globalVariable.backgroundWidth) * 0.1);
    	textScale = (float) ((15 - globalVariable.textSize) * 0.1);

        primaryPaint = (new Paint());
        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(colorInts[globalVariable.textColor]);
        // The transparency settings map 0..10 onto alpha 0..255: 10 gives 255, and 5 gives 127.5,
        // truncated to 127.
        primaryPaint.setAlpha((int) (globalVariable.textTransparency * 25.5));
        primaryPaint.setTextSize(globalVariable.displayFontSize * globalVariable.screenDensity * textScale);
    	// A null family name makes Typeface.create use the default family with the given style.
    	Typeface face = Typeface.create(fontString[globalVariable.fontFamily], fontStyle[globalVariable.textStyle]);
    	primaryPaint.setTypeface(face);

        secondaryPaint = (new Paint());
        secondaryPaint.setColor(colorInts[globalVariable.backgroundColor]);
        secondaryPaint.setAlpha((int) (globalVariable.backgroundTransparency * 25.5));

        // Mode 1 uses the user's text and background style. Other values use black text on
        // translucent white at unit scale; run shows no box for values of 2 or more.
        if (globalVariable.textOnCameraPreview == 1) {                   
        	labelPaint = new Paint(primaryPaint);
        	boxPaint = new Paint(secondaryPaint);
            boxScale = textScale;
            boxWidthScale = combinedScale;
        } else {
        	labelPaint = new Paint(blackPaint);
        	boxPaint = new Paint(translucentWhitePaint);
        	boxScale = 1.0f;
        	boxWidthScale = 1.0f;
        }
            
        if (globalVariable.textOnCameraPreview == 1) {
            redPaint.setTextSize(globalVariable.displayFontSize * globalVariable.screenDensity * boxScale);
        } else {
        	redPaint.setTextSize(globalVariable.displayFontSize * globalVariable.screenDensity);        	
        }
    }

    @Override
    public final void run() {
        while (running) {
        	if (surfaceHolder == null) {
                break;
			}

            Canvas canvas = null;

            try {
            	// lockCanvas is tried only on a valid surface; if it throws, the next iteration
            	// tries again, and a null canvas means nothing is drawn or posted.
            	if (surfaceHolder.getSurface().isValid()) {
                    canvas = surfaceHolder.lockCanvas();
            	}
            } catch (Throwable t) {
                continue;
            }

            try {
            	// Drawing holds the holder's lock; the location fields read below are not guarded
            	// by it.
            	synchronized (surfaceHolder) {
            		if (canvas != null) {
	            		canvasWidth = canvas.getWidth();
	            		canvasHeight = canvas.getHeight();

	            		// Clearing to fully transparent each frame wipes the last frame so only
	            		// this frame's lines and text remain.
	            		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

	            		// Five horizontal lines at sixths of the height; a 1920-pixel canvas gets
	            		// lines at 320, 640, 960, 1280 and 1600.
	            		canvas.drawLine(0, canvasHeight * 1 / 6, canvasWidth, canvasHeight * 1 / 6, gridPaint);
	            		canvas.drawLine(0, canvasHeight * 2 / 6, canvasWidth, canvasHeight * 2 / 6, gridPaint);
	            		canvas.drawLine(0, canvasHeight * 3 / 6, canvasWidth, canvasHeight * 3 / 6, gridPaint);
	            		canvas.drawLine(0, canvasHeight * 4 / 6, canvasWidth, canvasHeight * 4 / 6, gridPaint);
	            		canvas.drawLine(0, canvasHeight * 5 / 6, canvasWidth, canvasHeight * 5 / 6, gridPaint);
	            		// Nine vertical lines at odd eighteenths, spaced a ninth apart with a
	            		// half-ninth margin; 1080 pixels gives 60, 180 … 1020 in integer
	            		// arithmetic.
	            		canvas.drawLine(canvasWidth * 1 / 18, 0, canvasWidth * 1 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 3 / 18, 0, canvasWidth * 3 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 5 / 18, 0, canvasWidth * 5 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 7 / 18, 0, canvasWidth * 7 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 9 / 18, 0, canvasWidth * 9 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 11 / 18, 0, canvasWidth * 11 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 13 / 18, 0, canvasWidth * 13 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 15 / 18, 0, canvasWidth * 15 / 18, canvasHeight, gridPaint);
	            		canvas.drawLine(canvasWidth * 17 / 18, 0, canvasWidth * 17 / 18, canvasHeight, gridPaint);

	                    // The crosshair is a red line through the centre, flanked by yellow lines
	                    // one screenDensity to either side, with each arm 10 screenDensity long.
	                    canvas.drawLine(canvasWidth / 2 - 10 * globalVariable.screenDensity, canvasHeight / 2 - 1 * globalVariable.screenDensity, canvasWidth / 2 + 10 * globalVariable.screenDensity, canvasHeight / 2 - 1 * globalVariable.screenDensity, yellowPaint);
	                    canvas.drawLine(canvasWidth / 2 - 10 * globalVariable.screenDensity, canvasHeight / 2 + 1 * globalVariable.screenDensity, canvasWidth / 2 + 10 * globalVariable.screenDensity, canvasHeight / 2 + 1 * globalVariable.screenDensity, yellowPaint);
	                    canvas.drawLine(canvasWidth / 2 - 10 * globalVariable.screenDensity, canvasHeight / 2, canvasWidth / 2 + 10 * globalVariable.screenDensity, canvasHeight / 2, redPaint);
	                    canvas.drawLine(canvasWidth / 2 - 1 * globalVariable.screenDensity, canvasHeight / 2 - 10 * globalVariable.screenDensity, canvasWidth / 2 - 1 * globalVariable.screenDensity, canvasHeight / 2 + 10 * globalVariable.screenDensity, yellowPaint);
	                    canvas.drawLine(canvasWidth / 2 + 1 * globalVariable.screenDensity, canvasHeight / 2 - 10 * globalVariable.screenDensity, canvasWidth / 2 + 1 * globalVariable.screenDensity, canvasHeight / 2 + 10 * globalVariable.screenDensity, yellowPaint);
	            		canvas.drawLine(canvasWidth / 2, canvasHeight / 2 - 10 * globalVariable.screenDensity, canvasWidth / 2, canvasHeight / 2 + 10 * globalVariable.screenDensity, redPaint);

	                    // Values 0 and 1 draw the box and its text; 2 and above show only the "GPS
	                    // unopen" message.
	                    if (globalVariable.textOnCameraPreview < 2) {
	                        if (hasLocation) {
	                            // The box runs from 8 pixels above the bottom up to 82 density
	                            // units (times boxScale). It is 135 units wide with a fix and 200
	                            // without, times boxWidthScale. Example: density 3 at scale 1
	                            // gives a 246-pixel-tall box, 405 pixels wide.
	                            canvas.drawRect(8, canvasHeight - 82 * globalVariable.screenDensity * boxScale, 8 + 135 * globalVariable.screenDensity * boxWidthScale, canvasHeight - 8, boxPaint);
	                        } else {
	                            canvas.drawRect(8, canvasHeight - 82 * globalVariable.screenDensity * boxScale, 8 + 200 * globalVariable.screenDensity * boxWidthScale, canvasHeight - 8, boxPaint);
	                        }
	                        
	                        if (hasLocation) {
	                            // Setting 0 prints decimal degrees here and never calls
	                            // formatCoordinate, so in practice 1 gives decimal minutes and 2
	                            // or more give seconds.
	                            if (globalVariable.coordinateFormat == 0) {
	                            	// Rows use baselines 60, 45, 30 and 15 density units above the
	                            	// bottom text line; multiplying by 1e6 and dividing back
	                            	// rounds to six decimals, e.g. 51.4778312 shows 51.477831.
	                            	canvas.drawText(context.getResources().getString(R.string.Latitude_s) + ": " + (Math.round(currentLocation.getLatitude() * 1e6) / 1e6), 10, canvasHeight - 10 - 60 * globalVariable.screenDensity * boxScale, labelPaint);
	                            	canvas.drawText(context.getResources().getString(R.string.Longitude_s) + ": " + (Math.round(currentLocation.getLongitude() * 1e6) / 1e6), 10, canvasHeight - 10 - 45 * globalVariable.screenDensity * boxScale, labelPaint);
	                            } else {                        	                            
	    							coordText = formatCoordinate(currentLocation.getLatitude(), globalVariable.coordinateFormat);
	    							canvas.drawText(context.getResources().getString(R.string.Latitude_s) + ": " + coordText, 10, canvasHeight - 10 - 60 * globalVariable.screenDensity * boxScale, labelPaint);
	    							coordText = formatCoordinate(currentLocation.getLongitude(), globalVariable.coordinateFormat);
	    							canvas.drawText(context.getResources().getString(R.string.Longitude_s) + ": " + coordText, 10, canvasHeight - 10 - 45 * globalVariable.screenDensity * boxScale, labelPaint);	                            	
	                            }
	                            
	                            // An altitude of exactly 0.0 is treated as absent and the row is
	                            // left empty.
	                            if (currentLocation.hasAltitude() && currentLocation.getAltitude() != 0.0) {
		                            if (globalVariable.distanceUnit == 0) {
		                                // Any value above -200 is a real offset, because every
		                                // marker value is below -9000; the label then switches
		                                // from Altitude to Elevation. Example: altitude 100.0 with
		                                // offset 47.3 shows 52.7m.
		                                if (geoidHeight > -200) {
		                                	canvas.drawText(context.getResources().getString(R.string.Elevation_s) + ": " + ((Math.round((currentLocation.getAltitude() - geoidHeight) * 100)) / 100.0d) + "m", 10, canvasHeight - 10 - 30 * globalVariable.screenDensity * boxScale, labelPaint);
		                                } else {
		                                	canvas.drawText(context.getResources().getString(R.string.Altitude_s) + ": " + ((Math.round(currentLocation.getAltitude() * 100)) / 100.0d) + "m", 10, canvasHeight - 10 - 30 * globalVariable.screenDensity * boxScale, labelPaint);	                        		
		                                }
		                            } else {		                            
		                                if (geoidHeight > -200) {
		                                	// Dividing by 0.3048 converts metres to feet before
		                                	// rounding to hundredths: 52.7 m gives round(17290.03)
		                                	// / 100 = 172.9ft.
		                                	canvas.drawText(context.getResources().getString(R.string.Elevation_s) + ": " + ((Math.round((currentLocation.getAltitude() - geoidHeight) * 100 / 0.3048)) / 100.0d) + "ft", 10, canvasHeight - 10 - 30 * globalVariable.screenDensity * boxScale, labelPaint);               
		                                } else {
		                                	canvas.drawText(context.getResources().getString(R.string.Altitude_s) + ": " + ((Math.round(currentLocation.getAltitude() * 100 / 0.3048)) / 100.0d) + "ft", 10, canvasHeight - 10 - 30 * globalVariable.screenDensity * boxScale, labelPaint);	                        		
		                                }		                            	
		                            }
	                            }
	                            
	                            if (currentLocation.hasAccuracy()) {
		                            if (globalVariable.distanceUnit == 0) {
		                            	canvas.drawText(context.getResources().getString(R.string.Accuracy_s) + ": " + ((Math.round(currentLocation.getAccuracy() * 100)) / 100.0d) + "m", 10, canvasHeight - 10 - 15 * globalVariable.screenDensity * boxScale, labelPaint);	                       	
		                            } else {
		                            	canvas.drawText(context.getResources().getString(R.string.Accuracy_s) + ": " + ((Math.round(currentLocation.getAccuracy() * 100 / 0.3048)) / 100.0d) + "ft", 10, canvasHeight - 10 - 15 * globalVariable.screenDensity * boxScale, labelPaint);		                        		
		                            }		                            	
	                            }
	                            
	                            // DateFormat.format accepts the millisecond Long directly; a time
	                            // of 0 is skipped.
	                            if (currentLocation.getTime() != 0) {
	                            	canvas.drawText(context.getResources().getString(R.string.Time_s) + ": " + timeFormat.format(currentLocation.getTime()), 10, canvasHeight - 10, labelPaint);
	                            }

	                            // A new fix time only moves lastLocation forward; staleFrameCount
	                            // is reset only in setLocation.
	                            if (currentLocation.getTime() != lastLocation.getTime()) {
	                                lastLocation = currentLocation;
	                            } else {
	                            	// The counter stops at 101, so from the 102nd frame with an
	                            	// unchanged fix time a red asterisk appears at the left of the
	                            	// time row.
	                            	if (staleFrameCount > 100) {
	                            		canvas.drawText("*", 5, canvasHeight - 10, redPaint);                                   	
	                            	} else { 
	                            		staleFrameCount++;
	                            	}
	                            }
	                        } else {
	                            // locationStatus -1 shows the "GPS unopen" text; any other value
	                            // shows the waiting text.
	                            if (globalVariable.locationStatus == -1) {
	                            	canvas.drawText(context.getResources().getString(R.string.GPS_Unopen2), 10, canvasHeight - 10, redPaint);
	                            } else {
	                            	canvas.drawText(context.getResources().getString(R.string.GPS_Waiting), 10, canvasHeight - 10, redPaint);
	                            }
	                        }
	                    } else {
	                        if (globalVariable.locationStatus == -1) {
	                        	canvas.drawText(context.getResources().getString(R.string.GPS_Unopen2), 10, canvasHeight - 10, redPaint);
	                        }
	                    }

	                    lastFrameTime = lastDrawTime;
            		}
                }
            } catch (Throwable t) {
            } 

            // Posting sits outside the drawing try, so a canvas locked above is still unlocked and
            // posted even if drawing threw.
            try {
            	if (canvas != null) {
            		surfaceHolder.unlockCanvasAndPost(canvas);
            	}
            } catch (Throwable t) {
            } 
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a fresh render thread. Neither surfaceChanged nor
        // surfaceDestroyed stops one, so a thread ends only when running is false or surfaceHolder
        // is null.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {}

    GlobalVariable globalVariable;
    protected Paint darkGrayPaint;

    /**
     * Stores a new fix for run to draw. The first call only records it as lastLocation. The next
     * call made while geoidHeight is still -9999 reads the geoid grid once.
     */
    public final void setLocation(Location location) {
        if (!hasLocation) {
            lastLocation = location;
        } else {
            // Every lookup outcome leaves a value other than -9999, so the grid is read at most
            // once.
            if (geoidHeight == -9999) {
                try {
                	double longitude = location.getLongitude();
                	double latitude = location.getLatitude();
                	// Moves longitude into 0..360, e.g. -0.1 becomes 359.9, to match the grid's
                	// column numbering.
                	if (longitude < 0) {
                		longitude += 360;
                	}

                	float offset;
                	// Marks coordinates that stay out of range. This -9996 is itself below -200,
                	// so the check further down stores it as -9997.
                	if ((longitude < 0) || (longitude >= 360) || (latitude < -90) || latitude > 90) {
                		offset = -9996;
                	} else {
    	            	int latIndex;
    	            	// Only exactly -90 gets here after the range check; it is held at row 719
    	            	// instead of the 720 the formula gives.
    	            	if (latitude <= -90) {
    	            		latIndex = 719;
    	            	} else {
    	            		// Rows run south from 90° in 0.25° steps: latitude 45.1 gives (44.9 /
    	            		// 0.25) = 179.6, so row 179 with top edge 45.25.
    	            		latIndex = (int) ((90 - latitude) / 0.25d);
    	            	}
    	            	int longIndex = (int) (longitude / 0.25d);
    	            	int nextLongIndex = longIndex + 1;
    	            	// the last column wraps around to the first one
    	            	if (longitude >= 359.75d) {
    	            		longIndex = 1439;
    	            		nextLongIndex = 0;
    	            	}

    	            	double cellLatitude = 90 - latIndex * 0.25d;
    	            	double cellLongitude = longIndex * 0.25d;

    	            	// 0.25 degree grid, 1440 shorts per row
    	            	DataInputStream file = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.elev)));

    	            	double a00;
    	            	double a01;
    	            	double a10;
    	            	double a11;
    	            	// Normal case: a00 and a01 are adjacent columns in row latIndex, and a10
    	            	// and a11 are the same columns one row further south.
    	            	if (longIndex < nextLongIndex) {
        	            	file.skip((latIndex * 1440 + longIndex) * 2);
        	            	a00 = file.readShort() / 100.0d;
        	            	a01 = file.readShort() / 100.0d;
        	            	// After the 4 bytes just read, skipping 2876 completes the 2880-byte
        	            	// row stride and lands on the same column in the next row.
        	            	file.skip(2876);
        	            	a10 = file.readShort() / 100.0d;
        	            	a11 = file.readShort() / 100.0d;
    	            	} else {
        	            	file.skip(latIndex * 1440 * 2);
    	            		a01 = file.readShort() / 100.0d;
        	            	file.skip(2876);
        	            	a00 = file.readShort() / 100.0d;
    	            		short nextRowFirst = file.readShort();
    	            		file.skip(2876);
        	            	a10 = file.readShort() / 100.0d;
        	            	a11 = nextRowFirst / 100.0d;
    	            	}
    	                file.close();

    	                // Both fractions lie between 0 and 1 across the cell. Example: latitude
    	                // 45.1 and longitude 10.3 give latFrac 0.6 and longFrac 0.2, so a00, a01,
    	                // a10 and a11 are weighted 0.32, 0.08, 0.48 and 0.12.
    	                double longFrac = (longitude - cellLongitude) / 0.25d;
    	                double latFrac = (cellLatitude - latitude) / 0.25d;
    	                double longRest = 1 - longFrac;
    	                double latRest = 1 - latFrac;

    	                // bilinear interpolation between the four grid points
    	                offset = (float) (a11 * (longFrac * latFrac) + a10 * (longRest * latFrac) + longFrac * latRest * a01 + longRest * latRest * a00);
                	}

                	// Offsets beyond ±200 m are replaced with the -9997 marker so run falls back
                	// to raw altitude.
                	geoidHeight = offset;
                	if (offset > 200 || offset < -200) {
                		geoidHeight = -9997;
                	}
                } catch (IOException e) {
                	// Only IOException from the resource read is caught here; other exceptions
                	// leave setLocation early.
                	geoidHeight = -9998;
                }
            }
        }
        currentLocation = location;
        hasLocation = true;
        // Each new fix restarts the stale-frame count, which clears any asterisk on the next
        // frame.
        staleFrameCount =0;
    }
}
