/*
 * Robolectric tests of MainActivity's first screen. They cover the title, the connection icon, the
 * two tabs and the rotating banner at start, switching between the local and FM fragments, opening
 * settings and search, the double back-press exit, the permission request, and what teardown
 * releases. JUnit builds a new instance for each test method, so each test gets a fresh activity.
 * Voice-client state is read through the object that a_2.a(activity) returns.
 */
package com.quavidex.alicsmart.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.fragment.FMFragment;
import com.quavidex.alicsmart.fragment.LocalNewFragment;
import com.quavidex.alicsmart.service.RetrievalService;
import com.quavidex.alicsmart.utils.BroadcastActions;
import com.willblaschko.android.alexa.a_2;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup drives the activity through create, start, resume and visible, so views, fragments and
     * the banner timer exist before any test body runs.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /**
     * Shared with SpeakerLinkTest: the shadow records which resource id a drawable was loaded
     * from, and that id is what the assertions compare.
     */
    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached.
     */
    private Fragment fragment(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void startShowsTitleTabsBannerAndLocalFragment() {
        // Starting state: the sing title, device_disconnect as the connect icon's background, two
        // tabs with the cloud title second, and the local fragment visible.
        assertEquals(activity.getString(R.string.title_sing), activity.tvTitle.getText().toString());
        assertEquals(R.drawable.device_disconnect, resId(activity.imgRightConnect.getBackground()));
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals(activity.getString(R.string.title_cloud), activity.tabLayout.getTabAt(1).getText());
        assertTrue(fragment(LocalNewFragment.class).isVisible());
        // The banner opens on banner1. Each three-second step of the main looper advances one
        // image, and after banner5 it wraps back to banner1, matching BannerView's 3000 ms
        // interval and modulo index.
        assertEquals(R.drawable.banner1, resId(activity.mBannerView.getDrawable()));
        for (int banner : new int[]{R.drawable.banner2, R.drawable.banner3, R.drawable.banner4, R.drawable.banner5, R.drawable.banner1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(banner, resId(activity.mBannerView.getDrawable()));
        }
    }

    @Test
    public void tabsSwitchBetweenLocalAndFmFragments() {
        Fragment local = fragment(LocalNewFragment.class);
        activity.tabLayout.getTabAt(1).select();
        // Fragment transactions are committed through the main looper, so the looper is idled
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(FMFragment.class).isVisible());
        assertTrue(local.isHidden());
        activity.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that switching back reuses the same LocalNewFragment instance, so the
        // tabs hide and show fragments rather than replace them.
        assertSame(local, fragment(LocalNewFragment.class));
        assertTrue(local.isVisible());
        assertTrue(fragment(FMFragment.class).isHidden());
    }

    @Test
    public void settingsOpensFromLayLeft() {
        activity.findViewById(R.id.lay_left).performClick();
        // Idling lets any posted click handling run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchOpensFromImgRight() {
        activity.findViewById(R.id.img_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() {
        // A second screen built through BaseActivity registers with CSmartApplication, so it shows
        // whether the exit also finishes screens besides the main one.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the again_exit toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press straight afterwards finishes the main screen and the settings screen, and
        // sets the exited flag on the object a_2.a(activity) returns.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(a_2.a(activity).exited);
    }

    @Test
    public void permissionsAreRequestedAndDeniedRecordAudioIsToasted() {
        // The request sent at start uses code 101 and asks for these four permissions in this
        // order.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // A granted RECORD_AUDIO result shows no toast; a denied one shows the permissions_record
        // text followed by permissions_setting.
        activity.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(101, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permissions_record) + activity.getString(R.string.permissions_setting),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyReleasesReceiverBusAndService() {
        // Teardown is expected to reach an exit call. This security manager turns that call into a
        // SecurityException so the test JVM keeps running, and allows every other permission
        // check.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            // fail runs only if destroy returns without attempting to exit; the finally block
            // restores the previous manager either way.
            controller.destroy();
            fail();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        // After destroy, no registered receiver listens for ACTION_KEY_DOWN, the activity is off
        // the default EventBus, RetrievalService has been stopped, and the released flag is set.
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.intentFilter.hasAction(BroadcastActions.ACTION_KEY_DOWN));
        }
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertEquals(RetrievalService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(a_2.a(activity).released);
    }
}
