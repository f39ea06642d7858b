/*
 * Checks that PlaybackThread eases between frames and reports the end, faking elapsed time by
 * setting startMillis directly.
 */
package ochafik.applications.mapview;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlaybackThreadTest {
	@Test
	public void advanceEasesBetweenFramesAndEndsOnTheLast() {
		final List calls = new ArrayList();
		PlaybackThread playback = new PlaybackThread("A", new PlaybackThread.FrameListener() {
			public void onSegment(Object startFrame, Object endFrame, double relTime) {
				calls.add(startFrame + ">" + endFrame + " " + Math.round(relTime * 100));
			}
			public void onEnd(Object lastFrame) {
				calls.add("end " + lastFrame);
			}
		});
		PlaybackThread.Easing square = new PlaybackThread.Easing() {
			public double ease(double a) {
				return a * a;
			}
		};
		playback.addFrame(100000, square, "B");
		playback.addFrame(100000, square, "C");

		// At 150,000 ms the first 100,000 ms frame is over and B to C is halfway; squaring 0.5
		// gives 0.25, reported as 25.
		playback.startMillis = System.currentTimeMillis() - 150000;
		assertTrue(playback.advance());
		playback.startMillis = System.currentTimeMillis() - 200000;
		// At 200,000 ms both frames are done, so advance reports the end with C and returns false.
		assertFalse(playback.advance());
		assertEquals("[B>C 25, end C]", calls.toString());
	}
}
