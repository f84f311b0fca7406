/*
 * Drives SmackThatLamboActivity under Robolectric through whole rounds. Each test waits out the
 * real-time countdown by sleeping and draining the main looper, moves the looper clock forward to
 * set the round's time, then clicks hit zones until every part is wrecked and the scores dialog
 * opens. Parts are checked by the resource each image's background was created from. Sound is
 * checked through the shadow of the activity's soundPool field, and vibration through the shadow
 * vibrator. Saved scores are read back by a new HighScoreManager on the activity's files dir path.
 */
package com.beltedex.smackthatlambo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmackThatLamboActivityTest {

	/**
	 * PARTS and INTACT run in parallel: INTACT[i] is the undamaged drawable of image PARTS[i], and
	 * assertIntact compares them index by index.
	 */
	private static final int[] PARTS = { R.id.imgFrontGlass, R.id.imgEngineCover, R.id.imgBumper,
			R.id.imgDoor, R.id.imgBackAndBottom, R.id.imgMiddleGlass, R.id.imgBackGlass };
	private static final int[] INTACT = { R.drawable.front_glass, R.drawable.engine_cover,
			R.drawable.bumper, R.drawable.door, R.drawable.back_and_bottom, R.drawable.middle_glass,
			R.drawable.back_glass };
	/** Hit zones that wreck the whole car, the last one ending the round. */
	private static final int[] WRECK = { R.id.btnFrontGlass1, R.id.btnFrontGlass2,
			R.id.btnFrontGlass3, R.id.btnFrontGlass1, R.id.btnEngineCover1, R.id.btnEngineCover2,
			R.id.btnEngineCover3, R.id.btnEngineCover1, R.id.btnBumper1, R.id.btnBumper2,
			R.id.btnBumper3, R.id.btnBumper1, R.id.btnDoor1, R.id.btnDoor2, R.id.btnDoor1,
			R.id.btnDoor2, R.id.btnBackAndBottom1, R.id.btnBackAndBottom4, R.id.btnBackAndBottom7,
			R.id.btnBackAndBottom2, R.id.btnMiddleGlass, R.id.btnMiddleGlass, R.id.btnBackGlass1,
			R.id.btnBackGlass2 };

	/**
	 * A field initializer, so every test instance gets its own launched activity, including the
	 * one made by hand in scoresLastToALaterLaunch.
	 */
	private final ActivityController<SmackThatLamboActivity> controller =
			Robolectric.buildActivity(SmackThatLamboActivity.class).setup();
	private final SmackThatLamboActivity activity = controller.get();
	private final TextView tvTimer = activity.findViewById(R.id.tvTimer);

	/** Waits out the real-time countdown and returns each text the timer showed. */
	private List<String> countDown() throws InterruptedException {
		// Frames take no time, so a round lasts just the time that the test lets pass.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		List<String> shown = new ArrayList<>();
		// The 15 second cap ends the loop if the timer never hides. A normal countdown ends when
		// tvTimer turns invisible.
		long end = System.currentTimeMillis() + 15000;
		while (tvTimer.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			String text = tvTimer.getText().toString();
			// Records a text only when it differs from the last one kept, giving the sequence of
			// distinct texts, such as Ready?!, 3, 2, 1, Smack it!.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
			Thread.sleep(20);
			// The sleep lets real time pass for the countdown, and idle then runs the main looper
			// tasks that have come due.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown;
	}

	private void hit(int... zones) {
		for (int zone : zones) activity.findViewById(zone).performClick();
	}

	/** Plays a round that lasts the given time and returns the scores dialog. */
	private AlertDialog round(long millis) throws InterruptedException {
		countDown();
		// The tests expect the dialog's time to match this advance, so 83456 shows as 1 : 23.456.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The last zone in WRECK ends the round, so the dialog exists once hit returns.
		hit(WRECK);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog hands the press on through the main looper. */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Without this idle, the button's handler has not run when the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private int image(int part) {
		View view = activity.findViewById(part);
		// Gives 0 for a part with no background, as with vanished glass; otherwise it gives the
		// drawable resource the background came from.
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void assertIntact() {
		for (int i = 0; i < PARTS.length; i++) assertEquals(INTACT[i], image(PARTS[i]));
	}

	private ShadowSoundPool sounds() {
		// Reads the private soundPool field by reflection, so renaming that field breaks these
		// tests.
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
	}

	private ShadowVibrator vibrator() {
		return shadowOf(activity.getSystemService(Vibrator.class));
	}

	@Test
	public void launchShowsTheCarTheTimerAndTheAd() {
		assertIntact();
		assertEquals("Ready?!", tvTimer.getText().toString());
		assertTrue(((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void countdownShowsThreeTwoOneThenMakesTheZonesLive() throws InterruptedException {
		// A hit before the countdown ends must play no sound.
		hit(R.id.btnFrontGlass1);
		assertFalse(sounds().wasResourcePlayed(R.raw.front_glass_4));
		assertEquals(List.of("Ready?!", "3", "2", "1", "Smack it!"), countDown());
		assertEquals(View.INVISIBLE, tvTimer.getVisibility());
		hit(R.id.btnFrontGlass1);
		assertTrue(sounds().wasResourcePlayed(R.raw.front_glass_4));
	}

	@Test
	public void smackingAPartDamagesItStageByStage() throws InterruptedException {
		countDown();
		hit(R.id.btnEngineCover1);
		assertEquals(R.drawable.engine_cover, image(R.id.imgEngineCover));
		assertTrue(sounds().wasResourcePlayed(R.raw.punch));
		assertTrue(vibrator().isVibrating());
		assertEquals(70, vibrator().getMilliseconds());
		int[] stages = { R.drawable.engine_cover1, R.drawable.engine_cover2, R.drawable.engine_cover3 };
		int[] zones = { R.id.btnEngineCover2, R.id.btnEngineCover3, R.id.btnEngineCover1 };
		// Each pass waits 100 ms and hits another zone, taking the cover through stages 1, 2 and
		// 3. Only the hit that reaches stage 3 leaves the vibrator off, hence i < 2.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			hit(zones[i]);
			assertEquals(stages[i], image(R.id.imgEngineCover));
			assertEquals(i < 2, vibrator().isVibrating());
		}
		assertTrue(sounds().wasResourcePlayed(R.raw.punch2));
		sounds().clearPlayed();
		// Once the part is fully damaged, another hit changes neither its image nor its sound.
		hit(R.id.btnEngineCover2);
		assertEquals(R.drawable.engine_cover3, image(R.id.imgEngineCover));
		assertFalse(sounds().wasResourcePlayed(R.raw.punch2));
	}

	@Test
	public void glassVanishesOnTheSecondHitAndOtherPartsTakeFour() throws InterruptedException {
		countDown();
		hit(R.id.btnBackGlass1);
		assertEquals(R.drawable.back_glass, image(R.id.imgBackGlass));
		hit(R.id.btnBackGlass2, R.id.btnMiddleGlass, R.id.btnMiddleGlass);
		assertNull(activity.findViewById(R.id.imgBackGlass).getBackground());
		assertNull(activity.findViewById(R.id.imgMiddleGlass).getBackground());
		assertTrue(sounds().wasResourcePlayed(R.raw.front_glass_3));
		// Front glass moves one stage for every two hits: two hits give stage 1, a third leaves it
		// there, and a fourth gives stage 2.
		hit(R.id.btnFrontGlass1, R.id.btnFrontGlass2);
		assertEquals(R.drawable.front_glass_1, image(R.id.imgFrontGlass));
		hit(R.id.btnFrontGlass3);
		assertEquals(R.drawable.front_glass_1, image(R.id.imgFrontGlass));
		hit(R.id.btnFrontGlass3);
		assertEquals(R.drawable.front_glass_2, image(R.id.imgFrontGlass));
	}

	@Test
	public void finishingARoundSavesTheTimeAndShowsTheScores() throws InterruptedException {
		countDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(83456));
		// Hitting every zone but the last must not open the dialog.
		hit(Arrays.copyOf(WRECK, WRECK.length - 1));
		assertNull("the round ends only when every part is wrecked", ShadowAlertDialog.getLatestAlertDialog());
		hit(WRECK[WRECK.length - 1]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TOP TEN SCORES", shadowOf(dialog).getTitle().toString());
		// 83456 ms reads as 1 minute 23.456 seconds. With no earlier scores, it is the best one.
		assertEquals("Time it took to smack that Lambo: 1 : 23.456\n\nThis is YOUR BEST SCORE!\n\n"
				+ "\n1\t\t1 : 23.456\n\n\n\n Try Again?", message(dialog));
		// The zones lose their click listeners when the round ends.
		assertFalse(activity.findViewById(R.id.btnDoor1).hasOnClickListeners());
		ArrayList<Score> saved = new HighScoreManager(activity.getFilesDir() + "/scores").getScores();
		assertEquals(83456, saved.get(0).getScore());
	}

	@Test
	public void yesResetsTheCarAndStartsANewRound() throws InterruptedException {
		// The first round takes 5007 ms, shown as 0 : 5.007, so the slower second round of 83456
		// ms ranks second and makes the top ten but not the best.
		AlertDialog dialog = round(5007);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertIntact();
		assertEquals(View.VISIBLE, tvTimer.getVisibility());
		assertEquals("Ready?!", tvTimer.getText().toString());
		String second = message(round(83456));
		assertTrue(second.contains("smack that Lambo: 1 : 23.456\n\nNew Score in the Top Ten!"));
		assertTrue(second.contains("\n1\t\t0 : 5.007\n\n2\t\t1 : 23.456\n"));
	}

	@Test
	public void resetScoresEmptiesTheFileBeforeTheNextRound() throws InterruptedException {
		// The neutral button clears the saved scores, so the next round is the best again.
		press(round(5007), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(new HighScoreManager(activity.getFilesDir() + "/scores").getScores().isEmpty());
		assertIntact();
		String second = message(round(83456));
		assertTrue(second.contains("This is YOUR BEST SCORE!"));
		assertFalse(second.contains("0 : 5.007"));
	}

	@Test
	public void quitFinishesTheActivity() throws InterruptedException {
		press(round(1000), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Takes the quit activity through the rest of its lifecycle.
		controller.pause().stop().destroy();
	}

	@Test
	public void scoresLastToALaterLaunch() throws InterruptedException {
		press(round(83456), DialogInterface.BUTTON_NEGATIVE);
		controller.pause().stop().destroy();
		// A new test instance launches a second activity. The earlier 83456 ms round must still be
		// listed below the new 5007 ms one, which shows the scores survive in the file.
		SmackThatLamboActivityTest later = new SmackThatLamboActivityTest();
		assertTrue(later.message(later.round(5007)).contains("\n1\t\t0 : 5.007\n\n2\t\t1 : 23.456\n"));
	}
}
