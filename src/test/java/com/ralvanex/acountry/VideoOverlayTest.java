/*
 * Robolectric tests that drive the video overlay of a running IcefarmInt activity. The setup plays
 * a video and takes the overlay from the root layout. The tests then act as the media player by
 * calling the listeners that the shadow VideoView captured, and they advance the main looper to
 * fire timers and posted work. assertClosed states the shared outcome: the overlay is removed and
 * playback is stopped while the activity keeps running.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvanex.iceage.IcefarmInt;
import com.ralvanex.iceage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

// the engine plays a video over the game; the tests act as the media player
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayTest {
    private ActivityController<IcefarmInt> controller;
    private IcefarmInt activity;
    private ViewGroup root;
    private CinemaVideoView video;

    @Before
    public void playVideo() {
        controller = Robolectric.buildActivity(IcefarmInt.class).setup();
        activity = controller.get();
        // The single child of the content view is the FrameLayout that ACountry.onCreate installs.
        root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        activity.playVideo("example.test/intro.mp4");

        video = (CinemaVideoView) root.getChildAt(0);
        assertEquals("http://example.test/intro.mp4", shadowOf(video.vidView).getVideoURIString());
    }

    @Test
    public void preparedVideoPlaysAspectFitUntilClosed() {
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(activity.getString(R.string.IceLoading), shadowOf(spinner).getMessage());

        // Reports a 1280x720 video to whatever the prepared listener computes.
        MediaPlayer player = new MediaPlayer() {
            @Override public int getVideoWidth() { return 1280; }
            @Override public int getVideoHeight() { return 720; }
        };
        shadowOf(video.vidView).setDuration(125000);
        // The expected "2:00" is 125 s minus the 5 s position, which is 120 s.
        video.vidView.seekTo(5000);
        shadowOf(video.vidView).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Runs the work that is posted after playback starts, which hides the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertFalse(spinner.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(video.vidView).getCurrentVideoState());
        assertEquals("2:00", child(TextView.class).getText().toString());

        // In 1920x1200, a 16:9 video scales by 1920/1280 = 1.5 to 1080 high, centred at
        // (1200-1080)/2 = 60.
        video.layout(0, 0, 1920, 1200);
        assertEquals(60, video.vidView.getTop());
        assertEquals(1920, video.vidView.getWidth());
        assertEquals(1080, video.vidView.getHeight());
        video.layout(0, 0, 1920, 1080);
        assertEquals(0, video.vidView.getTop());
        assertEquals(1080, video.vidView.getBottom());

        // Goes through ACountry.onPause and onResume, which pause and continue the overlay.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video.vidView).getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, shadowOf(video.vidView).getCurrentVideoState());

        child(ImageButton.class).performClick();
        assertClosed();
        // After closing, a new duration and more looper time must leave the label as it was.
        shadowOf(video.vidView).setDuration(65000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("2:00", child(TextView.class).getText().toString());
    }

    @Test
    public void secureAddressIsKeptAsGiven() {
        activity.playVideo("https://example.test/intro.mp4");

        video = (CinemaVideoView) root.getChildAt(0);
        assertEquals("https://example.test/intro.mp4", shadowOf(video.vidView).getVideoURIString());
    }

    @Test
    public void playbackErrorClosesTheOverlay() {
        shadowOf(video.vidView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        assertClosed();
    }

    @Test
    public void endOfVideoClosesTheOverlay() {
        shadowOf(video.vidView).getOnCompletionListener().onCompletion(new MediaPlayer());

        assertClosed();
    }

    @Test
    public void noStartWithinThirtySecondsEndsTheVideo() {
        // At 29 s the 30-second loading timer has not fired, so the overlay is still there. Two
        // more seconds pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, root.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertClosed();
    }

    @Test
    public void backClosesTheVideoWithoutQuitPrompt() {
        // With a video open, back only closes the video and shows no dialog.
        activity.onBackPressed();

        assertClosed();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    private void assertClosed() {
        assertEquals(0, root.getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowOf(video.vidView).getCurrentVideoState());
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the first direct child of the overlay with the given type, and fails the test if
     * there is none.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < video.getChildCount(); i++)
            if (type.isInstance(video.getChildAt(i)))
                return type.cast(video.getChildAt(i));
        throw new AssertionError("no " + type.getSimpleName());
    }
}
