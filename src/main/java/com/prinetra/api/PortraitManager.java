/*
 * Lazily created singleton that passes every call unchanged to the PortraitProcessor singleton,
 * which it fetches once in its constructor. getInstance uses double-checked locking on the class,
 * so concurrent first calls create one manager. init, setCallback, segment and isReady behave
 * exactly as they do on PortraitProcessor.
 */
package com.prinetra.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.prinetra.impl.PortraitProcessor;

public class PortraitManager implements PortraitEngine {
    PortraitEngine engine;
    private static PortraitManager instance;

    private PortraitManager() {
        engine = PortraitProcessor.getInstance();
    }

    public static PortraitManager getInstance() {
        if (instance == null) {
            synchronized (PortraitManager.class) {
                if (instance == null) {
                    instance = new PortraitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        engine.init(context);

    }

    @Override
    public void segment(Bitmap bitmap) {
        engine.segment(bitmap);

    }

    @Override
    public void setCallback(PortraitCallback callback) {
        engine.setCallback(callback);

    }

    @Override
    public boolean isReady() {
        return engine.isReady();
    }
}
