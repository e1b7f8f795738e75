/*
 * Draws a centred row of vertical bars under a horizontal colour gradient to picture a sound
 * level. startAnimation runs a main-thread loop that redraws on a timer, and setPeak switches
 * between random bars and three humps sized from the latest peak. onDraw reads the flag and the
 * amplitudes that setPeak writes, so a new peak shows on the next tick. stopAnimation, or leaving
 * the window, cancels the loop.
 */
package com.tools.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.tools.app.common.dp
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SoundWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    private val barCount = 33 // Number of bars in the wave
    private val barSpacing = 5.dp // Space between bars
    /**
     * One height per group of bars, indexed 0 to 2 as onDraw draws them from left to right.
     */
    private var amplitudes = FloatArray(3)
    private val paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = 5f.dp
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val scope = MainScope()
    /**
     * Width of the whole row in pixels: every bar plus a gap, minus the trailing gap; at a density
     * of 1 that is 33 × (5 + 5) − 5 = 325.
     */
    private var totalWidth = barCount * (paint.strokeWidth + barSpacing) - barSpacing

    private var animationJob: Job? = null

    // True while the peak is below 10: bars are drawn at random heights
    private var allowRefresh = false

    /**
     * Begins in random mode until setPeak gets a peak of 10 or more, and cancels any earlier loop
     * so only one runs.
     */
    fun startAnimation() {
        allowRefresh = true
        animationJob?.cancel()
        animationJob = scope.launch {
            while (isActive) {
                invalidate()
                // The flag is read on each pass, so a mode change alters the redraw rate from the
                // next tick.
                delay(if (allowRefresh) 300L else 100L)
            }
        }

    }

    fun stopAnimation() {
        animationJob?.cancel()
        animationJob = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw waves
        if (paint.shader == null) {
            paint.shader = LinearGradient(
                0f,
                0f,
                totalWidth,
                0f,
                intArrayOf(
                    Color.parseColor("#F45BE0"),
                    Color.parseColor("#5641D2"),
                    Color.parseColor("#75D2F8"),
                    Color.parseColor("#62FBDB")
                ),
                floatArrayOf(0f, 0.25f, 0.5f, 0.75f),
                Shader.TileMode.CLAMP
            )
        }

        // Translate canvas to center
        val startX = (width - totalWidth) / 2
        // After this, x = 0 is the left edge of the centred row and y = 0 is the vertical middle,
        // so each bar is drawn symmetric about y = 0.
        canvas.translate(startX, height / 2f)

        // Draw a waveform
        var currentX = paint.strokeWidth
        if (allowRefresh) {
            for (i in 0 until barCount) {
                // A new height from 0 to 40 px for each bar on each redraw.
                val randHeight = Random.nextFloat() * 40f
                canvas.drawLine(
                    currentX, -randHeight / 2f,
                    currentX, randHeight / 2f,
                    paint
                )
                currentX += (paint.strokeWidth + barSpacing)
            }
        } else {
            val repeatCount = 3
            repeat(repeatCount) { r ->
                val amplitude = amplitudes[r]
                // 33 / 3 gives 11 bars per group, 33 in all, with middle = 11 / 2 = 5.
                for (i in 0 until (barCount / repeatCount)) {
                    val middle = barCount / repeatCount / 2
                    // For i = 0 to 10, min(i, 10 − i) rises 0,1,…,5 and falls back, so the centre
                    // bar reaches the full amplitude; with an amplitude of 100, bar 2 is 40 px,
                    // and the end bars drop to the stroke width.
                    val levelHeight = (amplitude / middle * min(i, barCount / repeatCount - i - 1).toFloat())
                        .coerceAtLeast(paint.strokeWidth)

                    canvas.drawLine(
                        currentX, -levelHeight / 2,
                        currentX, levelHeight / 2,
                        paint
                    )
                    currentX += (paint.strokeWidth + barSpacing)
                }
            }
        }
    }

    fun setPeak(peak: Float) {
        // A peak below 10 returns early and leaves the old amplitudes, which random mode does not
        // read.
        allowRefresh = peak < 10
        if (allowRefresh) {
            return
        }

        // Capped at three quarters of the view height; a 200 px tall view caps the level at 150.
        val level = peak.coerceAtMost(height * 3f / 4)

        // The middle group takes the peak, the outer groups a random fraction of it
        amplitudes[1] = level
        // The factor 4 to 7 over 10 gives 40–70 %, so a level of 150 with a factor of 6 gives 90.
        amplitudes[0] = (4..7).random() * level / 10
        amplitudes[2] = level * (4..7).random() / 10
    }
}
