package com.zenberix.playback.ui.activity;

import androidx.appcompat.app.b_2;

/**
 * Declares no members of its own; all behaviour comes from its base class.
 */
public class VideoActivity extends b_2 {
}
