/*
 * Grid dimensions that the provider multiplies to get emojis per page.
 */
package com.baijiahulian.live.ui.interactive.emoji;

public interface EmojiGridConfig {
    int getSpanCount();
    int getRowCount();
}
