/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package com.zenberix.playback.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class VideoActivity extends AppCompatActivity {
}
