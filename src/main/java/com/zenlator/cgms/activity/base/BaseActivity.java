/*
 * Sets the language-wrapped base context and the theme, then registers the screen with
 * ActivityManager, builds its view model from the direct subclass's type argument and subscribes
 * to its error and loading events. While resumed it shows in-app alarms from the event bus.
 * Permission requests are tracked by request code, so each listener runs once all its permissions
 * are granted.
 */
package com.zenlator.cgms.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import com.github.jokar.multilanguages.library.MultiLanguage;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.kongzue.dialog.v3.WaitDialog;
import com.vise.baseble.utils.BleUtil;
import com.zenlator.cgms.R;
import com.zenlator.cgms.activity.LoginActivity;
import com.zenlator.cgms.constants.EventKey;
import com.zenlator.cgms.dialog.CgmConfirmDialog;
import com.zenlator.cgms.dialog.MessageDialog;
import com.zenlator.cgms.entity.Message;
import com.zenlator.cgms.manager.ActivityManager;
import com.zenlator.cgms.manager.UserManager;
import com.zenlator.cgms.util.ExtendsKt;
import com.zenlator.cgms.util.LocationUtils;
import com.zenlator.cgms.util.ThemeUtils;
import com.zenlator.cgms.util.permission.PermissionListener;
import com.zenlator.cgms.viewmodel.base.BaseViewModel;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The base of every screen: applies the chosen theme and language, creates the screen's view
 * model from its type argument, shows its errors, and asks for permissions, Bluetooth and location.
 */
public class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity {
    public VM vm;
    private final SparseArray<PermissionListener> permissionListeners = new SparseArray<>();
    /**
     * Request codes start at 1 and only grow, so each pending request has its own slot in
     * permissionListeners.
     */
    private int nextPermissionRequest = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window and views are inflated
        // with it.
        setTheme(ThemeUtils.INSTANCE.getTheme().getId());
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy, so the screen stays registered from creation to
        // destruction.
        ActivityManager.Companion.getActivityManager().pushActivity(this);
        initVM();
        // In-app alarms from MainService: the screen in front shows them.
        LiveEventBus.get(EventKey.MESSAGE_COME, Message.class).observe(this, message -> {
            // Beyond the lifecycle-bound observer, this check limits alerts to the resumed screen,
            // so screens behind it stay silent.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                MessageDialog.INSTANCE.showAlert(this, message.getContent(), null, message.getType());
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivityManager.Companion.getActivityManager().popActivity(this);
        super.onDestroy();
    }

    public VM getVm() {
        return vm;
    }

    @SuppressWarnings("unchecked")
    public void initVM() {
        // The direct subclass gives VM as its type argument.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        // A screen that extends a subclass of BaseActivity, or extends it raw, has no
        // parameterized superclass here and the cast throws ClassCastException.
        Class<VM> aClass = (Class<VM>) type.getActualTypeArguments()[0];
        vm = ViewModelProviders.of(this).get(aClass);
        vm.getErrData().observe(this, it -> {
            ExtendsKt.toast(ExtendsKt.getMsg(it), this, Toast.LENGTH_SHORT);
            // These error codes end the session and send the user back to login
            int code = ExtendsKt.getCode(it);
            if (code == 120003 || code == 120002) {
                UserManager.Companion.instance().onUserExit();
                Intent intent = new Intent(this, LoginActivity.class);
                // Clearing the task removes every screen behind, so Back cannot return to the
                // ended session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        vm.getShowLoadData().observe(this, it -> {
        });
        // Any pending WaitDialog is dismissed when the view model signals the end of loading.
        vm.getDismissLoadData().observe(this, it -> WaitDialog.dismiss());
    }

    public void goActivity(@Nullable Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Asks for the listener's permissions that are not granted yet; once all of them are granted,
     * calls onPermissionClick.
     */
    public void checkMyPermission(PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : listener.getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With every permission already granted the listener runs at once and no system prompt
        // appears.
        if (denied.isEmpty()) {
            listener.onPermissionClick();
            return;
        }
        int requestCode = nextPermissionRequest++;
        // Kept until the result arrives in onRequestPermissionsResult, which looks the listener up
        // by this code.
        permissionListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = permissionListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // Removed before checking results, so a denied request drops its listener without calling
        // it.
        permissionListeners.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // A cancelled request returns an empty array, which passes the loop above; this guard
        // keeps the listener from running then.
        if (grantResults.length > 0) {
            listener.onPermissionClick();
        }
    }

    public void enableBluetooth() {
        if (!BleUtil.isBleEnable(this)) {
            // The dialog appears only while Bluetooth is off; confirming asks BleUtil to enable it
            // with request code 1.
            CgmConfirmDialog.INSTANCE.showBlueTooth(this, () -> {
                BleUtil.enableBluetooth(this, 1);
                return Unit.INSTANCE;
            });
        }
    }

    public void enableLocation() {
        if (!LocationUtils.INSTANCE.isLocServiceEnable(this)) {
            // Prompts only when location services are off; confirming calls
            // LocationUtils.openLocation.
            MessageDialog.INSTANCE.show(this, getString(R.string.location_service), null, () -> {
                LocationUtils.INSTANCE.openLocation(this);
                return Unit.INSTANCE;
            });
        }
    }
}
