/*
 * Runs the filter step of the basic photo editor: it previews filters on the shared editor and, on
 * confirm, commits the chosen one and swaps in the result. onViewCreated builds a
 * FilterMarketPresenter tied to the activity, the editor and this view, and every later check of
 * the chosen filter goes through it. confirm either commits off the main thread or falls back to
 * cancel(). After the commit, filterCallback saves the filtered bitmap and posts to the handler,
 * which ends the loading state. onResume posts a refresh message that reapplies the name stored by
 * setFilterName once the view is visible.
 */
package pip.face.selfie.beauty.camera.photo.editor.filter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.UiMessages;
import com.fentedex.cfilter.utils.FileUtils;
import com.fentedex.cfilter.view.ImageEditView;

import java.io.File;
import java.util.HashMap;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BackgroundThreadPool;
import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.view.FilterMarketPresenter;

@SuppressLint("ValidFragment")
public class ImageEditFilterView extends ImageEditFragment {

    /**
     * Message code for reapplying the stored filter name; posted by onResume.
     */
    private final int refreshMessage = 16;
    /**
     * Message 0 dismisses loading and schedules message 1 after 2000 ms. Message 1, sent by
     * applyFilteredBitmap, dismisses loading while the fragment is attached. refreshMessage
     * reapplies the stored filter.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int delay = 2000;
            switch (msg.what) {
                case 0:
                    if (getActivity() != null) {
                        getEditActivity().dismissLoading();
                    }
                    sendEmptyMessageDelayed(1, delay);
                    break;
                case 1:
                    if (getActivity() != null) {
                        getEditActivity().dismissLoading();
                    } else if (getActivity() != null) {
                        getEditActivity().savePhoto();
                    } else if (listener != null) {
                        listener.onEditClosed(BasicEditActivity.EditType.Filter, true);
                    }
                    break;
                // A null or empty stored name skips the reapply, and so does a hidden view, so the
                // delayed retry from onResume does nothing if the view is still hidden.
                case refreshMessage:
                    if (isVisible() && !TextUtils.isEmpty(filterName)) {

                        filterPresenter.applyLocalFilter(filterName);
                    }

                    break;
            }
        }
    };
    private FilterMarketPresenter filterPresenter;
    /**
     * Receives the editor's bitmap after commitFilter. Both outcomes save the bitmap first; only
     * the flag decides whether the edit is reported as selected or closed with a toast.
     */
    private ImageEditView.BitmapListener filterCallback = new ImageEditView.BitmapListener() {
        @Override
        public void onBitmapUpdated(Bitmap bitmap, boolean... failed) {
            applyFilteredBitmap(bitmap);
            // A missing flag counts as success: onBitmapUpdated(bmp) takes this branch,
            // onBitmapUpdated(bmp, true) does not.
            if (failed == null || failed.length == 0 || !failed[0]) {
                listener.onSelected(BasicEditActivity.EditType.Filter);
            } else {
                // The close and toast are posted to the handler rather than run inline. The toast
                // is skipped once the activity is gone or finishing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEditClosed(BasicEditActivity.EditType.Filter);
                        if (getActivity() != null && !getActivity().isFinishing())
                            UiMessages.showToast(getEditActivity(), getString(R.string.dg));
                    }
                });
            }
        }
    };
    private String filterName;

    /**
     * Each commit overwrites the same fixed temp JPEG in the editor's temp dir, and the editor is
     * then pointed at that file's Uri.
     */
    private void applyFilteredBitmap(Bitmap filtered) {
        Uri uri = BitmapSaver.saveBitmap(filtered, FileUtils.getTempEditDir(getEditActivity())
                + File.separator + "text_edit_temp_file.jpeg");
        // set temp file uri
        getEditor().setImageUri(uri);
        // Detaching here keeps later bitmap updates from re-entering filterCallback and saving
        // again.
        getEditor().setListener(null);
        handler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bk, container, false);
    }

    /**
     * Storing "none" means the next refresh applies "none" instead of the earlier pick. Unlike
     * cancel(), this closes the edit without an onCancelled notice.
     */
    @Override
    protected void onBack() {
        filterName = "none";
        getEditor().clearLiveFilters();
        listener.onEditClosed(BasicEditActivity.EditType.Filter);
    }

    /**
     * The presenter exists only from here on, so hasChanges, confirm and onHiddenChanged rely on
     * the view having been created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        filterPresenter = new FilterMarketPresenter();
        filterPresenter.setUp(getActivity(), getEditor());
        filterPresenter.bindView(getView());
    }

    /**
     * Only stored here; it takes effect through the refresh message that onResume posts.
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Always returns true. With a real filter chosen, the work runs off the main thread and
     * completes through filterCallback; otherwise the edit is reset through cancel().
     */
    @Override
    public boolean confirm() {
        if (hasChanges()) {
            // The loading shown here is dismissed later by message 1, after filterCallback has
            // saved the result.
            getEditActivity().showLoading();
            BackgroundThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is attached before commitFilter so that any bitmap update from
                    // the following calls reaches filterCallback.
                    getEditor().setListener(filterCallback);
                    getEditor().commitFilter();
                    HashMap<String, String> params = new HashMap<>();
                    // Records the presenter's current filter under "used" for the EditF event.
                    params.put("used", filterPresenter.getCurrentFilter());
                    FlurryAgent.logEvent("EditF", params);
                }
            });
        } else {
            // No real filter chosen, so live previews are dropped and the edit is reported as
            // cancelled.
            cancel();
        }
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditFilterOkClick);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebind when the edit view is shown again so the list targets the current filter renderer.
        if (!hidden) filterPresenter.bindView(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hidden, the refresh is retried once after 1000 ms rather than skipped.
        if (isVisible()) {
            handler.sendEmptyMessage(refreshMessage);
        } else {
            handler.sendEmptyMessageDelayed(refreshMessage, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        // Notifies onCancelled before onEditClosed, then logs the cancel click.
        getEditor().clearLiveFilters();
        listener.onCancelled(BasicEditActivity.EditType.Filter);
        listener.onEditClosed(BasicEditActivity.EditType.Filter);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditFilterCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        // A null, "" or "none" selection counts as no change, so with "none" selected confirm
        // takes the cancel path.
        String currentFilter = filterPresenter.getCurrentFilter();
        return currentFilter != null &&
                !currentFilter.equals("") &&
                !currentFilter.equals("none");
    }

}
