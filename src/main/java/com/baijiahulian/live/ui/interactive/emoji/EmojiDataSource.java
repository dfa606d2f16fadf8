/*
 * Contract between the emoji fragment and its provider: attachRoom loads the data, the getters
 * supply tab titles, icon urls and emoji lists, and updatePageSize with getCurrentPage track
 * paging.
 */
package com.baijiahulian.live.ui.interactive.emoji;

import com.baijiahulian.live.ui.base.BasePresenter;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.zenberix.livecore.models.imodels.IExpressionModel;

import java.util.List;
import java.util.Map;

public interface EmojiDataSource extends BasePresenter {
    void attachRoom(InteractiveRouter liveRoom);
    List<String> getTitles();
    int getPageCount();
    List<IExpressionModel> getEmojis();
    Map<String, List<IExpressionModel>> getGroupedEmojis();
    void updatePageSize();
    int getCurrentPage();
    List<String> getUrls();
}
