package com.callevel.eduhadoop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callevel.eduhadoop.school.activity.MainActivity;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

/**
 * The start command (scripts/start.sh), not a test: starts the backend stand-in, launches the app's
 * launcher activity as a user would, follows it to the screen it opens, and saves that first screen
 * as target/start/screen.png with its visible texts in target/start/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty(OkGo.SERVER_PROPERTY, backend.getBaseUrl());
        try {
            Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (shown.isFinishing() && next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, next).setup().get();
            }
            long end = System.currentTimeMillis() + 2000;
            Screens.waitFor(() -> System.currentTimeMillis() > end);

            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("start");
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String texts = shown.getClass().getSimpleName() + "\n" + String.join("\n", Screens.texts(root)) + "\n";
            Files.write(new File(dir, "texts.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        } finally {
            backend.stop();
        }
    }
}
