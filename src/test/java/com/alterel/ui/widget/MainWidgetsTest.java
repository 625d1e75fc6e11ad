/*
 * Checks two UI widget behaviours under Robolectric. A MyAnimationListenerControll wrapped around
 * a running ValueAnimator must report onFinish once when the animation ends, and not at all when
 * it is cancelled. An AnySlidingView must open only on an upward drag that starts at its bottom
 * edge and goes far enough. Both tests move work along by idling the main looper for a second
 * after acting, which lets the animators run to their end on Robolectric's clock.
 */
package com.alterel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetsTest {

    private static int finishRun(boolean cancel) {
        // A one-slot array lets the anonymous listener, which can only capture effectively final
        // locals, bump the count.
        final int[] finished = {0};
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.setDuration(100);
        anim.start();
        // The listener is wrapped around the animator after start(), so the test also shows that a
        // late attach still sees the end.
        new MyAnimationListenerControll(anim) {
            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        if (cancel) {
            anim.cancel();
        }
        // One second of looper time is ten times the 100 ms duration, so an uncancelled run has
        // surely ended before the count is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return finished[0];
    }

    @Test
    public void colorStepFinishesOnlyWhenNotCancelled() {
        assertEquals(1, finishRun(false));
        assertEquals(0, finishRun(true));
    }

    /**
     * Feeds the view a down, a move to the midpoint, a move to the target and an up, all at x =
     * 100 and 10 ms apart, then idles so any settle animation finishes before the caller asserts.
     */
    private static void drag(AnySlidingView layer, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void slidingLayerOpensOnlyFromBottomEdgeDrag() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnySlidingView layer = new AnySlidingView(host);
        View content = new View(host);
        final List<String> calls = new ArrayList<String>();
        layer.setContent(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
        layer.setOnInteractListener(new AnySlidingView.OnInteractListener() {
            public void onOpened() { calls.add("opened"); }
            public void onOpen() { calls.add("open"); }
            public void onClosed() { calls.add("closed"); }
            public void onClose() { calls.add("close"); }
        });
        host.setContentView(layer);
        ShadowLooper.idleMainLooper();
        int h = layer.getHeight();

        // A drag that starts at mid-height, away from the bottom edge, must not open the layer,
        // and the content stays hidden.
        drag(layer, h / 2, 100);
        assertFalse(layer.isOpened());
        assertEquals(View.INVISIBLE, content.getVisibility());

        // This drag starts 5 px above the bottom but pulls only 95 px, so it is expected to fall
        // short; the 195 px pull below is expected to open the layer.
        drag(layer, h - 5, h - 100);
        assertFalse("pulled less than a third", layer.isOpened());

        drag(layer, h - 5, h - 200);
        assertTrue(layer.isOpened());
        assertEquals(0f, content.getTranslationY(), 0.01f);

        // With false the close takes effect at once, since the checks follow with no looper
        // idling. The two failed drags add no callbacks, so the log holds just one open pair and
        // one close pair.
        layer.closeLayer(false);
        assertFalse(layer.isOpened());
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals("[open, opened, close, closed]", calls.toString());
    }
}
