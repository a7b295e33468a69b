/*
 * Runs the app headless as a command-line program. main starts the CivitasServer replacement and
 * puts its URL and the PNG path in system properties. It then runs MainScreen through JUnitCore so
 * Robolectric can host the Android code. MainScreen starts Splash, advances the main looper by one
 * second, and starts the activity Splash launched. It waits for server replies, prints the visible
 * texts of the view tree and renders the decor view into a PNG. The exit code tells whether the
 * run succeeded.
 */
package com.syvinix.civitas.run;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.splash.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.CivitasServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric (this is the launcher, not a test): the server
 * replacement first, the app pointed at it, then App, Splash and the MainActivity that Splash
 * opens. Prints the texts the main screen shows and writes a PNG of it.
 * Arguments: [server port, 0 = any free one] [PNG path].
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the server choose a free port; the URL printed below is the address the app
        // is pointed at.
        CivitasServer server = CivitasServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // System properties are process-wide, so they carry these values into the Robolectric run.
        System.setProperty("civitas.server.url", server.getUrl());
        System.setProperty("civitas.screenshot", args.length > 1 ? args[1] : "target/start/main-screen.png");
        System.out.println("Server replacement at " + server.getUrl());
        // JUnitCore drives Robolectric's runner, which sets up the Android sandbox that a plain
        // main method lacks.
        Result result = new JUnitCore().run(MainScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // The server stops first; System.exit then ends the JVM even if other threads remain, with
        // 0 on success and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's run inside Robolectric's sandbox, on a phone-sized screen. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public static class MainScreen {

        @Test
        public void run() throws Exception {
            ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
            // Robolectric's paused main looper runs nothing by itself, so its clock is moved ahead
            // one second to run the work Splash posted for that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity returns the Intent that Splash passed to startActivity, so
            // MainActivity is built with the same extras.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(splash.get()).getNextStartedActivity()).setup();
            // The sections load from the server in the background: let the replies arrive.
            for (int i = 0; i < 30; i++) {
                // Real sleeps let background threads receive the server's replies, and idle then
                // runs the callbacks they posted to the main thread, for about three seconds in
                // all.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = main.get().getWindow().getDecorView();
            System.out.println("Main screen texts:");
            printTexts(screen);
            File png = new File(System.getProperty("civitas.screenshot"));
            writePng(screen, png);
            System.out.println("Main screen picture: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // Hidden views and everything under them are skipped, so only visible texts print.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static void writePng(View view, File file) throws Exception {
            // Screen size from the config qualifier: 360x640 dp at xxhdpi, that is 1080x1920 px.
            int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
            // An exact measure and layout at full screen size before drawing, so the picture does
            // not depend on any earlier layout pass.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes this draw real pixels instead of a blank bitmap.
            view.draw(new Canvas(bitmap));
            // Creates missing parent folders, such as target/start for the default path.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect on it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
