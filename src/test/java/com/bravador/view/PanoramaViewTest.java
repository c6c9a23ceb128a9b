/*
 * Drives PanoramaView's renderer by calling the GL thread's Renderer methods by hand on the test
 * thread, and records what a RenderCallback is handed. The tests check several things: one draw
 * yields a left and a right frame with offset view matrices and mirrored projection skew;
 * gyroscope events turn the view; the callback order holds per frame and at shutdown; the view
 * range and mono mode reach the projection; pausing leaves no sensor listener; and
 * FieldOfView.toPerspective puts each edge angle on a screen edge. JUnit makes a new instance for
 * each test, so the recorder's lists start empty in each.
 */
package com.bravador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorvotra.careers.WithStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewTest {

    @Test
    public void eachEyeGetsItsFrameAndTheGyroscopeTurnsTheView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope handle is kept because events are later sent for it and its listener is
        // looked up by it.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(gyroscope);

        final List<Frame> frames = new ArrayList<>();
        final List<float[]> views = new ArrayList<>();
        PanoramaView view = new PanoramaView(context);
        view.attachCallback(new RenderCallback() {
            public void release() {}
            public void prepareFrame() {}
            public void resize(int screenWidth, int screenHeight) {}
            public void configure(EGLConfig config) {}
            public void pause() {}
            public void drawOverlay() {}
            // A clone of the view matrix is stored, so the recorded values cannot change if the
            // same array is written again for a later frame.
            public void drawFrame(Frame current) {
                frames.add(current);
                views.add(current.getViewMatrix().clone());
            }
        });
        view.onResume();

        // the GL thread's calls, on a surface the size of the display
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "renderer");
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
        // Surface created, then sized to the display's real pixel size, then one frame drawn, in
        // the order the GL thread calls them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, display.widthPixels, display.heightPixels);
        renderer.onDrawFrame(null);

        // One onDrawFrame gives two drawFrame calls, left eye first, so views 0 and 1 are the left
        // and right matrices of the same frame.
        assertEquals(2, frames.size());
        float[] left = views.get(0), right = views.get(1);
        // In these column-major 4 × 4 matrices element 12 is the x translation, and the two eyes
        // differ by 0.06 along x.
        assertEquals(0.06f, left[12] - right[12], 1e-6f);
        float[] leftProjection = frames.get(0).getProjectionMatrix(), rightProjection = frames.get(1).getProjectionMatrix();
        assertTrue(leftProjection[0] > 0f);
        // Element 0 is the horizontal scale and element 8 the horizontal skew of an off-axis
        // projection; the right eye's skew is the left eye's negated.
        assertEquals(-leftProjection[8], rightProjection[8], 1e-6f);

        // 1 s at 0.2 rad/s around the up axis: the view turns by 11.5 degrees and more (prediction)
        WithStandIn.waitUntil(() -> shadowOf(sensors).getListeners().stream()
                .anyMatch(listener -> shadowOf(sensors).hasListener(listener, gyroscope)));
        // 101 events 10 ms apart span 1 s at 0.2 rad/s, so the integrated turn is 0.2 rad, about
        // 11.46 degrees, just above the 11.4 bound.
        for (int i = 0; i <= 100; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(1000000000L + i * 10000000L).setValues(new float[] {0.2f, 0f, 0f}).build());
        }
        // Second draw: views 2 and 3 are its left and right eyes.
        renderer.onDrawFrame(null);
        float[] turned = views.get(2);
        // Elements 2, 6 and 10 form the third row of the rotation, the world direction mapped to
        // the eye's z axis; for unit rows their dot product is the cosine of the angle the view
        // turned, left eye against left eye.
        double cos = left[2] * turned[2] + left[6] * turned[6] + left[10] * turned[10];
        assertTrue(Math.toDegrees(Math.acos(cos)) > 11.4);
        view.onPause();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DisplayMetrics display = new DisplayMetrics();
    // the callback's calls, in order, and the frames it was handed
    private final List<String> calls = new ArrayList<>();
    private final List<Frame> drawn = new ArrayList<>();
    /**
     * Only release, prepareFrame, pause, drawOverlay and drawFrame are recorded; resize and
     * configure are left out, so the expected call lists hold just those.
     */
    private final RenderCallback recorder = new RenderCallback() {
        public void release() { calls.add("release"); }
        public void prepareFrame() { calls.add("prepareFrame"); }
        public void resize(int screenWidth, int screenHeight) {}
        public void configure(EGLConfig config) {}
        public void pause() { calls.add("pause"); }
        public void drawOverlay() { calls.add("drawOverlay"); }
        public void drawFrame(Frame current) {
            calls.add("drawFrame");
            drawn.add(current);
        }
    };

    // the GL thread's calls for one frame, on a surface the size of the display
    private PanoramaRenderer drawOneFrame(PanoramaView view) {
        // The recorder is attached before the surface calls so that it sees the first frame's
        // prepareFrame.
        view.attachCallback(recorder);
        // Read as PanoramaRenderer rather than GLSurfaceView.Renderer because ShutdownTask is
        // built from this type.
        PanoramaRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(display);
        renderer.onSurfaceCreated(null, null);
        // The display field is filled just above, so a test that reads it must call this method
        // first.
        renderer.onSurfaceChanged(null, display.widthPixels, display.heightPixels);
        renderer.onDrawFrame(null);
        return renderer;
    }

    @Test
    public void eachFrameIsPreparedDrawnPerEyeThenOverlaidAndShutdownReleases() {
        PanoramaRenderer renderer = drawOneFrame(new PanoramaView(context));
        // Expected for one frame: prepare once, draw once per eye, then one overlay.
        assertEquals(Arrays.asList("prepareFrame", "drawFrame", "drawFrame", "drawOverlay"), calls);

        // The task runs synchronously on the test thread, so release must be the last recorded
        // call once run() returns.
        new ShutdownTask(renderer).run();
        assertEquals("release", calls.get(calls.size() - 1));
    }

    @Test
    public void theViewRangeNearPlaneReachesTheProjection() {
        PanoramaView view = new PanoramaView(context);
        view.setViewRange(0.5f, 50f);
        drawOneFrame(view);
        // For near 0.5 and far 50, m10 = -(50.5 / 49.5) ≈ -1.0202 and m14 = -(2 · 50 · 0.5 / 49.5)
        // ≈ -1.0101, so m14 / (m10 - 1) = -1.0101 / -2.0202 = 0.5.
        float[] projection = drawn.get(0).getProjectionMatrix();
        // for a frustum, near = m[14] / (m[10] - 1)
        assertEquals(0.5f, projection[14] / (projection[10] - 1f), 1e-4f);
    }

    @Test
    public void theMonoProjectionKeepsTheScreenAspect() {
        PanoramaView view = new PanoramaView(context);
        // Set before drawOneFrame so that its one frame is drawn in mono.
        view.stereoEnabled = false;
        drawOneFrame(view);
        float[] projection = drawn.get(0).getProjectionMatrix();
        // In a symmetric perspective m0 = m5 / aspect, so m5 / m0 gives the width / height of the
        // surface sized from display.
        assertEquals((float) display.widthPixels / display.heightPixels, projection[5] / projection[0], 1e-4f);
    }

    @Test
    public void pausingRightAfterResumingLeavesNoSensorListening() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PanoramaView view = new PanoramaView(context);
        view.attachCallback(recorder);
        // Pause comes straight after resume, before the sensor thread has had time to run; the
        // sleep below lets it run before the listener list is checked.
        view.onResume();
        view.onPause();
        // time for the sensor thread to run
        Thread.sleep(200);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void theProjectionPutsTheFieldOfViewEdgesOnTheScreenEdges() {
        FieldOfView fov = new FieldOfView();
        // Asymmetric angles in degrees from the forward axis: 50 left, 30 right, 40 down and 20
        // up, with near 0.1 and far 100.
        fov.setLeft(50f);
        fov.setRight(30f);
        fov.setBottom(40f);
        fov.setTop(20f);
        float[] projection = new float[16];
        fov.toPerspective(0.1f, 100f, projection, 0);

        // points 2 m ahead, in the direction of each edge
        assertEquals(-1f, project(projection, -tan(50f), 0f)[0], 1e-5f);
        // x = tan(30°) scaled to z = -2 lies on the right edge ray, so its normalized x must be
        // exactly 1.
        assertEquals(1f, project(projection, tan(30f), 0f)[0], 1e-5f);
        assertEquals(-1f, project(projection, 0f, -tan(40f))[1], 1e-5f);
        assertEquals(1f, project(projection, 0f, tan(20f))[1], 1e-5f);
    }

    private static float tan(float degrees) {
        return (float) Math.tan(Math.toRadians(degrees));
    }

    // normalized device coordinates of the eye-space point (2x, 2y, -2)
    private static float[] project(float[] projection, float x, float y) {
        // Dividing clip x and y by clip w is the perspective divide that gives normalized device
        // coordinates.
        float[] clip = new float[4];
        Matrix.multiplyMV(clip, 0, projection, 0, new float[] {2f * x, 2f * y, -2f, 1f}, 0);
        return new float[] {clip[0] / clip[3], clip[1] / clip[3]};
    }
}
