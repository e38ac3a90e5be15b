/*
 * Sets the music stream to 5, clicks the horizontal controller's volume button, and expects the
 * stream at 0; the controller is never attached to a window.
 */
package com.elnoto.utv.media.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.elnoto.utv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeBarTest {

	/** The mute button only sets the volume bar to 0; the bar's listener writes it to the stream. */
	@Test
	public void muteButtonReachesTheStreamThroughTheVolumeBar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting from a nonzero level means a 0 afterwards can only come from the click; flag 0
		// asks for no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		HorizontalVideoController controller = new HorizontalVideoController(activity);

		controller.findViewById(R.id.video_controller_volume).performClick();

		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
