/*
 * Lets the user place text stickers on the image being edited, restyle them and write the result
 * back to the edit activity. onAttach loads the fonts, and onViewCreated finds the views, lists
 * the effect assets and registers the sticker, toolbar and tap listeners. When the fragment is
 * shown, a placeholder sticker whose text is a single space is added. When the sticker view
 * reports a NewSticker event, the text dialog opens and its callbacks write into the sticker held
 * by textHolder. On dismiss, a sticker still holding only the space is removed. With no focused
 * sticker, shadow and color choices are kept in pendingMode and pendingColor for the next new
 * sticker, and confirm saves through a worker thread.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.text;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.fentedex.cfilter.utils.FileUtils;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerIcon;
import com.fentedex.photoedit.sticker.TextSticker;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.adapter.FilterListAdapter;
import pip.face.selfie.beauty.camera.photo.editor.common.adapter.FilterPagerAdapter;
import pip.face.selfie.beauty.camera.photo.editor.common.adapter.GridPagerAdapter;
import pip.face.selfie.beauty.camera.photo.editor.common.image.BitmapHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.image.font.FontLoader;
import pip.face.selfie.beauty.camera.photo.editor.common.model.FontItem;
import pip.face.selfie.beauty.camera.photo.editor.common.model.SelectableItem;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle.ColorPickerDialog;
import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;
import pip.face.selfie.beauty.camera.photo.editor.view.dialog.ChoiceDialog;

import uk.co.senab.photoview.StickerPhotoView;

/**
 * An edit step built on ImageEditFragment. It also serves as the item-click listener for fontList,
 * so font picks arrive in onItemClick below.
 */
public class ImageEditTextView extends ImageEditFragment implements AdapterView.OnItemClickListener {

   /**
    * Shown by the styleButton toggle. stylePanelHidden has to be updated together with its
    * visibility, because hidePanels only hides a panel whose flag says it is showing.
    */
   private FrameLayout stylePanel;

   private StickerPhotoView stickerView;
   private List<FontItem> fonts;
   private TextDialogFragment textDialog;
   private Toast toast;

   private View addButton;
   private View colorButton;
   private View reviseButton;
   private View styleButton;
   private View effectsButton;
   private FrameLayout effectsPanel;
   /**
    * Tells whether effectsPanel is showing. hidePanels and the effectsButton toggle both read and
    * write it.
    */
   private boolean effectsPanelHidden = true;
   private ViewPager effectsPager;
   private ImageView closeButton;
   private View shadowButton;
   private ColorPickerDialog colorDialog;
   /**
    * Asset folder names. Each one becomes a page in effectsPager and a key in
    * effectFolderContents.
    */
   private static final String[] EFFECT_FOLDERS = new String[]{"texteffect_stripe"};

   private boolean stylePanelHidden = true;
   private AssetManager assets;
   /**
    * Maps each folder to asset paths relative to the assets root, ready for assets.open in
    * applyEffect. A folder whose listing failed has no entry.
    */
   private HashMap<String, List<String>> effectFolderContents = new HashMap();


   private ListView fontList;

   /**
    * Color.BLACK is 0xFF000000, opaque black in ARGB, the same default used for the text_edit_color
    * preference.
    */
   private int textColor = Color.BLACK;
   /**
    * Shadow color held for the next sticker made by addTextSticker, used only when pendingMode is
    * 0. As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
    */
   private int pendingColor = -1;
   /**
    * Index preselected in the shadow ChoiceDialog. showShadowDialog uses 0 when the focused text
    * sticker has a shadow and 1 when it does not.
    */
   private int selectedMode = 1;
   /**
    * The shadow choice kept while no sticker is focused. At 0, addTextSticker enables a shadow in
    * pendingColor, and a shadow-color pick with no focused sticker also sets it to 0.
    */
   private int pendingMode = 1;
   /**
    * Target chosen in the color menu and passed to applyStickerColor. With no focused sticker, 0
    * updates textColor and any other value stores the color as pendingColor.
    */
   private int textMode = 0;

   private String currentText;

   private SharedPreferences prefs;

   private View gestureGuide;
   private View rootView;

   /**
    * The sticker the text dialog edits. It is set on add, on revise and by the FocusCleared
    * listener, and removeEmptySticker checks its text.
    */
   private final TextHolder textHolder = new TextHolder();

   /**
    * The picked color is always saved to text_edit_color, whatever textMode is. addTextSticker and
    * openColorPicker read that value back.
    */
   private ColorPickerDialog.OnConfirmListener colorPickerListener = new ColorPickerDialog.OnConfirmListener() {
      @Override
      public void onConfirm() {
         prefs.edit().putInt("text_edit_color", colorDialog.getColor()).apply();
         if (stickerView.getCurrentSticker() != null) {
            stickerView.getStickerView().applyStickerColor(textMode, colorDialog.getColor());
         } else if (textMode == 0) {
            textColor = colorDialog.getColor();
         } else {
            pendingColor = colorDialog.getColor();
            pendingMode = 0;
         }
      }
   };

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
      // attachToRoot is false, so the returned view is attached to the container afterwards rather
      // than here.
      return inflater.inflate(R.layout.br, container, false);
   }

   @Override
   protected void onBack() {
      // While the gesture guide is showing, back only closes it. The edit is finished on a later
      // call.
      if (gestureGuide != null && gestureGuide.getVisibility() == View.VISIBLE) {
         // Close the guide instead
         gestureGuide.setVisibility(View.GONE);
         // Don't show the gesture guide again for this feature.
         PreferencesHelper
         .getEditorPreferences(getActivity())
         .edit()
         .putInt("text_gesture_guide", 2)
         .apply();
      } else {
         // Stickers are cleared before closing so that discarded text is gone the next time the
         // view is shown.
         stickerView.clearStickers();
         listener.onEditClosed(BasicEditActivity.EditType.Text);
      }
   }

   /**
    * Writes each update from the dialog into textHolder.sticker, not the focused sticker. That
    * field must therefore be set before the dialog opens, or this throws. invalidate redraws the
    * new text.
    */
   public TextDialogFragment.TextCallback textInputListener = new TextDialogFragment.TextCallback() {
      @Override
      public void onText(String text) {
         textHolder.sticker.updateTextBounds(text);
         textHolder.sticker.setText(text);
         textHolder.sticker.fitText();
         stickerView.invalidate();
      }
   };

   /**
    * Removes a still-blank sticker and releases the focus lock set when the dialog opened. Then it
    * checks the text_gesture_guide preference: 1, which is also the value when unset, shows the
    * guide, and any other value, such as the 2 written on close, hides it.
    */
   public TextDialogFragment.DoneCallback dialogDismissListener = new TextDialogFragment.DoneCallback() {
      @Override
      public void onDone() {
         removeEmptySticker();
         stickerView.setStickerFocusLocked(false);

         switch (PreferencesHelper.getEditorPreferences(getActivity()).getInt("text_gesture_guide", 1)) {
            case 1:
               setupGestureGuide(rootView);
               break;
            default:
               if (gestureGuide != null) {
                  gestureGuide.setVisibility(View.GONE);
               }
               break;
         }
      }
   };

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);

      // Rebuilt on each attach. onItemClick indexes it by adapter position, so it must stay in the
      // same order as the list given to FilterListAdapter.
      fonts = new ArrayList<>();
      fonts.addAll(FontLoader.loadFonts(context));
   }

   @Override
   public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      rootView = view;
      // saveEditedImage uses this for its progress display, and onDestroyView hides any loading it
      // left showing.
      loadingDelegate = new ActivityDelegate(getEditActivity());
      prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      // Built once per view, with the text and dismiss callbacks above.
      textDialog = new TextDialogFragment(getEditActivity(), textInputListener, dialogDismissListener);

      stickerView = view.findViewById(R.id.ne);
      // Loads the editor's current image. onHiddenChanged loads it again each time the fragment is
      // shown.
      stickerView.setSourceBitmap(BitmapHelper.loadBitmap(getEditActivity(), getEditor()));
      addButton = view.findViewById(R.id.ig);
      reviseButton = view.findViewById(R.id.in);
      styleButton = view.findViewById(R.id.j1);
      colorButton = view.findViewById(R.id.ix);
      shadowButton = view.findViewById(R.id.j0);
      effectsButton = view.findViewById(R.id.iz);
      stickerView.setStickersLocked(false);
      stickerView.setStickersConstrained(true);
      closeButton = view.findViewById(R.id.p6);
      stylePanel = view.findViewById(R.id.fg);
      effectsPanel = view.findViewById(R.id.fh);

      assets = getEditActivity().getAssets();
      // Must run before the FilterPagerAdapter below is built, because that adapter receives
      // effectFolderContents.
      for (String folder : EFFECT_FOLDERS) loadEffectFolder(folder);

      effectsPager = view.findViewById(R.id.p2);
      List<SelectableItem> groups = new ArrayList<>();
      int groupLength = EFFECT_FOLDERS.length;
      for (int i = 0; i < groupLength; i++) {
         SelectableItem item = new SelectableItem();
         item.name = EFFECT_FOLDERS[i];
         item.selected = (i == 0);
         groups.add(item);
      }
      // Tapping a grid item calls effectPickListener with the asset path from
      // effectFolderContents.
      FilterPagerAdapter effectAdapter = new FilterPagerAdapter(getEditActivity(), EFFECT_FOLDERS, effectFolderContents);
      effectAdapter.setGridListener(effectPickListener);
      effectsPager.setAdapter(effectAdapter);
      effectsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }
      });

      stylePanel = view.findViewById(R.id.fg);
      fontList = view.findViewById(R.id.c1);
      fontList.setAdapter(new FilterListAdapter(getEditActivity(), fonts));
      fontList.setOnItemClickListener(this);
      stickerView.setStickerIcons(
      getEditActivity(),
      new StickerIcon.IconType[]{StickerIcon.IconType.Delete, StickerIcon.IconType.ZoomIn, StickerIcon.IconType.LeftPerspective, StickerIcon.IconType.RightPerspective, StickerIcon.IconType.UpPerspective, StickerIcon.IconType.DownPerspective}
      );
      // A new sticker starts with empty text. Focus is locked so taps cannot move focus away while
      // the dialog is open, and the style panel is closed.
      stickerView.addStickerListener(
      StickerPhotoView.StickerEvent.NewSticker, new StickerPhotoView.Callback<Sticker>() {
         @Override
         public void accept(Sticker sticker) {
            currentText = "";
            stickerView.setStickerFocusLocked(true);
            textDialog.setText(currentText);
            textDialog.show(getActivity().getFragmentManager(), "TextDialogFragment");
            stylePanel.setVisibility(View.GONE);
         }
      }
      );
      // Needs the toolbar views found above. If it ran earlier, the button fields would be null.
      bindListeners();

      // Records the text sticker that just lost focus, so textHolder still points at it for later
      // checks.
      stickerView.addStickerListener(StickerPhotoView.StickerEvent.FocusCleared, new StickerPhotoView.Callback<Sticker>() {
         @Override
         public void accept(Sticker sticker) {
            if (sticker instanceof TextSticker) {
               textHolder.sticker = (TextSticker) sticker;
            }
         }
      });
   }

   private void setupGestureGuide(View view) {
      // The stub is gone once inflated, so a second call does not inflate it again.
      if (view == null || view.findViewById(R.id.jc) == null) return;
      // Inflating replaces the stub, so the lookup above returns null on any later call.
      gestureGuide = ((ViewStub) view.findViewById(R.id.jc)).inflate();
      view.findViewById(R.id.ee).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            gestureGuide.setVisibility(View.GONE);
            // Don't show the gesture guide again for this feature.
            PreferencesHelper
            .getEditorPreferences(getActivity())
            .edit()
            .putInt("text_gesture_guide", 2)
            .apply();
         }
      });
      // A tap anywhere on the guide closes it and stores 2, the same as the handler above.
      gestureGuide.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            gestureGuide.setVisibility(View.GONE);
            // Don't show the gesture guide again for this feature.
            PreferencesHelper
            .getEditorPreferences(getActivity())
            .edit()
            .putInt("text_gesture_guide", 2)
            .apply();
         }
      });
   }

   /**
    * Cancels the previous toast first, so quick repeated taps do not pile up messages.
    */
   private void showToast(String text) {
      if (toast != null) {
         toast.cancel();
      }

      toast = Toast.makeText(getEditActivity(), text, Toast.LENGTH_SHORT);
      toast.show();
   }

   /**
    * Choosing a known item sets textMode and opens the color picker. Any other item only dismisses
    * the menu. The click handler returns false in every case.
    */
   private void showColorMenu(final View parent) {
      final PopupMenu popup = new PopupMenu(getEditActivity(), parent);
      popup.getMenuInflater().inflate(R.menu.a, popup.getMenu());
      popup.setOnMenuItemClickListener(
      new PopupMenu.OnMenuItemClickListener() {

         @Override
         public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
               case R.id.my:
                  textMode = 1;
                  break;
               case R.id.oi:
                  textMode = 0;
                  break;
               default:
                  popup.dismiss();
                  return false;
            }

            openColorPicker();
            return false;
         }
      }
      );

      popup.setOnDismissListener(
      new PopupMenu.OnDismissListener() {
         @Override
         public void onDismiss(PopupMenu menu) {
         }
      }
      );
      popup.show();
   }

   private GridPagerAdapter.OnItemClickListener effectPickListener = new GridPagerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, String effect) {
         applyEffect(position, effect);
      }
   };

   /**
    * Opens the asset path, decodes it and sets it as the texture of the focused sticker. It
    * returns false for a null path, a failed decode or any exception. It returns true even when
    * only a toast was shown, and effectPickListener ignores the result.
    */
   private boolean applyEffect(int position, String effect) {
      try {
         Log.d("Mr", "EffectOnclick::::" + effect);
         if (effect == null) return false;
         InputStream is = assets.open(effect);

         final Bitmap image = decodeBitmap(is);
         if (image == null) return false;

         if (stickerView.getCurrentSticker() != null) {
            stickerView.getStickerView().setStickerTexture(image);
         } else {
            // Which of the two messages is shown depends only on whether getStickerCount() is zero.
            if (stickerView.getStickerCount() != 0) {
               showToast(getString(R.string.g8));
            } else {
               showToast(getString(R.string.g6));
            }
         }

         is.close();
         return true;

      } catch (Exception e) {
         return false;
      }
   }

   /**
    * BitmapFactory.decodeStream returns null when the stream cannot be decoded. applyEffect checks
    * for that.
    */
   public Bitmap decodeBitmap(InputStream is) {
      return BitmapFactory.decodeStream(is);
   }

   /**
    * assets.list gives names relative to the folder, so each is prefixed to make a root-relative
    * path. For example, folder texteffect_stripe and file x.png give texteffect_stripe/x.png. On
    * an exception the folder is left out of the map and the trace is printed.
    */
   private void loadEffectFolder(String folder) {
      try {
         String[] effects = assets.list(folder);
         if (effects != null) {
            List<String> files = new ArrayList<>();
            for (String effect : effects) {
               files.add(folder + File.separator + effect);
            }
            effectFolderContents.put(folder, files);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void addTextSticker() {
      TextSticker sticker = new TextSticker(getEditActivity());
      // The single space marks a sticker with nothing typed yet. removeEmptySticker looks for
      // exactly that text.
      sticker.setText(" ");
      sticker.setTextSizeSp(20.0F);
      // Uses the last picked color, or Color.BLACK if none has been saved.
      sticker.setTextColor(prefs.getInt("text_edit_color", Color.BLACK));
      sticker.fitText();
      if (pendingMode == 0) {
         sticker.setShadowColor(pendingColor);
         sticker.enableShadow();
      }
      stickerView.addSticker(sticker);
      // Lets the text dialog, opened through the NewSticker listener, write into this sticker.
      textHolder.sticker = sticker;
   }

   /**
    * Hides only panels whose flag says they are showing, and resets the flags so the toggles in
    * ToolbarClickListener stay consistent.
    */
   public void hidePanels() {
      if (effectsPanel != null && !effectsPanelHidden) {
         effectsPanel.setVisibility(View.GONE);
         effectsPanelHidden = true;
      }

      if (stylePanel != null && !stylePanelHidden) {
         stylePanel.setVisibility(View.GONE);
         stylePanelHidden = true;
      }
   }

   @Override
   public void cancel() {
      // cancel goes through onBack, so while the guide is visible it only closes the guide. The
      // cancel step is logged in both cases.
      onBack();

      Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextCancelClick);
   }

   @Override
   protected boolean hasChanges() {
      // Any sticker counts as a change, even one that was never edited.
      return stickerView.getStickerCount() > 0;
   }

   @Override
   public boolean confirm() {

      // Saves only when getStickerCount() is above zero. Otherwise editing ends without writing a file.
      // Either way the method returns true.
      if (hasChanges()) {
         saveEditedImage();
      } else {
         listener.onEditClosed(BasicEditActivity.EditType.Text);
      }

      Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextOkClick);
      return true;
   }

   @Override
   public void onHiddenChanged(final boolean hidden) {
      super.onHiddenChanged(hidden);

      // Each time the fragment is shown, the source image is reloaded and a new placeholder
      // sticker is added. Hiding it closes the panels.
      if (!hidden) {
         if (stickerView != null)
            stickerView.setSourceBitmap(BitmapHelper.loadBitmap(getEditActivity(), getEditor()));
         addTextSticker();
      } else {
         hidePanels();
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Releases the sticker view's resources. The view is then unusable until onViewCreated runs
      // again.
      stickerView.release();
      if (loadingDelegate != null) {
         loadingDelegate.hideLoading();
      }
   }

   /**
    * One ToolbarClickListener serves all seven buttons and dispatches on view id. Tapping the
    * photo or outside the stickers ends the current edit.
    */
   public void bindListeners() {
      View.OnClickListener listener = new ToolbarClickListener();
      addButton.setOnClickListener(listener);
      reviseButton.setOnClickListener(listener);
      styleButton.setOnClickListener(listener);
      colorButton.setOnClickListener(listener);
      shadowButton.setOnClickListener(listener);
      effectsButton.setOnClickListener(listener);
      closeButton.setOnClickListener(listener);

      stickerView.addPhotoTapListener(new StickerPhotoView.BiCallback<Float, Float>() {
         @Override
         public void accept(Float x, Float y) {
            finishEditing();
         }
      });

      stickerView.addOutsideTapRunnable(new Runnable() {
         @Override
         public void run() {
            finishEditing();
         }
      });
   }

   /**
    * removeEmptySticker runs while the sticker still has focus, because it removes through
    * removeCurrentSticker rather than by reference.
    */
   private void finishEditing() {
      removeEmptySticker();
      stickerView.clearStickerFocus();
      hidePanels();
   }

   public void saveEditedImage() {
      // Progress is shown on the UI thread before the capture starts.
      loadingDelegate.showMessage(getString(R.string.ec));
      loadingDelegate.showLoading();
      // The bitmap and the activity are taken on the UI thread before clearStickers() runs. Only the
      // saving happens on the worker thread, which still finishes if the fragment is detached.
      final Bitmap bitmap = stickerView.captureBitmap();
      final BasicEditActivity activity = getEditActivity();
      stickerView.clearStickers();

      new Thread(
      new Runnable() {
         @Override
         public void run() {
            // save bitmap
            activity.getFilterRenderer().setBitmap(bitmap);
            // Fixed name in the temp edit directory, so each save overwrites the previous file.
            String fileName = FileUtils.getTempEditDir(activity) + File.separator + "text_edit_temp_file.jpeg";
            Uri uri = BitmapSaver.saveBitmap(bitmap, fileName);
            // The renderer gets the bitmap before the write and the saved file's Uri after it.
            activity.getFilterRenderer().setImageUri(uri);

            // Views can only be touched on the UI thread, so closing and hiding the progress are
            // posted back. Here onEditClosed gets the extra true argument, which the other close
            // paths do not pass.
            activity.runOnUiThread(
            new Runnable() {
               @Override
               public void run() {
                  loadingDelegate.hideLoading();
                  listener.onEditClosed(BasicEditActivity.EditType.Text, true);
               }
            }
            );
         }
      }
      ).start();
   }

   private void refocusTextSticker() {
      // The held sticker is brought to the front and focused again only when getCurrentSticker()
      // returns null.
      if (stickerView.getCurrentSticker() == null) {
         stickerView.bringToFront(textHolder.sticker);
      }
   }

   /**
    * Checks the held sticker's text, but removes whichever sticker is current.
    */
   public void removeEmptySticker() {
      if (textHolder.sticker != null && " ".equals(textHolder.sticker.getText())) {
         stickerView.removeCurrentSticker();
      }
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      if (stickerView.getCurrentSticker() != null) {
         String text = ((TextSticker) stickerView.getCurrentSticker()).getText();
         try {
            stickerView.getStickerView().setTextStyle(fonts.get(position).typeFace, text);
         } catch (ArrayIndexOutOfBoundsException e) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ItemClick Position", String.valueOf(position));
            params.put("Fragment FontList Length", String.valueOf(fonts.size()));
            params.put("Widget Adapter DataSet Length", String.valueOf(fontList.getAdapter().getCount()));
            FlurryAgent.logEvent("TextEditFragment FontList ArrayIndexOutOfBoundsException", params);
            stickerView.getStickerView().setTextStyle(Typeface.DEFAULT, text);
         }

      }
      stylePanel.setVisibility(View.GONE);
      stylePanelHidden = true;
   }

   /**
    * The picker starts at the saved text_edit_color. The alpha slider is turned on after show.
    */
   private void openColorPicker() {
      int color = prefs.getInt("text_edit_color", Color.BLACK);
      colorDialog = new ColorPickerDialog(getActivity(), color, colorPickerListener, true);
      colorDialog.show();
      colorDialog.setAlphaSliderVisible(true);
   }

   /**
    * With no focused text sticker, the dialog starts from pendingMode. For example, picking index
    * 0 then sets pendingMode to 0, so the next addTextSticker enables a shadow in pendingColor.
    */
   private void showShadowDialog() {

      if (stickerView.getCurrentSticker() instanceof TextSticker && stickerView.getStickerView().isCurrentStickerShadowEnabled()) {
         selectedMode = 0;
      } else if (stickerView.getCurrentSticker() instanceof TextSticker && !stickerView.getStickerView().isCurrentStickerShadowEnabled()) {
         selectedMode = 1;
      } else {
         selectedMode = pendingMode;
      }

      ChoiceDialog dialog = new ChoiceDialog(getEditActivity(), new String[]{getString(R.string.u), getString(R.string.o)}, null, selectedMode, getString(R.string.ga));

      dialog.setCancelable(true);
      dialog.setOnDismissListener(
      new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(final DialogInterface dialog) {
            // This local hides the selectedMode field, which keeps only the preselected index.
            int selectedMode = ((ChoiceDialog) dialog).getSelectedIndex();
            if (stickerView.getCurrentSticker() != null) {
               stickerView.getStickerView().setStickerStyle(selectedMode);
            } else {
               pendingMode = selectedMode;
            }
         }
      }
      );

      dialog.show();
   }

   /**
    * A mutable holder behind a final field, so the anonymous callbacks all read and write the same
    * sticker reference.
    */
   private static class TextHolder {
      TextSticker sticker;
   }

   /**
    * Dispatches toolbar taps by matching ids against those used in onViewCreated to find each
    * button field.
    */
   public class ToolbarClickListener implements View.OnClickListener {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
            case R.id.ig:
               hidePanels();
               addTextSticker();
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextAddClick);
               break;
            // Reopens the dialog with the focused text sticker's text and makes it the dialog's
            // target. Without a text sticker in focus, a toast is shown, chosen by whether any
            // stickers exist.
            case R.id.in:
               hidePanels();
               if (stickerView.getCurrentSticker() instanceof TextSticker) {
                  currentText = ((TextSticker) stickerView.getCurrentSticker()).getText();
                  textHolder.sticker = (TextSticker) stickerView.getCurrentSticker();
                  stickerView.setStickerFocusLocked(true);
                  textDialog.setText(currentText);
                  textDialog.show(getActivity().getFragmentManager(), "TextDialogFragment");
                  stylePanel.setVisibility(View.GONE);
                  refocusTextSticker();
               } else {
                  if (stickerView.getStickerCount() != 0) {
                     showToast(getString(R.string.g8));
                  } else {
                     showToast(getString(R.string.g6));
                  }
               }
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextReviseClick);
               break;
            // stylePanelHidden becomes false even when only a toast was shown, so the next tap
            // takes the hidePanels branch.
            case R.id.j1:
               if (stylePanelHidden) {
                  hidePanels();
                  stylePanel.setVisibility(View.GONE);
                  if (stickerView.getCurrentSticker() instanceof TextSticker) {
                     stylePanel.setVisibility(View.VISIBLE);
                  } else if (stickerView.getStickerCount() == 0) {
                     showToast(getString(R.string.g6));
                  } else {
                     showToast(getString(R.string.g8));
                  }
                  stylePanelHidden = false;
               } else {
                  hidePanels();
               }
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextStyleClick);
               break;
            case R.id.ix:
               hidePanels();
               showColorMenu(colorButton);
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextColorClick);
               break;
            case R.id.j0:
               hidePanels();
               showShadowDialog();
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextShadowClick);
               break;
            case R.id.iz:
               // Toggles effectsPanel after closing any open panel.
               if (effectsPanelHidden) {
                  hidePanels();
                  effectsPanel.setVisibility(View.VISIBLE);
                  effectsPanelHidden = false;
               } else {
                  hidePanels();
               }
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextEffectsClick);
               break;
            // Clears the shader from a focused text sticker and returns without logging analytics,
            // unlike the other cases.
            case R.id.p6:
               if (stickerView.getCurrentSticker() instanceof TextSticker) {
                  stickerView.getStickerView().clearCurrentStickerShader();
               }
               hidePanels();
               return;
         }
      }
   }


}
