package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app on the photo named by -Dphoto, as Android hands a photo over (an EDIT
 * intent with its file URI), waits until the photo shows and writes a picture of the screen.
 * Run by the README's start command; its name keeps the plain test command from running it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dphoto the property is null, and new File throws NullPointerException.
        File photo = new File(System.getProperty("photo"));
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo),
                RuntimeEnvironment.getApplication(), CropActivity.class);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Called by hand so that what the screen does on gaining focus runs here too.
        activity.onWindowFocusChanged(true);
        // There is no time limit, so a photo that never loads keeps this looping. Sleeping gives
        // the loading thread time, and idle runs what it posted.
        while (activity.cropImageView.getImageBitmap() == null) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative default resolves against the working directory; it is made absolute so the
        // printed path is exact.
        File out = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out);
    }
}
