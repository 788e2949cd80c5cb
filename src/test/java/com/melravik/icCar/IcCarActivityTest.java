/*
 * Robolectric tests that run IcCarActivity against a ServerSocket playing the car, press its views
 * with built touch events, clicks and drags, and check both the frames the car receives and the
 * values kept in the "car" SharedPreferences. Each test gets a freshly bound socket from
 * listenAsCar, and start() builds the activity and accepts its connection into link.
 * assertChannels, finger and touch use the activity and link that start() sets, so a test calls it
 * first. close destroys the activity and frees the port for the next test.
 */
package com.melravik.icCar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app as it joins itself, driving a car that the test plays on 127.0.0.1:8899. */
@RunWith(RobolectricTestRunner.class)
public class IcCarActivityTest {

	private ServerSocket car;
	private DataInputStream link;
	private ActivityController<IcCarActivity> controller;
	private IcCarActivity activity;

	@Before
	public void listenAsCar() throws Exception {
		car = new ServerSocket();
		// Lets the next test bind port 8899 at once, even while connections from the previous test
		// are still closing.
		car.setReuseAddress(true);
		car.bind(new InetSocketAddress("127.0.0.1", 8899));
		// Makes accept() throw after 3 s when the app never connects, so a test fails instead of
		// hanging.
		car.setSoTimeout(3000);
	}

	@After
	public void close() throws Exception {
		// Stays null when a test fails before it builds the activity.
		if (controller != null)
			controller.destroy();
		// A second close, after withoutCarWarnsAndSendsNothing has already closed it, has no
		// effect.
		car.close();
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(IcCarActivity.class).setup();
		activity = controller.get();
		// Runs the tasks the activity queued on the main looper during setup, before the test
		// waits for its connection.
		shadowOf(getMainLooper()).idle();
		link = new DataInputStream(car.accept().getInputStream());
	}

	/** Lets the send timer tick, and checks the newest frame the car got since the last call. */
	private void assertChannels(int ch1, int ch2) throws Exception {
		// Drops frames already buffered, so only frames sent after this call are judged.
		link.skip(link.available());
		byte[] frame = new byte[11];
		// The i == 0 clause forces at least one tick; the loop then ticks every 35 ms until a
		// whole frame has arrived, failing after 100 rounds (about 3.5 s).
		for (int i = 0; i == 0 || link.available() < 11; i++) {
			assertTrue("no frame", i < 100);
			Thread.sleep(35);
			shadowOf(getMainLooper()).idle();
		}
		// Reads every whole buffered frame and keeps the last; trailing bytes of a partial frame
		// stay for the next call's skip.
		while (link.available() >= 11)
			link.readFully(frame);
		// The sum wraps within a byte: for channels 50 and 50 it is 85+11+50+50-3 = 193, stored as
		// -63.
		byte sum = 0;
		for (int i = 0; i < 10; i++)
			sum += frame[i];
		assertArrayEquals(new byte[] {0x55, 0, 11, 0, (byte) ch1, (byte) ch2, 0, -1, -1, -1, sum}, frame);
	}

	/** A finger {id, x, y} at a fraction of a view's width and height, in the layout's frame. */
	private int[] finger(int id, int viewId, float fx, float fy) {
		View v = activity.findViewById(viewId);
		// Scaling by size - 1 keeps fraction 1 on the view's last pixel: a width of 200 with fx 1
		// gives left + 199.
		return new int[] {id, v.getLeft() + (int) (fx * (v.getWidth() - 1)), v.getTop() + (int) (fy * (v.getHeight() - 1))};
	}

	/** Hands CustomRelativeLayout an event with all fingers down; index names the one that acts. */
	private void touch(int action, int index, int[]... fingers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = fingers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][1];
			coords[i].y = fingers[i][2];
		}
		// The acting pointer's index goes in the action's upper bits: ACTION_POINTER_DOWN with
		// index 2 becomes 0x205. The other arguments are zero times, meta and button states,
		// precisions of 1, device and edge flags.
		activity.findViewById(R.id.customrelative).dispatchTouchEvent(MotionEvent.obtain(0, 0,
				action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fingers.length, properties, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs whatever the click posted, so the screen it opens is in place when the caller
		// looks.
		shadowOf(getMainLooper()).idle();
	}

	/** Presses a menu rate bar at its foot and drags the finger to half its height. */
	private void dragToHalf(int barId) {
		View bar = activity.findViewById(barId);
		float x = bar.getWidth() / 2f;
		// The bar gets coordinates in its own frame, since the events go to it directly rather
		// than through the layout.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() - 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	private SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("car", 0);
	}

	@Test
	public void mainScreenShowsSavedSettings() {
		// Trim 1/3 shows as progress 100 and rate 0.5 as progress 50; commit() writes at once,
		// before create() reads the values.
		settings().edit().putFloat("smalladjust2", 1 / 3f).putBoolean("thenable", true)
				.putBoolean("threverse", true).putFloat("rate1", 0.5f).commit();
		// Only create() runs, so the activity makes no connection and the open socket stays
		// unused.
		controller = Robolectric.buildActivity(IcCarActivity.class).create();
		activity = controller.get();
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.adjustch1)).getProgress());
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.adjustch2)).getProgress());
		assertTrue(((ToggleButton) activity.findViewById(R.id.ThTogEnable)).isChecked());
		assertFalse(((ToggleButton) activity.findViewById(R.id.StTogEnable)).isChecked());
		click(R.id.menu1);
		assertTrue(((ToggleButton) activity.findViewById(R.id.togch1)).isChecked());
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.menuseekbar1)).getProgress());
		assertEquals(100, ((SeekBar) activity.findViewById(R.id.menuseekbar2)).getProgress());
	}

	@Test
	public void withoutCarWarnsAndSendsNothing() throws Exception {
		// With nothing listening, the connection is refused.
		car.close();
		controller = Robolectric.buildActivity(IcCarActivity.class).setup();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals("make sure connect to car first", shadowOf(warning).getMessage());
		shadowOf(getMainLooper()).idle();
		Thread.sleep(1100);
		// A second later, no task has come due on the main looper.
		assertTrue(shadowOf(getMainLooper()).isIdle());
	}

	@Test
	public void layoutHandsEachFingerToTheUnitItLandedOn() throws Exception {
		start();
		ViewGroup layout = activity.findViewById(R.id.customrelative);
		// This finger, five pixels above the layout's bottom centre, leaves both channels at 50.
		int[] beside = {0, layout.getWidth() / 2, layout.getHeight() - 5};
		touch(MotionEvent.ACTION_DOWN, 0, beside);
		assertChannels(50, 50);
		int[] throttle = finger(1, R.id.VcontrolUnit, 0.5f, 0);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, beside, throttle);
		assertChannels(0, 50);
		// A finger landing on the throttle unit starts the vibrator.
		assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		int[] steering = finger(2, R.id.HcontrolUnit, 1, 0.5f);
		touch(MotionEvent.ACTION_POINTER_DOWN, 2, beside, throttle, steering);
		assertChannels(0, 100);
		throttle = finger(1, R.id.VcontrolUnit, 0.5f, 1);
		touch(MotionEvent.ACTION_MOVE, 0, beside, throttle, steering);
		assertChannels(100, 100);
		// the finger beside lifts, then the steering finger, which is now the second
		touch(MotionEvent.ACTION_POINTER_UP, 0, beside, throttle, steering);
		touch(MotionEvent.ACTION_POINTER_UP, 1, throttle, steering);
		// Only steering returns to 50; the throttle finger still holds 100.
		assertChannels(100, 50);
		int[] second = finger(0, R.id.VcontrolUnit, 0.5f, 0);
		// A new finger on a unit already held changes nothing.
		touch(MotionEvent.ACTION_POINTER_DOWN, 0, second, throttle);
		assertChannels(100, 50);
		touch(MotionEvent.ACTION_POINTER_UP, 0, second, throttle);
		touch(MotionEvent.ACTION_UP, 0, throttle);
		assertChannels(50, 50);
	}

	@Test
	public void framesFollowTrimRateAndReverse() throws Exception {
		start();
		((SeekBar) activity.findViewById(R.id.adjustch1)).setProgress(100);
		// Trim moves the resting ch1 from 50 to 66.
		assertChannels(66, 50);
		int[] throttle = finger(0, R.id.VcontrolUnit, 0.5f, 0);
		touch(MotionEvent.ACTION_DOWN, 0, throttle);
		// With that trim, the top of the throttle gives 16, not 0, while the bottom still gives
		// 100.
		assertChannels(16, 50);
		throttle = finger(0, R.id.VcontrolUnit, 0.5f, 1);
		touch(MotionEvent.ACTION_MOVE, 0, throttle);
		assertChannels(100, 50);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, throttle, finger(1, R.id.HcontrolUnit, 1, 0.5f));
		assertChannels(100, 100);
		click(R.id.ThTogEnable);
		click(R.id.StTogEnable);
		click(R.id.menu1);
		dragToHalf(R.id.menuseekbar1);
		dragToHalf(R.id.menuseekbar2);
		// With both channels enabled and both rates at half, the test expects 83 and 75; the
		// reverse toggles then give 16 and 25.
		assertChannels(83, 75);
		click(R.id.togch1);
		click(R.id.togch2);
		assertChannels(16, 25);
	}

	@Test
	public void modeReverseTradesUnitsAfterBack() throws Exception {
		start();
		ViewGroup main = activity.findViewById(R.id.mainLayout);
		click(R.id.menu1);
		assertEquals(2, main.getChildCount());
		click(R.id.togmode);
		// Without idling, the menu is still present just after back.
		activity.findViewById(R.id.back).performClick();
		assertEquals(2, main.getChildCount());
		// The menu leaves mainLayout only once 500 ms of looper time has passed.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, main.getChildCount());
		View throttle = activity.findViewById(R.id.VcontrolUnit);
		ImageView colorbar = activity.findViewById(R.id.colorbarimage);
		assertTrue(activity.findViewById(R.id.HcontrolUnit).getRight() < throttle.getLeft());
		assertTrue(colorbar.getRight() <= throttle.getLeft());
		float[] matrix = new float[9];
		colorbar.getImageMatrix().getValues(matrix);
		// A scale of -1 means the colour bar is drawn mirrored left to right.
		assertEquals(-1, matrix[Matrix.MSCALE_X], 0);
		touch(MotionEvent.ACTION_DOWN, 0, finger(0, R.id.VcontrolUnit, 0.5f, 0));
		assertChannels(0, 50);
		touch(MotionEvent.ACTION_POINTER_DOWN, 1, finger(0, R.id.VcontrolUnit, 0.5f, 0), finger(1, R.id.HcontrolUnit, 0, 0.5f));
		// In this mode the left edge of the steering unit gives ch2 0.
		assertChannels(0, 0);
	}

	@Test
	public void keepsLinkOverPauseAndReconnectsAfterStop() throws Exception {
		start();
		assertChannels(50, 50);
		controller.pause().resume();
		// No warning means the link survived pause and resume.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		Thread.sleep(1100);
		assertChannels(50, 50);
		// one task sends at most a frame per 30 ms; a second one left running would double that
		long begin = System.nanoTime();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(30);
			shadowOf(getMainLooper()).idle();
		}
		// Over 600 ms, for example, at most 20 + 3 frames may arrive; the 3 allows for timing
		// slack.
		assertTrue(link.available() / 11 <= (System.nanoTime() - begin) / 30_000_000 + 3);
		controller.pause().stop();
		controller.restart().resume();
		// After stop and restart the app opens a new connection, which the test accepts.
		link = new DataInputStream(car.accept().getInputStream());
		assertChannels(50, 50);
	}

	@Test
	public void settingsSavedOnStopShowAtNextStart() throws Exception {
		start();
		((SeekBar) activity.findViewById(R.id.adjustch1)).setProgress(25);
		click(R.id.StTogEnable);
		click(R.id.menu1);
		click(R.id.togch2);
		click(R.id.togmode);
		dragToHalf(R.id.menuseekbar2);
		controller.pause().stop();
		SharedPreferences saved = settings();
		// Progress 25 is saved as a trim of (25 - 50) / 150 = -1/6.
		assertEquals(-1 / 6f, saved.getFloat("smalladjust1", 0), 1e-6f);
		assertTrue(saved.getBoolean("stenable", false));
		assertTrue(saved.getBoolean("streverse", false));
		assertTrue(saved.getBoolean("modereverse", false));
		assertEquals(0.5f, saved.getFloat("rate2", 1), 0);
		// A new activity reads the saved values back in create().
		activity = Robolectric.buildActivity(IcCarActivity.class).create().get();
		assertEquals(25, ((SeekBar) activity.findViewById(R.id.adjustch1)).getProgress());
		assertTrue(((ToggleButton) activity.findViewById(R.id.StTogEnable)).isChecked());
		click(R.id.menu1);
		assertTrue(((ToggleButton) activity.findViewById(R.id.togch2)).isChecked());
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.menuseekbar2)).getProgress());
	}
}
