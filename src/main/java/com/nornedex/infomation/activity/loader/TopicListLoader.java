/*
 * Loads topics either from the local subscription store or from CommunityApi.getTopicList,
 * depending on localOnly. The local path builds a TopicsListBean off the main thread from
 * TopicSubscribeManager. It marks every topic with card type 3 and attaches a one-page meta, so it
 * delivers a single result to the callback. The remote path asks for page, channel, sort and
 * region with 3 as its first argument. Both paths feed the base class, so meta and hasMore work
 * the same way for each.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.infolist.bean.MetaBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.CommunityApi;

import rx.Subscriber;

import java.util.List;

public class TopicListLoader extends AbstractDataLoader<TopicsListBean> {

    /**
     * Picks the path for the next load. Set it before calling load.
     */
    boolean localOnly = false;
    int page = 1;
    String channel = "";
    String sort = "";
    String region = "";

    public void setLocalOnly(boolean local) {
        this.localOnly = local;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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
        // local only: emit the locally subscribed topics as a single page
        return localOnly ? rx.Observable.create(new rx.Observable.OnSubscribe() {
            // The raw subscriber is cast so emitTopics can send a typed result.
            public void call(Object subscriber) {
                emitTopics((Subscriber) subscriber);
            }

            // Runs on the io scheduler, and the result is delivered on the main thread.
            public void emitTopics(Subscriber<? super TopicsListBean> subscriber) {
                TopicsListBean result = new TopicsListBean();
                List<TopicCardBean> topics = TopicSubscribeManager.getInstance().loadSubscribedTopics();
                // When the store returns null, a result with no list and a one-page meta is still
                // emitted.
                if (topics != null) {
                    for (TopicCardBean t: topics) {
                        t.setCradType(3);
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

        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

        :

        CommunityApi.getTopicList(3, page, channel,
                sort,
                region);
    }

    /**
     * Example: on the local path, meta pages is 1, so page 1 is true and page 2 is false.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
