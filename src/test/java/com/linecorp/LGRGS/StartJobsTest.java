/*
 * Robolectric tests of the game activity's start-up and its native bridge. Each test starts the
 * app either through Device or through launch(), which builds the activity from the package's
 * launch intent. It then checks the resulting state: view and resource set-up, the move of plain
 * login keys to encrypted ones, the pauses for permissions and the lock screen, and the JSON
 * replies of the bridge. The permission-dialog flag is static, so endProcess clears it after each
 * test.
 */
package com.linecorp.LGRGS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.CrashManager.CrashHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.linecocos.AppSetting;
import org.cocos2dx.lib.linecocos.activity.LineCocos2dxActivity;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.SimpleCrypto;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.Device;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** A permission dialog leaves its static flag set; the process end that follows it would clear it. */
    @After
    public void endProcess() throws Exception {
        // The field is private and static, hence setAccessible and a null target.
        Field flag = LineCocos2dxActivity.class.getDeclaredField("isShowPermissionDialog");
        flag.setAccessible(true);
        flag.setBoolean(null, false);
    }

    /**
     * The package's launch intent gives the activity the same intent as a home-screen start, and
     * setup() drives create, start and resume, so the checks see a resumed activity.
     */
    private static ActivityController<LineRangersAdr> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LineRangersAdr.class, intent).setup();
    }

    @Test
    public void startSetsUpTheGame() {
        Activity game = Device.start();

        assertTrue(game instanceof LineRangersAdr);
        assertNotNull(CrashHandler.getContext());
        // Only the immersive-sticky bit is tested, and other visibility flags may be set as well.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertNotNull(GrowthyModule.getInstance());
        float density = game.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) LineRangersAdr.banner.getLayoutParams();
        // The banner is 320 by 70 dp converted with rounding; at density 2.625 that is (int) 840.5
        // = 840 by (int) 184.25 = 184 pixels.
        assertEquals((int) (320 * density + 0.5f), params.width);
        assertEquals((int) (70 * density + 0.5f), params.height);
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, params.gravity);
        assertEquals(View.GONE, LineRangersAdr.banner.getVisibility());
        // Start-up must have written the base resource list into the app's files directory.
        assertTrue(new File(game.getFilesDir(), ".res/base_res/res_base_sd.txt").exists());
        assertFalse(Cocos2dxHelper.isPaused());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startMovesPlainKeysToEncryptedOnes() throws Exception {
        // Plain values are stored before start so the start-up migration has something to move.
        LCPrefUtil.getInstance().putString("_LF_AC_KEY", "access-cookie");
        LCPrefUtil.getInstance().putString("_GUEST_MID_KEY", "guest-mid");

        Device.start();

        String uuid = DeviceUUIDUtil.getInstance().getDeviceUUID();
        // The device UUID is the encryption seed, and the old plain keys must read back empty
        // afterwards.
        assertEquals("access-cookie", SimpleCrypto.decrypt(uuid, LCPrefUtil.getInstance().getString("_ENC_LF_AC_KEY", "")));
        assertEquals("guest-mid", SimpleCrypto.decrypt(uuid, LCPrefUtil.getInstance().getString("_ENC_GUEST_MID_KEY", "")));
        assertEquals("", LCPrefUtil.getInstance().getString("_LF_AC_KEY", ""));
        assertEquals("", LCPrefUtil.getInstance().getString("_GUEST_MID_KEY", ""));
    }

    @Test
    public void anEncryptedKeyAlreadyThereIsLeftAlone() {
        // With an encrypted value already present neither key changes; "kept" is not cipher text,
        // but it is never decrypted.
        LCPrefUtil.getInstance().putString("_GUEST_MID_KEY", "guest-mid");
        LCPrefUtil.getInstance().putString("_ENC_GUEST_MID_KEY", "kept");

        Device.start();

        assertEquals("kept", LCPrefUtil.getInstance().getString("_ENC_GUEST_MID_KEY", ""));
        assertEquals("guest-mid", LCPrefUtil.getInstance().getString("_GUEST_MID_KEY", ""));
    }

    @Test
    public void aDeniedPermissionPausesTheEngineAndAsksForIt() {
        // Granting the whole list and then denying one permission leaves exactly
        // ACCESS_FINE_LOCATION missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppSetting.PERMISSION_LIST);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LineRangersAdr game = launch().get();

        // Both the engine helper and the GL view must be paused while the prompt is up.
        assertTrue(Cocos2dxHelper.isPaused());
        assertTrue(Cocos2dxGLSurfaceView.getInstance().isPaused());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.request_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted, before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(LineCocos2dxActivity.REQ_CODE_PERMISSION_REQUEST, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void aDenialThatMayNoLongerAskOffersTheSettingsAndEnds() {
        // No rationale is enabled for the permission here, which the activity treats as a denial
        // it may no longer ask about; the next test turns rationale on for the other branch.
        LineRangersAdr game = launch().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        game.onRequestPermissionsResult(LineCocos2dxActivity.REQ_CODE_PERMISSION_REQUEST, permissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // The choice is saved in the default shared preferences, where a later launch can find it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("IS_CHECK_DONT_ASK_AGAIN_PERMISSION", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.request_permission_denied), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.linecorp.LGRGS", settings.getDataString());
        // After opening the app's settings page, the positive button ends the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The relaunch shows a dialog again; clearing the kill record first means the final check
        // sees only the kill from its negative button.
        ShadowProcess.clearKilledProcesses();
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aDenialThatMayStillAskAsksAgain() {
        LineRangersAdr game = launch().get();
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Dropping the dialogs shown during launch makes the later lookup see only the one shown
        // for the result.
        ShadowAlertDialog.reset();

        game.onRequestPermissionsResult(LineCocos2dxActivity.REQ_CODE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});

        // While rationale may still be shown, the flag stays unset and the original request dialog
        // comes back.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("IS_CHECK_DONT_ASK_AGAIN_PERMISSION", false));
        assertEquals(game.getString(R.string.request_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theLockScreenKeepsTheEnginePausedUntilUnlock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppSetting.PERMISSION_LIST);
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Permissions are granted so no dialog pauses the engine; restricted input mode makes the
        // keyguard report the screen as locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);

        launch();
        assertTrue(Cocos2dxHelper.isPaused());

        shadowOf(keyguard).setinRestrictedInputMode(false);
        // Unlocking is signalled by ACTION_USER_PRESENT; idling delivers it, and the receiver must
        // resume both the helper and the GL view.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Cocos2dxHelper.isPaused());
        assertFalse(Cocos2dxGLSurfaceView.getInstance().isPaused());
    }

    @Test
    public void theBridgeAnswersThroughTheEngine() {
        Device.start();

        List<Reply> uuid = Device.request("NATIVE", "getUUID", "");
        assertEquals(1, uuid.size());
        // A NATIVE reply wraps the value as result/response JSON and carries flag 0.
        assertEquals("{\"result\":true,\"response\":\"" + DeviceUUIDUtil.getInstance().getDeviceUUID() + "\"}", uuid.get(0).json);
        assertEquals(0, uuid.get(0).flag);
    }

    @Test
    public void unknownMethodsAnswerAnErrorAndUnknownTypesNothing() {
        Device.start();

        Reply nativeReply = Device.request("NATIVE", "noSuchJob", "{}").get(0);
        // An unknown method gives a result-false reply whose error names the NoSuchMethodException
        // and the method; LOGIN replies carry flag 1 instead of 0, and an unknown caller type gets
        // no reply at all.
        assertTrue(nativeReply.json, nativeReply.json.startsWith("{\"result\":false,\"error\":\"NoSuchMethodException : "));
        assertTrue(nativeReply.json.contains("noSuchJob"));
        assertEquals(0, nativeReply.flag);
        assertEquals(1, Device.request("LOGIN", "noSuchJob", "{}").get(0).flag);
        assertTrue(Device.request("NOSUCHTYPE", "getUUID", "{}").isEmpty());
    }
}
