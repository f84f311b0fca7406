package com.beltedex.smackthatlambo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays one round of the game under Robolectric, the app's host here
 * (mvn test -Dtest=Play). It prints each text the timer shows, taps the hit zones until the car
 * is wrecked, and prints the scores dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h560dp-land")
public class Play {

	@Test
	public void play() throws InterruptedException {
		SmackThatLamboActivity activity = Robolectric.setupActivity(SmackThatLamboActivity.class);
		TextView tvTimer = activity.findViewById(R.id.tvTimer);
		String shown = null;
		while (tvTimer.getVisibility() == View.VISIBLE) {
			if (!tvTimer.getText().toString().equals(shown)) {
				shown = tvTimer.getText().toString();
				System.out.println(shown);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup car = activity.findViewById(R.id.backgroundLayout);
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			for (int i = 0; i < car.getChildCount(); i++) {
				if (car.getChildAt(i) instanceof Button) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
					car.getChildAt(i).performClick();
				}
			}
		}
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println(dialog.getTitle());
		System.out.println(dialog.getMessage());
	}
}
