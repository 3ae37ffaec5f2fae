/*
 * Runs the main screen, which switches between a local and a cloud fragment under a tab bar and
 * keeps a GaiaLink connection to the Bluetooth device the system reports as connected.
 * ActionReceiver broadcasts and a one-time profile proxy query both set connectedDevice and call
 * connectDevice. GaiaLink reports back through gaiaHandler, which updates the connect icon,
 * schedules reconnects and turns matching payloads into key broadcasts. Those broadcasts return to
 * ActionReceiver and drive startVoice, stopVoice and finishVoice, while timeoutHandler supplies
 * delayed timeout and resend messages. onDestroy tears everything down and ends the process.
 */
package com.quavidex.alicsmart.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.quavidex.alexa.aimusicplay.R;
import com.quavidex.alicsmart.CSmartApplication;
import com.quavidex.alicsmart.aliyun.SpeechIntentReceiver;
import com.quavidex.alicsmart.ble.BleManager;
import com.quavidex.alicsmart.ble.DeviceScanBean;
import com.quavidex.alicsmart.ble.ScanListener;
import com.quavidex.alicsmart.core.CoreManager;
import com.quavidex.alicsmart.utils.BluetoothUtils;
import com.quavidex.alicsmart.utils.BroadcastActions;
import com.quavidex.alicsmart.utils.ByteUtils;
import com.quavidex.alicsmart.utils.DeviceMacStore;
import com.quavidex.alicsmart.utils.PermissionUtils;
import com.quavidex.alicsmart.fragment.FMFragment;
import com.quavidex.alicsmart.fragment.LocalNewFragment;
import com.quavidex.alicsmart.service.RetrievalService;
import com.quavidex.alicsmart.weidge.BannerView;
import com.csr.gaia.library.GaiaLink;
import com.willblaschko.android.alexa.a_2;
import com.willblaschko.android.alexa.interfaces.AvsResponse;
import com.willblaschko.android.alexa.interfaces.c_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_content)
    FrameLayout layContent;
    @Bind(R.id.img_right)
    ImageView imgRight;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.img_right_connect)
    ImageView imgRightConnect;
    @Bind(R.id.banner_view)
    BannerView mBannerView;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice connectedDevice;
    private ActionReceiver actionReceiver;
    private Context context;
    private FMFragment fmFragment;
    private LocalNewFragment localFragment;
    private FragmentManager fragmentManager;
    private ScanListener scanListener;
    private AppUpdateInfo updateInfo;
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    private long lastExitTime = 0;
    /**
     * Holds the permissions refused in the latest request round. checkPermissions clears it before
     * requesting, and onRequestPermissionsResult appends to it.
     */
    private List<String> deniedPermissions = new ArrayList<>();
    /**
     * True while finishVoice has its delayed step pending. startVoice and finishVoice do nothing
     * while it is set, and the timeout message also clears it.
     */
    boolean busy = false;

    /**
     * Time at which stopVoice last ran. It lets stopVoice run at most once per 3000 ms.
     */
    private long lastCheckTime = 0L;
    /**
     * Counts SPP errors for the icon update and is reset to 0 on CONNECTED.
     */
    private int errorCount = 0;

    private GaiaLink gaiaLink;
    /**
     * Number of MSG_SEND_DEVICE sends since the last CONNECTED. The handler stops rescheduling
     * once it reaches 3.
     */
    private int sendCount = 0;
    private ArrayList<Integer> bannerImages = new ArrayList<>();

    /**
     * These are the what codes for messages posted to timeoutHandler.
     */
    private final int MSG_OPERA_TIMEOUT = 102;

    private final int MSG_DEVICE_STATE = 103;

    private final int MSG_SEND_DEVICE = 104;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * on the main looper. Messages that arrive before onCreate sets context are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null) return;
            switch (msg.what) {
                // Fires 2000 ms after startVoice unless finishVoice cancelled it. It broadcasts
                // ACTION_KEY_UP, which ActionReceiver turns into finishVoice, and it resets the
                // long-operation flag and busy.
                case MSG_OPERA_TIMEOUT:
                    log("MSG_OPERA_TIMEOUT");
                    sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_UP));
                    CSmartApplication.getInstance().setLongOprea(false);
                    busy = false;
                    if (gaiaLink != null) gaiaLink.a(new byte[]{});
                    break;
                case MSG_SEND_DEVICE:
                    log("MSG_SEND_DEVICE: " + sendCount);
                    // Trace after CONNECTED resets sendCount to 0: sends at 0, 1 and 2 seconds
                    // raise it to 3, and the message at 3 seconds stops rescheduling. If gaiaLink
                    // is null the count does not rise, so the message keeps repeating every
                    // second.
                    if (sendCount < 3) {
                        if (gaiaLink != null) {
                            sendCount++;
                            gaiaLink.a(new byte[]{});
                        }
                        sendEmptyMessageDelayed(MSG_SEND_DEVICE, 1000);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler gaiaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives GaiaLink's callbacks on the main thread. Every message is ignored while no
            // device is recorded in connectedDevice.
            if (context == null || connectedDevice == null) return;
            // The switch works on the GaiaLink.Message constant derived from msg.what.
            switch (GaiaLink.Message.a(msg.what)) {
                case DATA:
                    byte[] data = (byte[]) msg.obj;
                    log("data: " + Arrays.toString(data));
                    // Each branch compares the first bytes of the payload with a fixed pattern.
                    // The first three matches broadcast key click, key down and key up, which this
                    // activity's own ActionReceiver handles.
                    if (data[0] == (byte) 0xa5 && data[1] == (byte) 0x01 && data[2] == (byte) 0x01 &&
                            data[3] == (byte) 0x01 && data[4] == (byte) 0x58) {
                        sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_CLICK));
                    } else if (data[0] == (byte) 0xa5 && data[1] == (byte) 0x02 && data[2] == (byte) 0x01 &&
                            data[3] == (byte) 0x01 && data[4] == (byte) 0x58) {
                        sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_DOWN));
                    } else if (data[0] == (byte) 0xa5 && data[1] == (byte) 0x02 && data[2] == (byte) 0x02 &&
                            data[3] == (byte) 0x01 && data[4] == (byte) 0x58) {
                        sendBroadcast(new Intent(BroadcastActions.ACTION_KEY_UP));
                    } else if (data[0] == (byte) 0xaa && data[1] == (byte) 0xfe) {
                        Log.e("", "get: " + bytesToHex(data));
                        int fm = ByteUtils.bytesToInt(data, 2);
                        log(fm + "");
                        CSmartApplication.getInstance().setFm(fm);
                    }
                    break;
                case PACKET:
                    log("SPP PACKET");
                    break;
                case STREAM:
                    log("SPP STREAM");
                    break;
                case CONNECTED:
                    log("SPP CONNECTED");
                    // A fresh connection resets both counters and starts the MSG_SEND_DEVICE
                    // sequence immediately.
                    errorCount = 0;
                    sendCount = 0;
                    if (imgRightConnect != null)
                        imgRightConnect.setImageResource(R.drawable.device_connect);
                    if (timeoutHandler != null)
                        timeoutHandler.sendEmptyMessage(MSG_SEND_DEVICE);
                    break;
                case ERROR:
                    log("SPP ERROR");
                    // The cap of 7 only limits how many times the icon is reset. A reconnect is
                    // still scheduled on every error.
                    if (errorCount < 7) {
                        errorCount++;
                        if (imgRightConnect != null)
                            imgRightConnect.setImageResource(R.drawable.device_disconnect);
                    }
                    // Posting on this handler runs reconnectTask on the main thread after 1500 ms,
                    // and it retries with the same connectedDevice.
                    postDelayed(reconnectTask, 1500);
                    break;
                case DISCONNECTED:
                    log("SPP DISCONNECTED");
                    if (imgRightConnect != null)
                        imgRightConnect.setImageResource(R.drawable.device_disconnect);
                    postDelayed(reconnectTask, 1500);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by the ERROR and DISCONNECTED paths. If connectedDevice has been cleared in the
     * meantime, connectDevice only logs.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connectDevice();
        }
    };

    /**
     * A network that is still connecting counts as connected. The method returns false when there
     * is no active network.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * 获取当前版本号
     *
     * @return 当前版本号
     */
    public String getVersionName() {
        // This value is returned unchanged if the package lookup throws.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered early so that events published during startup reach onEventMainThread.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        log("onCreate");
        bluetoothAdapter = BluetoothUtils.getAdapter();

        // context also serves as a started flag, because both handlers drop messages while it is
        // null.
        context = this;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // initViews dereferences the bound view fields, so it must run after super.onCreate. The
        // local fragment is shown first to match tab 0.
        initViews();
        showLocalFragment(transaction);

        checkPermissions();
        // registerReceivers also starts the profile query that can lead to connectDevice.
        // connectDevice does nothing while gaiaLink is null, which holds until the assignment
        // below.
        registerReceivers();
        checkUpdate();

        gaiaLink = GaiaLink.a();
        // gaiaHandler must be attached for connection states and data to reach this activity.
        gaiaLink.a(gaiaHandler);

        initBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        BleManager.getInstance().disconnect(targetMac);
        CSmartApplication.getInstance().setMac("");
        CoreManager.getInstance().stop();
        CoreManager.getInstance().release();

        GaiaLink.a().b();
        // Clearing the handler stops further GaiaLink callbacks from reaching gaiaHandler.
        GaiaLink.a().a((Handler) null);

        EventBus.getDefault().unregister(this);
        a_2.a(this).b();
        stopService(new Intent(this, RetrievalService.class));
        // System.exit(0) ends the whole process after the cleanup above, so every other component
        // of the app stops along with this activity.
        System.exit(0);
    }

    @Subscribe
    public void onEventMainThread(c_2 event) {
        // Dispatches on event.a(): the values 0 and 1 choose which cast is applied to event.b(),
        // and any other value is ignored.
        if (0 == event.a()) {
            a_2.a(this).a((com.willblaschko.android.alexa.interfaces.a_2) event.b());
        } else if (1 == event.a()) {
            a_2.a(this).a((AvsResponse) event.b());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the toast, a second press at 11500 ms (1500 ≤
            // 2000) exits, and a press at 12500 ms would instead show the toast again.
            if (System.currentTimeMillis() - lastExitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.again_exit, Toast.LENGTH_SHORT).show();
                lastExitTime = System.currentTimeMillis();
            } else {
                CSmartApplication.getInstance().finishActivity();
                a_2.a(this).e();
                finish();
            }
            // Back is consumed in both branches. Other keys return false without reaching
            // super.onKeyDown.
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the request code that checkPermissions uses.
        if (requestCode == 101) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    log("onRequestPermissionsResult");
                    startBleScan();
                }
            }
            String message = null;
            // Builds one comma-separated message. It adds the record text for each denied
            // RECORD_AUDIO entry and the GPS text at most once for coarse and fine location
            // together; other denied permissions add nothing. Example: with RECORD_AUDIO and both
            // location permissions denied, the toast shows the record text, a comma, the GPS text
            // and then permissions_setting.
            for (String permission : deniedPermissions) {
                if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    message = TextUtils.isEmpty(message) ? getString(R.string.permissions_record) : (message + "," + getString(R.string.permissions_record));
                } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.permissions_gps);
                    } else if (!message.contains(getString(R.string.permissions_gps))) {
                        message += "," + getString(R.string.permissions_gps);
                    }
                }
            }
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(this, message + getString(R.string.permissions_setting), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startBleScan() {

        log("startScan");
    }

    /**
     * The generated ViewBinder wires both ids here through a debouncing listener.
     */
    @OnClick({R.id.lay_left, R.id.img_right})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lay_left:
                intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.img_right:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private class UpdateListener implements com.baidu.autoupdatesdk.c {
        @Override
        public void a(AppUpdateInfo info, com.baidu.autoupdatesdk.a manualBindFlag) {
            // Any difference between info.b() and getVersionName() counts, not only a newer value.
            // When they differ, the info is kept in updateInfo and passed to UpdateDialogActivity
            // as the update_info extra.
            if (!info.b().equals(getVersionName())) {
                updateInfo = info;
                Intent updateIntent = new Intent(MainActivity.this, UpdateDialogActivity.class);
                updateIntent.putExtra("update_info", updateInfo);
                startActivity(updateIntent);
            }
        }
    }

    /**
     * Hides both fragments, then adds the FM fragment on first use or shows the kept instance, so
     * its state survives tab switches. The transaction passed in is committed here and must not be
     * reused.
     */
    private void showFmFragment(FragmentTransaction transaction) {
        hideFragments(transaction);
        if (fmFragment == null) {
            fmFragment = new FMFragment();
            transaction.add(R.id.lay_content, fmFragment);
        } else {
            transaction.show(fmFragment);
        }
        transaction.commit();
    }

    /**
     * Follows the same pattern for the local fragment. Because onCreate calls it first, it is the
     * first fragment added to lay_content.
     */
    private void showLocalFragment(FragmentTransaction transaction) {
        hideFragments(transaction);
        if (localFragment == null) {
            localFragment = new LocalNewFragment();
            transaction.add(R.id.lay_content, localFragment);
        } else {
            transaction.show(localFragment);
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (fmFragment != null) {
            transaction.hide(fmFragment);
        }
        if (localFragment != null) {
            transaction.hide(localFragment);
        }
    }

    /**
     * True from a started listen until it is stopped. It is written only by the voice methods and
     * by ACTION_LISTEN_STOP.
     */
    private boolean listening = false;

    private void stopVoice() {
        long current = System.currentTimeMillis();
        // Example: the method runs at time T, ignores a call at T+1000 ms and runs again at T+3500
        // ms, because each run stores its time in lastCheckTime.
        if (current - lastCheckTime > 3000) {
            listening = false;
            a_2.a(this).h();
            if (gaiaLink != null) gaiaLink.a(new byte[]{});
            lastCheckTime = current;
        }
    }

    private void startVoice() {
        // Ignored while a finishVoice step is pending. The MSG_OPERA_TIMEOUT scheduled here ends
        // the press after 2000 ms if no key-up arrives.
        if (!busy) {
            listening = true;
            a_2.a(this).c(true);
            if (gaiaLink != null) gaiaLink.a(new byte[]{});
            if (timeoutHandler != null) {
                timeoutHandler.sendEmptyMessageDelayed(MSG_OPERA_TIMEOUT, 2000);
            }
        }
    }

    private void finishVoice() {
        if (!busy && timeoutHandler != null) {
            // While busy is set, repeated key-up broadcasts do nothing and startVoice is blocked
            // until the delayed step finishes.
            busy = true;
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timeoutHandler != null)
                        timeoutHandler.removeMessages(MSG_OPERA_TIMEOUT);
                    a_2.a(MainActivity.this).c(false);
                    // Only when the long-operation flag is set does this clear listening, reset
                    // the flag and call a(false).
                    if (CSmartApplication.getInstance().isLongOprea()) {
                        listening = false;
                        CSmartApplication.getInstance().setLongOprea(false);
                        a_2.a(MainActivity.this).a(false);
                    }
                    busy = false;
                    if (gaiaLink != null) gaiaLink.a(new byte[]{});
                }
            }, 5);
        }
    }

    private void initViews() {
        tvTitle.setText(R.string.title_sing);
        imgLeft.setImageResource(R.drawable.icon_set);
        imgRight.setImageResource(R.drawable.ic_search_white);
        imgRightConnect.setBackgroundResource(R.drawable.device_disconnect);
        // Relies on the TabLayout's first child being the LinearLayout that holds the tab views.
        // The divider is drawn between neighbouring tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));

        // Positions 0 and 1 must match the cases in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_local), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_cloud), 1);
        // Added after both tabs exist, so any selection made while adding them does not reach it;
        // onCreate shows the local fragment directly. Each selection uses a new transaction
        // because a committed one cannot be reused.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (tab.getPosition()) {
                    case 0:
                        showLocalFragment(transaction);
                        break;
                    case 1:
                        showFmFragment(transaction);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        registerMediaButton();
    }

    private void checkPermissions() {
        // Runtime permissions exist only from API 23, so nothing is requested below it. Of the
        // four permissions, only those still denied are requested, with code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedPermissions.clear();
            List<String> permissions = PermissionUtils.findDeniedPermissions(this,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CALL_PHONE);
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
            }
        }
    }

    private void registerMediaButton() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Media button events are routed to the SpeechIntentReceiver component of this package.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(), SpeechIntentReceiver.class.getName()));
    }

    private void queryBluetoothProfiles() {
        int profileType = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int gattState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.GATT);
        int sapState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.SAP);
        // profileType holds A2DP's connection state until the connected profile is chosen
        if (profileType == BluetoothAdapter.STATE_CONNECTED) {
            profileType = BluetoothProfile.A2DP;
        } else {
            if (gattState == BluetoothAdapter.STATE_CONNECTED) {
                profileType = BluetoothProfile.GATT;
            } else if (sapState == BluetoothAdapter.STATE_CONNECTED) {
                profileType = BluetoothProfile.SAP;
            } else {
                profileType = -1;
            }
        }
        // Preference order is A2DP, then GATT, then SAP, and -1 means none is connected, so no
        // proxy is requested. The proxy is delivered later to ProfileListener.
        if (profileType != -1) {
            ProfileListener listener = new ProfileListener();
            bluetoothAdapter.getProfileProxy(this, listener, profileType);
        }
    }

    private void registerReceivers() {
        queryBluetoothProfiles();
        // The null check prevents a second call from registering a second receiver. onDestroy
        // unregisters this one.
        if (actionReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BroadcastActions.ACTION_DEVICE_SEND);
            filter.addAction(BroadcastActions.ACTION_KEY_CLICK);
            filter.addAction(BroadcastActions.ACTION_LISTEN_STOP);
            filter.addAction(BroadcastActions.ACTION_KEY_DOWN);
            filter.addAction(BroadcastActions.ACTION_KEY_UP);
            filter.addAction(BroadcastActions.ACTION_AUTH_OPERA);
            filter.addAction(BroadcastActions.ACTION_CONTROL);

            actionReceiver = new ActionReceiver();
            registerReceiver(actionReceiver, filter);
        }
    }

    private class ProfileListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profileType, BluetoothProfile proxy) {
            // Only the first connected device is used. The proxy is closed right after because it
            // is needed only once.
            if (proxy != null) {
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                if (connectedDevices.size() > 0) {
                    connectedDevice = connectedDevices.get(0);
                    connectDevice();
                }
                bluetoothAdapter.closeProfileProxy(profileType, proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profileType) {
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) ||
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                // A connected state in either extra records the device and connects GaiaLink. A
                // disconnected A2DP state clears the device, which makes gaiaHandler ignore later
                // messages, and closes the link.
                if (BluetoothA2dp.STATE_CONNECTED == profileState || BluetoothAdapter.STATE_CONNECTED == connectionState) {
                    connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    connectDevice();
                    log("STATE_CONNECTED");
                    CSmartApplication.getInstance().setHasDevice(true);
                } else if (BluetoothA2dp.STATE_DISCONNECTED == profileState) {
                    log("STATE_DISCONNECTED");
                    if (imgRightConnect != null)
                        imgRightConnect.setImageResource(R.drawable.device_disconnect);
                    connectedDevice = null;
                    GaiaLink.a().b();
                }
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Turning the adapter off is handled the same way as a disconnect.
                    case BluetoothAdapter.STATE_OFF:
                        connectedDevice = null;
                        if (imgRightConnect != null)
                            imgRightConnect.setImageResource(R.drawable.device_disconnect);
                        GaiaLink.a().b();
                        break;
                    default:
                        break;
                }
            } else if (action.equals(BroadcastActions.ACTION_DEVICE_SEND)) {
                if (gaiaLink != null) gaiaLink.a(new byte[]{});
            } else if (action.equals(BroadcastActions.ACTION_AUTH_OPERA)) {
                log("ACTION_AUTH_OPERA");
                log("device model");
                if (gaiaLink != null) gaiaLink.a(new byte[]{});
            } else if (action.equals(BroadcastActions.ACTION_CONTROL)) {
                CoreManager.getInstance().handleControl();
            } else if (action.equals(BroadcastActions.ACTION_KEY_CLICK)) {
                // When l() on a_2 returns true, a click calls stopVoice. Otherwise AlexaActivity
                // is opened, and the flag is set first so repeated clicks start it only once.
                if (a_2.a(MainActivity.this).l()) {
                    stopVoice();
                } else if (!CSmartApplication.getInstance().isAlexaActivity()) {
                    CSmartApplication.getInstance().setAlexaActivity(true);
                    Intent alexaIntent = new Intent(MainActivity.this, AlexaActivity.class);
                    startActivity(alexaIntent);
                }
            } else if (action.equals(BroadcastActions.ACTION_LISTEN_STOP)) {
                listening = false;
            } else if (action.equals(BroadcastActions.ACTION_KEY_DOWN)) {
                // Key down mirrors key click, with startVoice in place of stopVoice.
                if (a_2.a(MainActivity.this).l()) {
                    startVoice();
                } else if (!CSmartApplication.getInstance().isAlexaActivity()) {
                    CSmartApplication.getInstance().setAlexaActivity(true);
                    Intent alexaIntent = new Intent(MainActivity.this, AlexaActivity.class);
                    startActivity(alexaIntent);
                }
            } else if (action.equals(BroadcastActions.ACTION_KEY_UP)) {
                finishVoice();
            }
        }
    }

    private synchronized void connectDevice() {
        // With no recorded device it only logs. Otherwise it hands connectedDevice to gaiaLink,
        // whose callbacks arrive in gaiaHandler.
        if (connectedDevice == null) {
            log("connectedDevice is null");
        } else {
            if (gaiaLink == null) return;
            gaiaLink.a(connectedDevice);
        }
    }

    Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            matchScanResults();
        }
    };

    private String devicePrefix;
    private String targetMac;
    private ArrayList<DeviceScanBean> scanResults = new ArrayList<>();
    private boolean deviceFound = false;
    private String phoneMac;

    private void matchScanResults() {
        // Returns at once when phoneMac or devicePrefix is empty. Otherwise it reposts itself
        // every 2000 ms until a match removes it.
        if (TextUtils.isEmpty(phoneMac) || TextUtils.isEmpty(devicePrefix)) return;
        timeoutHandler.postDelayed(scanTask, 2000);
        // Example: phoneMac AA:BB:CC:DD:EE:FF loses its colons to become AABBCCDDEEFF, and
        // substring(8) keeps EEFF, so the expected name is devicePrefix followed by EEFF.
        String audioName = devicePrefix + phoneMac.replaceAll(":", "").substring(8);
        log("audio: " + audioName);
        log("scanResults.size: " + scanResults.size());
        for (int i = 0; i < scanResults.size(); i++) {
            log("mac: " + scanResults.get(i).getMac());
            // Names are compared ignoring case. The loop does not stop at a match, so the last
            // matching entry sets targetMac.
            if (scanResults.get(i).getName().equalsIgnoreCase(audioName)) {
                targetMac = scanResults.get(i).getMac();
                DeviceMacStore.saveMac(targetMac);
                timeoutHandler.removeCallbacks(scanTask);
                deviceFound = true;
                if (scanListener != null) scanListener.onDeviceFound();
            }
        }
    }

    private String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops bytes above 0x7f from sign-extending, so 0xfe prints as fe.
            // There is no zero padding, so 0x05 prints as 5, and every byte, the last included, is
            // followed by two spaces.
            result += Integer.toHexString(bytes[i] & 0xFF) + "  ";
        }
        return result;
    }

    private void checkUpdate() {
        // Checks only when there is a network and the application flag is set. Clearing the flag
        // right after means later calls skip the check until the flag is set again.
        if (isNetworkConnected() && CSmartApplication.getInstance().isUPDATE_IS_UPDATE()) {
            com.baidu.autoupdatesdk.b.a(this, new UpdateListener());
            CSmartApplication.getInstance().setUPDATE_IS_UPDATE(false);
        }
    }

    private void initBanner() {
        // The banner shows these five drawables in this order.
        bannerImages.add(R.drawable.banner1);
        bannerImages.add(R.drawable.banner2);
        bannerImages.add(R.drawable.banner3);
        bannerImages.add(R.drawable.banner4);
        bannerImages.add(R.drawable.banner5);
        mBannerView.setList(bannerImages);
    }

    private void log(String msg) {
        // Every message is logged at error level under the class's simple name.
        Log.e(TAG, msg);
    }
}
