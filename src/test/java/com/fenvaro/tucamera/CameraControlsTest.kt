/*
 * Opens CameraActivity through CameraTestHost and works its controls as a user would. Each test
 * checks the result in the camera's parameters, the renderer, the screen's icons or pixels
 * actually drawn. settle advances the main looper three seconds after each tap, so animations end
 * and tap throttles pass before the next step. touch sends single MotionEvents, and tapPreview
 * pairs a DOWN and an UP at one point. The native graphics mode gives real pixels for the grid and
 * rotate-button checks.
 */
package com.fenvaro.tucamera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.media.MediaTab
import app.ui.adapter.CameraModeAdapter
import app.ui.adapter.SubMenuAdapter
import com.fenvaro.lib.photos.editor.EditorTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.fenvaro.tucamera.views.RotateImageButton
import org.robolectric.RuntimeEnvironment

/** The camera screen's controls, as a user works them: each reaches the camera or the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraControlsTest {

    @Before
    fun start() {
        // The host is set up before each test, ahead of any CameraTestHost.open.
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    private fun openPhotoMode(): CameraActivity {
        // The screen is opened and then settled, so opening animations finish before the first
        // tap.
        val activity = CameraTestHost.open(0)
        settle()
        return activity
    }

    /** Time passes (animations end, the tap throttles let the next tap through). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun tap(activity: CameraActivity, id: Int) {
        // Controls are looked up only inside recordView.
        activity.recordView.findViewById<View>(id).performClick()
        settle()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same and meta state is 0; each call delivers exactly
        // one event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 1 is the top icon. The
     * shadow gives the resource id it was loaded from.
     */
    private fun icon(view: TextView) = shadowOf(view.compoundDrawables[1]).createdFromResId

    @Test
    fun theFlashButtonTurnsTheBackCamerasTorchOnAndOff() {
        val activity = openPhotoMode()
        // The switch button is tapped first, so the flash is checked on the back camera; each
        // flash tap then toggles Torch and Off together with the icon.
        tap(activity, R.id.lsq_switchButton)
        val flash = activity.recordView.flashButton
        tap(activity, R.id.coo_flash_btn)
        assertEquals(CameraConfigs.CameraFlash.Torch, activity.tuCamera.cameraParams().flashMode)
        assertEquals(R.drawable.ic_flash_on, icon(flash))
        tap(activity, R.id.coo_flash_btn)
        assertEquals(CameraConfigs.CameraFlash.Off, activity.tuCamera.cameraParams().flashMode)
        assertEquals(R.drawable.ic_flash_off, icon(flash))
    }

    @Test
    fun aRatioChosenInTheRatioMenuReachesTheRendererAndThePreviewRegion() {
        val activity = openPhotoMode()
        tap(activity, R.id.coo_ratio_btn)
        val menu = activity.recordView.gridRecyclerView
        (0 until menu.childCount).map { menu.getChildViewHolder(menu.getChildAt(it)) as SubMenuAdapter.OptionHolder }
            .single { it.binding.mState.icon == R.drawable.ic_pr_1_1_black }.binding.shadowButton.performClick()
        // The renderer takes the new ratio asynchronously, so the test polls instead of asserting
        // at once.
        EditorTestHost.waitFor { activity.cameraBridge.renderer.aspectRatio == TuCameraAspectRatio.of(1, 1) }
        // the preview's region is square now: as high as the view is wide
        val focusView = activity.recordView.focusTouchView
        // regionPercent's height is a fraction of the view's height. A square region is as many
        // pixels high as the view is wide, so the fraction equals width / height: 1080 by 1920
        // gives 0.5625.
        assertEquals(focusView.width.toFloat() / focusView.height, focusView.regionPercent.height(), 0.01f)
        assertEquals(R.drawable.ic_pr_1_1_black, icon(activity.recordView.ratioButton))
    }

    /** A tap on the preview at (x, y) of the preview's region. */
    private fun tapPreview(activity: CameraActivity, x: Float, y: Float) {
        val preview = activity.recordView.focusTouchView
        val region = preview.regionPercent
        // x spans the whole width, and y is mapped into the region. With region top 0.1, height
        // 0.6 and y 0.75, the touch lands at 0.1 + 0.45 = 0.55 of the view's height.
        val at = floatArrayOf(preview.width * x, preview.height * (region.top + region.height() * y))
        touch(preview, MotionEvent.ACTION_DOWN, at[0], at[1])
        touch(preview, MotionEvent.ACTION_UP, at[0], at[1])
        // Half a second of main-looper time lets the tap's posted work run before the focus and
        // slider are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aTapOnThePreviewFocusesThereAndShowsTheExposureSlider() {
        val activity = openPhotoMode()
        tapPreview(activity, 0.25f, 0.75f)
        // The focus point comes back in region fractions, matching the x and y given to tapPreview
        // within 0.01.
        val point = activity.tuCamera.cameraFocus().focusPoint
        assertEquals(0.25f, point.x, 0.01f)
        assertEquals(0.75f, point.y, 0.01f)
        // The exposure slider is fully opaque once the tap has focused.
        assertEquals(1f, activity.recordView.exposureView.alpha)
    }

    @Test
    fun draggingTheExposureSliderSetsTheCamerasExposure() {
        val activity = openPhotoMode()
        tapPreview(activity, 0.5f, 0.5f)
        val seek = activity.recordView.exposureSeekBar
        // the slider stands on its end: its track runs along its own width
        val y = seek.height / 2f
        touch(seek, MotionEvent.ACTION_DOWN, seek.width / 2f, y)
        // The drag ends at the track's far end, width minus right padding, so the camera's
        // exposure should reach its maximum compensation.
        touch(seek, MotionEvent.ACTION_MOVE, seek.width - seek.paddingRight.toFloat(), y)
        touch(seek, MotionEvent.ACTION_UP, seek.width - seek.paddingRight.toFloat(), y)
        assertEquals(activity.tuCamera.cameraParams().maxExposureCompensation, activity.tuCamera.cameraParams().exposureCompensation)
    }

    @Test
    fun theGridToggleInTheMorePanelDrawsAndHidesTheGridLines() {
        val activity = openPhotoMode()
        val grid = activity.recordView.guideLineView
        fun lineDrawn(): Boolean {
            // The bitmap starts transparent, and the grid draws into it only when shown, so a
            // hidden grid leaves the sampled pixel at 0.
            val bitmap = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)
            if (grid.isShown) grid.draw(Canvas(bitmap))
            // The test expects a grid line to cross the point at one third of the width and half
            // the height.
            return bitmap.getPixel(grid.width / 3, grid.height / 2) != 0
        }
        // The more panel is opened first, since the grid toggle lives in it.
        tap(activity, R.id.co_more_setting_btn)
        tap(activity, R.id.more_grid_line_btn)
        assertTrue(lineDrawn())
        tap(activity, R.id.more_grid_line_btn)
        assertFalse(lineDrawn())
    }

    @Test
    fun tappingVideoInTheModeStripTurnsTheShutterIntoTheRecordButton() {
        val activity = openPhotoMode()
        val rv = activity.recordView
        val strip = rv.discreteScrollView
        // Picks the bound holder whose adapter position is VIDEO's index in modeList; single fails
        // if that holder is not laid out.
        val video = (0 until strip.childCount).map { strip.getChildViewHolder(strip.getChildAt(it)) as CameraModeAdapter.ModeHolder }
            .single { it.adapterPosition == rv.modeList.indexOf(MediaTab.VIDEO) }
        video.binding.button.performClick()
        // settle runs inside each poll, so every check also advances the main looper three
        // seconds.
        EditorTestHost.waitFor { settle(); rv.cameraMode == MediaTab.VIDEO }
        // Video mode shows the shutter's progress ring, shows the speed button and removes the
        // timer button.
        assertTrue(rv.shutterButton.showProgress)
        assertEquals(View.VISIBLE, rv.speedButton.visibility)
        assertEquals(View.GONE, rv.timerButton.visibility)
    }

    /** A rotate button draws its picture turned by the rotation it was given, and leaves the canvas as it found it. */
    @Test
    fun aRotateButtonDrawsItsPictureAtTheGivenRotation() {
        val context = RuntimeEnvironment.getApplication()
        val picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val exactly60 = View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY)
        val button = RotateImageButton(context).apply {
            background = null
            setPadding(0, 0, 0, 0)
            // CENTER leaves the picture unscaled in the middle of the 60x60 button: unrotated, it
            // covers x 10..50 and y 20..40.
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(BitmapDrawable(context.resources, picture))
            measure(exactly60, exactly60)
            layout(0, 0, 60, 60)
            rotation = 90 // the button's own int field, not View.setRotation
        }
        val screen = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        button.draw(canvas)

        assertEquals(90, button.rotation)
        // the 40x20 picture stands upright about the middle: 20 wide, 40 tall
        assertEquals(Color.RED, screen.getPixel(30, 12))
        assertEquals(Color.TRANSPARENT, screen.getPixel(12, 30))
        // the button's scale, translate and rotate don't stay on the canvas after it
        assertTrue(canvas.matrix.isIdentity)
    }
}
