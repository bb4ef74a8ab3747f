/*
 * The server stand-in's state: everything its answers are computed from, in memory, seeded from seed.json beside
 * this file (read from the class path, or found on the file system from the working directory up). Tests read it
 * through StubServer.state(); while requests may still arrive, read it inside synchronized (state) { ... } (the
 * server handles each request under that lock). Test code only.
 */
package com.nornedex.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

    // ---- seeded content -------------------------------------------------------------------------------------------
    public List<TopicClass> topicClasses = new ArrayList<>();
    public TopicClass localClass;
    public List<Topic> topics = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Moment> moments = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Link> banners = new ArrayList<>();
    public List<Link> icons = new ArrayList<>();
    public List<Operate> operates = new ArrayList<>();
    public List<Special> specials = new ArrayList<>();
    public List<String> hotWords = new ArrayList<>();
    public List<Region> regions = new ArrayList<>();
    public List<Reason> reportReasons = new ArrayList<>();
    public List<MenuItem> menuItems = new ArrayList<>();
    public List<Link> menuBanners = new ArrayList<>();
    public List<Link> products = new ArrayList<>();
    public Map<String, TopBg> topBg = new LinkedHashMap<>();
    public Feedback feedback;
    /** Daily rewards per kind (share, readtime, read, comment, usualread): how many times a day and how many coins. */
    public Map<String, Reward> rewards = new LinkedHashMap<>();
    /** The new-user red packet, in yuan. */
    public float redPacket;

    // ---- what the requests leave --------------------------------------------------------------------------------
    public List<Message> messages = new ArrayList<>();
    /** The last verify code issued for each phone number or e-mail address (register, bind, reset...). */
    public Map<String, String> verifyCodes = new LinkedHashMap<>();
    /** Account tokens handed out: token -> account id. */
    public Map<String, Integer> tokens = new LinkedHashMap<>();
    public Map<String, Upload> uploads = new LinkedHashMap<>();
    public List<Report> reports = new ArrayList<>();
    /** Feedback sent from the app's feedback screen, oldest first. */
    public List<FeedbackPost> feedbackPosts = new ArrayList<>();
    /** Rewards paid: "uid|kind|yyyyMMdd" -> times. */
    public Map<String, Integer> rewardsPaid = new LinkedHashMap<>();
    /** Topics synced from devices not signed in: push registration id -> topic ids. */
    public Map<String, Set<String>> deviceTopics = new LinkedHashMap<>();
    /** The update the update check offers; versionCode 0 offers none. Tests set it with setUpdate. */
    public Update update = new Update();
    /** Statistics events decoded from the collector's event reports, oldest first. */
    public List<StatEvent> statEvents = new ArrayList<>();
    /** Model reports (the activation report...) decoded from the collector, as JSON objects. */
    public List<Map<String, Object>> modelReports = new ArrayList<>();
    /** What NetworkReporter posted to the collect URL: the query string and the raw body. */
    public List<Collected> collected = new ArrayList<>();
    /** Every request seen, as "METHOD http://host/path". */
    public List<String> requests = new ArrayList<>();
    /** The Range header of each request for the APK (null when it has none), oldest first. */
    public List<String> apkRanges = new ArrayList<>();

    private long nextId = 90000;

    // ---- entities -------------------------------------------------------------------------------------------------
    public static class TopicClass {
        public String id, cateName, img;
    }

    public static class Topic {
        public String id, topicName, desc, cateId, icon;
        /** "standard" or "interact" (an interactive topic, whose moments users publish). */
        public String format = "standard";
        public int order, hoursAgo;
        public long ctime;
    }

    public static class User {
        public String uid, nickname, avatar, cover, slogan, birthday = "", province = "", city = "", phone = "";
        public int gender;
        public int coins;
        /** Red-packet money received, in fen. */
        public int packetFen;
        public String jpushId;
        public Set<String> subscribed = new LinkedHashSet<>();
        public Set<String> follows = new LinkedHashSet<>();
        public Set<String> pushTopics = new LinkedHashSet<>();
    }

    public static class Account {
        public int accountId;
        public String phone = "", email = "", password = "", nickname = "", avatar = "", contact;
        public int gender;
        /** Third-party bindings: qq / wechat / weibo / xiaomi -> access token. */
        public Map<String, String> oauth = new LinkedHashMap<>();
    }

    public static class Moment {
        public String id, topicId, uid;
        /** Standard topics: text, graphic (long text), images, video, punchline; interactive: text, images, vote. */
        public String type;
        public String title = "", desc = "", text = "", cover, video;
        public List<String> images = new ArrayList<>();
        public Vote vote;
        public int hoursAgo;
        public long ctime;
        public Set<String> likedBy = new LinkedHashSet<>();
        public boolean removed;
    }

    public static class Vote {
        public String title = "";
        public List<Option> options = new ArrayList<>();
        /** uid -> option chosen (1 or 2). */
        public Map<String, Integer> votedBy = new LinkedHashMap<>();
    }

    public static class Option {
        public String id, title, img;
    }

    public static class Comment {
        public String id, momentId, uid, text = "", img;
        /** The thread's first comment for a reply; null for a comment on the moment. */
        public String parentId;
        /** For a reply: 1 answers the thread's comment, 2 answers a reply by targetUid. */
        public int type;
        public String targetUid;
        public int hoursAgo;
        public long ctime;
        public Set<String> likedBy = new LinkedHashSet<>();
    }

    public static class Message {
        public String id, toUid, fromUid;
        /** contentComment, comment, contentLike, commentLike, follow, vote. */
        public String type;
        public String text = "", momentId, commentId;
        public long ctime;
        public boolean read;
    }

    public static class Link {
        public String id, name, img, uri;
        public int order;
    }

    public static class Operate {
        public String id, title, img, desc, uri, icon;
        /** hot, focus or topic: which list shows it. */
        public String where;
        public int location;
    }

    public static class Special {
        public String id, name, desc, img, status;
        public int statusCode;
        public List<String> topics = new ArrayList<>();
    }

    public static class Region {
        public int id;
        public String name;
        public List<Region> citys = new ArrayList<>();
    }

    public static class Reason {
        public String key, title;
    }

    public static class MenuItem {
        public String type, title, icon, uri;
        public boolean status;
    }

    public static class TopBg {
        public String text, images;
    }

    public static class Feedback {
        public boolean isShow;
        public String id, title, desc, image, uri, type;
    }

    public static class Reward {
        public int times, coins;
    }

    public static class Upload {
        public String id, url, mime, title;
        public int width, height;
        public byte[] data;
    }

    public static class Report {
        /** moment or comment */
        public String kind;
        public String id, reason, uid;
    }

    public static class FeedbackPost {
        /** uid is "" for a user not signed in; from is where the screen was opened from ("" when not given). */
        public String id, uid, content, contact, from;
        public long ctime;
    }

    public static class Update {
        public int versionCode;
        public String versionName = "";
        /** manual, force or force2 (as UpdateApkParamBean.parseUpdateType reads it). */
        public String type = "manual";
        public String notification = "";
        /** The APK is padded to at least this many bytes (0: a few hundred bytes). */
        public int apkSize;
        /** The APK is sent at this many bytes a second (0: at once), so that a download of it can be paused. */
        public int apkRate;
    }

    public static class StatEvent {
        public String app, eventId, timestamp, ver, vcode, child, net, ipaddr;
        public Map<String, String> map = new LinkedHashMap<>();
    }

    public static class Collected {
        public String query;
        public byte[] body;
    }

    // ---- for tests ------------------------------------------------------------------------------------------------

    /** The last verify code issued for a phone number or e-mail address, or null. */
    public synchronized String verifyCode(String phoneOrEmail) {
        return verifyCodes.get(phoneOrEmail);
    }

    /** Sets the version the update check offers: an app whose versionCode is lower is told to update. */
    public synchronized void setUpdate(int versionCode, String versionName, boolean force) {
        setUpdate(versionCode, versionName, force ? "force" : "manual");
    }

    public synchronized void setUpdate(int versionCode, String versionName, String type) {
        update.versionCode = versionCode;
        update.versionName = versionName;
        update.type = type;
        update.notification = "新版本 " + versionName + "：修复了一些问题，体验更流畅。";
    }

    public synchronized List<StatEvent> statEvents(String eventId) {
        List<StatEvent> found = new ArrayList<>();
        for (StatEvent e : statEvents) {
            if (e.eventId != null && e.eventId.equals(eventId)) {
                found.add(e);
            }
        }
        return found;
    }

    public synchronized Topic topic(String id) {
        for (Topic t : topics) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public synchronized User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Moment moment(String id) {
        for (Moment m : moments) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Account account(int accountId) {
        for (Account a : accounts) {
            if (a.accountId == accountId) {
                return a;
            }
        }
        return null;
    }

    /** The account registered with this phone number or e-mail address, or null. */
    public synchronized Account accountByName(String phoneOrEmail) {
        if (phoneOrEmail == null || phoneOrEmail.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (phoneOrEmail.equals(a.phone) || phoneOrEmail.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** The account a token was issued for, or null. */
    public synchronized Account accountByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : account(id);
    }

    public synchronized List<Message> messagesTo(String uid) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            if (m.toUid.equals(uid)) {
                found.add(m);
            }
        }
        return found;
    }

    // ---- helpers for the handlers ---------------------------------------------------------------------------------

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** Leaves a message for toUid, unless it would go to the one who acted. */
    void notify(String toUid, String fromUid, String type, String text, String momentId, String commentId) {
        if (toUid == null || toUid.equals(fromUid) || user(toUid) == null) {
            return;
        }
        Message m = new Message();
        m.id = newId();
        m.toUid = toUid;
        m.fromUid = fromUid;
        m.type = type;
        m.text = text == null ? "" : text;
        m.momentId = momentId;
        m.commentId = commentId;
        m.ctime = System.currentTimeMillis();
        messages.add(m);
    }

    // ---- seed -----------------------------------------------------------------------------------------------------

    static final String SEED = "com/nornedex/stubserver/seed.json";

    /** Fresh state from seed.json: times are given there in hours before now; messages follow from the seeded acts. */
    static State load() {
        State s;
        try (Reader reader = new InputStreamReader(openSeed(), StubServer.UTF8)) {
            s = StubServer.GSON.fromJson(reader, State.class);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read " + SEED, e);
        }
        long now = System.currentTimeMillis();
        for (Topic t : s.topics) {
            t.ctime = now - t.hoursAgo * 3600000L;
        }
        for (Moment m : s.moments) {
            m.ctime = now - m.hoursAgo * 3600000L;
        }
        for (Comment c : s.comments) {
            c.ctime = now - c.hoursAgo * 3600000L;
        }
        // the messages the seeded acts would have left, oldest first
        for (User u : s.users) {
            for (String idol : u.follows) {
                s.notify(idol, u.uid, "follow", "", null, null);
            }
        }
        for (Moment m : s.moments) {
            for (String liker : m.likedBy) {
                s.notify(m.uid, liker, "contentLike", "", m.id, null);
            }
            if (m.vote != null) {
                for (String voter : m.vote.votedBy.keySet()) {
                    s.notify(m.uid, voter, "vote", "", m.id, null);
                }
            }
        }
        for (Comment c : s.comments) {
            Moment m = s.moment(c.momentId);
            if (c.parentId == null) {
                s.notify(m.uid, c.uid, "contentComment", c.text, m.id, c.id);
            } else {
                s.notify(c.targetUid != null ? c.targetUid : s.comment(c.parentId).uid, c.uid, "comment", c.text, m.id, c.parentId);
            }
            for (String liker : c.likedBy) {
                s.notify(c.uid, liker, "commentLike", "", m.id, c.id);
            }
        }
        for (Message m : s.messages) {
            m.ctime = now - 3600000L;
        }
        return s;
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = State.class.getClassLoader() == null ? null : State.class.getClassLoader().getResourceAsStream(SEED);
        if (in != null) {
            return in;
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source: the working directory has to do
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/" + SEED);
                if (f.isFile()) {
                    return new FileInputStream(f);
                }
            }
        }
        throw new IOException("seed.json not found on the class path nor under stubs/server from " + starts);
    }
}
