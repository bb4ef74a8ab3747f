/*
 * Stands in for the app's content API (news.newsapp.example: ApiUrls, user.service.CommunityApi, UserProfileApi,
 * the loaders and the GetApiUseCase callers). Every request is a POST with its parameters in the query string (or a
 * multipart body for uploads); answers are {code,message,data} with data shaped as the bean the app decodes it into
 * (Gson field names). Everything is computed from State. Part of the server stand-in, test code only.
 */
package com.nornedex.stubserver;

import com.nornedex.stubserver.State.Comment;
import com.nornedex.stubserver.State.Message;
import com.nornedex.stubserver.State.Moment;
import com.nornedex.stubserver.State.Operate;
import com.nornedex.stubserver.State.Region;
import com.nornedex.stubserver.State.Special;
import com.nornedex.stubserver.State.Topic;
import com.nornedex.stubserver.State.TopicClass;
import com.nornedex.stubserver.State.User;
import com.nornedex.stubserver.StubServer.Part;
import com.nornedex.stubserver.StubServer.Reply;
import com.nornedex.stubserver.StubServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static com.nornedex.stubserver.StubServer.Json.obj;

class ContentApi {

    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    static final int PAGE_SIZE = 10;
    static final String NEWS = "http://news.newsapp.example/";

    private final State s;

    ContentApi(State state) {
        this.s = state;
    }

    Reply handle(Request r) {
        switch (r.path) {
            // ---- topics
            case "v2/medium/main": return topicClasses(r);
            case "v2/topic/recommend": return recommendedTopics(r);
            case "api/topic/main": return topicsOfClass(r);
            case "v2/topic/main": return topicRanking(r);
            case "api/topic/detail": return topicDetail(r);
            case "api/topic/sub": return subscribe(r, true);
            case "api/topic/unsub": return subscribe(r, false);
            case "api/topic/synch": return syncTopics(r);
            case "v2/user/my/follow": return followedTopics(r);
            case "api/user/mysub": return subscribedTopics(r);
            case "v2/push/add": return push(r, true);
            case "v2/push/remove": return push(r, false);
            // ---- feeds and moments
            case "v2/medium/hot": return hotFeed(r);
            case "v2/medium/focus": return focusFeed(r);
            case "api/medium/detail": return momentDetail(r);
            case "api/medium/like": return likeMoment(r, true);
            case "api/medium/unlike": return likeMoment(r, false);
            case "v2/medium/report": return reportMoment(r);
            case "v2/medium/remove": return removeMoment(r);
            case "v2/medium/ballot": return vote(r);
            case "v2/medium/add": return publish(r);
            case "v2/common/image/add": return uploadImage(r);
            // ---- comments
            case "api/comment/get": return comments(r);
            case "api/comment/detail": return subComments(r);
            case "api/comment/add": return addComment(r);
            case "api/comment/like": return likeComment(r);
            case "api/comment/report": return reportComment(r);
            // ---- search
            case "v2/search/hot": return Reply.ok(obj("list", s.hotWords, "meta", meta(1, s.hotWords.size(), s.hotWords.size())));
            case "v2/search/suggest": return suggest(r);
            case "v2/topic/search": return searchTopics(r);
            case "v2/content/search": return searchContent(r);
            case "v2/multiple/search": return searchAll(r);
            // ---- users
            case "api/user/homepage": return homepage(r);
            case "v2/user/my/publish": return published(r);
            case "v2/user/follow": return follow(r, true);
            case "v2/user/unfollow": return follow(r, false);
            case "v2/user/my/fans": return fans(r, true);
            case "v2/user/my/idols": return fans(r, false);
            case "api/user/mylike": return liked(r);
            case "v2/user/message/main": return messages(r);
            case "api/user/message/main": return messageCount(r);
            case "api/user/get": return userInfo(r);
            case "api/user/avatar": return userImage(r, "avatar");
            case "api/user/cover": return userImage(r, "cover");
            case "api/user/nickname": return editUser(r, "nickname");
            case "api/user/slogan": return editUser(r, "slogan");
            case "api/user/set": return editUser(r, null);
            case "api/user/location/get": return Reply.ok(regions());
            // ---- rewards
            case "v2/integral/operate/main": return menuOperate(r);
            case "v2/integral/packet/main": return redPacket(r);
            case "v2/integral/packet/add": return claimRedPacket(r);
            case "v2/integral/wallet/info": return wallet(r, false);
            case "v2/integral/wallet/read": return wallet(r, true);
            // ---- feedback
            case "v2/feedback/add": return addFeedback(r);
            default:
                if (r.path.startsWith("v2/integral/daily/")) {
                    return dailyReward(r, r.path.substring("v2/integral/daily/".length()));
                }
                return Reply.json(404, obj("code", 404, "message", "no such api: " + r.path));
        }
    }

    // =============================================================================================== topics

    private Reply topicClasses(Request r) {
        List<Object> classes = new ArrayList<>();
        for (TopicClass c : s.topicClasses) {
            classes.add(topicClass(c));
        }
        List<Object> local = new ArrayList<>();
        if (s.localClass != null) {
            local.add(topicClass(s.localClass));
        }
        return Reply.ok(obj("local", local, "list", classes, "banner", links(s.banners), "top", links(s.icons),
                "meta", meta(1, classes.size(), classes.size())));
    }

    private Reply recommendedTopics(Request r) {
        String viewer = viewer(r);
        List<Object> groups = new ArrayList<>();
        int order = 0;
        for (TopicClass c : s.topicClasses) {
            List<Object> cards = new ArrayList<>();
            for (Topic t : s.topics) {
                if (c.id.equals(t.cateId)) {
                    cards.add(topicCard(t, viewer));
                }
            }
            groups.add(obj("id", c.id, "order", ++order, "cateName", c.cateName, "status", 1, "img", c.img, "list", cards));
        }
        return paged(groups, r, PAGE_SIZE);
    }

    /** Topics of one class (cid), sorted by type: hot (most subscribed) or the class order. */
    private Reply topicsOfClass(Request r) {
        List<Topic> found = new ArrayList<>();
        for (Topic t : s.topics) {
            if (!r.has("cid") || r.p("cid").equals(t.cateId)) {
                found.add(t);
            }
        }
        sortTopics(found, r.p("type"));
        return topicPage(found, r, null);
    }

    /** Rankings: type hot (most subscribed), new (newest), special (the topics of special_id). */
    private Reply topicRanking(Request r) {
        String type = r.p("type");
        List<Topic> found = new ArrayList<>();
        State.TopBg bg = s.topBg.get(type);
        if ("special".equals(type)) {
            Special sp = special(r.p("special_id"));
            if (sp == null) {
                return Reply.error(404, "专题不存在");
            }
            for (String id : sp.topics) {
                found.add(s.topic(id));
            }
            bg = new State.TopBg();
            bg.text = sp.desc;
            bg.images = sp.img;
        } else {
            found.addAll(s.topics);
            sortTopics(found, type);
        }
        return topicPage(found, r, bg);
    }

    private Reply topicDetail(Request r) {
        Topic t = s.topic(r.p("tid"));
        if (t == null) {
            return Reply.error(404, "主题站不存在");
        }
        String viewer = viewer(r);
        List<Moment> list = new ArrayList<>();
        for (Moment m : visibleMoments()) {
            if (m.topicId.equals(t.id)) {
                list.add(m);
            }
        }
        sortMoments(list, "hot".equals(r.p("sort")));
        Page<Moment> page = page(list, r, PAGE_SIZE);
        User u = s.user(viewer);
        Map<String, Object> topic = obj("id", t.id, "topicName", t.topicName, "desc", t.desc, "cateId", t.cateId,
                "icon", image(t.icon), "count", obj("sub", subscribers(t), "like", 0, "comment", 0),
                "message_status", u != null && u.pushTopics.contains(t.id), "format", t.format, "status", 1,
                "order", t.order, "ctime", "主题站创建于 " + format("yyyy-MM-dd", t.ctime));
        Operate op = operate("topic");
        Map<String, Object> operate = op == null ? null
                : obj("id", op.id, "img", op.img, "uri", op.uri, "name", op.title, "order", op.location, "show", true);
        return Reply.ok(obj("topic", topic, "content", obj("list", cards(page.items, viewer), "meta", page.meta),
                "cardWithFlow", flow("topic"), "operate", operate));
    }

    private Reply subscribe(Request r, boolean on) {
        User u = s.user(r.p("uid"));
        Topic t = s.topic(r.p("tid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (t == null) {
            return Reply.error(404, "主题站不存在");
        }
        if (on) {
            u.subscribed.add(t.id);
        } else {
            u.subscribed.remove(t.id);
            u.pushTopics.remove(t.id);
        }
        return Reply.json(200, obj("code", 200, "message", on ? "订阅成功" : "已取消订阅"));
    }

    /** Merges the device's topics (tid, comma-separated) into the user's (or the device's) and answers the whole set. */
    private Reply syncTopics(Request r) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : r.p("tid").split(",")) {
            if (s.topic(id.trim()) != null) {
                ids.add(id.trim());
            }
        }
        User u = s.user(r.p("uid"));
        Set<String> all;
        if (u != null) {
            u.subscribed.addAll(ids);
            if (r.has("jpush_id")) {
                u.jpushId = r.p("jpush_id");
            }
            all = u.subscribed;
        } else {
            String device = r.p("jpush_id");
            all = s.deviceTopics.get(device);
            if (all == null) {
                all = new LinkedHashSet<>();
                s.deviceTopics.put(device, all);
            }
            all.addAll(ids);
        }
        List<Object> cards = new ArrayList<>();
        for (String id : all) {
            Map<String, Object> card = topicCard(s.topic(id), r.p("uid"));
            card.put("subscribe", 1);
            cards.add(card);
        }
        return Reply.ok(cards);
    }

    private Reply followedTopics(Request r) {
        return subscribedOf(r, r.p("uid"));
    }

    private Reply subscribedTopics(Request r) {
        return subscribedOf(r, r.p("uid"));
    }

    private Reply subscribedOf(Request r, String uid) {
        User u = s.user(uid);
        List<Topic> found = new ArrayList<>();
        if (u != null) {
            for (String id : u.subscribed) {
                found.add(0, s.topic(id));
            }
        }
        return topicPage(found, r, null);
    }

    private Reply push(Request r, boolean on) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (s.topic(r.p("tid")) == null) {
            return Reply.error(404, "主题站不存在");
        }
        if (on) {
            u.pushTopics.add(r.p("tid"));
        } else {
            u.pushTopics.remove(r.p("tid"));
        }
        return Reply.json(200, obj("code", 200, "message", on ? "已开启推送" : "已关闭推送"));
    }

    // =============================================================================================== feeds

    /** The hot feed: one day a page, newest day first, hottest first within the day, under a date head (tips). */
    private Reply hotFeed(Request r) {
        String viewer = viewer(r);
        Map<Integer, List<Moment>> days = new LinkedHashMap<>();
        List<Moment> all = visibleMoments();
        sortMoments(all, false);
        for (Moment m : all) {
            int day = daysAgo(m.ctime);
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<Moment>());
            }
            days.get(day).add(m);
        }
        List<Integer> order = new ArrayList<>(days.keySet());
        int page = Math.max(1, r.pInt("page", 1));
        List<Moment> items = page <= order.size() ? days.get(order.get(page - 1)) : new ArrayList<Moment>();
        sortMoments(items, true);
        int day = page <= order.size() ? order.get(page - 1) : 0;
        long date = System.currentTimeMillis() - day * 86400000L;
        Map<String, Object> tips = obj("text", day == 0 ? "今日热门 %d 条" : day == 1 ? "昨日热门 %d 条" : "往日热门 %d 条", "date",
                format("M月d日 EEEE", date), "day", day, "num", items.size());
        Map<String, Object> meta = obj("start", 0, "limit", items.size(), "total", all.size(), "page", page,
                "pages", order.size());
        return Reply.ok(obj("tips", tips, "content", cards(items, viewer), "recommend_topic", recommendTopics(viewer, null),
                "meta", meta, "cardWithFlow", flow("hot")));
    }

    /** The focus feed: moments of the topics in tid (the device's subscriptions), newest first. */
    private Reply focusFeed(Request r) {
        String viewer = viewer(r);
        Set<String> tids = new LinkedHashSet<>(Arrays.asList(r.p("tid").split(",")));
        List<Moment> list = new ArrayList<>();
        for (Moment m : visibleMoments()) {
            if (tids.contains(m.topicId)) {
                list.add(m);
            }
        }
        sortMoments(list, false);
        Page<Moment> page = page(list, r, PAGE_SIZE);
        Map<String, Object> tips = obj("num", list.size(), "app", "资讯", "info", "你关注的主题站有 " + list.size() + " 条动态");
        Map<String, Object> feedback = null;
        if (s.feedback != null) {
            feedback = obj("isShow", s.feedback.isShow && !list.isEmpty(), "id", s.feedback.id, "title", s.feedback.title,
                    "desc", s.feedback.desc, "image", s.feedback.image, "uri", s.feedback.uri, "type", s.feedback.type);
        }
        return Reply.ok(obj("tips", tips, "list", cards(page.items, viewer), "recommend_topic", recommendTopics(viewer, tids),
                "cardWithFlow", flow("focus"), "feedback", feedback, "meta", page.meta));
    }

    private Reply momentDetail(Request r) {
        Moment m = s.moment(r.p("cid"));
        if (m == null || m.removed) {
            return Reply.error(404, "内容不存在或已删除");
        }
        return Reply.ok(card(m, viewer(r)));
    }

    private Reply likeMoment(Request r, boolean like) {
        Moment m = s.moment(r.p("cid"));
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (m == null || m.removed) {
            return Reply.error(404, "内容不存在或已删除");
        }
        if (like && m.likedBy.add(u.uid)) {
            s.notify(m.uid, u.uid, "contentLike", "", m.id, null);
        } else if (!like) {
            m.likedBy.remove(u.uid);
        }
        return Reply.json(200, obj("code", 200, "message", like ? "点赞成功" : "已取消点赞"));
    }

    private Reply reportMoment(Request r) {
        if ("get".equals(r.p("type"))) {
            List<Object> list = new ArrayList<>();
            for (State.Reason reason : s.reportReasons) {
                list.add(obj("key", reason.key, "title", reason.title));
            }
            return Reply.ok(obj("list", list));
        }
        if (s.moment(r.p("cid")) == null) {
            return Reply.error(404, "内容不存在或已删除");
        }
        report("moment", r.p("cid"), r.p("report"), viewer(r));
        return Reply.ok("举报成功");
    }

    private Reply removeMoment(Request r) {
        Moment m = s.moment(r.p("cid"));
        if (m == null || m.removed) {
            return Reply.error(404, "内容不存在或已删除");
        }
        if (!m.uid.equals(r.p("uid"))) {
            return Reply.error(403, "只能删除自己发布的内容");
        }
        m.removed = true;
        return Reply.ok("删除成功");
    }

    private Reply vote(Request r) {
        Moment m = s.moment(r.p("cid"));
        User u = s.user(r.p("uid"));
        int option = r.pInt("option", 0);
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (m == null || m.vote == null) {
            return Reply.error(404, "投票不存在");
        }
        if (option < 1 || option > m.vote.options.size()) {
            return Reply.error(400, "选项不存在");
        }
        if (m.vote.votedBy.containsKey(u.uid)) {
            return Reply.error(400, "已经投过票了");
        }
        m.vote.votedBy.put(u.uid, option);
        s.notify(m.uid, u.uid, "vote", m.vote.options.get(option - 1).title, m.id, null);
        return Reply.ok("投票成功");
    }

    /** Publishes a mood in a topic: type text, images (images = JSON list of uploaded images) or vote (votes = JSON). */
    private Reply publish(Request r) {
        User u = s.user(r.p("uid"));
        Topic t = s.topic(r.p("topicid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (t == null) {
            return Reply.error(404, "主题站不存在");
        }
        Moment m = new Moment();
        m.id = s.newId();
        m.topicId = t.id;
        m.uid = u.uid;
        m.desc = r.p("desc");
        m.ctime = System.currentTimeMillis();
        String type = r.p("type");
        if ("images".equals(type)) {
            m.type = "images";
            for (Map<?, ?> image : jsonList(r.p("images"))) {
                Object url = image.get("url");
                if (url != null) {
                    m.images.add(String.valueOf(url));
                }
            }
            if (m.images.isEmpty()) {
                return Reply.error(400, "请添加图片");
            }
        } else if ("text".equals(type)) {
            m.type = "text";
        } else {
            m.type = "vote";
            m.vote = new State.Vote();
            m.vote.title = m.desc;
            int n = 0;
            for (Map<?, ?> v : jsonList(r.p("votes"))) {
                State.Option o = new State.Option();
                o.id = String.valueOf(++n);
                o.title = v.get("title") == null ? "" : String.valueOf(v.get("title"));
                o.img = v.get("url") == null || String.valueOf(v.get("url")).isEmpty() ? null : String.valueOf(v.get("url"));
                m.vote.options.add(o);
            }
            if (m.vote.options.size() < 2) {
                return Reply.error(400, "投票至少需要两个选项");
            }
        }
        if (m.desc.trim().isEmpty() && !"images".equals(m.type)) {
            return Reply.error(400, "内容不能为空");
        }
        s.moments.add(m);
        return Reply.ok(true);
    }

    /** Stores an uploaded image (multipart part "file") and answers where it is served (PublishImageBean). */
    private Reply uploadImage(Request r) {
        Part part = r.parts.get("file");
        if (part == null || part.data.length == 0) {
            return Reply.error(400, "没有收到图片");
        }
        State.Upload up = FileHost.store(s, part.data, r.p("title"));
        return Reply.ok(obj("id", up.id, "url", up.url, "width", up.width, "height", up.height, "mime", up.mime));
    }

    // =============================================================================================== comments

    /** A moment's comments (tid): on page 1 the most liked ones first ("hot", their number), then newest first. */
    private Reply comments(Request r) {
        Moment m = s.moment(r.p("tid"));
        if (m == null || m.removed) {
            return Reply.error(404, "内容不存在或已删除");
        }
        String viewer = viewer(r);
        List<Comment> roots = new ArrayList<>();
        for (Comment c : s.comments) {
            if (c.momentId.equals(m.id) && c.parentId == null) {
                roots.add(c);
            }
        }
        sortComments(roots, false);
        List<Comment> hot = new ArrayList<>();
        for (Comment c : roots) {
            if (!c.likedBy.isEmpty()) {
                hot.add(c);
            }
        }
        sortComments(hot, true);
        hot = new ArrayList<>(hot.subList(0, Math.min(3, hot.size())));
        Comment highlighted = s.comment(r.p("cid"));
        if (highlighted != null && highlighted.parentId != null) {
            highlighted = s.comment(highlighted.parentId);
        }
        if (highlighted != null && highlighted.momentId.equals(m.id)) {
            hot.remove(highlighted);
            hot.add(0, highlighted);
        }
        Page<Comment> page = page(roots, r, PAGE_SIZE);
        List<Object> list = new ArrayList<>();
        int hotCount = 0;
        if (page.number == 1 && !hot.isEmpty() && hot.size() < roots.size()) {
            for (Comment c : hot) {
                list.add(comment(c, viewer));
            }
            hotCount = hot.size();
        }
        for (Comment c : page.items) {
            list.add(comment(c, viewer));
        }
        return Reply.ok(obj("list", list, "hot", hotCount, "meta", page.meta));
    }

    /** A comment's thread (commentId): the comment with its replies, oldest first, a page of them at a time. */
    private Reply subComments(Request r) {
        Comment c = s.comment(r.p("commentId"));
        if (c != null && c.parentId != null) {
            c = s.comment(c.parentId);
        }
        if (c == null) {
            return Reply.error(404, "评论不存在或已删除");
        }
        String viewer = viewer(r);
        Page<Comment> page = page(replies(c), r, 20);
        List<Object> subs = new ArrayList<>();
        for (Comment reply : page.items) {
            subs.add(subComment(reply));
        }
        Map<String, Object> head = comment(c, viewer);
        head.put("list", subs);
        return Reply.ok(obj("list", head, "meta", page.meta));
    }

    /**
     * type 0 comments on the moment cid; 1 replies to the comment targetCid; 2 replies in its thread to targetUid.
     * A reply from a comment's thread (PushSubCommentActivity), which knows no moment, sends the comment's id as cid.
     */
    private Reply addComment(Request r) {
        User u = s.user(r.p("uid"));
        Moment m = s.moment(r.p("cid"));
        if (m == null && r.pInt("type", 0) != 0 && s.comment(r.p("cid")) != null) {
            m = s.moment(s.comment(r.p("cid")).momentId);
        }
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (m == null || m.removed) {
            return Reply.error(404, "内容不存在或已删除");
        }
        String img = null;
        if (r.has("img")) {
            State.Upload up = s.uploads.get(r.p("img"));
            if (up == null) {
                return Reply.error(400, "图片不存在");
            }
            img = up.url;
        }
        if (r.p("content").trim().isEmpty() && img == null) {
            return Reply.error(400, "评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = s.newId();
        c.momentId = m.id;
        c.uid = u.uid;
        c.text = r.p("content");
        c.img = img;
        c.type = r.pInt("type", 0);
        c.ctime = System.currentTimeMillis();
        if (c.type == 0) {
            s.comments.add(c);
            s.notify(m.uid, u.uid, "contentComment", c.text, m.id, c.id);
        } else {
            Comment target = s.comment(r.p("targetCid"));
            if (target != null && target.parentId != null) {
                target = s.comment(target.parentId);
            }
            if (target == null || !target.momentId.equals(m.id)) {
                return Reply.error(404, "评论不存在或已删除");
            }
            c.parentId = target.id;
            c.targetUid = c.type == 2 && r.has("targetUid") ? r.p("targetUid") : target.uid;
            s.comments.add(c);
            s.notify(c.targetUid, u.uid, "comment", c.text, m.id, target.id);
        }
        return Reply.ok(c.id);
    }

    private Reply likeComment(Request r) {
        Comment c = s.comment(r.p("cid"));
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (c == null) {
            return Reply.error(404, "评论不存在或已删除");
        }
        if ("0".equals(r.p("status"))) {
            c.likedBy.remove(u.uid);
        } else if (c.likedBy.add(u.uid)) {
            s.notify(c.uid, u.uid, "commentLike", "", c.momentId, c.id);
        }
        return Reply.json(200, obj("code", 200, "message", "ok"));
    }

    private Reply reportComment(Request r) {
        if (s.comment(r.p("cid")) == null) {
            return Reply.error(404, "评论不存在或已删除");
        }
        report("comment", r.p("cid"), "", viewer(r));
        return Reply.json(200, obj("code", 200, "message", "举报成功"));
    }

    // =============================================================================================== search

    private Reply suggest(Request r) {
        String tag = r.p("tag").trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        if (!tag.isEmpty()) {
            for (String w : s.hotWords) {
                if (w.toLowerCase(Locale.ROOT).contains(tag)) {
                    words.add(w);
                }
            }
            for (Topic t : s.topics) {
                if (t.topicName.toLowerCase(Locale.ROOT).contains(tag)) {
                    words.add(t.topicName);
                }
            }
            for (Moment m : visibleMoments()) {
                if (!m.title.isEmpty() && m.title.toLowerCase(Locale.ROOT).contains(tag)) {
                    words.add(m.title);
                }
            }
        }
        List<String> list = new ArrayList<>(words);
        list = list.subList(0, Math.min(10, list.size()));
        return Reply.ok(obj("list", list, "meta", meta(1, list.size(), list.size())));
    }

    private Reply searchTopics(Request r) {
        return topicPage(matchingTopics(r.p("tag")), r, null);
    }

    private Reply searchContent(Request r) {
        Page<Moment> page = page(matchingMoments(r.p("tag")), r, PAGE_SIZE);
        return Reply.ok(obj("list", cards(page.items, viewer(r)), "meta", page.meta));
    }

    /** The mixed result: the first four matching topics (the app shows its "more" card past four), a page of matching moments, and the matching specials. */
    private Reply searchAll(Request r) {
        String viewer = viewer(r);
        String tag = r.p("tag").trim().toLowerCase(Locale.ROOT);
        List<Topic> topics = matchingTopics(tag);
        List<Object> topicCards = new ArrayList<>();
        for (Topic t : topics.subList(0, Math.min(4, topics.size()))) {
            topicCards.add(topicCard(t, viewer));
        }
        List<Object> specials = new ArrayList<>();
        for (Special sp : s.specials) {
            if (!tag.isEmpty() && (sp.name + sp.desc).toLowerCase(Locale.ROOT).contains(tag)) {
                specials.add(obj("id", sp.id, "name", sp.name, "desc", sp.desc, "status", sp.status, "img", sp.img,
                        "status_code", sp.statusCode));
            }
        }
        Page<Moment> content = page(matchingMoments(tag), r, PAGE_SIZE);
        return Reply.ok(obj(
                "topic", obj("list", topicCards, "meta", meta(1, topics.size(), topics.size())),
                "content", obj("list", cards(content.items, viewer), "meta", content.meta),
                "special", obj("list", specials, "meta", meta(1, specials.size(), specials.size()))));
    }

    private List<Topic> matchingTopics(String tag) {
        tag = tag.trim().toLowerCase(Locale.ROOT);
        List<Topic> found = new ArrayList<>();
        for (Topic t : s.topics) {
            if (!tag.isEmpty() && (t.topicName + " " + t.desc).toLowerCase(Locale.ROOT).contains(tag)) {
                found.add(t);
            }
        }
        return found;
    }

    private List<Moment> matchingMoments(String tag) {
        tag = tag.trim().toLowerCase(Locale.ROOT);
        List<Moment> found = new ArrayList<>();
        for (Moment m : visibleMoments()) {
            String text = m.title + " " + m.desc + " " + m.text + " " + s.topic(m.topicId).topicName
                    + (m.vote == null ? "" : " " + m.vote.title);
            if (!tag.isEmpty() && text.toLowerCase(Locale.ROOT).contains(tag)) {
                found.add(m);
            }
        }
        sortMoments(found, false);
        return found;
    }

    // =============================================================================================== users

    /** A user's home page: uid is the page's owner, authorUid the one looking; with the owner's topics. */
    private Reply homepage(Request r) {
        User owner = s.user(r.p("uid"));
        if (owner == null) {
            return Reply.error(404, "用户不存在");
        }
        List<Topic> topics = new ArrayList<>();
        for (String id : owner.subscribed) {
            topics.add(0, s.topic(id));
        }
        Page<Topic> page = page(topics, r, PAGE_SIZE);
        List<Object> cards = new ArrayList<>();
        for (Topic t : page.items) {
            cards.add(topicCard(t, r.p("authorUid")));
        }
        return Reply.ok(obj("user", authInfo(owner, r.p("authorUid"), r, false), "topic", obj("meta", page.meta, "list", cards)));
    }

    /** The moments a user (uid) published, newest first, as authorUid sees them. */
    private Reply published(Request r) {
        List<Moment> list = new ArrayList<>();
        for (Moment m : visibleMoments()) {
            if (m.uid.equals(r.p("uid"))) {
                list.add(m);
            }
        }
        sortMoments(list, false);
        Page<Moment> page = page(list, r, PAGE_SIZE);
        return Reply.ok(obj("list", cards(page.items, r.p("authorUid")), "meta", page.meta));
    }

    private Reply follow(Request r, boolean on) {
        User u = s.user(r.p("uid"));
        User target = s.user(r.p("targetUserUid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (target == null) {
            return Reply.error(404, "用户不存在");
        }
        if (target == u) {
            return Reply.error(400, "不能关注自己");
        }
        if (on && u.follows.add(target.uid)) {
            s.notify(target.uid, u.uid, "follow", "", null, null);
        } else if (!on) {
            u.follows.remove(target.uid);
        }
        return Reply.json(200, obj("code", 200, "message", on ? "关注成功" : "已取消关注"));
    }

    /** A user's (uid) fans or idols, newest first, with isFollow as authorUid sees them. */
    private Reply fans(Request r, boolean fans) {
        User owner = s.user(r.p("uid"));
        if (owner == null) {
            return Reply.error(404, "用户不存在");
        }
        List<User> list = new ArrayList<>();
        if (fans) {
            for (User u : s.users) {
                if (u.follows.contains(owner.uid)) {
                    list.add(0, u);
                }
            }
        } else {
            for (String id : owner.follows) {
                list.add(0, s.user(id));
            }
        }
        Page<User> page = page(list, r, 20);
        List<Object> users = new ArrayList<>();
        for (User u : page.items) {
            users.add(userPojo(u, r.p("authorUid")));
        }
        return Reply.ok(obj("meta", page.meta, "list", users));
    }

    private Reply liked(Request r) {
        List<Moment> list = new ArrayList<>();
        for (Moment m : visibleMoments()) {
            if (m.likedBy.contains(r.p("uid"))) {
                list.add(m);
            }
        }
        sortMoments(list, false);
        Page<Moment> page = page(list, r, PAGE_SIZE);
        return Reply.ok(obj("list", cards(page.items, r.p("uid")), "meta", page.meta));
    }

    /** The user's messages, newest first; the first page marks them all read. */
    private Reply messages(Request r) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        List<Message> list = s.messagesTo(u.uid);
        Collections.reverse(list);
        Page<Message> page = page(list, r, PAGE_SIZE);
        List<Object> cards = new ArrayList<>();
        for (Message m : page.items) {
            cards.add(message(m, u));
        }
        if (page.number == 1) {
            for (Message m : list) {
                m.read = true;
            }
        }
        return Reply.ok(obj("list", cards, "meta", page.meta));
    }

    private Reply messageCount(Request r) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        int total = 0, unread = 0, likes = 0, comments = 0;
        for (Message m : s.messagesTo(u.uid)) {
            total++;
            if (!m.read) {
                unread++;
                if (m.type.endsWith("Like")) {
                    likes++;
                } else if (m.type.endsWith("omment")) {
                    comments++;
                }
            }
        }
        return Reply.ok(obj("total", total, "like", likes, "comment", comments, "num", unread));
    }

    /** The app's user for an account (uid = account id) or a user id; the account's user is made on first sight. */
    private Reply userInfo(Request r) {
        String uid = r.p("uid");
        User u = s.user(uid);
        if (u == null) {
            State.Account a = null;
            try {
                a = s.account(Integer.parseInt(uid));
            } catch (NumberFormatException ignored) {
                // not an account id
            }
            if (a == null) {
                return Reply.error(404, "用户不存在");
            }
            u = new User();
            u.uid = uid;
            u.nickname = a.nickname.isEmpty() ? "用户" + uid : a.nickname;
            u.avatar = a.avatar.isEmpty() ? "http://images.example/c/9b9b9b/200x200.png" : a.avatar;
            u.cover = "http://images.example/c/2d3e50/750x400.png";
            u.slogan = "";
            u.gender = a.gender;
            s.users.add(u);
        }
        return Reply.ok(authInfo(u, uid, r, true));
    }

    private Reply userImage(Request r, String which) {
        User u = s.user(r.p("uid"));
        Part part = r.parts.get(which);
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (part == null || part.data.length == 0) {
            return Reply.error(400, "没有收到图片");
        }
        State.Upload up = FileHost.store(s, part.data, which);
        if ("avatar".equals(which)) {
            u.avatar = up.url;
        } else {
            u.cover = up.url;
        }
        return Reply.ok(true);
    }

    /** nickname, slogan, or api/user/set's fields: gender, birthday, provinceCode + cityCode (ids or indexes), phone. */
    private Reply editUser(Request r, String field) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if ("nickname".equals(field)) {
            String name = r.p("nickname").trim();
            if (name.isEmpty() || name.length() > 15) {
                return Reply.error(400, "昵称需为1到15个字");
            }
            for (User other : s.users) {
                if (other != u && name.equals(other.nickname)) {
                    return Reply.error(400, "昵称已被使用");
                }
            }
            u.nickname = name;
        } else if ("slogan".equals(field)) {
            if (r.p("slogan").length() > 30) {
                return Reply.error(400, "签名不能超过30个字");
            }
            u.slogan = r.p("slogan");
        } else {
            if (r.has("gender")) {
                u.gender = r.pInt("gender", u.gender);
            }
            if (r.has("birthday")) {
                u.birthday = r.p("birthday");
            }
            if (r.has("provinceCode")) {
                Region province = region(s.regions, r.p("provinceCode"));
                Region city = province == null ? null : region(province.citys, r.p("cityCode"));
                if (province == null || city == null) {
                    return Reply.error(400, "地区不存在");
                }
                u.province = province.name;
                u.city = city.name;
            }
            if (r.has("phone")) {
                u.phone = r.p("phone");
            }
        }
        return Reply.ok(true);
    }

    /** A region by id, or else by its index in the list (the region picker hands the app indexes). */
    private static Region region(List<Region> list, String code) {
        int n;
        try {
            n = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        for (Region region : list) {
            if (region.id == n) {
                return region;
            }
        }
        return n >= 0 && n < list.size() ? list.get(n) : null;
    }

    private List<Object> regions() {
        List<Object> list = new ArrayList<>();
        for (Region p : s.regions) {
            List<Object> cities = new ArrayList<>();
            for (Region c : p.citys) {
                cities.add(obj("id", c.id, "name", c.name));
            }
            list.add(obj("id", p.id, "name", p.name, "citys", cities));
        }
        return list;
    }

    // =============================================================================================== rewards

    private Reply menuOperate(Request r) {
        User u = s.user(r.p("uid"));
        List<Object> banners = new ArrayList<>();
        for (State.Link b : s.menuBanners) {
            banners.add(obj("data", obj("id", b.id, "name", b.name, "img", b.img, "uri", b.uri, "order", b.order)));
        }
        List<Object> items = new ArrayList<>();
        for (State.MenuItem i : s.menuItems) {
            items.add(obj("type", i.type, "title", i.title, "icon", i.icon, "status", i.status, "uri", i.uri));
        }
        int coins = u == null ? 0 : u.coins;
        String yuan = u == null ? "0.00" : String.format(Locale.US, "%.2f", u.packetFen / 100f);
        return Reply.ok(obj("operate", obj("status", !banners.isEmpty(), "list", banners),
                "coin", obj("total", String.valueOf(coins), "surplus", String.valueOf(coins)),
                "packet", obj("total", yuan, "surplus", yuan), "integral", items));
    }

    /** The new-user red packet on offer: none once the signed-in user (by token) has had it. */
    private Reply redPacket(Request r) {
        User u = userByToken(r);
        boolean had = u != null && u.packetFen > 0;
        return Reply.ok(obj("packet", obj("num", had ? 0f : s.redPacket)));
    }

    private Reply claimRedPacket(Request r) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (u.packetFen > 0) {
            return Reply.error(204, "红包已经领过了");
        }
        int fen = r.pInt("num", 0);
        if (fen <= 0 || fen > Math.round(s.redPacket * 100)) {
            return Reply.error(400, "红包金额不对");
        }
        u.packetFen = fen;
        return Reply.ok(String.format(Locale.US, "%.2f", fen / 100f));
    }

    /** A daily reward (share, readtime, read, comment, usualread): its coins, or code 204 once today's are paid. */
    private Reply dailyReward(Request r, String kind) {
        User u = s.user(r.p("uid"));
        State.Reward reward = s.rewards.get(kind);
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (reward == null) {
            return Reply.json(404, obj("code", 404, "message", "no such api: " + r.path));
        }
        String key = u.uid + "|" + kind + "|" + format("yyyyMMdd", System.currentTimeMillis());
        int times = s.rewardsPaid.containsKey(key) ? s.rewardsPaid.get(key) : 0;
        if (times >= reward.times) {
            return Reply.error(204, "今日奖励已领完");
        }
        s.rewardsPaid.put(key, times + 1);
        u.coins += reward.coins;
        return Reply.ok(reward.coins);
    }

    /** wallet/info: the user's coins; wallet/read: the coins reading paid today. */
    private Reply wallet(Request r, boolean readToday) {
        User u = s.user(r.p("uid"));
        if (u == null) {
            return Reply.error(401, "请先登录");
        }
        if (!readToday) {
            return Reply.ok(u.coins);
        }
        int coins = 0;
        String today = format("yyyyMMdd", System.currentTimeMillis());
        for (String kind : Arrays.asList("read", "readtime", "usualread")) {
            Integer times = s.rewardsPaid.get(u.uid + "|" + kind + "|" + today);
            if (times != null && s.rewards.containsKey(kind)) {
                coins += times * s.rewards.get(kind).coins;
            }
        }
        return Reply.ok(coins);
    }

    // =============================================================================================== web pages

    /** Plain pages under web/ (the privacy page, a moment's page_url...), unsigned as a browser loads them. */
    Reply page(Request r) {
        String title;
        String body;
        Moment m = s.moment(r.p("id"));
        if (r.path.equals("web/moment") && m != null && !m.removed) {
            title = m.title.isEmpty() ? s.topic(m.topicId).topicName : m.title;
            body = "<p>" + esc(m.desc) + "</p><p>" + esc(m.text) + "</p>";
        } else if (r.path.equals("web/h5/privacy")) {
            title = "隐私政策";
            body = "<p>我们重视你的隐私。本页说明资讯如何收集、使用和保护你的信息。</p>";
        } else if (r.path.startsWith("web/h5/")) {
            title = "资讯";
            body = "<p>" + esc(r.path.substring("web/h5/".length())) + "</p>";
        } else {
            return Reply.text(404, "no such page");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StubServer.UTF8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // =============================================================================================== answers' shapes

    /** MainListCardBean, as viewer sees it. */
    Map<String, Object> card(Moment m, String viewer) {
        Topic t = s.topic(m.topicId);
        User author = s.user(m.uid);
        User me = s.user(viewer);
        boolean interact = "interact".equals(t.format);
        String format = m.type;
        if (interact) {
            format = m.vote != null ? (hasOptionImages(m) ? "vote_images" : "vote_text") : (m.images.isEmpty() ? "text" : "images");
        }
        List<Object> images = new ArrayList<>();
        for (String url : m.images) {
            images.add(image(url));
        }
        Map<String, Object> votes = null;
        if (m.vote != null) {
            List<Object> options = new ArrayList<>();
            for (int i = 0; i < m.vote.options.size(); i++) {
                State.Option o = m.vote.options.get(i);
                int n = 0;
                for (int chosen : m.vote.votedBy.values()) {
                    n += chosen == i + 1 ? 1 : 0;
                }
                options.add(obj("id", o.id, "title", o.title, "thumb", o.img, "img", o.img, "num", n));
            }
            Integer mine = m.vote.votedBy.get(viewer);
            votes = obj("title", m.vote.title, "type", hasOptionImages(m) ? "images" : "text", "num", m.vote.votedBy.size(),
                    "isVote", mine == null ? 0 : mine, "options", options);
        }
        // A mood (interactive topic) has only its words (desc); its text cards read them as text.
        Map<String, Object> content = obj("page_url", interact ? "" : NEWS + "web/moment?id=" + m.id,
                "title", m.title, "desc", m.desc, "text", interact ? m.desc : m.text, "type", interact ? "interact" : "standard",
                "format", format, "votes", votes, "video", m.video == null ? null : obj("url", m.video),
                "images", images, "cover", m.cover == null ? (m.images.isEmpty() ? null : image(m.images.get(0))) : image(m.cover));
        List<Comment> all = commentsOf(m);
        Comment best = null;
        for (Comment c : all) {
            if (!c.likedBy.isEmpty() && (best == null || c.likedBy.size() > best.likedBy.size())) {
                best = c;
            }
        }
        List<Object> likers = new ArrayList<>();
        List<String> likedBy = new ArrayList<>(m.likedBy);
        Collections.reverse(likedBy);
        for (String uid : likedBy.subList(0, Math.min(6, likedBy.size()))) {
            User liker = s.user(uid);
            likers.add(obj("uid", uid, "ctime", "", "icon", liker == null ? "" : liker.avatar));
        }
        return obj("id", m.id, "topicId", t.id, "type", m.type, "cateAlias", className(t.cateId), "ctime", m.ctime,
                "isLike", m.likedBy.contains(viewer), "isFollow", me != null && me.follows.contains(m.uid),
                "topicIcon", t.icon, "topicName", t.topicName,
                "user", obj("uid", author.uid, "nickname", author.nickname, "avatar", author.avatar),
                "content", content,
                "count", obj("like", m.likedBy.size(), "comment", all.size(), "sub", subscribers(t)),
                "comment", best == null ? obj("text", "", "avatar", "", "status", false)
                        : obj("text", best.text, "avatar", s.user(best.uid).avatar, "status", true),
                "listLike", obj("list", likers, "meta", meta(1, likers.size(), m.likedBy.size())));
    }

    private List<Object> cards(List<Moment> moments, String viewer) {
        List<Object> list = new ArrayList<>();
        for (Moment m : moments) {
            list.add(card(m, viewer));
        }
        return list;
    }

    /** TopicCardBean; subscribe is 1 when viewer follows the topic. */
    Map<String, Object> topicCard(Topic t, String viewer) {
        User u = s.user(viewer);
        return obj("id", t.id, "topicId", t.id, "topicName", t.topicName, "desc", t.desc, "topicIcon", t.icon,
                "format", t.format, "cateId", t.cateId, "cateName", className(t.cateId), "order", t.order, "status", 1,
                "subscribe", u != null && u.subscribed.contains(t.id) ? 1 : 0, "count", obj("sub", subscribers(t)));
    }

    private Reply topicPage(List<Topic> topics, Request r, State.TopBg bg) {
        Page<Topic> page = page(topics, r, PAGE_SIZE);
        List<Object> cards = new ArrayList<>();
        for (Topic t : page.items) {
            cards.add(topicCard(t, viewer(r)));
        }
        return Reply.ok(obj("top_bg", bg == null ? null : obj("text", bg.text, "images", bg.images), "list", cards,
                "meta", page.meta));
    }

    /** MainListTopicsBean: topics the viewer has not subscribed (nor in tids), shown after the third card. */
    private Map<String, Object> recommendTopics(String viewer, Set<String> tids) {
        User u = s.user(viewer);
        List<Object> list = new ArrayList<>();
        for (Topic t : s.topics) {
            if ((u == null || !u.subscribed.contains(t.id)) && (tids == null || !tids.contains(t.id)) && list.size() < 6) {
                list.add(obj("topicId", t.id, "id", t.id, "topicName", t.topicName, "format", t.format, "desc", t.desc,
                        "status", 1, "order", t.order, "topicIcon", t.icon, "count", obj("sub", subscribers(t))));
            }
        }
        return obj("base", obj("total", list.size(), "location", 3), "list", list);
    }

    /** FlowOperateBean for a list (hot, focus, topic), or null. */
    private Map<String, Object> flow(String where) {
        Operate op = operate(where);
        return op == null ? null : obj("title", op.title, "img", op.img, "desc", op.desc, "uri", op.uri, "show", true,
                "icon", op.icon, "location", op.location);
    }

    /** CommentBean, with its newest replies. */
    private Map<String, Object> comment(Comment c, String viewer) {
        User u = s.user(c.uid);
        List<Comment> replies = replies(c);
        List<Object> subs = new ArrayList<>();
        for (Comment reply : replies.subList(Math.max(0, replies.size() - 3), replies.size())) {
            subs.add(subComment(reply));
        }
        int liked = c.likedBy.contains(viewer) ? 1 : 0;
        return obj("id", c.id, "text", c.text, "ctime", when(c.ctime), "user", userBean(u), "media", media(c),
                "count", obj("like", c.likedBy.size(), "comment", replies.size()), "isLike", liked,
                "list", subs);
    }

    /** CommentBean.SubCommentBean. */
    private Map<String, Object> subComment(Comment c) {
        return obj("id", c.id, "text", c.text, "ctime", when(c.ctime), "type", c.type, "user", userBean(s.user(c.uid)),
                "targetUser", c.type == 2 ? userBean(s.user(c.targetUid)) : null, "media", media(c));
    }

    private static Map<String, Object> media(Comment c) {
        return c.img == null ? null : obj("type", "images", "preview", c.img, "origin", c.img);
    }

    /** UserBean. */
    private static Map<String, Object> userBean(User u) {
        return u == null ? null : obj("id", u.uid, "nickname", u.nickname, "avatar", u.avatar);
    }

    /** UserPOJO, with isFollow as viewer sees it. */
    Map<String, Object> userPojo(User u, String viewer) {
        User me = s.user(viewer);
        int fans = 0, published = 0, likes = 0, comments = 0;
        for (User other : s.users) {
            fans += other.follows.contains(u.uid) ? 1 : 0;
        }
        for (Moment m : visibleMoments()) {
            if (m.uid.equals(u.uid)) {
                published++;
                likes += m.likedBy.size();
            }
        }
        for (Comment c : s.comments) {
            comments += c.uid.equals(u.uid) ? 1 : 0;
        }
        State.Account a = accountOf(u);
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "avatarLarge", u.avatar, "appCover", u.cover,
                "slogan", u.slogan, "gender", u.gender, "birthday", u.birthday, "provinceCode", u.province,
                "cityCode", u.city, "hasPhone", !u.phone.isEmpty() || (a != null && !a.phone.isEmpty()),
                "isFollow", me != null && me.follows.contains(u.uid),
                "count", obj("idols", u.follows.size(), "fans", fans, "publish", published, "sub", u.subscribed.size(),
                        "like", likes, "comment", comments));
    }

    /**
     * UserAuthInfo: the user plus mxauth, the user's account token: the request's token when it is this account's;
     * else, when signing in (issue), a new one for the account; else "".
     */
    private Map<String, Object> authInfo(User u, String viewer, Request r, boolean issue) {
        State.Account a = accountOf(u);
        String mxauth = "";
        if (a != null && s.accountByToken(r.p("token")) == a) {
            mxauth = r.p("token");
        } else if (a != null && issue) {
            mxauth = AccountService.issueToken(s, a);
        }
        return obj("user", userPojo(u, viewer), "mxauth", mxauth);
    }

    /** user.entity.MessageCardBean. */
    private Map<String, Object> message(Message m, User to) {
        User from = s.user(m.fromUid);
        Moment moment = m.momentId == null ? null : s.moment(m.momentId);
        Comment comment = m.commentId == null ? null : s.comment(m.commentId);
        Map<String, Object> content = null;
        if (moment != null) {
            Map<String, Object> card = card(moment, to.uid);
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) card.get("content");
            Object cover = moment.cover != null ? moment.cover : moment.images.isEmpty() ? "" : moment.images.get(0);
            String title = moment.title.isEmpty() ? moment.desc : moment.title;
            content = obj("id", moment.id, "title", title, "cover", cover, "format", c.get("format"));
        }
        String tips;
        switch (m.type) {
            case "contentComment": tips = "评论了你的动态"; break;
            case "comment": tips = "回复了你的评论"; break;
            case "contentLike": tips = "赞了你的动态"; break;
            case "commentLike": tips = "赞了你的评论"; break;
            case "follow": tips = "关注了你"; break;
            case "vote": tips = "参与了你的投票"; break;
            default: tips = "";
        }
        return obj("id", m.id, "text", m.text, "ctime", when(m.ctime), "type", m.type,
                "user", from == null ? null : obj("id", from.uid, "nickname", from.nickname, "icon", from.avatar,
                        "isFollow", to.follows.contains(from.uid)),
                "comment", comment == null ? null : obj("id", comment.id, "title", comment.text),
                "content", content, "tips", tips);
    }

    /** ImageBean for an image this server serves. */
    Map<String, Object> image(String url) {
        if (url == null) {
            return null;
        }
        int[] size = FileHost.size(s, url);
        State.Upload up = FileHost.upload(s, url);
        return obj("url", url, "info", obj("mime", up == null ? "image/png" : up.mime, "bits", 24, "width", size[0], "height", size[1]),
                "large", obj("size", size[0] + "x" + size[1], "url", url, "geo", obj("width", size[0], "height", size[1])));
    }

    private Map<String, Object> topicClass(TopicClass c) {
        return obj("id", c.id, "cateName", c.cateName, "img", c.img);
    }

    private static List<Object> links(List<State.Link> links) {
        List<Object> list = new ArrayList<>();
        for (State.Link l : links) {
            list.add(obj("id", l.id, "name", l.name, "img", l.img, "uri", l.uri, "order", l.order));
        }
        return list;
    }

    // =============================================================================================== helpers

    /** The one asking: the uid parameter, or else the user of the account token. */
    private String viewer(Request r) {
        if (r.has("uid")) {
            return r.p("uid");
        }
        User u = userByToken(r);
        return u == null ? "" : u.uid;
    }

    private User userByToken(Request r) {
        State.Account a = s.accountByToken(r.p("token"));
        return a == null ? null : s.user(String.valueOf(a.accountId));
    }

    private State.Account accountOf(User u) {
        try {
            return s.account(Integer.parseInt(u.uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Moment> visibleMoments() {
        List<Moment> list = new ArrayList<>();
        for (Moment m : s.moments) {
            if (!m.removed) {
                list.add(m);
            }
        }
        return list;
    }

    private List<Comment> commentsOf(Moment m) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments) {
            if (c.momentId.equals(m.id)) {
                list.add(c);
            }
        }
        return list;
    }

    /** A thread's replies, oldest first (State.comments is in the order they were made). */
    private List<Comment> replies(Comment root) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments) {
            if (root.id.equals(c.parentId)) {
                list.add(c);
            }
        }
        return list;
    }

    private int subscribers(Topic t) {
        int n = 0;
        for (User u : s.users) {
            n += u.subscribed.contains(t.id) ? 1 : 0;
        }
        return n;
    }

    private String className(String cateId) {
        for (TopicClass c : s.topicClasses) {
            if (c.id.equals(cateId)) {
                return c.cateName;
            }
        }
        return "";
    }

    private Operate operate(String where) {
        for (Operate op : s.operates) {
            if (where.equals(op.where)) {
                return op;
            }
        }
        return null;
    }

    private Special special(String id) {
        for (Special sp : s.specials) {
            if (sp.id.equals(id)) {
                return sp;
            }
        }
        return null;
    }

    /** The feedback screen's form: content (required), contact, uid ("" when not signed in), from. */
    private Reply addFeedback(Request r) {
        if (r.p("content").trim().isEmpty()) {
            return Reply.error(400, "反馈内容不能为空");
        }
        State.FeedbackPost post = new State.FeedbackPost();
        post.id = s.newId();
        post.uid = r.p("uid");
        post.content = r.p("content");
        post.contact = r.p("contact");
        post.from = r.p("from");
        post.ctime = System.currentTimeMillis();
        s.feedbackPosts.add(post);
        return Reply.ok(post.id);
    }

    private void report(String kind, String id, String reason, String uid) {
        State.Report rep = new State.Report();
        rep.kind = kind;
        rep.id = id;
        rep.reason = reason;
        rep.uid = uid;
        s.reports.add(rep);
    }

    private static boolean hasOptionImages(Moment m) {
        for (State.Option o : m.vote.options) {
            if (o.img != null && !o.img.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private int heat(Moment m) {
        return m.likedBy.size() + 2 * commentsOf(m).size() + (m.vote == null ? 0 : m.vote.votedBy.size());
    }

    /** Newest first, or hottest first (then newest). */
    private void sortMoments(List<Moment> list, final boolean hot) {
        Collections.sort(list, new Comparator<Moment>() {
            @Override
            public int compare(Moment a, Moment b) {
                if (hot && heat(a) != heat(b)) {
                    return heat(b) - heat(a);
                }
                return Long.compare(b.ctime, a.ctime);
            }
        });
    }

    /** Newest first, or most liked first (then newest). */
    private static void sortComments(List<Comment> list, final boolean liked) {
        Collections.sort(list, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                if (liked && a.likedBy.size() != b.likedBy.size()) {
                    return b.likedBy.size() - a.likedBy.size();
                }
                return Long.compare(b.ctime, a.ctime);
            }
        });
    }

    /** hot: most subscribed first; new: newest first; otherwise the topics' order. */
    private void sortTopics(List<Topic> list, final String type) {
        Collections.sort(list, new Comparator<Topic>() {
            @Override
            public int compare(Topic a, Topic b) {
                if ("hot".equals(type) && subscribers(a) != subscribers(b)) {
                    return subscribers(b) - subscribers(a);
                }
                if ("new".equals(type)) {
                    return Long.compare(b.ctime, a.ctime);
                }
                return a.order - b.order;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Map<?, ?>> jsonList(String json) {
        try {
            List<Map<?, ?>> list = StubServer.GSON.fromJson(json, List.class);
            return list == null ? new ArrayList<Map<?, ?>>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** One page of a list, with MetaBean's fields. */
    static final class Page<T> {
        int number;
        List<T> items;
        Map<String, Object> meta;
    }

    static <T> Page<T> page(List<T> all, Request r, int limit) {
        Page<T> p = new Page<>();
        p.number = Math.max(1, r.pInt("page", 1));
        int from = Math.min(all.size(), (p.number - 1) * limit);
        p.items = new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
        p.meta = meta(p.number, limit, all.size());
        return p;
    }

    private static Reply paged(List<Object> all, Request r, int limit) {
        Page<Object> p = page(all, r, limit);
        return Reply.ok(obj("list", p.items, "meta", p.meta));
    }

    static Map<String, Object> meta(int page, int limit, int total) {
        int pages = limit <= 0 ? 0 : (total + limit - 1) / limit;
        return obj("start", (page - 1) * limit, "limit", limit, "total", total, "page", page, "pages", pages);
    }

    static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(ZONE);
        return f.format(new Date(time));
    }

    /** Whole days between today and the day of time (in the app's zone, GMT+8). */
    static int daysAgo(long time) {
        return (int) Math.max(0, (startOfDay(System.currentTimeMillis()) - startOfDay(time)) / 86400000L);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A time as the app shows it on comments and messages: 今天14:05, 昨天09:30, 05-12 10:00. */
    static String when(long time) {
        int days = daysAgo(time);
        return days == 0 ? "今天" + format("HH:mm", time) : days == 1 ? "昨天" + format("HH:mm", time) : format("MM-dd HH:mm", time);
    }
}
