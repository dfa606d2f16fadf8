// Stand-in for the service-account menus of ei-serve-management-logic (serviceMenu/*): each service account
// (ContactBackend's list) has a menu bar of entries that either send a message (resource type 1), open a page
// (type 2) or open a list of sub-entries (type 0). A "send a message" entry makes the service account send the
// user that resource, an article card, over the IM, as the server does.
package backend;

import com.alibaba.fastjson.JSON;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServiceMenuBackend {

    /** Type number of the service-account message (CustomAttachmentType.ServiceNum). */
    private static final int SERVICE_MESSAGE = 20;
    private static final int TYPE_SUBMENU = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_PAGE = 2;

    private ServiceMenuBackend() {
    }

    private static String imCodeOf(String serviceNumber) {
        for (Map<String, Object> s : ContactBackend.searchServices("")) {
            if (serviceNumber.equals(s.get("serviceNumber"))) return (String) s.get("serviceImCode");
        }
        return null;
    }

    private static Map<String, Object> entry(String name, int order, long resourceId, int type, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("menuName", name);
        m.put("displayOrder", order);
        m.put("resourceId", resourceId);
        m.put("resourceType", type);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("urlText", url);
        m.put("resourceUrl", u);
        return m;
    }

    /** The menu bar of a service account: news (a message), and "more" with a guide (a message) and the help page. */
    static Map<String, Object> menus(String serviceNumber) {
        if (imCodeOf(serviceNumber) == null) throw new LocalBackend.Fail(4001, "no such service account");
        long base = Math.abs((long) serviceNumber.hashCode()) % 1000 * 10;
        Map<String, Object> more = entry("More", 2, 0, TYPE_SUBMENU, null);
        List<Map<String, Object>> inner = new ArrayList<>();
        inner.add(entry("Guide", 1, base + 2, TYPE_MESSAGE, null));
        inner.add(entry("Help page", 2, 0, TYPE_PAGE, PlaybackBackend.base() + "h5/help.html"));
        more.put("innerMenus", inner);
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(entry("News", 1, base + 1, TYPE_MESSAGE, null));
        out.add(more);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("outMenus", out);
        return m;
    }

    private static String title(long resourceId) {
        return resourceId % 10 == 1 ? "This week's news" : "Getting started";
    }

    static void register() {
        LocalBackend.route("ei-serve-management-logic/serviceMenu/listAllMenus", req -> menus(req.str("serviceNumber")));
        LocalBackend.route("ei-serve-management-logic/serviceMenu/sendMessage", req -> {
            String service = req.str("serviceImCode");
            String to = req.str("imCode");
            long resourceId = Long.parseLong(req.str("resourceId"));
            if (service == null || to == null) throw new LocalBackend.Fail(4002, "missing account");
            Map<String, Object> article = new LinkedHashMap<>();
            article.put("serviceNumberImCode", service);
            article.put("title", title(resourceId));
            article.put("summary", "From the service account's menu");
            article.put("picUrl", "");
            article.put("postUrl", PlaybackBackend.base() + "h5/help.html");
            article.put("resourceId", String.valueOf(resourceId));
            article.put("displayOrder", 1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("entryList", Collections.singletonList(article));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("type", SERVICE_MESSAGE);
            json.put("data", data);
            MsgAttachment attachment = new CustomAttachParser().parse(JSON.toJSONString(json));
            IMMessage message = MessageBuilder.createCustomMessage(to, SessionTypeEnum.P2P, title(resourceId), attachment);
            return StandInIM.send(service, message).getUuid(); // the sent message's id
        });
    }
}
