package com.jalvovik.andromeda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): plays the phone's part. It opens the manifest's launcher
 * activity with the web stand-in serving the app's URLs, starts what the app asks Android to
 * start, prints the texts on the screen the app ends on and saves it as target/screen.png.
 * Not one of the tests: surefire runs it only when named (-Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // There are at most 50 rounds in all, counting idle passes as well as launches, so an app
        // that keeps starting screens still ends.
        for (int round = 0; round < 50 && intent != null; round++) {
            System.out.println("opened " + intent.getComponent().getShortClassName());
            screen = launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
            // Idles until the shown screen asks for another. Each pass also runs started services,
            // whose work may start the next screen.
            do {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                runStartedServices("");
            } while ((intent = shadowOf(app).getNextStartedActivity()) == null && ++round < 50);
        }
        System.out.println("on screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        // The picture is taken at the decor's laid-out size, as set by the qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A TextView with no text prints its hint instead; one with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
