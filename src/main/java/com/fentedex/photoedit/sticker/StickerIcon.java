/*
 * Models a circular control handle shown on a sticker: it draws a circle plus its drawable and
 * passes each touch phase to an optional listener. IconType builds each kind of handle from a
 * drawable resource, a position and handlers for down, move and up, and routes them through one
 * proxy listener per type. IconPosition turns an eight-value corner array into the handle's centre
 * by averaging one or two of its x and y entries.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class StickerIcon extends DrawableSticker implements StickerTouchListener {
    private float centerX;

    private float centerY;
    private StickerTouchListener touchListener;
    /**
     * Corner handles keep this radius, while the constructor shrinks mid-edge handles to 15.
     */
    private float radius = 30.0F;
    private float hitPadding = 10.0F;

    private StickerIcon.IconPosition position;

    public StickerIcon(Drawable drawable, StickerIcon.IconPosition position) {
        super(drawable);
        this.position = position;
        if (position == StickerIcon.IconPosition.BottomMid || position == StickerIcon.IconPosition.LeftMid || position == StickerIcon.IconPosition.RightMid || position == StickerIcon.IconPosition.TopMid) {
            this.radius = 15.0F;
        }

    }

    public float getX() {
        return this.centerX;
    }

    public void setX(float x) {
        this.centerX = x;
    }

    /**
     * The circle is placed by centerX and centerY, while the drawable is placed by the inherited
     * draw matrix, so the two are positioned independently.
     */
    public void drawIcon(Canvas canvas, Paint paint) {
        canvas.drawCircle(this.centerX, this.centerY, this.radius, paint);
        super.draw(canvas);
    }

    public void setTouchListener(StickerTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // With no listener set, each touch phase is ignored.
        if (this.touchListener != null) {
            this.touchListener.onActionDown(stickerView, event);
        }

    }

    public float getY() {
        return this.centerY;
    }

    public void setY(float y) {
        this.centerY = y;
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onActionMove(stickerView, event);
        }

    }

    public StickerIcon.IconPosition getPosition() {
        return this.position;
    }

    public float getRadius() {
        return this.radius;
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onActionUp(stickerView, event);
        }

    }

    public static enum IconType {
        /**
         * Zoom is the only type that acts during move, transforming the current sticker on each
         * move event; on up it notifies the operation listener if one is set.
         */
        ZoomIn(StickerResources.DrawableIds.ico_zoom_black, StickerIcon.IconPosition.RightBottom, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.transformCurrentSticker(event);
            }
        }, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                if (stickerView.getOperationListener() != null) {
                    stickerView.getOperationListener().onStickerZoomed(stickerView.getCurrentSticker());
                }

            }
        }),
        /**
         * Delete and the types below it have no down or move handler, so each acts once per touch,
         * on up.
         */
        Delete(StickerResources.DrawableIds.ico_delete_black, StickerIcon.IconPosition.LeftTop, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.removeCurrentSticker();
            }
        }),
        Flip(StickerResources.DrawableIds.ico_flip_black, StickerIcon.IconPosition.RightTop, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.flipCurrentSticker(StickerView.FlipDirection.Horizontal);
            }
        }),
        /**
         * The four perspective types pass the same magnitude: negative for left and up, positive
         * for right and down, with true for the left and right pair and false for the top and
         * bottom pair.
         */
        LeftPerspective(StickerResources.DrawableIds.ico_left_black, StickerIcon.IconPosition.LeftMid, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.tiltCurrentSticker(-0.06544985F, true);
            }
        }),
        RightPerspective(StickerResources.DrawableIds.ico_right_black, StickerIcon.IconPosition.RightMid, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.tiltCurrentSticker(0.06544985F, true);
            }
        }),
        UpPerspective(StickerResources.DrawableIds.ico_top_black, StickerIcon.IconPosition.TopMid, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.tiltCurrentSticker(-0.06544985F, false);
            }
        }),
        DownPerspective(StickerResources.DrawableIds.ico_bottom_black, StickerIcon.IconPosition.BottomMid, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.tiltCurrentSticker(0.06544985F, false);
            }
        }),
        OtherSetting(StickerResources.DrawableIds.ico_setting_black, StickerIcon.IconPosition.LeftBottom, null, null, new IconEventHandler() {
            @Override
            public void onAction(StickerView stickerView, MotionEvent event) {
                stickerView.notifySettingClicked();
            }
        });

        private static final String TAG = "DefaultIconType";
        private final StickerTouchListener iconEventProxy;
        private final int picture;
        private final StickerIcon.IconPosition position;
        private final StickerIcon.IconEventHandler onActionDown;
        private final StickerIcon.IconEventHandler onActionMove;
        private final StickerIcon.IconEventHandler onActionUp;

        private IconType(int picture, StickerIcon.IconPosition position, StickerIcon.IconEventHandler onActionDown, StickerIcon.IconEventHandler onActionMove, StickerIcon.IconEventHandler onActionUp) {
            // The proxy reads the handler fields when an event arrives, not when it is built, so
            // creating it before they are assigned below is harmless; a null handler makes that
            // phase a no-op.
            this.iconEventProxy = new StickerTouchListener() {
                @Override
                public void onActionDown(StickerView stickerView, MotionEvent event) {
                    if (IconType.this.onActionDown != null) {
                        IconType.this.onActionDown.onAction(stickerView, event);
                    }

                }

                @Override
                public void onActionMove(StickerView stickerView, MotionEvent event) {
                    if (IconType.this.onActionMove != null) {
                        IconType.this.onActionMove.onAction(stickerView, event);
                    }

                }

                @Override
                public void onActionUp(StickerView stickerView, MotionEvent event) {
                    if (IconType.this.onActionUp != null) {
                        IconType.this.onActionUp.onAction(stickerView, event);
                    }

                }
            };
            this.picture = picture;
            this.position = position;
            this.onActionDown = onActionDown;
            this.onActionMove = onActionMove;
            this.onActionUp = onActionUp;
        }

        /**
         * Each call loads a new drawable and builds a new icon, but every icon of one type shares
         * the same proxy and handlers.
         */
        public StickerIcon constructIcon(Context context) {
            StickerIcon icon = new StickerIcon(context.getResources().getDrawable(this.picture), this.position);
            icon.setTouchListener(this.iconEventProxy);
            return icon;
        }
    }

    /**
     * The x and y arrays hold indices into a points array laid out as x0, y0, x1, y1 up to index
     * 7: corners pick one pair and mid positions pick two. For points {0,0, 100,0, 0,50, 100,50},
     * LeftMid gives x = (0+0)/2 = 0 and y = (0+50)/2 = 25.
     */
    public static enum IconPosition {
        LeftTop(new int[]{0}, new int[]{1}),
        RightTop(new int[]{2}, new int[]{3}),
        LeftBottom(new int[]{4}, new int[]{5}),
        RightBottom(new int[]{6}, new int[]{7}),
        LeftMid(new int[]{0, 4}, new int[]{1, 5}),
        RightMid(new int[]{2, 6}, new int[]{3, 7}),
        TopMid(new int[]{0, 2}, new int[]{1, 3}),
        BottomMid(new int[]{4, 6}, new int[]{5, 7});

        private final int[] x;
        private final int[] y;

        private IconPosition(int[] x, int[] y) {
            this.x = x;
            this.y = y;
        }

        // Averages the selected coordinates of the corner points array.
        private float calculatePosition(float[] points, boolean horizontal) {
            // points needs at least eight entries, since the indices reach 7.
            int[] indices = horizontal ? this.x : this.y;
            int count = indices.length;
            float sum = 0.0F;

            for (int i = 0; i < count; ++i) {
                sum += points[indices[i]];
            }

            return sum / indices.length;
        }

        public float calculateX(float[] points) {
            return this.calculatePosition(points, true);
        }

        public float calculateY(float[] points) {
            return this.calculatePosition(points, false);
        }
    }

    /**
     * Single callback shape for one touch phase of an icon type.
     */
    private interface IconEventHandler {
        void onAction(StickerView stickerView, MotionEvent event);
    }
}
