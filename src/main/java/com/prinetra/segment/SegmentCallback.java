package com.prinetra.segment;

import com.prinetra.api.PortraitCallback;

/**
 * The segmentation callback under the name the editor uses; the same callback as PortraitCallback.
 */
public interface SegmentCallback extends PortraitCallback {
}
