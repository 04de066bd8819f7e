package dvms.glucosemeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the stub server, launches the launcher activity under Robolectric as a
 * phone would (location allowed), prints the texts on screen and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.prepare();
		MainActivity activity = AppHost.launch().get();
		AppHost.waitFor(() -> true);
		System.out.println("Screen: " + activity.getClass().getName());
		for (String text : AppHost.texts(activity)) {
			System.out.println("  " + text);
		}
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw() render real pixels. createBitmap throws if the
		// laid-out width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must exist; otherwise FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
