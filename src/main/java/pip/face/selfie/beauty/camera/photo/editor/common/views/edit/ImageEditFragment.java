package pip.face.selfie.beauty.camera.photo.editor.common.views.edit;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.fentedex.cfilter.view.ImageEditView;

import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

/**
 * Base class for edit panels: subclasses report whether they have changes and confirm, cancel or
 * go back. The host must be a BasicEditActivity.
 */
public abstract class ImageEditFragment extends Fragment {
    public Listener listener;

    public ActivityDelegate loadingDelegate = null;

    @Override
    public void onAttach(Context context) {
        // make sure the owner activity is a BasicEditActivity
        // (the cast throws a ClassCastException otherwise)
        if (getEditor() == null || getEditActivity() == null) {
            BasicEditActivity activity = (BasicEditActivity) context;
        }
        super.onAttach(context);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public interface Listener {
        void onSelected(BasicEditActivity.EditType type);

        /**
         * applied is varargs and may be empty; a true first value means the edit was applied.
         */
        void onEditClosed(BasicEditActivity.EditType type, boolean... applied);

        void onCancelled(BasicEditActivity.EditType type);
    }

    public abstract void cancel();

    public abstract boolean confirm();

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract boolean hasChanges();

    protected abstract void onBack();

    public void handleBack() {
        onBack();
    }

    /**
     * Goes through the host activity, so this only works while the fragment is attached to a
     * BasicEditActivity.
     */
    public ImageEditView getEditor() {
        return getEditActivity().getFilterRenderer();
    }

    public BasicEditActivity getEditActivity() {
        // The cast throws ClassCastException if the host is not a BasicEditActivity.
        return (BasicEditActivity) getActivity();
    }
}
