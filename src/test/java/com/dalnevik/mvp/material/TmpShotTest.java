package com.dalnevik.mvp.material;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.bean.ThemesBean;
import com.dalnevik.mvp.ui.activity.ThemesStoreActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TmpShotTest {
    static void shot(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 2200);
        Bitmap b = Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/store-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
    }

    @Test
    public void shots() throws Exception {
        StoreServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "01234");
        ThemesStoreActivity a = Robolectric.buildActivity(ThemesStoreActivity.class, new Intent().putExtra("MAIN", true)).setup().get();
        StoreServer.waitFor("t", () -> ((RecyclerView) a.findViewById(R.id.m7)).getAdapter().getItemCount() == 5);
        settle();
        shot(a.getWindow().getDecorView(), "list");
        ThemesStoreDetailsActivity d = Robolectric.buildActivity(ThemesStoreDetailsActivity.class, new Intent().putExtra("OBJ_ID", "1002").putExtra("BG_URL", StoreServer.url + "files/cover_party.png").putExtra("NAME", "Party")).setup().get();
        StoreServer.waitFor("m", () -> ((RecyclerView) d.findViewById(R.id.m5)).getAdapter().getItemCount() == 3);
        settle();
        shot(d.getWindow().getDecorView(), "details");
        ThemesBean locked = new ThemesBean();
        locked.setPx_id("1003"); locked.setTitle("Winter snow"); locked.setBg_color(4);
        locked.setConfig("{\"obtainedDate\":\"20991231\"}"); locked.setBg_url(StoreServer.url + "files/cover_winter.png");
        ThemesPresenter p = new ThemesPresenter(a);
        p.showThemeDialog(locked);
        settle();
        shot(p.loadingDialog.getContentView(), "popup");
        p.loadingDialog.getContentView().findViewById(R.id.ba).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shot(p.loadingDialog.getContentView(), "popup-progress");
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(p.loadingDialog.getContentView(), "popup-done");
    }
}
