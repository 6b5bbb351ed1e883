package com.fentedex.cfilter.gl.node;

/**
 * A slot for a runnable. It can be used to store
 * one action has been added to the queue.
 *
 */
public class RunnableSlot {
	/**
	 * The action.
	 */
    public Runnable action;
}
