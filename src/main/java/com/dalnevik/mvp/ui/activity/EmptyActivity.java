/*
 * Closes itself in onCreate right after the superclass setup, so it shows no screen.
 */
package com.dalnevik.mvp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EmptyActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
 
  }
}
