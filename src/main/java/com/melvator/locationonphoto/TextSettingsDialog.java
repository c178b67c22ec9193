/*
 * Builds the text settings dialog. The constructor fills ten spinners with choices and wires nine
 * of them to listeners that each only call renderPreview. renderPreview reads the current spinner
 * positions and maps them through its own lookup tables onto a sample image. The order of each
 * label array here must therefore match the matching table there. OkClickListener and
 * CancelClickListener2 read this object's package fields to save the choices or drop them; nothing
 * is stored before OK.
 */
package com.melvator.locationonphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

public final class TextSettingsDialog {
	
	Activity activity;
	private Context context;
	Resources resources;
	/**
	 * Application object cast from the context; OkClickListener writes the chosen positions into
	 * it.
	 */
	GlobalVariable globalVariable;
	Dialog dialog;
	/**
	 * Target whose paints are rebuilt after OK.
	 */
	LocationOverlayView overlay;
	
	Button okButton, cancelButton;
	
	Spinner 
		textColorSpinner, 
		textTransparencySpinner, 
		textStyleSpinner, 
		fontFamilySpinner, 
		textSizeSpinner, 
		backgroundColorSpinner, 
		backgroundTransparencySpinner, 
		backgroundWidthSpinner, 
		backgroundHeightSpinner, 
		cameraPreviewSpinner;
	
	ImageView previewImage;
	
	/**
	 * These listeners keep a back-reference to this instance. Like every field initializer, they
	 * are created before the constructor body runs.
	 */
	private AdapterView.OnItemSelectedListener
		backgroundColorListener = new BackgroundColorListener(this),
		backgroundTransparencyListener = new BackgroundTransparencyListener(this),
		backgroundWidthListener = new BackgroundWidthListener(this),
		backgroundHeightListener = new BackgroundHeightListener(this);
		
    /**
     * Configures the given dialog, looks up its views, fills each spinner and attaches listeners;
     * it does not show the dialog. The application context must be a GlobalVariable, or the cast
     * below throws ClassCastException.
     */
    public TextSettingsDialog(Dialog dialog, Context context, Activity activity, LocationOverlayView overlay){
    	this.dialog = dialog;
    	this.activity=activity;
    	this.context = context;
    	this.overlay = overlay;
    	
    	resources = context.getResources();
    	globalVariable = (GlobalVariable) context.getApplicationContext();
    	
		this.dialog.setTitle(resources.getString(R.string.Setting_Text));
		this.dialog.setCancelable(true);
		// Must come before the findViewById calls below, which would otherwise find no views and
		// return null.
		this.dialog.setContentView(R.layout.dialog_texts);
		this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE) );
		okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
		textColorSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Color_Spinner);
		textTransparencySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Transparency_Spinner);
		textStyleSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Style_Spinner);
		fontFamilySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_FontFamily_Spinner);
		textSizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_Size_Spinner);
		backgroundColorSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Background_Color_Spinner);
		backgroundTransparencySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Background_Transparency_Spinner);
		backgroundWidthSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Background_Width_Spinner);
		backgroundHeightSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Background_Height_Spinner);
		previewImage = (ImageView) this.dialog.findViewById(R.id.Dlg_imageView1);
		cameraPreviewSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Text_CameraPreview_Spinner);

		// Seventeen labels whose order matches fontColorArray in renderPreview. Text and
		// background color share this array, so reordering it changes both spinners and the
		// meaning of saved positions.
		String[] colorArray = {
				resources.getString(R.string.Color_Black),
				resources.getString(R.string.Color_Gray_Dark),
				resources.getString(R.string.Color_Gray),
				resources.getString(R.string.Color_Gray_Light),
				resources.getString(R.string.Color_White),
				resources.getString(R.string.Color_Red),
				resources.getString(R.string.Color_Red_Orange),
				resources.getString(R.string.Color_Orange),
				resources.getString(R.string.Color_Orange_Yellow),
				resources.getString(R.string.Color_Yellow),
				resources.getString(R.string.Color_Yellow_Green),
				resources.getString(R.string.Color_Green),
				resources.getString(R.string.Color_Green_Blue),
				resources.getString(R.string.Color_Blue),
				resources.getString(R.string.Color_Blue_Purple),
				resources.getString(R.string.Color_Purple),
				resources.getString(R.string.Color_Purple_Red)
		};
		
    	ArrayAdapter<String> textColorAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, colorArray);
    	textColorAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	textColorSpinner.setAdapter(textColorAdapter);
    	
    	// Eleven labels from 0% to 100% in steps of 10. In renderPreview position p becomes alpha
    	// (int)(p*25.5), so position 0 gives alpha 0 (invisible) and position 10 gives 255
    	// (opaque).
    	String[] transparencyArray = new String[11];
    	for(int i = 0; i <= 10; i++){
    		transparencyArray[i] = (i * 10)+"%";
    	}
    	ArrayAdapter<String> textTransparencyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, transparencyArray);
    	textTransparencyAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	textTransparencySpinner.setAdapter(textTransparencyAdapter);
    	
    	String[] textStyleArray = {
    			resources.getString(R.string.Text_Style_Normal),
    			resources.getString(R.string.Text_Style_Bold),
    			resources.getString(R.string.Text_Style_Italic),
    			resources.getString(R.string.Text_Style_BoldItalic)
    	};		
		ArrayAdapter<String> textStyleAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, textStyleArray);
		textStyleAdapter.setDropDownViewResource(R.layout.spinner_itm);
		textStyleSpinner.setAdapter(textStyleAdapter);	
	
		String[] fontFamilyArray;
		
		// The available font families depend on the API level
		if(Build.VERSION.SDK_INT < 16){
			// Each list is a prefix of renderPreview's family table, so indices line up and
			// shorter lists drop only later families. That gives 4 entries below API 16, 7 at 16,
			// 8 for 17 to 20 and 9 from 21.
			fontFamilyArray = new String[]{
				resources.getString(R.string.Text_FontFamily_Default),
				resources.getString(R.string.Text_FontFamily_Monospace),
				resources.getString(R.string.Text_FontFamily_Serif),
				resources.getString(R.string.Text_FontFamily_SansSerif_Regular)
			};
		}else if(Build.VERSION.SDK_INT == 16){
			fontFamilyArray = new String[]{
					resources.getString(R.string.Text_FontFamily_Default),
					resources.getString(R.string.Text_FontFamily_Monospace),
					resources.getString(R.string.Text_FontFamily_Serif),
					resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					resources.getString(R.string.Text_FontFamily_SansSerif_Light),
					resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					resources.getString(R.string.Text_FontFamily_SansSerif_Black)
			};
		}else if(Build.VERSION.SDK_INT < 21){
			fontFamilyArray = new String[]{
					resources.getString(R.string.Text_FontFamily_Default),
					resources.getString(R.string.Text_FontFamily_Monospace),
					resources.getString(R.string.Text_FontFamily_Serif),
					resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					resources.getString(R.string.Text_FontFamily_SansSerif_Light),
					resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					resources.getString(R.string.Text_FontFamily_SansSerif_Black),
					resources.getString(R.string.Text_FontFamily_SansSerif_Thin)
			};
		}else if(Build.VERSION.SDK_INT >= 21){
			fontFamilyArray = new String[]{
					resources.getString(R.string.Text_FontFamily_Default),
					resources.getString(R.string.Text_FontFamily_Monospace),
					resources.getString(R.string.Text_FontFamily_Serif),
					resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					resources.getString(R.string.Text_FontFamily_SansSerif_Light),
					resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					resources.getString(R.string.Text_FontFamily_SansSerif_Black),
					resources.getString(R.string.Text_FontFamily_SansSerif_Thin),
					resources.getString(R.string.Text_FontFamily_SansSerif_Medium)
			};
		}else{
			fontFamilyArray = null;
		}
			
		ArrayAdapter<String> textFontFamilyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, fontFamilyArray);
		textFontFamilyAdapter.setDropDownViewResource(R.layout.spinner_itm);
		fontFamilySpinner.setAdapter(textFontFamilyAdapter);
		
		// Eleven scale labels from 1.5x down to 0.5x. i=0 gives (float)15/10 = 1.5 and is tagged
		// Large, i=5 gives 1.0 (Normal), and i=10 gives 0.5 (Small). renderPreview uses the same
		// factor (15 - position) to scale text size.
		String[] textSizeArray = new String[11];
    	for(int i = 0; i <= 10; i++){
    		textSizeArray[i] = (float)(15 - i)/10 + "x";
    		if(i == 0){
    			textSizeArray[i] += " (" + resources.getString(R.string.Text_Size_Large) + ")";
    		}else if(i == 5){
    			textSizeArray[i] += " (" + resources.getString(R.string.Text_Size_Normal) + ")";
    		}else if(i == 10){
    			textSizeArray[i] += " (" + resources.getString(R.string.Text_Size_Small) + ")";
    		}
    	}
 
    	ArrayAdapter<String> textSizeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, textSizeArray);
    	textSizeAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	textSizeSpinner.setAdapter(textSizeAdapter);
    	
    	ArrayAdapter<String> backgroundColorAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, colorArray);
    	backgroundColorAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	backgroundColorSpinner.setAdapter(backgroundColorAdapter);
    	
    	ArrayAdapter<String> backgroundTransparencyAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, transparencyArray);
    	backgroundTransparencyAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	backgroundTransparencySpinner.setAdapter(backgroundTransparencyAdapter);
    	
    	// Width reuses the size labels, so width position w scales the preview box by (15 - w) in
    	// renderPreview.
    	ArrayAdapter<String> backgroundWidthAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, textSizeArray);
    	backgroundWidthAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	backgroundWidthSpinner.setAdapter(backgroundWidthAdapter);
    	
    	// Six height choices. Position h adds h*(15 - size position) pixels to the bottom of the
    	// preview box.
    	String[] backgroundHeightArray = {
    			resources.getString(R.string.Setting_Background_Height_0),
    			resources.getString(R.string.Setting_Background_Height_1),
    			resources.getString(R.string.Setting_Background_Height_2),
    			resources.getString(R.string.Setting_Background_Height_3),
    			resources.getString(R.string.Setting_Background_Height_4),
    			resources.getString(R.string.Setting_Background_Height_5)
    	};
    	ArrayAdapter<String> backgroundHeightAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, backgroundHeightArray);
    	backgroundHeightAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	backgroundHeightSpinner.setAdapter(backgroundHeightAdapter);
    	
    	// This choice is not drawn in renderPreview, so its spinner gets no listener below and is
    	// only read by OkClickListener.
    	String[] cameraPreviewArray = {
    			resources.getString(R.string.Setting_Text_CameraPreview_Default),
    			resources.getString(R.string.Setting_Text_CameraPreview_Photo),
    			resources.getString(R.string.Setting_Text_CameraPreview_Hidden)
    	};
    	ArrayAdapter<String> cameraPreviewAdapter = new ArrayAdapter<String>(context, R.layout.spinner_itm, cameraPreviewArray);
    	cameraPreviewAdapter.setDropDownViewResource(R.layout.spinner_itm);
    	cameraPreviewSpinner.setAdapter(cameraPreviewAdapter);
    	
    	// Attached after every adapter is set, because each appearance listener calls
    	// renderPreview, which reads all nine appearance spinners and indexes tables with their
    	// positions.
    	okButton.setOnClickListener(okClickListener);
    	cancelButton.setOnClickListener(cancelClickListener);
    	textColorSpinner.setOnItemSelectedListener(textColorListener);
    	textTransparencySpinner.setOnItemSelectedListener(textTransparencyListener);
    	textStyleSpinner.setOnItemSelectedListener(textStyleListener);
    	fontFamilySpinner.setOnItemSelectedListener(fontFamilyListener);
    	textSizeSpinner.setOnItemSelectedListener(textSizeListener);
    	backgroundColorSpinner.setOnItemSelectedListener(backgroundColorListener);
    	backgroundTransparencySpinner.setOnItemSelectedListener(backgroundTransparencyListener);
    	backgroundWidthSpinner.setOnItemSelectedListener(backgroundWidthListener);
    	backgroundHeightSpinner.setOnItemSelectedListener(backgroundHeightListener);
    	
    }
    
    /**
     * Field initializers run before the constructor body even though they appear after it, so
     * these are non-null when the constructor attaches them.
     */
    View.OnClickListener okClickListener = new OkClickListener(this);
	
	View.OnClickListener cancelClickListener = new CancelClickListener2(this);
    
    private AdapterView.OnItemSelectedListener
		textColorListener = new TextColorListener(this),
		textTransparencyListener = new TextTransparencyListener(this),
		textStyleListener = new TextStyleListener(this),
		fontFamilyListener = new FontFamilyListener(this),
		textSizeListener = new TextSizeListener(this);

    /**
     * Builds a fresh 300x200 ARGB bitmap on every call. It copies the sample drawable onto it,
     * draws a translucent box and then the sample string from the current spinner positions, and
     * sets the result on previewImage. Each position indexes a table below, so a spinner list
     * longer than its table would throw ArrayIndexOutOfBoundsException.
     */
    public final void renderPreview(){
		// Indexed by color spinner position; the order must follow colorArray in the constructor.
		int[] fontColorArray = {
				Color.BLACK,//black
				Color.DKGRAY,//dark gray
				Color.GRAY,//gray
				Color.LTGRAY,//light gray
				Color.WHITE,//white
				0xFFFF0000,//red
				0xFFFF4400,//red orange
				0xFFFF8800,//orange
				0xFFFFCC00,//orange yellow
				Color.YELLOW,//yellow
				0xFF88FF00,//yellow green
				Color.GREEN,//green
				Color.CYAN,//green blue
				Color.BLUE,//blue
				0xFF8800FF,//blue purple
				Color.MAGENTA,//purple
				0xFFFF0088//purple red
		};
		
		// Indexed by style position in the order Normal, Bold, Italic, BoldItalic, the same order
		// as the style labels.
		int[] textStyleArray = {
				Typeface.NORMAL,
				Typeface.BOLD,
				Typeface.ITALIC,
				Typeface.BOLD_ITALIC
		};

		// index 0 (null) selects the default font family
		String[] fontFamilyArray = {
				null, "monospace", "serif", "sans-serif", "sans-serif-light", "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"
		};
		
		// Canvas size and base text size are in pixels. baseTextSqueezeX scales the box width for
		// each size step.
		int sampleImageWidth = 300;
    	int sampleImageHeight = 200;
    	int baseTextSize = 30;
    	double baseTextSqueezeX = 1.8;
    	
    	Bitmap bitmap = Bitmap.createBitmap(sampleImageWidth, sampleImageHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	// Drawn unscaled at the origin. A drawable larger than 300x200 is cropped, and a smaller
    	// one leaves the rest of the bitmap transparent.
    	Bitmap bgimage = BitmapFactory.decodeResource(resources, R.drawable.sample);
    	canvas.drawBitmap(bgimage, 0, 0, null);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(fontColorArray[textColorSpinner.getSelectedItemPosition()]);
        // Must follow setColor, which replaces alpha with the color's own 0xFF. For example,
        // position 4 gives (int)(4*25.5) = 102.
        textPaint.setAlpha((int)(textTransparencySpinner.getSelectedItemPosition() * 25.5));
        // Size position s gives 30*(15-s)*0.1 px: s=0 gives 45, s=5 gives 30 and s=10 gives 15.
        textPaint.setTextSize((float)(baseTextSize * (15 - textSizeSpinner.getSelectedItemPosition()) * 0.1));
        // A null family name at index 0 makes Typeface.create return the default family in the
        // chosen style.
        textPaint.setTypeface(Typeface.create(fontFamilyArray[fontFamilySpinner.getSelectedItemPosition()], textStyleArray[textStyleSpinner.getSelectedItemPosition()]));
        
       Paint rectPaint = new Paint(); 
       rectPaint.setColor(fontColorArray[backgroundColorSpinner.getSelectedItemPosition()]);
       // Set after setColor for the same reason as the text alpha.
       rectPaint.setAlpha((int)(backgroundTransparencySpinner.getSelectedItemPosition() * 25.5));  

       // Right edge is (15-w)*1.8*(15-s)+30. With w=5 and s=5 that is 10*1.8*10+30 = 210. With w=0
       // and s=0 it is 15*1.8*15+30 = 435, past the 300 px canvas, so the box is clipped at the
       // edge.
       float backgroundRectRight = (float)((15 - backgroundWidthSpinner.getSelectedItemPosition()) * baseTextSqueezeX * (15 - textSizeSpinner.getSelectedItemPosition()) + 30.0);
       // Bottom edge is h*(15-s)+150. h=0 gives 150, while h=5 with s=0 gives 225, below the 200
       // px canvas and clipped.
       int backgroundRectBottom = backgroundHeightSpinner.getSelectedItemPosition() * (15 - textSizeSpinner.getSelectedItemPosition()) + sampleImageHeight - 50;
       // Left 30 and top 10 stay fixed, so only the width, height and size choices move the right
       // and bottom edges.
       canvas.drawRect(30, 10, backgroundRectRight, backgroundRectBottom, rectPaint);
       
        // Baseline y is (int)((15-s)*1.5)+100, so s=5 gives 115 and s=0 gives 122. x stays at 35,
        // just inside the box's left edge at 30.
        canvas.drawText(resources.getString(R.string.Setting_Text_Sample), 
        		35,
        		(int)((15 - textSizeSpinner.getSelectedItemPosition()) * 1.5) + 100, 
        		textPaint);
        
        // Each call sets a new drawable, replacing the previous preview.
        previewImage.setImageDrawable(new BitmapDrawable(resources,bitmap));
        
    }
    
    
}
