/*
 * Adds three public string fields to FilterInfo. They are read and written directly, without
 * accessors, and all start null.
 */
package pip.face.selfie.beauty.camera.photo.editor.data.model;

import pip.face.selfie.beauty.camera.photo.editor.common.model.FilterInfo;

// A filter that is not built in: its cover image and description come from a server.
public class OnlineFilterInfo extends FilterInfo {
    public String coverImg;
    public String descriptionFile;
    public String filterName;
}
