/*
 * Boots the launcher activity named in the manifest inside Robolectric, against StubServers and
 * with a strong Wi-Fi signal installed. It then runs the main looper for a while, prints each
 * visible, non-empty text in the window tree, and renders the window into a PNG. The activity
 * class is resolved at runtime from the launch intent, so this follows whatever the manifest
 * declares.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * 앱 시작: 서버 대체물을 띄우고 매니페스트의 런처 화면을 Robolectric 에서 연 뒤,
 * 화면의 글자를 출력하고 target/start.png 로 저장한다. (mvn test -Dtest=AppStart)
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        // Started before the activity is built, so its first requests find the servers listening.
        StubServers.start();
        // 기기의 와이파이 신호 (양호)
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-45);
        // Installed before launch, so any WifiManager.getConnectionInfo read during startup
        // already sees -45.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage only gives a component name, so the class is loaded by name.
        // asSubclass fails fast if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each round advances the looper clock 50 ms and sleeps 20 ms of real time. The 100 rounds
        // give 5 s of looper time and at least 2 s of wall time, so replies produced on other
        // threads can be posted and handled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getApplication().getClass().getSimpleName() + ")");
        print(root);
        // This needs a laid-out decor view, because createBitmap throws when the width or height
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder has to exist
        // already, or FileOutputStream fails.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png.getAbsolutePath());
    }

    private static void print(View view)
    {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
