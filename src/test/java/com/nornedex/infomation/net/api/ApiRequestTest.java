package com.nornedex.infomation.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornedex.infomation.Screens;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Subscriber;

/**
 * The rules every API job rests on, through GetApiUseCase as the screens call it (the moment detail that
 * MessageDetailActivity loads): data of a code-200 answer decoded into the bean asked for, any other code
 * reaching onError as the server's ApiException, and the clock corrected by the answer's Date header.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private static final Duration HOUR = Duration.ofHours(1);

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void successDecodesDataIntoTheBean() throws Exception {
        MainListCardBean card = (MainListCardBean) momentDetail("5001");
        synchronized (server.state()) {
            State.Moment moment = server.state().moment("5001");
            assertEquals("5001", card.id);
            assertEquals(moment.topicId, card.topicId);
            assertEquals(moment.desc, card.content.desc);
            assertEquals(server.state().user(moment.uid).nickname, card.user.nickname);
            assertEquals(moment.likedBy.size(), card.count.like);
        }
    }

    @Test
    public void errorCodeReachesOnErrorAsApiException() throws Exception {
        ApiException error = (ApiException) momentDetail("no-such-moment");
        assertEquals(404, error.getCode());
        assertEquals("内容不存在或已删除", error.getMessage());
    }

    @Test
    public void clockFollowsTheServersDateHeader() throws Exception {
        // The zone of the phones the app is for (the one ApiInterceptor parses in): the header's own zone must count.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // An answer seen earlier (another test) would now run an hour ahead, so only this answer can pass.
        Screens.pass(HOUR);
        long before = System.currentTimeMillis() / 1000 * 1000;
        momentDetail("5001");
        long after = System.currentTimeMillis();
        // The device's clock stands still here; elapsedRealtime, which the server's clock runs on, moves an hour.
        Screens.pass(HOUR);
        long atAnswer = MyApplication.currentTimeMillis() - HOUR.toMillis();
        assertTrue(atAnswer + " not in [" + before + ", " + after + "]", before <= atAnswer && atAnswer <= after);
        // The Date header gives whole seconds, the device's clock does not.
        assertEquals(0, atAnswer % 1000);
    }

    /** What the subscriber gets for api/medium/detail of a moment: the bean or the error. */
    private static Object momentDetail(String cid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cid);
        final AtomicReference<Object> got = new AtomicReference<>();
        GetApiUseCase.post(ApiUrls.getBaseUrl() + "api/medium/detail", params, MainListCardBean.class)
                .subscribe(new Subscriber<MainListCardBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        got.set(e);
                    }

                    @Override
                    public void onNext(MainListCardBean card) {
                        got.set(card);
                    }
                });
        assertTrue("no answer", Screens.waitFor(() -> got.get() != null, 15));
        return got.get();
    }
}
