package com.jalvovik.andromeda;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import dalvik.system.CloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.WebStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): plays the phone's part. It opens the manifest's launcher
 * activity with the web stand-in serving the app's URLs, starts what the app asks Android to
 * start, prints the texts on the screen the app ends on and saves it as target/screen.png.
 * Not one of the tests: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // the app leaves cursors open, as it always has; their reports would bury the output
        CloseGuard.setEnabled(false);
        WebStandIn web = new WebStandIn();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        System.out.println("started " + screen.getClass().getSimpleName());
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                System.out.println("service " + intent.getComponent().getShortClassName());
                Service service = Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().get();
                if (service instanceof IntentService) {
                    Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    onHandleIntent.setAccessible(true);
                    onHandleIntent.invoke(service, intent);
                } else {
                    service.onStartCommand(intent, 0, 1);
                }
            }
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("opened " + intent.getComponent().getShortClassName());
                screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            }
            Thread.sleep(20);
        }
        System.out.println("on screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
        web.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
