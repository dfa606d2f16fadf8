/*
 * Callback that receives a tapped emoji and a label for the tab it came from.
 */
package com.baijiahulian.live.ui.interactive.emoji;

import com.zenberix.livecore.models.imodels.IExpressionModel;

public interface EmojiSelectListener {
    void onEmojiSelected(IExpressionModel emoji,String source);
}
