/*
 * Bundles a Path with an integer size, both public fields.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import android.graphics.Path;

public class MosaicPath {
    public Path path;
    public int size;
}
