/*
 * Launches GameEmpireUniverse under Robolectric and calls its public statics the way the native
 * game would, then checks the effects through Robolectric shadows: calls logged under the
 * "GameNative" tag, started activities, dialogs, scheduled alarms and shown notifications. Each
 * test gets a freshly created and resumed activity from launch(). Work the statics hand to the
 * main thread only runs when idle() drains the main looper, so most tests call idle() before they
 * check anything. isRunning and isForeground are static fields on the game class, read here as it
 * moves through its lifecycle.
 */
package com.selsaria.GameEmpireUniverse.GameCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.selsaria.GameEmpireUniverse.AnySDK.downjoy.R;
import com.selsaria.hoholive.InputViewActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/** Drives the game as its native side does: through GameEmpireUniverse's public statics. */
@RunWith(RobolectricTestRunner.class)
public class GameEmpireUniverseTest {
    /**
     * Kept so that tests can pause, resume, stop and destroy the same activity that game refers
     * to.
     */
    private ActivityController<GameEmpireUniverse> controller;
    private GameEmpireUniverse game;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the game is already in front and has made its
        // startup native calls before any test body runs.
        controller = Robolectric.buildActivity(GameEmpireUniverse.class).setup();
        game = controller.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones queued by a static call, so
        // their results become visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the native stand-in was told, oldest first: "name(arg, arg)" for names starting with prefix. */
    private static List<String> nativeCalls(String prefix) {
        List<String> calls = new ArrayList<>();
        // Items keep log order. An empty prefix matches every message, which lets the startup test
        // demand that these be the only native calls.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameNative")) {
            if (item.msg.startsWith(prefix)) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    private ShadowAlarmManager alarms() {
        // The shadow records each alarm set through AlarmManager, with its type, trigger time and
        // PendingIntent, so tests can inspect or fire it.
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startKeepsScreenOnLoadsPluginsAndStartsSession() {
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Exactly these two calls, in this order: loading the plugins comes before starting the
        // session.
        assertEquals(List.of("loadAnySDKPlugins(GameAnySDK, loadAnySDKPlugins)", "nativeStartSession(GameAnySDK, nativeStartSession)"), nativeCalls(""));
        assertTrue(GameEmpireUniverse.isRunning);
        assertTrue(GameEmpireUniverse.isForeground);
    }

    @Test
    public void lifecycleTellsNativeAndTracksForeground() {
        // Pausing clears isForeground and resuming sets it again. After destroy, the session stop
        // and the SDK close are each reported once.
        controller.pause();
        assertFalse(GameEmpireUniverse.isForeground);
        controller.resume();
        assertTrue(GameEmpireUniverse.isForeground);
        controller.pause().stop().destroy();
        assertFalse(GameEmpireUniverse.isForeground);
        assertEquals(List.of("nativeStopSession(GameAnySDK, nativeStopSession)"), nativeCalls("nativeStop"));
        assertEquals(List.of("closeGameSDK(GameAnySDK, closeGameSDK)"), nativeCalls("closeGameSDK"));
    }

    @Test
    public void exitDialogConfirmTellsNativeAndCancelCloses() {
        // Cancelling the exit dialog only closes it and reports nothing. Confirming sends one
        // androidNotify with key 666 and "CF".
        GameEmpireUniverse.gameExit();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("星际帝国", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), nativeCalls("androidNotify"));

        GameEmpireUniverse.gameExit();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("androidNotify(666, CF)"), nativeCalls("androidNotify"));
    }

    @Test
    public void closeFinishesAndEndsTheProcess() {
        SecurityManager old = System.getSecurityManager();
        // checkExit throws, so System.exit is refused and the test process survives with the
        // status in the message. checkPermission is left empty so that installing this manager and
        // other checks are not refused. The finally block puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // anySDKClose returns true at once. The exit happens while idle() runs the queued
            // work, so reaching fail() means the exit was never attempted.
            assertTrue(GameEmpireUniverse.anySDKClose());
            idle();
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // Even with the exit refused, the activity is already finishing and isRunning has been
        // cleared.
        assertTrue(game.isFinishing());
        assertFalse(GameEmpireUniverse.isRunning);
    }

    @Test
    public void downloadOpensTheUrl() {
        // The URL comes back as the data of an ACTION_VIEW intent started from the game.
        assertTrue(GameEmpireUniverse.download("http://localhost/game.apk"));
        idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost/game.apk"), view.getData());
    }

    @Test
    public void inputScreenHandsTypedTextToNative() {
        // showInput starts an activity for a result. Building InputViewActivity from that same
        // intent shows that the initial value and the "password" type travel in its extras.
        GameEmpireUniverse.showInput("abc", "password");
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        InputViewActivity input = Robolectric.buildActivity(InputViewActivity.class, opened.intent).setup().get();
        EditText edit = input.findViewById(R.id.input_value);
        assertEquals("abc", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());

        // Non-ASCII text with a space checks that the typed value reaches native unchanged.
        // receiveResult feeds the input screen's result back into the game, which reports it under
        // key 990001.
        edit.setText("舰队 7");
        input.findViewById(R.id.input_ok).performClick();
        assertTrue(input.isFinishing());
        shadowOf(game).receiveResult(opened.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(List.of("androidNotify(990001, 舰队 7)"), nativeCalls("androidNotify"));

        // An empty initial value stays empty, and "number" switches the field to digits.
        GameEmpireUniverse.showInput("", "number");
        idle();
        Intent empty = shadowOf(game).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(InputViewActivity.class, empty).setup().get().findViewById(R.id.input_value);
        assertEquals("", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
    }

    @Test
    public void addLocalMsgSchedulesAnAlarmAfterTheDelay() {
        // The message is "title|text|id|delay", with the delay in seconds: 600 must trigger
        // 600_000 ms after the call, so the bounds use the clock before and after it. A message
        // with only three fields schedules nothing, leaving one alarm.
        long before = System.currentTimeMillis();
        assertEquals("OK", GameEmpireUniverse.addLocalMsg("标题|城市建好了|3|600"));
        GameEmpireUniverse.addLocalMsg("标题|少一个字段|4");
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        long at = scheduled.get(0).getTriggerAtMs();
        assertTrue(at >= before + 600_000 && at <= System.currentTimeMillis() + 600_000);
    }

    @Test
    public void alarmShowsNotificationOnlyWhenGameIsNotInFront() throws Exception {
        GameEmpireUniverse.addLocalMsg("标题|城市建好了|3|60");
        idle();
        PendingIntent alarm = alarms().getScheduledAlarms().get(0).operation;
        // The alarm fires while the game is in front, so no notification appears. A bare broadcast
        // to AlarmReceiver carrying no message fields shows nothing either.
        alarm.send();
        idle();
        assertEquals(0, shadowOf(notifications()).size());

        controller.pause();
        game.sendBroadcast(new Intent(game, AlarmReceiver.class).putExtra("IntentOpenType", "Notify"));
        idle();
        assertEquals(0, shadowOf(notifications()).size());
        // Once the game is paused, the same alarm shows notification 3. Its title is "星际帝国" rather
        // than the title field, and tapping it reopens GameEmpireUniverse.
        alarm.send();
        idle();
        Notification shown = shadowOf(notifications()).getNotification(3);
        assertEquals("星际帝国", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("城市建好了", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GameEmpireUniverse.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        notifications().cancelAll();
        // With isRunning cleared as well as the game paused, the alarm still shows its
        // notification.
        GameEmpireUniverse.isRunning = false;
        alarm.send();
        idle();
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void delLocalMsgCancelsTheListedAlarms() {
        GameEmpireUniverse.addLocalMsg("a|b|1|60");
        GameEmpireUniverse.addLocalMsg("a|b|2|60");
        GameEmpireUniverse.addLocalMsg("a|b|3|60");
        // Ids are separated by "|" and match the alarms' request codes, so only the alarm for id 2
        // is left.
        GameEmpireUniverse.delLocalMsg("1|3");
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2, shadowOf(scheduled.get(0).operation).getRequestCode());
    }

    @Test
    public void removeAllLocalNotifyClearsShownNotifications() {
        // The arguments are the activity to open, the notification service name, the title, the
        // text and notification id 5.
        GameNotifyCenter.sendLocalNotify(game, GameEmpireUniverse.class, Context.NOTIFICATION_SERVICE, "t", "x", 5);
        GameNotifyCenter.removeAllLocalNotify(game, Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void removeAllRemoteNotifyClearsShownNotifications() {
        GameNotifyCenter.sendLocalNotify(game, GameEmpireUniverse.class, Context.NOTIFICATION_SERVICE, "t", "x", 5);
        GameNotifyCenter.removeAllRemoteNotify(game);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void setTagAndAliasReportsTheResultToNative() {
        // Input is "tag,tag|alias". A tag containing a space, or an empty alias, produces no
        // native report. Repeated tags and non-ASCII tags are accepted.
        GameEmpireUniverse.setTagAndAlias("vip,a b|player1");
        GameEmpireUniverse.setTagAndAlias("vip|");
        idle();
        assertEquals(List.of(), nativeCalls("androidNotify"));

        GameEmpireUniverse.setTagAndAlias("vip,军团_1,vip|player1");
        idle();
        GameNotifyCenter.getInstance().gotResult(6002, "player1", Set.of("vip"));
        // Under key 99904 the first report is "NS0", and a later status of 6002 is reported as
        // "NS1|6002".
        assertEquals(List.of("androidNotify(99904, NS0)", "androidNotify(99904, NS1|6002)"), nativeCalls("androidNotify"));
    }

    @Test
    public void getNetStateFollowsTheActiveNetwork() {
        // Reports true while an active network exists and false once the active network info is
        // null.
        assertTrue(GameEmpireUniverse.getNetState());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(GameEmpireUniverse.getNetState());
    }

    @Test
    public void getAndroidMACReadsTheWifiConnection() {
        // The address comes from the Wi-Fi manager's current connection info and is returned
        // exactly as stored there.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("0a:1b:2c:3d:4e:5f", GameEmpireUniverse.getAndroidMAC());
    }
}
