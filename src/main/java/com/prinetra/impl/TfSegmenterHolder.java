/*
 * Hands out one TfSegmenterImpl, created on first request; synchronized so concurrent callers
 * share the same one.
 */
package com.prinetra.impl;

class TfSegmenterHolder {

  private static final Boolean DEBUG = false;

  private static TfSegmenter instance = null;

  public synchronized static TfSegmenter getInstance() {
    if (instance != null) {
      return instance;
    }

    instance = new TfSegmenterImpl();
    return instance;
  }
}
