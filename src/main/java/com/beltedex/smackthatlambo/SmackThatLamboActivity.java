/*
 * An Android game screen where, after a countdown, the player taps hotspots laid over a car
 * picture. Each tap moves that part's hit stage forward, which may swap its image, plays a sound
 * and vibrates. Once every part reaches its final stage, the elapsed time goes to a score manager
 * and a dialog offers replay, quit or a score reset. A Timer drives the countdown by posting ticks
 * to the UI thread, startGame wires the tap listeners and stamps the start time, and buttonClicked
 * advances the shared counter array. Part geometry is held in an 800x460 reference space and
 * scaled to the real background just before its first draw.
 */
package com.beltedex.smackthatlambo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SmackThatLamboActivity extends Activity {

	/**
	 * Value shown on the next countdown tick; it runs down from 3, and the values -1 and -2
	 * trigger "Smack it!" and the game start.
	 */
	private int countLabel = 3;
	/**
	 * A fresh Timer is made for each countdown, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	private Timer timer;
	private Vibrator vibrator;
	private TextView tvTimer;
	
	/**
	 * Reference size of the background in which the per-part rectangles below are stored;
	 * onPreDraw divides the real size by it to get scale factors.
	 */
	private int backgroundWidth;
	private int backgroundHeight;
	/**
	 * Per-part arrays indexed by part id 0..6; the same index is used in configuration, resetCar,
	 * buttonClicked and counter.
	 */
	private ImageButton[] buttons;
	private String[] labels;
	private int[] buttonsX;
	private int[] buttonsY;
	private int[] buttonsWidth;
	private int[] buttonsHeight;
	/**
	 * Sizes every per-part array and also caps the number of simultaneous SoundPool streams.
	 */
	private int countOfButtons = 7;
	/**
	 * Taken from elapsedRealtime, a monotonic clock that wall-clock changes do not shift.
	 */
	private long timeAtStart;
	private long diff = 0;
	private String resultTime;
	/**
	 * Hit stage per part: parts 5 and 6 are done at 2, every other part at 4; resetCar and
	 * gameHasFinished replace it with a zeroed array.
	 */
	private int[] counter;
	
	/**
	 * SoundPool sample ids filled by setupSounds; buttonClicked plays them by index.
	 */
	private int[] sounds;
	/**
	 * Holds only the stream id of the most recent play, so stopAllSounds can stop just that
	 * stream.
	 */
	private int soundChannel;
	private SoundPool soundPool;
	
	private AdView adView;
	
	private HighScoreManager hsm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		
		// The layout must be inflated before configuration looks up views, and configuration must
		// run before startCountDown, which writes to tvTimer.
		setContentView(R.layout.main);
		
		configuration();
		setupSounds();
		prepareAdMobAds();
		startCountDown();
	}

	
	/**
	 * Schedules ticks on the Timer's own thread: the first comes 3000 ms after this call and the
	 * rest every 1000 ms, so five ticks start the game about 7 s later.
	 */
	private void startCountDown() {		
		countLabel = 3;
		tvTimer.setText("Ready?!");		
		timer = new Timer();
		timer.schedule(new TimerTask(){
            @Override
            public void run() {
                TimerMethod();
            }
		},3000,1000);		
	}
	

	/**
	 * Timer tasks run off the UI thread, and views may only be changed on the UI thread, so the
	 * tick is posted there.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}
	

	/**
	 * Trace from countLabel 3: the ticks show 3, 2 and 1. The fourth tick sets "0" and then
	 * overwrites it with "Smack it!" as countLabel becomes -1. The fifth tick writes "-1", reaches
	 * -2, hides the label, starts the game and cancels the timer.
	 */
	private Runnable Timer_Tick = new Runnable() {		
		public void run() {			
			tvTimer.setText(String.valueOf(countLabel));
			countLabel--;
			if (countLabel == -1) tvTimer.setText("Smack it!");
			if (countLabel == -2) { 
				tvTimer.setVisibility(View.INVISIBLE);
				startGame();
				timer.cancel();
			}
		}
	};
	

	/**
	 * Listeners are attached first and the clock is stamped before the parts are reset, so the
	 * timed run begins with every part intact and zero hits.
	 */
	private void startGame() {
		setupButtons();
		timeAtStart = SystemClock.elapsedRealtime();
		resetCar();
	}
	
	
	/**
	 * Zeroes every hit stage and restores each part's intact image, in the same index order used
	 * by configuration and buttonClicked.
	 */
	private void resetCar() {
		counter = new int[countOfButtons];
		buttons[0].setBackgroundResource(R.drawable.front_glass);
		buttons[1].setBackgroundResource(R.drawable.engine_cover);
		buttons[2].setBackgroundResource(R.drawable.bumper);
		buttons[3].setBackgroundResource(R.drawable.door);
		buttons[4].setBackgroundResource(R.drawable.back_and_bottom);
		buttons[5].setBackgroundResource(R.drawable.middle_glass);
		buttons[6].setBackgroundResource(R.drawable.back_glass);
	}

	
	/**
	 * Builds the score manager over a file under the app's private files directory, looks up the
	 * views, and records each part's rectangle. It then registers a one-shot listener that sizes
	 * and places the parts once the background has its measured size.
	 */
	private void configuration() {		
		hsm = new HighScoreManager((getFilesDir()).toString() + "/scores");
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		tvTimer = (TextView) findViewById(R.id.tvTimer); 
		
		buttonsX      			= new int[countOfButtons];	
		buttonsY 				= new int[countOfButtons];
		buttonsWidth     		= new int[countOfButtons];
		buttonsHeight    		= new int[countOfButtons];
		labels  				= new String[countOfButtons];
		buttons  				= new ImageButton[countOfButtons];
		
		int len = 0;
		int x=0, y=0, w=0, h=0;
		
		// Fixed reference size; it is not scaled by density, unlike the per-part values below.
		backgroundWidth = 800;
		backgroundHeight = 460;
		
		Resources resources = this.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		 
		// positions are given in dp; y is measured from the bottom of the background
		w = 164;
		h = 45;
		x = 139;
		y = 132;
		// Scaling by densityDpi/160 turns dp into pixels; for example, at 240 dpi the factor is
		// 1.5, so w 164 becomes 246 and h 45 becomes 67 after truncation.
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 0;
		labels[len] = "Front Glass"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgFrontGlass);
		buttonsX[len] = x; 		
		// Turns the bottom-based y into a top offset; at 160 dpi (factor 1) this gives 460 - 132 -
		// 45 = 283.
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w;
		buttonsHeight[len] = h;
		
		w = 144;
		h = 205;
		x = 54;
		y = 250;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 1; 
		labels[len] = "Front Fender"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgEngineCover); 
		buttonsX[len] = x; 		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w;
		buttonsHeight[len] = h;
		
		w = 243;
		h = 89;
		x = 613;
		y = 205;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 2;
		labels[len] = "Bumper"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgBumper); 
		buttonsX[len] = x;		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w; 
		buttonsHeight[len] = h;
		
		
		w = 126;
		h = 108;
		x = 3;
		y = 171;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 3;
		labels[len] = "Door"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgDoor); 
		buttonsX[len] = x;		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w; 
		buttonsHeight[len] = h;
		
		w = 224;
		h = 134;
		x = 403;
		y = 121;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 4;
		labels[len] = "Back And Bottom"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgBackAndBottom); 
		buttonsX[len] = x;		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w; 
		buttonsHeight[len] = h;
		
		w = 154;
		h = 75;
		x = 403;
		y = 121;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 5;
		labels[len] = "Back And Bottom"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgMiddleGlass); 
		buttonsX[len] = x;		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w; 
		buttonsHeight[len] = h;
		
		w = 147;
		h = 57;
		x = 403;
		y = 121;
		w = (int) ((w * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		h = (int) ((h * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		x = (int) ((x * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		y = (int) ((y * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)));
		len = 6;
		labels[len] = "Back And Bottom"; 
		buttons[len] = (ImageButton) findViewById(R.id.imgBackGlass); 
		buttonsX[len] = x;		
		buttonsY[len] = backgroundHeight - y - h;
		buttonsWidth[len] = w; 
		buttonsHeight[len] = h;
		
		
		final View background = findViewById(R.id.backgroundLayout);		
		ViewTreeObserver vto = background.getViewTreeObserver();		
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
            // Runs before the first draw of the background, then removes itself, as placing the
            // parts lays them out again. Returning true lets the frame draw.
            public boolean onPreDraw() { 
            	int layoutHeight, layoutWidth;            	
            	
            	layoutHeight = background.getHeight(); 
            	layoutWidth  = background.getWidth();            	
            	            	
            	// Ratios of the measured background to the reference size; for example, a 1200x690
            	// background gives 1.5 on both axes.
            	double scaleHeight = (double)layoutHeight/backgroundHeight;
            	double scaleWidth  = (double)layoutWidth/backgroundWidth;
            	
            	for (int i = 0; i < countOfButtons; i++) {
            		int left = buttonsX[i];
            		int top = buttonsY[i];
            		int width = buttonsWidth[i];
            		int height = buttonsHeight[i];
	        		// With scale 1.5 at 160 dpi, the front glass gets 246x67 and margins of 208
	        		// left and 424 top; every cast truncates toward zero.
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * scaleWidth), (int) (height * scaleHeight));
	        		params.setMargins((int) (left * scaleWidth), (int) (top * scaleHeight), 0, 0);
	        		buttons[i].setLayoutParams(params);
            	}            	
            	background.getViewTreeObserver().removeOnPreDrawListener(this);
                return true; } });		
	}
	

	/**
	 * Creates a banner ad view, appends it to the ad container layout and requests an ad right
	 * away.
	 */
	private void prepareAdMobAds() {
	    adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    
	    LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);

	    layout.addView(adView);

	    AdRequest adrequest = new AdRequest();
	    adView.loadAd(adrequest);
	}
	
	
	/**
	 * Loads eight samples, each at priority 1; load returns an id at once while the sample is
	 * decoded.
	 */
	private void setupSounds() {
		// Up to countOfButtons streams at once, on the music stream, with quality 0.
		soundPool = new SoundPool(countOfButtons, AudioManager.STREAM_MUSIC, 0);
		// Indices used by buttonClicked: 0 is the first front-glass hit, and 1 is the middle
		// front-glass hits and the first hit on parts 5 and 6. Index 2 is the breaking hit on
		// glass, and 3, 4 and 5 are the first, middle and fourth hits on parts 1 to 4.
		sounds = new int[8];
		sounds[0] = soundPool.load(this, R.raw.front_glass_4, 1);
		sounds[1] = soundPool.load(this, R.raw.before_breaking_front_glass, 1);
		sounds[2] = soundPool.load(this, R.raw.front_glass_3, 1);
		sounds[3] = soundPool.load(this, R.raw.punch, 1);
		sounds[4] = soundPool.load(this, R.raw.punch1, 1);
		sounds[5] = soundPool.load(this, R.raw.punch2, 1);
		sounds[6] = soundPool.load(this, R.raw.engine, 1);
		sounds[7] = soundPool.load(this, R.raw.alarm, 1);		
	}
	
	
	/**
	 * Several hotspot views map to one part id, so a part can be hit from more than one area. The
	 * ids here must match those cleared in removeEventListeners, or a stale hotspot would keep
	 * changing counter after the game ends.
	 */
	private void setupButtons() {
		findViewById(R.id.btnFrontGlass1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(0); }});			   
		findViewById(R.id.btnFrontGlass2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(0); }});
		findViewById(R.id.btnFrontGlass3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(0); }});
		
		findViewById(R.id.btnEngineCover1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(1); }});
		findViewById(R.id.btnEngineCover2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(1); }});
		findViewById(R.id.btnEngineCover3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(1); }});
		
		findViewById(R.id.btnBumper1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(2); }});
		findViewById(R.id.btnBumper2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(2); }});
		findViewById(R.id.btnBumper3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(2); }});
		
		findViewById(R.id.btnDoor1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(3); }});
		findViewById(R.id.btnDoor2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(3); }});
		
		findViewById(R.id.btnBackAndBottom1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom4).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom5).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom6).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		findViewById(R.id.btnBackAndBottom7).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(4); }});
		
		findViewById(R.id.btnMiddleGlass).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(5); }});
		
		findViewById(R.id.btnBackGlass1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(6); }});
		findViewById(R.id.btnBackGlass2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { buttonClicked(6); }});
	}
	
	
	/**
	 * Each part steps through its counter value. When no branch matches (the part is already at
	 * its final stage), the switch changes nothing. The vibration check comes after the increment,
	 * so the hit that reaches stage 4 does not vibrate and neither do later taps on that part.
	 */
	private void buttonClicked(int locationId) {

		switch (locationId) {
		
			case 0:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[0], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundResource(R.drawable.front_glass_1);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[1], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 2) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[1], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 3) {
					buttons[locationId].setBackgroundResource(R.drawable.front_glass_2);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[2], 1, 1, 0, 0, 1);
				}
				if (counter[locationId]<4)vibrator.vibrate(70);
				break;
				
			case 1:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[3], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundResource(R.drawable.engine_cover1);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 2) {
					buttons[locationId].setBackgroundResource(R.drawable.engine_cover2);
					counter[locationId]++;					
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 3) {
					buttons[locationId].setBackgroundResource(R.drawable.engine_cover3);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[5], 1, 1, 0, 0, 1);
				}				
				if (counter[locationId]<4)vibrator.vibrate(70);				
				break;
				
			case 2:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[3], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundResource(R.drawable.bumper_1);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 2) {
					buttons[locationId].setBackgroundResource(R.drawable.bumper_2);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 3) {
					buttons[locationId].setBackgroundResource(R.drawable.bumper_3);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[5], 1, 1, 0, 0, 1);
				}				
				if (counter[locationId]<4)vibrator.vibrate(70);
				break;
				
			case 3:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[3], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundResource(R.drawable.door_1);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 2) {
					buttons[locationId].setBackgroundResource(R.drawable.door_2);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 3) {
					buttons[locationId].setBackgroundResource(R.drawable.door_3);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[5], 1, 1, 0, 0, 1);
				}
				if (counter[locationId]<4)vibrator.vibrate(70);
				break;
				
			case 4:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[3], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundResource(R.drawable.back_and_bottom_1);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 2) {
					buttons[locationId].setBackgroundResource(R.drawable.back_and_bottom_2);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[4], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 3) {
					buttons[locationId].setBackgroundResource(R.drawable.back_and_bottom_3);
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[5], 1, 1, 0, 0, 1);
				}
				if (counter[locationId]<4)vibrator.vibrate(70);
				break;
				
			case 5:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[1], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					// Clearing the background makes the glass part disappear on its second hit;
					// this part never vibrates.
					buttons[locationId].setBackgroundDrawable(null);
					soundChannel = soundPool.play(sounds[2], 1, 1, 0, 0, 1);
					counter[locationId]++;
				}
				break;
				
			case 6:
				if (counter[locationId] == 0) {
					counter[locationId]++;
					soundChannel = soundPool.play(sounds[1], 1, 1, 0, 0, 1);
				} else if (counter[locationId] == 1) {
					buttons[locationId].setBackgroundDrawable(null);
					soundChannel = soundPool.play(sounds[2], 1, 1, 0, 0, 1);
					counter[locationId]++;
				}				
				if (counter[locationId]<4)vibrator.vibrate(70);	
				break;
		}
		
		// the middle and back glass break after two hits, every other part after four
		Boolean finished = true;
		// Example: counter {4,4,4,4,4,2,1} leaves finished false because part 6 is at 1, not 2;
		// only exact final values count.
		for (int i=0; i<counter.length; i++) {
			if (i==5 || i==6) {
				if (counter[i] != 2) finished = false;				
			} else {
				if (counter[i] != 4) finished = false;
			}
		}
		
		if (finished) 
		{
			// Listeners are removed before the dialog opens, so taps behind it cannot change
			// counter or trigger a second finish.
			removeEventListeners();
			gameHasFinished();
		}
	}
	
	private void removeEventListeners() {
		findViewById(R.id.btnFrontGlass1).setOnClickListener(null);			   
		findViewById(R.id.btnFrontGlass2).setOnClickListener(null);
		findViewById(R.id.btnFrontGlass3).setOnClickListener(null);
		
		findViewById(R.id.btnEngineCover1).setOnClickListener(null);
		findViewById(R.id.btnEngineCover2).setOnClickListener(null);
		findViewById(R.id.btnEngineCover3).setOnClickListener(null);
		
		findViewById(R.id.btnBumper1).setOnClickListener(null);
		findViewById(R.id.btnBumper2).setOnClickListener(null);
		findViewById(R.id.btnBumper3).setOnClickListener(null);
		
		findViewById(R.id.btnDoor1).setOnClickListener(null);
		findViewById(R.id.btnDoor2).setOnClickListener(null);
		
		findViewById(R.id.btnBackAndBottom1).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom2).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom3).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom4).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom5).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom6).setOnClickListener(null);
		findViewById(R.id.btnBackAndBottom7).setOnClickListener(null);
		
		findViewById(R.id.btnMiddleGlass).setOnClickListener(null);
		
		findViewById(R.id.btnBackGlass1).setOnClickListener(null);
		findViewById(R.id.btnBackGlass2).setOnClickListener(null);	
	}
	
	
	private void gameHasFinished() {
		// Game time in ms from the start stamp to the final hit; the countdown is not included.
		diff = SystemClock.elapsedRealtime() - timeAtStart; 			
		resultTime = getTimeInStringFormat(diff);
		// Zeroing counter here stops a stale finished state from carrying into the next round.
		counter = new int[countOfButtons];
		String strMessage="";
		
		// If any score call throws, the error is shown as a toast and the dialog still opens with
		// whatever message was built up to that point, possibly empty.
		try
		{
			hsm.addScore(diff);
			ArrayList<Score> al = hsm.getScores();
			
			strMessage = "Time it took to smack that Lambo: " + resultTime + "\n\n";
			// The test holds only when diff is strictly greater than getHighestScore(); a tie or a
			// smaller value shows the best-score line.
			if (diff >= hsm.getHighestScore() && diff != hsm.getHighestScore())
				strMessage += "New Score in the Top Ten!\n\n";
			else
				strMessage += "This is YOUR BEST SCORE!\n\n";
			// Lists the stored scores one per line, numbered from 1, in the order getScores
			// returns them and in the same format as the result time.
			for (int i=0; i<al.size(); i++)
				strMessage += "\n" + String.valueOf(i+1) + "\t\t" + getTimeInStringFormat( (al.get(i)).getScore() ) + "\n";
		
			strMessage += "\n\n\n Try Again?";
		}
		catch(Exception e){ e.printStackTrace(); Toast toast = Toast.makeText(getApplicationContext(), e.toString(), 5000); toast.show(); }
		
		// The dialog cannot be cancelled, so one of the three buttons must be chosen. "Yes" and
		// "Reset Scores" both restore the car, show the label and start a new countdown, and
		// "Reset Scores" also clears the stored scores.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strMessage)
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   resetCar();
		        	   dialog.cancel();
		        	   tvTimer.setVisibility(View.VISIBLE);
		        	   startCountDown();
		           }
		       })
	       	   .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                SmackThatLamboActivity.this.finish();
		           }
		       })
		       .setTitle("TOP TEN SCORES")
		       .setNeutralButton("Reset Scores", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {
		    		   resetCar();
		        	   hsm.resetScores();
		        	   dialog.cancel();
		        	   tvTimer.setVisibility(View.VISIBLE);
		        	   startCountDown();
		    	   }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Splits ms into minutes, seconds and a three-digit millisecond part; 83045 gives "1 :
	 * 23.045". Seconds are not padded, so 65007 gives "1 : 5.007".
	 */
	private String getTimeInStringFormat(long val) {
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("000");
		int time = (int) val;
		int minutes = time / (60*1000);
		time %= (60*1000);
		int seconds = time / 1000;
		time %= 1000;
		int millis = time;
		return String.valueOf(minutes) + " : " + String.valueOf(seconds) + "." + df.format((millis));
	}
	
	
	/**
	 * Stops only the last-played stream; any exception is ignored so the lifecycle callbacks
	 * always continue.
	 */
	private void stopAllSounds() {
		try { soundPool.stop(soundChannel); } catch (Exception e) {}		
	}

	/**
	 * Only calls the superclass; an active countdown Timer keeps ticking while the activity is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		stopAllSounds(); 
		super.onStop();
	}

	@Override
	public void onDestroy() {
		stopAllSounds(); 
		// The pool is stopped and then released, and it cannot be used after this point.
		soundPool.release();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
