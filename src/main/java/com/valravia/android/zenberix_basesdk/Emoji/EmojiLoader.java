package com.valravia.android.zenberix_basesdk.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in emoji set of the live chat. Their images are the app's assets under emoji/; the text
 * of each is its name in brackets, as chat messages carry it.
 */
public class EmojiLoader {
    private static final String[][] EMOJIS = {
            {"smile", "微笑", "Smile"}, {"laugh", "大笑", "Laugh"}, {"like", "点赞", "Like"},
            {"clap", "鼓掌", "Clap"}, {"flower", "鲜花", "Flower"}, {"heart", "爱心", "Heart"},
            {"ok", "好的", "OK"}, {"question", "疑问", "Question"}, {"shy", "害羞", "Shy"},
            {"cry", "流泪", "Cry"}, {"sweat", "流汗", "Sweat"}, {"bye", "再见", "Bye"},
    };

    /**
     * @param withText whether each emoji carries its text form ("[name]")
     */
    public static List<LocalEmojiModel> getListEmoji(boolean withText) {
        List<LocalEmojiModel> list = new ArrayList<>();
        for (String[] e : EMOJIS) {
            list.add(new LocalEmojiModel(e[0], e[1], e[2], withText ? "[" + e[1] + "]" : "",
                    "file:///android_asset/emoji/" + e[0] + ".png"));
        }
        return list;
    }
}
