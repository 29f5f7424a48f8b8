package com.qihoo.dr.sdk.common.DualNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetServiceHelperTest {

    public static final class Question {
        public String text;
    }

    public static final class Answer {
        public String text;
    }

    /** An action as the update code writes them: made by class name in the service, run there. */
    public static final class UpperCaseAction extends AbsAction<Question, Answer, Object> {
        public UpperCaseAction() {
        }

        UpperCaseAction(IBaseNetService service, Question question) {
            super(service, question);
        }

        @Override
        protected void doActionProxy(Question param, ResultCallback callback) {
            callback.onProgress2(50f);
            Answer answer = new Answer();
            answer.text = param.text.toUpperCase();
            callback.onSuccess2(answer);
            callback.onFinish2();
        }

        @Override
        protected Class<Question> getPClass() {
            return Question.class;
        }

        @Override
        protected Class<Answer> getRSlass() {
            return Answer.class;
        }

        @Override
        protected Class<Object> getRFlass() {
            return Object.class;
        }
    }

    @Test
    public void anActionRunsInTheServiceAndItsResultComesBackToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Off the camera's Wi-Fi the helper binds the main-process service; the system would hand
        // back that service's binder.
        MainProcessNetService service = Robolectric.buildService(MainProcessNetService.class).create().get();
        Intent intent = new Intent(app, MainProcessNetService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainProcessNetService.class), service.onBind(intent));

        final List<IBaseNetService> ready = new ArrayList<>();
        new NetServiceHelper(app).connect(new NetServiceHelper.NetServiceCallback() {
            @Override
            public void onServiceReady(IBaseNetService s) {
                ready.add(s);
            }

            @Override
            public void onFailure() {
                ready.add(null);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready.size());
        assertNotNull(ready.get(0));

        Question question = new Question();
        question.text = "fw 1.2.4";
        UpperCaseAction action = new UpperCaseAction(ready.get(0), question);
        final List<String> events = new ArrayList<>();
        action.setActionCallbackProxy(new AbsAction.ResultCallback<Answer, Object>() {
            @Override
            public void onFinish2() {
                events.add("finish");
            }

            @Override
            public void onProgress2(float f) {
                events.add("progress " + f);
            }

            @Override
            public void onSuccess2(Answer answer) {
                events.add("success " + answer.text);
            }

            @Override
            public void onFail2(Object o) {
                events.add("fail");
            }
        });
        action.sendAction2Service();
        // The results are handed to the app on its main thread.
        assertEquals(0, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress 50.0, success FW 1.2.4, finish]", events.toString());
        // A finished action is no longer held by the service.
        assertTrue(service.actionMap.isEmpty());
    }
}
