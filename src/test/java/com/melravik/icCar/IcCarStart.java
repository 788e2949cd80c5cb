package com.melravik.icCar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its Android host, Robolectric (not part of the plain test run):
 * mvn test -Dtest=IcCarStart. Opens IcCarActivity in landscape, connects to the car at
 * iccar.car.host, runs its main looper for a few seconds, writes target/iccar.png and closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IcCarStart {

	@Test
	public void start() throws Exception {
		ActivityController<IcCarActivity> controller = Robolectric.buildActivity(IcCarActivity.class).setup();
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		View window = controller.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/iccar.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/iccar.png");
		controller.pause().stop().destroy();
	}
}
