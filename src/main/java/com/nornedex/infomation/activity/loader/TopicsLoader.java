/*
 * Loads subscribed topics either from local storage or from the server, depending on channelId.
 * With no channel id, topics come from TopicSubscribeManager off the main thread. Every topic is
 * marked with card type 5 and wrapped in a one-page meta, then delivered on the main thread. With
 * a channel id, CommunityApi.getSubscribedTopics is asked for page and channel with 5 as its first
 * argument. Both paths feed the base class, so meta and hasMore behave the same way.
 */
package com.nornedex.infomation.activity.loader;

import android.text.TextUtils;

import com.nornedex.infomation.infolist.bean.MetaBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.CommunityApi;

import rx.Subscriber;

import java.util.List;

public class TopicsLoader extends AbstractDataLoader<TopicsListBean> {
    int page = 1;                   // 第一页
    String channelId = "";

    /**
     * An empty or null id switches the next load to the local path.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void load(Object... params) {
        super.load(params);
    }

    @Override
    protected rx.Observable createObservable(Object... params) {
        // TextUtils.isEmpty treats both null and "" as having no channel.
        if (TextUtils.isEmpty(channelId)) {
            // no channel: emit the locally subscribed topics as a single page
            return rx.Observable.create(new rx.Observable.OnSubscribe() {
                public void call(Object subscriber) {
                    // The raw subscriber is cast so emitTopics can send a typed result.
                    emitTopics((Subscriber) subscriber);
                }

                public void emitTopics(Subscriber<? super TopicsListBean> subscriber) {
                    TopicsListBean result = new TopicsListBean();
                    List<TopicCardBean> topics = TopicSubscribeManager.getInstance().loadSubscribedTopics();
                    // When the store returns null, the result still carries a one-page meta but no
                    // list.
                    if (topics != null) {
                        for (TopicCardBean t: topics) {
                            t.setCradType(5);
                        }
                        result.setList(topics);
                    }
                    MetaBean metaBean = new MetaBean();
                    // One page in total, so after a single nextPage, hasMore turns false.
                    metaBean.setPages(1);
                    metaBean.setPage(1);
                    result.setMeta(metaBean);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }

            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        } else {
            // The server path pages with the page field, starting at 1.
            return CommunityApi.getSubscribedTopics(5, page, channelId);
        }
    }

    /**
     * Example: server meta pages 5 with page 5 gives true; after nextPage, page 6 gives false.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
