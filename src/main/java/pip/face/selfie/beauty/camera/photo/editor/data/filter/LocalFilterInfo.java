package pip.face.selfie.beauty.camera.photo.editor.data.filter;

import pip.face.selfie.beauty.camera.photo.editor.data.model.OnlineFilterInfo;

// A filter file found in the filter folder; the list shows it like a downloaded one.
public class LocalFilterInfo extends OnlineFilterInfo {
}
