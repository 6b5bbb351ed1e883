/*
 * Receives the new frame width and height each time FilterProgram.setFrameSize runs.
 */
package com.fentedex.cfilter.sentence;

public interface SizeListener
{
    void onSizeChanged(int width, int height);
}
