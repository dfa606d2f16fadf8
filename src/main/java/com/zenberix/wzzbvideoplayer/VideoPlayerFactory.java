/*
 * Collects player options in a Builder and turns them into a configured player in build(). build
 * requires a context and applies the options in a fixed order: it constructs the player with the
 * chosen type, enables breakpoint memory, sets background audio, sets looping, and finally
 * registers the player with a lifecycle. Each call to build creates a separate player from the
 * builder's current settings.
 */
package com.zenberix.wzzbvideoplayer;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.zenberix.wzzbvideoplayer.player.PlayerType;

/**
 * Builds a ZenbeRixVideoPlayer (ZenbeRixVideoPlayerImpl is package-private).
 */
public class VideoPlayerFactory {

    public static class Builder {
        private Context context;
        /**
         * IJKPlayer is used when setPlayerType is never called. The three boolean options all
         * start as false.
         */
        private PlayerType playerType = PlayerType.IJKPlayer;
        private boolean supportBreakPointPlay;
        private boolean supportBackgroundAudio;
        private boolean supportLooping;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPlayerType(PlayerType playerType) {
            this.playerType = playerType;
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support) {
            this.supportBreakPointPlay = support;
            return this;
        }

        public Builder setSupportBackgroundAudio(boolean support) {
            this.supportBackgroundAudio = support;
            return this;
        }

        public Builder setSupportLooping(boolean support) {
            this.supportLooping = support;
            return this;
        }

        public ZenbeRixVideoPlayer build() {
            // A missing context throws before any player is created.
            if (context == null) {
                throw new IllegalStateException("context is null, call setContext first!");
            }
            ZenbeRixVideoPlayerImpl player = new ZenbeRixVideoPlayerImpl(context, playerType);
            // Breakpoint memory and looping are only switched on when requested.
            // supportBackgroundAudio is always called, even with false, so the player gets an
            // explicit value for that option on every build.
            if (supportBreakPointPlay) {
                player.enableBreakPointMemory(context);
            }
            player.supportBackgroundAudio(supportBackgroundAudio);
            if (supportLooping) {
                player.supportLooping(true);
            }
            // An activity (or other lifecycle owner) context pauses, resumes and releases the player
            // with its lifecycle.
            if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(player);
            }
            return player;
        }
    }
}
