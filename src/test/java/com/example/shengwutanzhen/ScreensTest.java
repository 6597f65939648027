/*
 * Robolectric tests that start each screen with the extras its predecessor sends, click its views
 * and check the intent it starts next. start builds an activity through setup() with extras given
 * as key/value pairs, next takes the next started intent and checks its target, and
 * confirmPlatformDialog presses the positive button of the latest dialog and runs the main looper.
 * The values chain forward (uuid u-42, then a gesture, then gesture_phone), so each screen's
 * output is checked against the next screen's input.
 */
package com.example.shengwutanzhen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5 and 8: the screens before and after typing, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * extras are read in pairs, key at even index and value after it; an odd count throws at the
     * last key. setup() runs the lifecycle through resume, so views and listeners exist before the
     * test clicks.
     */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen is seen once;
     * if none was started, intent is null and the check below throws.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Finds the dialog through ShadowAlertDialog, which tracks android.app.AlertDialog, while the
     * uuid test casts ShadowDialog's latest dialog to the androidx AlertDialog.
     */
    private static void confirmPlatformDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An AlertDialog button reaches its listener through a message on the main looper, so idle
        // runs it before the started screen is checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launcherAsksForUuidAndPassesItOn() {
        // Resolves the launcher activity from the manifest, proving UuidActivity is the entry
        // point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.shengwutanzhen");
        assertEquals(UuidActivity.class.getName(), launch.getComponent().getClassName());
        UuidActivity activity = Robolectric.buildActivity(UuidActivity.class, launch).setup().get();
        assertEquals("生物探针", activity.getSupportActionBar().getTitle());

        // With the uuid field still empty, a click must only show the prompt toast and open no
        // dialog.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入UUID", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.uuid_text)).setText("u-42");
        activity.findViewById(R.id.btn_send).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must start nothing: after the looper runs, no next screen is queued.
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The cancelled dialog is gone, so the button is clicked again and the new dialog
        // confirmed.
        activity.findViewById(R.id.btn_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("u-42", next(activity, StandOrWalkActivity.class).getStringExtra("uuid"));

        // uuid_back has to finish the screen.
        activity.findViewById(R.id.uuid_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postureWalkReachesPhoneScreen() {
        StandOrWalkActivity activity = start(StandOrWalkActivity.class, "uuid", "u-42");
        assertEquals("u-42", ((TextView) activity.findViewById(R.id.show_uuid)).getText().toString());
        // Picking walk before confirming must send the gesture extra 行走 along with the unchanged
        // uuid.
        activity.findViewById(R.id.walk).performClick();
        activity.findViewById(R.id.confirm_btn).performClick();
        confirmPlatformDialog();
        Intent intent = next(activity, PhoneActivity.class);
        assertEquals("行走", intent.getStringExtra("gesture"));
        assertEquals("u-42", intent.getStringExtra("uuid"));
    }

    @Test
    public void gripHidesLaidFlatWhenWalkingAndReachesConfirm() {
        // With gesture 站立 the laid-flat one-hand option stays visible; with 行走 below, both
        // laid-flat options are gone.
        PhoneActivity standing = start(PhoneActivity.class, "uuid", "u-42", "gesture", "站立");
        assertEquals(View.VISIBLE, standing.findViewById(R.id.phone_laid_one_hand).getVisibility());

        PhoneActivity activity = start(PhoneActivity.class, "uuid", "u-42", "gesture", "行走");
        assertEquals(View.GONE, activity.findViewById(R.id.phone_laid_one_hand).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_laid_two_hand).getVisibility());
        // Choosing two_hand must send gesture_phone 双手 to ConfirmActivity.
        activity.findViewById(R.id.two_hand).performClick();
        activity.findViewById(R.id.confirm_btn_phone).performClick();
        confirmPlatformDialog();
        Intent intent = next(activity, ConfirmActivity.class);
        assertEquals("u-42", intent.getStringExtra("uuid"));
        assertEquals("行走", intent.getStringExtra("gesture"));
        assertEquals("双手", intent.getStringExtra("gesture_phone"));
    }

    @Test
    public void confirmShowsChoicesAndStartsTyping() {
        // These extras mirror what PhoneActivity sends; confirm must forward all three unchanged.
        ConfirmActivity activity = start(ConfirmActivity.class,
                "uuid", "u-42", "gesture", "站立", "gesture_phone", "单手");
        assertEquals("u-42", ((TextView) activity.findViewById(R.id.show_uuid_confirm)).getText().toString());
        assertEquals("站立", ((TextView) activity.findViewById(R.id.show_gesture_confirm)).getText().toString());
        assertEquals("单手", ((TextView) activity.findViewById(R.id.show_gesture_phone_confirm)).getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent intent = next(activity, MainActivity.class);
        assertEquals("u-42", intent.getStringExtra("uuid"));
        assertEquals("站立", intent.getStringExtra("gesture"));
        assertEquals("单手", intent.getStringExtra("gesture_phone"));

        // Cancel is checked after confirm because confirming leaves ConfirmActivity open.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultShowsSuccessOrFailureAndCloses() {
        // Success is given the server's success text; failure is given an error in the form
        // HttpClient throws, status then server message.
        ResultActivity succeeded = start(ResultActivity.class, "result", "数据发送成功");
        assertEquals(View.VISIBLE, succeeded.findViewById(R.id.tv_result_succeed).getVisibility());
        assertEquals(View.GONE, succeeded.findViewById(R.id.tv_result_failed).getVisibility());

        ResultActivity failed = start(ResultActivity.class, "result", "HTTP 400: not a JSON object with a uuid");
        assertEquals(View.GONE, failed.findViewById(R.id.tv_result_succeed).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_result_failed).getVisibility());
        // btn_result_confirm must close the result screen.
        failed.findViewById(R.id.btn_result_confirm).performClick();
        assertTrue(failed.isFinishing());
    }
}
