/*
 * The start. Android is the game's host, and Robolectric stands in for it here: run with
 * `mvn test -Dtest=GameLauncher` it launches the package's launch activity as a home screen would,
 * with the log on the console. With -Dgame.calls=FILE it then calls, for each line of FILE, the
 * GameEmpireUniverse public static method named by the line's first tab-separated field with the
 * other fields as arguments (as the native game does through JNI), and prints what the call
 * returned and any screen the game opened. Last, the player leaves the game.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selsaria.GameEmpireUniverse.GameCore.GameEmpireUniverse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context home = RuntimeEnvironment.getApplication();
        Intent launch = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
        ActivityController<? extends Activity> game = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

        String calls = System.getProperty("game.calls");
        AlertDialog shown = null;
        List<String> lines = calls == null ? List.of() : Files.readAllLines(Paths.get(calls));
        for (String line : lines) {
            String[] fields = line.split("\t");
            Class<?>[] types = new Class<?>[fields.length - 1];
            Arrays.fill(types, String.class);
            Object result = GameEmpireUniverse.class.getMethod(fields[0], types)
                    .invoke(null, (Object[]) Arrays.copyOfRange(fields, 1, fields.length));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("call " + String.join(" ", fields) + " -> " + result);

            Intent opened = shadowOf(game.get()).getNextStartedActivity();
            if (opened != null) {
                System.out.println("opened " + opened + " " + opened.getExtras());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
        }
        game.pause().stop().destroy();
    }
}
