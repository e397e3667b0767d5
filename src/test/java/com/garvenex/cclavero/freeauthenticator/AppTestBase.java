package com.garvenex.cclavero.freeauthenticator;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenex.cclavero.freeauthenticator.activities.MainActivity;
import com.garvenex.cclavero.freeauthenticator.data.KeyRoomDatabase;
import com.garvenex.cclavero.freeauthenticator.data.KeyViewModel;
import com.garvenex.cclavero.freeauthenticator.entities.AuthenticatorKey;
import com.garvenex.cclavero.freeauthenticator.utils.CryptoUtils;
import com.garvenex.cclavero.freeauthenticator.utils.KeyEncoding;
import com.garvenex.cclavero.freeauthenticator.utils.Totp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens as the system does and waits for the database's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MainActivity main;

    protected ActivityController<? extends Activity> mainController;

    @Before
    public void forgetDatabase() throws Exception {
        // Each test has a new application and files folder, which the app's database and the
        // view model factory, both kept statically, would not see.
        forget(KeyRoomDatabase.class, "instance");
        forget(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
    }

    private static void forget(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Starts the launcher's entry of the manifest, as the home screen does.
     */
    protected void startMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        mainController = Robolectric.buildActivity(launcher, launch).setup();
        main = (MainActivity) mainController.get();
    }

    /**
     * Stores a key as the app does, its secret encrypted with the device key, and waits until the
     * main screen lists it.
     */
    protected void addKey(String description, String secret) throws Exception {
        int count = listed().size();
        byte[] encrypted = CryptoUtils.encrypt(CryptoUtils.loadKey(main, new File(main.getFilesDir(), "aes.key")),
                KeyEncoding.decode(secret));
        new KeyViewModel(main.getApplication())
                .insert(new AuthenticatorKey(description, Base64.encodeToString(encrypted, Base64.DEFAULT)));
        waitFor(() -> listed().size() == count + 1);
    }

    protected <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a row's menu and chooses one of its items.
     */
    protected void chooseRowMenuItem(int row, int item) {
        row(row).findViewById(R.id.item_menu).performClick();
        ShadowLooper.idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        menu.performItemClick(null, item, item);
    }

    /**
     * Runs the main looper until the condition holds, while the database works on its threads.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    protected RecyclerView list() {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected View row(int position) {
        return list().getChildAt(position);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The descriptions of the listed keys.
     */
    protected List<String> listed() {
        RecyclerView list = list();
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            descriptions.add(text(list.getChildAt(i), R.id.description));
        }
        return descriptions;
    }

    /**
     * Whether the code is the secret's one for now or for the window before.
     */
    protected boolean isCurrentCode(String secret, String code) throws Exception {
        long step = System.currentTimeMillis() / 30000;
        byte[] key = KeyEncoding.decode(secret);
        return code.equals(Totp.generate(key, step, 6, false, 16))
                || code.equals(Totp.generate(key, step - 1, 6, false, 16));
    }

    /**
     * Hands the result of a screen that the main screen started back to it.
     */
    protected void returnResult(Activity from) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
