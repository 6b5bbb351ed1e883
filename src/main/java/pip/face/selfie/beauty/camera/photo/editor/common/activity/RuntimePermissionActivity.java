/*
 * Requests Android runtime permissions for another activity and reports the outcome as an activity
 * result. A caller uses the static start, which packs the permission names into the intent.
 * onCreate reads them back, keeps the ones not yet granted, and either finishes at once with true
 * or asks the system. The system's answer arrives in onRequestPermissionsResult, which finishes
 * with true only when every returned grant succeeded. A Handler bound to this activity shows a
 * custom toast up to three times, two seconds apart, each time it receives the toast message code.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Denote {@link RuntimePermissionActivity} ask for certain permission from user
 * user-visual actions are done in this class
 */
public class RuntimePermissionActivity extends Activity implements Handler.Callback {

    private Handler handler;

    /**
     * Real display width in pixels, measured in onCreate, to which the toast's text view is
     * stretched.
     */
    private int screenWidth;

    private LinearLayout container;

    /**
     * Read only when the toast is first built, so later changes do not reach a toast that already
     * exists.
     */
    private StringBuffer toastText = new StringBuffer();
    private Toast toast;
    /**
     * Message code for the repeating toast; toastCount caps how many times it is shown.
     */
    private final int toastWhat = 0x10;
    private int toastCount = 0;

    private TextView titleView;

    /**
     * retrieve denied permissions to request
     *
     * @param permissions original requested permissions
     * @return denied permissions
     */
    private ArrayList<String> getDeniedPermissions(ArrayList<String> permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            // Any state other than granted counts as denied, and the input order is kept.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * start activity
     */
    public static void start(Activity activity, int requestCode, String permission, String... others) {
        // The first permission is required, and others may be null or empty. The list travels
        // under "requested_permission", and the answer comes back to the caller's onActivityResult
        // with requestCode.
        Intent intent = new Intent(activity, RuntimePermissionActivity.class);
        // Sizes the list as the first permission plus any others, e.g. start(a, 5, CAMERA,
        // STORAGE) gives 2 and sends both.
        int totalSize = 0;
        if (others != null) {
            totalSize = others.length;
        }
        totalSize++;

        ArrayList<String> permissions = new ArrayList<String>(totalSize);
        permissions.add(permission);
        if (others != null) {
            permissions.addAll(Arrays.asList(others));
        }

        intent.putStringArrayListExtra("requested_permission", permissions);

        // The caller's onActivityResult later receives requestCode together with the result set in
        // finishWithResult.
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithResult(boolean granted) {
        Intent intent = new Intent();
        // The boolean result travels under the same extra key that carried the requested list.
        intent.putExtra("requested_permission", granted);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * permission request process over activity
     *
     * @param permissions denied permissions
     */
    private void askPermissions(String[] permissions) {
        // Request code 1 is the value onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private ArrayList<String> filterRationale(ArrayList<String> permissions) {
        ArrayList<String> rationalePermissions = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            // Keeps only the permissions for which the system reports that a rationale should be
            // shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                continue;
            }
            rationalePermissions.add(permission);
        }
        return rationalePermissions;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == toastWhat) {
            // Each message shows the toast and schedules the next one two seconds later; with
            // toastCount starting at 0 that makes at most three shows, after which the chain
            // stops.
            if (toastCount < 0x3) {
                // The toast is built on the first message and reused on later ones.
                if (toast == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dh, findViewById(R.id.it));
                    TextView tv = layout.findViewById(R.id.pg);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    if (params != null) {
                        params.width = screenWidth;
                        tv.setLayoutParams(params);
                    }
                    tv.setText(toastText);
                    toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setMargin(0, 0);
                    toast.setView(layout);
                }
                toast.show();
                handler.sendEmptyMessageDelayed(toastWhat, 2000l);
                toastCount++;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

        titleView = findViewById(R.id.q0);

        container = findViewById(R.id.jd);

        // With the panel placed on top, the container is moved from the bottom to the top of its
        // parent, its children are pushed to its bottom, and the qs child is hidden.
        if(pip.face.selfie.beauty.camera.photo.editor.config.LayoutConfig.isPanelOnTop()){
            // The cast requires the container's parent to be a PercentRelativeLayout.
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) this.container.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.container.setGravity(Gravity.BOTTOM);
            this.container.setLayoutParams(layoutParams);
            container.findViewById(R.id.qs).setVisibility(View.GONE);
        }

        handler = new Handler(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // The list is the one packed by start; getDeniedPermissions iterates it, so it must not be
        // null.
        ArrayList<String> requestedPermissions = getIntent().getStringArrayListExtra("requested_permission");
        ArrayList<String> permissions = getDeniedPermissions(requestedPermissions);

        filterRationale(permissions);

        // An empty list means everything requested is already granted.
        if (!permissions.isEmpty()) {
            // request for permission
            askPermissions(permissions.toArray(new String[permissions.size()]));
        } else {
            // no need for permission request, finish the view
            finishWithResult(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one used in askPermissions, is handled here; other codes go to
        // the superclass.
        if (requestCode == 1) {
            boolean allOk = true;
            // An empty grantResults array leaves allOk true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allOk = false;
                    break;
                }
            }
            finishWithResult(allOk);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
