/*
 * Mirrors the styleable resources of five custom views (HaloView, IncNumTextView, MagicWhirlView,
 * SoundWaveView, VideoGridView) as static fields. For each view, an int[] field holds the
 * attribute set to pass to obtainStyledAttributes, and each int field holds an index into the
 * TypedArray that call returns. The Java names drop the lr_ prefix that the attribute resources
 * carry, so HaloView_autoStart reads R.styleable.HaloView_lr_autoStart.
 */
package com.baijiahulian.live.ui;

import com.zenberix.livecore.R;

/** The live room UI's styleable resources, as R holds them. */
public final class StyleableIds {
    /**
     * The int[] fields hold the very arrays R.styleable holds, not copies, so any write to their
     * elements would change what R exposes to every other reader.
     */
    public static final int[] HaloView = R.styleable.HaloView;
    /**
     * An index is valid only against the TypedArray obtained with its own view's array;
     * HaloView_autoStart, for instance, must be read from a TypedArray built from HaloView, not
     * from MagicWhirlView.
     */
    public static final int HaloView_autoStart = R.styleable.HaloView_lr_autoStart;
    public static final int HaloView_baseRadius = R.styleable.HaloView_lr_baseRadius;
    public static final int HaloView_endColor = R.styleable.HaloView_lr_endColor;
    public static final int HaloView_interval = R.styleable.HaloView_lr_interval;
    public static final int HaloView_ringCount = R.styleable.HaloView_lr_ringCount;
    public static final int HaloView_ringSpacing = R.styleable.HaloView_lr_ringSpacing;
    public static final int HaloView_startColor = R.styleable.HaloView_lr_startColor;
    public static final int[] IncNumTextView = R.styleable.IncNumTextView;
    public static final int IncNumTextView_fillColor = R.styleable.IncNumTextView_lr_fillColor;
    public static final int IncNumTextView_strokeColor = R.styleable.IncNumTextView_lr_strokeColor;
    public static final int[] MagicWhirlView = R.styleable.MagicWhirlView;
    /**
     * MagicWhirlView_autoStart and HaloView_autoStart come from different styleables, so their
     * index values need not match even though the attribute names look alike.
     */
    public static final int MagicWhirlView_autoStart = R.styleable.MagicWhirlView_lr_autoStart;
    public static final int MagicWhirlView_dotSize = R.styleable.MagicWhirlView_lr_dotSize;
    public static final int MagicWhirlView_progressColor = R.styleable.MagicWhirlView_lr_progressColor;
    public static final int MagicWhirlView_size = R.styleable.MagicWhirlView_lr_size;
    public static final int MagicWhirlView_strokeColor = R.styleable.MagicWhirlView_lr_strokeColor;
    public static final int MagicWhirlView_strokeWidth = R.styleable.MagicWhirlView_lr_strokeWidth;
    public static final int[] SoundWaveView = R.styleable.SoundWaveView;
    public static final int SoundWaveView_autoStart = R.styleable.SoundWaveView_lr_autoStart;
    public static final int SoundWaveView_barCount = R.styleable.SoundWaveView_lr_barCount;
    public static final int SoundWaveView_barWidth = R.styleable.SoundWaveView_lr_barWidth;
    public static final int SoundWaveView_cornerRadius = R.styleable.SoundWaveView_lr_cornerRadius;
    public static final int SoundWaveView_maxBarHeight = R.styleable.SoundWaveView_lr_maxBarHeight;
    public static final int SoundWaveView_maxProgress = R.styleable.SoundWaveView_lr_maxProgress;
    public static final int SoundWaveView_minBarHeight = R.styleable.SoundWaveView_lr_minBarHeight;
    public static final int SoundWaveView_progress = R.styleable.SoundWaveView_lr_progress;
    public static final int SoundWaveView_progressBgColor = R.styleable.SoundWaveView_lr_progressBgColor;
    public static final int SoundWaveView_progressColor = R.styleable.SoundWaveView_lr_progressColor;
    public static final int SoundWaveView_speedLevel = R.styleable.SoundWaveView_lr_speedLevel;
    public static final int[] VideoGridView = R.styleable.VideoGridView;
    public static final int VideoGridView_fixedSize = R.styleable.VideoGridView_lr_fixedSize;
    public static final int VideoGridView_maxChildCount = R.styleable.VideoGridView_lr_maxChildCount;
    public static final int VideoGridView_spacing = R.styleable.VideoGridView_lr_spacing;

    /**
     * No instances, since every member is a static id.
     */
    private StyleableIds() {
    }
}
