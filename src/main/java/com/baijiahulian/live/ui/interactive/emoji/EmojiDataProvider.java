/*
 * Builds the data behind a tabbed emoji picker. attachRoom stores the room router and copies the
 * loader's local emojis into expression models. When groups are present, it also turns each group
 * into its own list, title and icon url. Every list is reordered by interleaveRows so a two-row
 * horizontal grid shows the first half on the top row and the second half below. The getters
 * return the built lists, or new empty ones before attachRoom has filled them, and the page size
 * is rows times columns from the EmojiGridConfig host.
 */
package com.baijiahulian.live.ui.interactive.emoji;

import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.interactive.InteractiveRouter;
import com.valravia.android.zenberix_basesdk.Emoji.EmojiLoader;
import com.valravia.android.zenberix_basesdk.Emoji.LocalEmojiModel;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.imodels.IExpressionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiDataProvider implements EmojiDataSource {

    /**
     * Item index that getCurrentPage divides by pageSize to get a page number.
     */
    private int currentIndex;

    private EmojiGridConfig host;

    private InteractiveRouter liveRoom;

    private List<IExpressionModel> emojis;

    /**
     * Emojis per page, rows times columns, so 2 rows by 8 columns gives 16; it must be non-zero
     * for getCurrentPage.
     */
    private int pageSize;

    /**
     * Group titles and icon urls are kept in the same order, so index i of each describes pager
     * page i + 1.
     */
    private List<String> titles;
    private List<String> urls;

    private Map<String, LiveConstants.EmojiGroup> emojiGroups;

    /**
     * Interleaved emoji list for each group, keyed by the group's title.
     */
    private Map<String, List<IExpressionModel>> groupedEmojis;

    EmojiDataProvider(EmojiGridConfig host) {
        this.host = host;
        pageSize = host.getRowCount() * host.getSpanCount();
    }

    /**
     * Reorders the list so that the first and second half alternate,
     * matching the two-row horizontal grid.
     */
    private List<IExpressionModel> interleaveRows(List<IExpressionModel> emojis) {
        int last = emojis.size();
        List<IExpressionModel> interleaved = new ArrayList<>();
        // An empty input yields null rather than an empty list.
        if (last == 0) return null;
        // mid is the top-half size rounded up. For 5 items mid is 3: the loop pairs 0 with 3 and 1
        // with 4, then adds 2, giving 0,3,1,4,2. For 4 items mid is 2, giving 0,2, then 1, then 3.
        int mid = (last + 1) / 2;
        for (int i=0; i<mid-1; i++) {
            interleaved.add(emojis.get(i));
            interleaved.add(emojis.get(i+mid));
        }
        interleaved.add(emojis.get(mid-1));
        if (last % 2 == 0) interleaved.add(emojis.get(last-1));
        return interleaved;
    }

    /**
     * For each group, copies its emojis into fresh LPExpressionModel objects and stores an
     * interleaved list under the group's title. Titles and icon urls are appended in map iteration
     * order, so both lists stay index-aligned.
     */
    private void buildGroups(Map<String, LiveConstants.EmojiGroup> emojiGroups) {
        groupedEmojis = new HashMap<>();
        titles = new ArrayList<>();
        urls = new ArrayList<>();
        for (Map.Entry<String, LiveConstants.EmojiGroup> entry : emojiGroups.entrySet()) {
            List<IExpressionModel> tmpEmojis = new ArrayList<>();
            List<LPExpressionModel> roomEmojis = new ArrayList<>();
            LiveConstants.EmojiGroup emojiGroup = entry.getValue();
            for (int i = 0; i < emojiGroup.emojis.size(); i++) {
                LPExpressionModel expressionModel = new LPExpressionModel();
                expressionModel.name = emojiGroup.emojis.get(i).name;
                expressionModel.url = emojiGroup.emojis.get(i).url;
                expressionModel.key = emojiGroup.emojis.get(i).key;
                expressionModel.text = emojiGroup.emojis.get(i).text;
                expressionModel.nameEn = emojiGroup.emojis.get(i).nameEn;
                tmpEmojis.add(expressionModel);
                roomEmojis.add(expressionModel);
            }
            tmpEmojis = interleaveRows(tmpEmojis);
            // The chat view model gets the list in its original order, once per group with only
            // that group's emojis.
            liveRoom.getLiveRoom().getChatVM().setExpressions(roomEmojis);
            groupedEmojis.put(entry.getKey(), tmpEmojis);
            titles.add(entry.getKey());
            urls.add(emojiGroup.iconUrl);
        }
    }

    @Override
    public Map<String, List<IExpressionModel>> getGroupedEmojis() {
        // Returns a new empty map until groups are built, so callers never get null; otherwise it
        // returns the internal map itself.
        if (groupedEmojis == null) return new HashMap<>();
        return groupedEmojis;
    }

    @Override
    public void attachRoom(InteractiveRouter liveRoom) {
        // Stored before buildGroups runs, because buildGroups reaches the chat view model through
        // this router.
        this.liveRoom = liveRoom;
        emojis = loadLocalEmojis();
        // Skipped when the loader gave null or nothing, so emojis can stay null and getEmojis
        // falls back to an empty list.
        if (emojis != null && emojis.size() != 0) emojis = interleaveRows(emojis);
        if (emojiGroups != null && emojiGroups.size() != 0) buildGroups(emojiGroups);
    }

    @Override
    public int getPageCount() {
        // One page for the local emojis plus one per group, so 3 groups give 4 pages.
        if (groupedEmojis == null) return 1;
        return groupedEmojis.size() + 1;
    }

    /**
     * Copies each loader entry field by field into an LPExpressionModel, keeping loader order, and
     * returns null when the loader returns null.
     */
    public List<IExpressionModel> loadLocalEmojis() {
        List<LocalEmojiModel> modelList = EmojiLoader.getListEmoji(true);
        if (modelList != null) {
            List<IExpressionModel> expressionModelList = new ArrayList<>();
            for (int i = 0; i < modelList.size(); i++) {
                LPExpressionModel expressionModel = new LPExpressionModel();
                LocalEmojiModel model = modelList.get(i);
                expressionModel.key = model.getKey();
                expressionModel.name = model.getName();
                expressionModel.url = model.getUrl();
                expressionModel.nameEn = model.getNameEn();
                expressionModel.text = model.getText();
                expressionModelList.add(expressionModel);
            }
            return expressionModelList;
        }
        return null;
    }

    @Override
    public List<String> getTitles() {
        // Same empty-list fallback as getGroupedEmojis; the same holds for getEmojis and getUrls.
        if (titles == null) return new ArrayList<>();
        return titles;
    }

    @Override
    public List<IExpressionModel> getEmojis() {
        if (emojis == null) return new ArrayList<>();
        return emojis;
    }

    @Override
    public void updatePageSize() {
        // Rereads the host, whose row or column count may have changed, as after a configuration
        // change.
        pageSize = host.getRowCount() * host.getSpanCount();
    }

    @Override
    public int getCurrentPage() {
        // Integer division: with 16 per page, index 35 is page 2.
        return currentIndex / pageSize;
    }

    @java.lang.Override
    public List<java.lang.String> getUrls() {
        if (urls == null) return new ArrayList<>();
        return urls;
    }
}
