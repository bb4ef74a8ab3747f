package com.nornedex.infomation.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.TopicDbHelper;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import rx.Subscriber;

/**
 * 主题站订阅管理：the one place that knows which topic stations the user follows.
 * <p>
 * The followed topics live in topics.db (TopicDbHelper, one TopicCardBean row each) and are kept
 * in memory for isSubscribed. The topics whose pushes are on are kept in preferences and given to
 * JPush as the device's tags. Every change goes to the server first (api/topic/sub, api/topic/unsub,
 * v2/push/add, v2/push/remove, api/topic/synch with the JPush registration id) and is stored only
 * when the server accepts it; then the listeners are told and action_topic_focus_data_refresh is
 * broadcast.
 * <p>
 * Failures reach ResultCallback.onFailure with a positive code when something was being turned on
 * (follow, push on) and a negative one when it was being turned off, as the callers read it.
 */
public class TopicSubscribeManager {

    private static final String ACTION_TOPIC_FOCUS_DATA_REFRESH = "action_topic_focus_data_refresh";

    private static final int FAILED_ON = 1;
    private static final int FAILED_OFF = -1;

    private static final String KEY_PUSH_TOPICS = "push_topics";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private Context context;
    private SharedPreferences preferences;
    private boolean initialized = false;

    /** The followed topics as stored in topics.db, replaced as a whole on every change. */
    private volatile List<TopicCardBean> topics = new ArrayList<>();
    /** Ids of the followed topics whose pushes are on (the JPush tags). */
    private volatile Set<String> pushTopics = new HashSet<>();
    private String registrationId;
    private int tagSequence = 0;

    private final List<TopicChangeListener> topicListeners = new ArrayList<>();
    private final List<TopicsUpdateListener> updateListeners = new ArrayList<>();
    private final List<TopicUserListener> userListeners = new ArrayList<>();

    public static TopicSubscribeManager getInstance() {
        return ManagerHolder.instance.init();
    }

    private synchronized TopicSubscribeManager init() {
        if (!initialized) {
            context = MyApplication.getInstance();
            preferences = context.getSharedPreferences("topic_subscribe_info", Context.MODE_PRIVATE);
            registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
            TopicDbHelper.initDb();
            initialized = true;
            refreshAll();
        }
        return this;
    }

    // ---------------------------------------------------------------- state

    /**
     * Cards name a topic by id or by topicId (the server gives both the same value), so either
     * matches.
     */
    public boolean isSubscribed(String topicId) {
        return !TextUtils.isEmpty(topicId) && findTopic(topics, topicId) != null;
    }

    public boolean isPushTagged(String topicId) {
        return !TextUtils.isEmpty(topicId) && pushTopics.contains(topicId);
    }

    /**
     * Fresh copies read from the database, in the order they were followed; never null.
     */
    public List<TopicCardBean> loadSubscribedTopics() {
        List<TopicCardBean> list = null;
        try {
            list = TopicDbHelper.dbManager.findAll(TopicCardBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<TopicCardBean>();
    }

    public List<String> loadSubscribedIds() {
        List<String> ids = new ArrayList<>();
        for (TopicCardBean topic : loadSubscribedTopics()) {
            String id = idOf(topic);
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Reads the followed topics and the push tags again from where they are kept.
     */
    public void refreshAll() {
        topics = loadSubscribedTopics();
        pushTopics = new HashSet<>(preferences.getStringSet(KEY_PUSH_TOPICS, new HashSet<String>()));
    }

    // ---------------------------------------------------------------- following topics

    public void toggleSubscription(String source, TopicCardBean topic, ResultCallback callback) {
        toggleSubscriptionFrom("", source, topic, callback);
    }

    /**
     * Follows the topic if it isn't followed, otherwise unfollows it. fromPage is what the topic
     * listeners receive (the page the change came from); fromType only names the kind of place.
     * On success the card's follower count and subscribe flag show the new state.
     */
    public void toggleSubscriptionFrom(String fromType, final String fromPage, final TopicCardBean topic, final ResultCallback callback) {
        final String topicId = idOf(topic);
        if (TextUtils.isEmpty(topicId)) {
            notifyFailure(callback, FAILED_ON);
            return;
        }
        final boolean subscribe = !isSubscribed(topicId);
        CommunityApi.subscribeTopic(subscribe, UserUtils.getUid(), topicId).subscribe(new Subscriber<ApiResultCodeEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                notifyFailure(callback, subscribe ? FAILED_ON : FAILED_OFF);
            }

            @Override
            public void onNext(ApiResultCodeEntity result) {
                if (!isSuccess(result)) {
                    notifyFailure(callback, subscribe ? FAILED_ON : FAILED_OFF);
                    return;
                }
                updateCard(topic, subscribe);
                if (subscribe) {
                    saveTopic(topic);
                } else {
                    deleteTopic(topicId);
                    // Pushes go only to followed topics.
                    if (pushTopics.contains(topicId)) {
                        setPushTagged(topicId, false);
                    }
                }
                refreshAll();
                if (callback != null) {
                    callback.onSuccess();
                }
                notifyTopicChanged(fromPage, topic);
                sendRefreshBroadcast();
            }
        });
    }

    /**
     * Follows the picked topic cards in one call (api/topic/synch with every followed id and the
     * push registration id). The topics the server answers with are stored too.
     */
    public void subscribeCards(List<? extends CardBean> cards, final ResultCallback callback) {
        final List<TopicCardBean> picked = new ArrayList<>();
        if (cards != null) {
            for (CardBean card : cards) {
                if (card instanceof TopicCardBean && !TextUtils.isEmpty(idOf((TopicCardBean) card))) {
                    picked.add((TopicCardBean) card);
                }
            }
        }
        if (picked.isEmpty()) {
            notifyFailure(callback, FAILED_ON);
            return;
        }
        Set<String> ids = new LinkedHashSet<>(loadSubscribedIds());
        for (TopicCardBean topic : picked) {
            ids.add(idOf(topic));
        }
        syncTopics(ids, picked, callback);
    }

    /**
     * Hands the topics followed on this device to the signed-in account and stores what the
     * account follows (after a login).
     */
    public void syncFollowedTopics() {
        syncTopics(new LinkedHashSet<>(loadSubscribedIds()), new ArrayList<TopicCardBean>(), null);
    }

    private void syncTopics(Set<String> ids, final List<TopicCardBean> followed, final ResultCallback callback) {
        CommunityApi.syncTopics(TextUtils.join(",", ids), getRegistrationId(), UserUtils.getUid())
                .subscribe(new Subscriber<List<TopicCardBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        notifyFailure(callback, FAILED_ON);
                    }

                    @Override
                    public void onNext(List<TopicCardBean> answer) {
                        for (TopicCardBean topic : followed) {
                            if (!isSubscribed(idOf(topic))) {
                                updateCard(topic, true);
                            }
                            saveTopic(topic);
                        }
                        if (answer != null) {
                            for (TopicCardBean topic : answer) {
                                if (topic != null && !TextUtils.isEmpty(idOf(topic))) {
                                    saveTopic(topic);
                                }
                            }
                        }
                        refreshAll();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        notifyTopicsUpdated();
                        sendRefreshBroadcast();
                    }
                });
    }

    // ---------------------------------------------------------------- pushes of a topic

    /**
     * Turns the topic's pushes on if they are off, otherwise off.
     */
    public void togglePush(final String topicId, final ResultCallback callback) {
        if (TextUtils.isEmpty(topicId)) {
            notifyFailure(callback, FAILED_ON);
            return;
        }
        final boolean push = !isPushTagged(topicId);
        CommunityApi.pushSubscribe(push, UserUtils.getUid(), topicId).subscribe(new Subscriber<ApiResultCodeEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                notifyFailure(callback, push ? FAILED_ON : FAILED_OFF);
            }

            @Override
            public void onNext(ApiResultCodeEntity result) {
                if (!isSuccess(result)) {
                    notifyFailure(callback, push ? FAILED_ON : FAILED_OFF);
                    return;
                }
                setPushTagged(topicId, push);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Turns the topic's pushes on; nothing to do when they already are.
     */
    public void turnPushOn(String topicId, ResultCallback callback) {
        if (isPushTagged(topicId)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        togglePush(topicId, callback);
    }

    /**
     * Keeps the push registration id for the sync calls and gives JPush the tags again.
     */
    public void registerPush() {
        getRegistrationId();
        syncPushTags();
    }

    /** Gives JPush the followed topics whose pushes are on as the device's tags. */
    public void syncPushTags() {
        JPushInterface.setTags(context, ++tagSequence, new HashSet<>(pushTopics));
    }

    /** Pushes meant for the signed-in user reach this device under the user's id. */
    public void registerPushTag(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            JPushInterface.setAlias(context, ++tagSequence, uid);
        }
    }

    private String getRegistrationId() {
        String id = JPushInterface.getRegistrationID(context);
        if (!TextUtils.isEmpty(id) && !id.equals(registrationId)) {
            registrationId = id;
            preferences.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return registrationId != null ? registrationId : "";
    }

    private void setPushTagged(String topicId, boolean push) {
        Set<String> tags = new HashSet<>(pushTopics);
        if (push) {
            tags.add(topicId);
        } else {
            tags.remove(topicId);
        }
        preferences.edit().putStringSet(KEY_PUSH_TOPICS, tags).apply();
        pushTopics = tags;
        syncPushTags();
    }

    // ---------------------------------------------------------------- following users

    /**
     * isFollow is the state shown now: true unfollows the user, false follows. The user listeners
     * get the user with the new state.
     */
    public void followUser(final String uid, boolean isFollow, final ResultCallback callback) {
        final boolean follow = !isFollow;
        if (TextUtils.isEmpty(uid)) {
            notifyFailure(callback, follow ? FAILED_ON : FAILED_OFF);
            return;
        }
        CommunityApi.followUser(follow, UserUtils.getUid(), uid).subscribe(new Subscriber<ApiResultCodeEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                notifyFailure(callback, follow ? FAILED_ON : FAILED_OFF);
            }

            @Override
            public void onNext(ApiResultCodeEntity result) {
                if (!isSuccess(result)) {
                    notifyFailure(callback, follow ? FAILED_ON : FAILED_OFF);
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                UserPOJO user = new UserPOJO();
                user.uid = uid;
                user.isFollow = follow;
                for (TopicUserListener listener : new ArrayList<>(userListeners)) {
                    listener.topicsChage(uid, user);
                }
            }
        });
    }

    // ---------------------------------------------------------------- listeners

    public void addTopicListener(TopicChangeListener listener) {
        if (listener != null && !topicListeners.contains(listener)) {
            topicListeners.add(listener);
        }
    }

    public void removeTopicListener(TopicChangeListener listener) {
        topicListeners.remove(listener);
    }

    public void addUpdateListener(TopicsUpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(TopicsUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void addUserListener(TopicUserListener listener) {
        if (listener != null && !userListeners.contains(listener)) {
            userListeners.add(listener);
        }
    }

    public void removeUserListener(TopicUserListener listener) {
        userListeners.remove(listener);
    }

    // Listeners may remove themselves while being told, so each round walks a copy.
    private void notifyTopicChanged(String source, TopicCardBean topic) {
        for (TopicChangeListener listener : new ArrayList<>(topicListeners)) {
            listener.topicsChage(source, topic);
        }
    }

    private void notifyTopicsUpdated() {
        for (TopicsUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdated();
        }
    }

    private void sendRefreshBroadcast() {
        context.sendBroadcast(new Intent(ACTION_TOPIC_FOCUS_DATA_REFRESH));
    }

    private static void notifyFailure(ResultCallback callback, int code) {
        if (callback != null) {
            callback.onFailure(code);
        }
    }

    // ---------------------------------------------------------------- storage

    private static boolean isSuccess(ApiResultCodeEntity result) {
        return result != null && result.code == 200;
    }

    private static String idOf(TopicCardBean topic) {
        if (topic == null) {
            return null;
        }
        return !TextUtils.isEmpty(topic.getId()) ? topic.getId() : topic.getTopicId();
    }

    private static TopicCardBean findTopic(List<TopicCardBean> list, String topicId) {
        for (TopicCardBean topic : list) {
            if (topicId.equals(topic.getId()) || topicId.equals(topic.getTopicId())) {
                return topic;
            }
        }
        return null;
    }

    /**
     * The card shows the new state: one follower more or less (a card without a count gets one),
     * and its subscribe flag.
     */
    private static void updateCard(TopicCardBean topic, boolean subscribe) {
        if (topic.getCount() == null) {
            topic.setCount(new CountBean(0));
        }
        int sub = topic.getCount().getSub() + (subscribe ? 1 : -1);
        topic.getCount().setSub(Math.max(sub, 0));
        topic.setSubscribe(subscribe ? 1 : 0);
    }

    private void saveTopic(TopicCardBean topic) {
        // The row is keyed by id; a card that names its topic only by topicId gets it as id.
        if (TextUtils.isEmpty(topic.getId())) {
            topic.setId(topic.getTopicId());
        }
        try {
            TopicDbHelper.dbManager.saveOrUpdate(topic);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void deleteTopic(String topicId) {
        try {
            TopicDbHelper.dbManager.delete(TopicCardBean.class,
                    WhereBuilder.b("id", "=", topicId).or("topicId", "=", topicId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static class ManagerHolder {
        static final TopicSubscribeManager instance = new TopicSubscribeManager();
    }

    // ---------------------------------------------------------------- callbacks

    public interface ResultCallback {
        void onSuccess();

        /** A positive code: turning on failed; zero or negative: turning off failed. */
        void onFailure(int code);
    }

    /** A followed topic changed; source is the page the change came from. */
    public interface TopicChangeListener {
        void topicsChage(String source, TopicCardBean topic);
    }

    /** The followed topics were replaced as a whole (a sync). */
    public interface TopicsUpdateListener {
        void onUpdated();
    }

    /** A followed user changed; the user carries its uid and new isFollow. */
    public interface TopicUserListener {
        void topicsChage(String uid, UserPOJO user);
    }
}
