/*
 * Implements a chat-style input bar that switches between a typed text field and a hold-to-talk
 * button, and shows or hides a panel of action buttons. Taps and focus changes update the expanded
 * and voiceMode flags, and the view is then redrawn from those flags. Results go out through the
 * optional listener, so any event that arrives before a listener is set is dropped. A
 * VoiceInputDialog, created once in init, records while the talk button is held and passes the
 * duration and path back through checkFeatureAccess. setDownloading keeps the offline menu item
 * and the offline button in step with the download flag and Data.isOfflineEnabled.
 */
package com.dorbevel.great.translator.z.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.Data
import com.tools.app.common.UiUtils
import com.tools.app.common.checkFeatureAccess
import com.tools.app.common.isOfflineEnabled
import com.tools.app.common.voiceCancelDistance
import com.tools.app.utils.KeyboardUtils
import com.tools.app.v7ui.dialog.VoiceInputDialog
import kotlin.math.abs
import databinding.ViewInputBinding
import listener.OnInputViewStateChangeListener

@SuppressLint("ClickableViewAccessibility")
class InputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, private var listener: OnInputViewStateChangeListener? = null
) : ConstraintLayout(context, attrs) {

    private val binding: ViewInputBinding =
        ViewInputBinding.bind(View.inflate(context, R.layout.view_input, this))
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    /**
     * When true, the action panel is shown instead of the collapsed panel.
     */
    private var expanded = false
    /**
     * When true, the hold-to-talk button replaces the text field.
     */
    private var voiceMode = false
    /**
     * Y position of the ACTION_DOWN that started recording; ACTION_MOVE measures drag distance
     * from it.
     */
    private var touchStartY = 0f
    /**
     * While true, offline clicks are ignored and only the labels are changed by setDownloading.
     */
    private var downloading = false
    private var voicePopup: VoiceInputDialog? = null

    init {
        // Draws the offline views from the stored state at startup, so the switch and colours
        // match Data.isOfflineEnabled before any click.
        setDownloading(downloading)
        binding.expandButton.setOnClickListener(::onExpandClick)
        binding.sendButton.setOnClickListener(::onSendClick)
        binding.voiceToggle.setOnClickListener(::onVoiceClick)
        binding.firstActionButton.setOnClickListener(::onFirstActionClick)
        binding.secondActionButton.setOnClickListener(::onSecondActionClick)
        binding.thirdActionButton.setOnClickListener(::onThirdActionClick)
        binding.fourthActionButton.setOnClickListener(::onFourthActionClick)
        binding.fifthActionButton.setOnClickListener(::onFifthActionClick)
        binding.inputEdit.setOnFocusChangeListener { view, hasFocus ->
            onInputFocusChange(view, hasFocus)
        }
        UiUtils.setOnClickListeners(binding.sixthActionView, binding.sixthActionButton) {
            listener?.onSixthAction()
            collapse()
        }
        UiUtils.setOnClickListeners(binding.seventhActionView, binding.seventhActionButton) {
            listener?.onSeventhAction()
            collapse()
        }
        // The listener is notified only when no download is in progress.
        UiUtils.setOnClickListeners(binding.offlineMenuItem, binding.offlineButton) {
            if (!downloading) {
                setDownloading(downloading)
                listener?.onOfflineModeClick()
            }
        }
        voicePopup = VoiceInputDialog(context, { duration, path ->
            checkFeatureAccess(context, "chat") {
                listener?.onVoiceRecorded(duration, path)
            }
        })
        binding.holdToTalkButton.setOnTouchListener { view, event ->
            onVoiceTouch(context, view, event)
        }
    }

    private fun toggleExpanded() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    private fun toggleVoiceMode() {
        collapse()
        voiceMode = !voiceMode
        updateVoiceViews()
    }

    private fun updateExpandedViews() {
        binding.expandedPanel.visibility = if (expanded) VISIBLE else GONE
        binding.collapsedPanel.visibility = if (expanded) GONE else VISIBLE
        // Notifies the listener on every call, even when the state has not changed. The keyboard
        // is hidden only when the panel opens.
        binding.expandButton.setImageResource(if (expanded) R.drawable.ic_expand else R.drawable.ic_home_add)
        listener?.onExpandChanged(expanded)
        if (expanded) KeyboardUtils.hideKeyboard(this)
    }

    private fun updateVoiceViews() {
        if (voiceMode) {
            binding.voiceToggle.setImageResource(R.drawable.ic_input_keyboard)
            binding.inputEdit.visibility = GONE
            binding.holdToTalkButton.visibility = VISIBLE
            KeyboardUtils.hideKeyboard(this)
        } else {
            binding.voiceToggle.setImageResource(R.drawable.ic_input_voice)
            binding.inputEdit.visibility = VISIBLE
            binding.holdToTalkButton.visibility = GONE
            // Focusing the field runs onInputFocusChange, which also collapses the panel and
            // reports onInputFocused.
            binding.inputEdit.requestFocus()
            KeyboardUtils.showKeyboard(binding.inputEdit)
        }
    }

    private fun onExpandClick(view: View) {
        // The focus listener reacts only when focus is gained. Clearing focus here means a later
        // tap on the field counts as a new focus gain and closes the panel again.
        binding.inputEdit.clearFocus()
        toggleExpanded()
    }

    private fun onSendClick(view: View) {
        sendInputText()
    }

    private fun onVoiceClick(view: View) {
        toggleVoiceMode()
    }

    private fun onFirstActionClick(view: View) {
        listener?.onFirstAction()
        collapse()
    }

    private fun onSecondActionClick(view: View) {
        listener?.onSecondAction()
        collapse()
    }

    private fun onThirdActionClick(view: View) {
        listener?.onThirdAction()
        collapse()
    }

    private fun onFourthActionClick(view: View) {
        listener?.onFourthAction()
        collapse()
    }

    private fun onFifthActionClick(view: View) {
        listener?.onFifthAction()
        collapse()
    }

    private fun onInputFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            listener?.onInputFocused()
            collapse()
        }
    }

    // Hold to record; sliding away past the threshold switches the popup to its cancel state.
    private fun onVoiceTouch(
        context: Context,
        view: View,
        event: MotionEvent
    ): Boolean {
        // Always returns true, so this view takes the whole gesture and receives the MOVE, UP and
        // CANCEL events that follow.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Closes the action panel in the same way as collapse(). This happens even when
                // recording does not start.
                expanded = false
                updateExpandedViews()
                // Recording starts only when the host is a BaseActivity whose
                // checkRecordPermission returns true. The 100 ms vibration marks the start.
                if (context is BaseActivity) {
                    if (context.checkRecordPermission()) {
                        touchStartY = event.y
                        vibrator.vibrate(100)
                        voicePopup?.show()
                        voicePopup?.startRecording()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                voicePopup?.stopRecording()
                voicePopup?.dismiss()
                touchStartY = 0f
            }

            MotionEvent.ACTION_MOVE -> {
                // abs makes the check work in either direction. For example, with a start at y=800
                // and a current y of 600, the distance is 200. If voiceCancelDistance() is below
                // 200, the cancel hint is shown; dragging back within range shows the recording
                // hint again.
                if (abs(touchStartY - event.y) > voiceCancelDistance()) {
                    voicePopup?.showCancelHint()
                } else {
                    voicePopup?.showRecordingHint()
                }
            }

            // Stops and dismisses the same way as ACTION_UP, but leaves touchStartY unchanged.
            MotionEvent.ACTION_CANCEL -> {
                voicePopup?.stopRecording()
                voicePopup?.dismiss()
            }
        }
        return true
    }

    private fun sendInputText() {
        // Trimming means text made only of whitespace is not sent, and the field keeps it. For
        // example, "  hi " is sent as "hi" and the field is then emptied.
        val text = binding.inputEdit.text?.toString()?.trim()
        if (!text.isNullOrEmpty()) {
            listener?.onSendText(text)
            binding.inputEdit.setText("")
        }
    }

    fun setContent(content: String) {
        binding.inputEdit.setText(content)
    }

    fun setOnInputViewStateChangeListener(listener: OnInputViewStateChangeListener) {
        this.listener = listener
    }

    /**
     * Goes back to text mode, which also collapses the panel, focuses the field and shows the
     * keyboard.
     */
    fun resetVoiceModeIfNeeded() {
        if (voiceMode) toggleVoiceMode()
    }

    fun dismissPopup() {
        // Calls release on the popup rather than dismiss. The popup reference stays set
        // afterwards.
        voicePopup?.release()
    }

    fun setDownloading(isDownloading: Boolean) {
        this.downloading = isDownloading
        // While downloading, only the two labels change. The switch icons, colours and backgrounds
        // keep whatever they showed before.
        if (isDownloading) {
            binding.offlineMenuText.setText(R.string.downloading_tip)
            binding.offlineButtonText.setText(R.string.downloading_tip)
        } else {
            binding.offlineMenuText.setText(R.string.offline_mode)
            binding.offlineButtonText.setText(R.string.offline_mode)
            // Each visual below reads Data.isOfflineEnabled again, and each has one look for
            // enabled and one for disabled.
            binding.offlineSwitchOff.visibility =
                if (Data.isOfflineEnabled()) GONE else VISIBLE
            binding.offlineSwitchOn.visibility =
                if (Data.isOfflineEnabled()) VISIBLE else GONE
            binding.offlineButtonText.setTextColor(
                if (Data.isOfflineEnabled()) Color.parseColor("#1174FF") else Color.parseColor("#999999")
            )
            binding.offlineButton.setBackgroundResource(
                if (Data.isOfflineEnabled()) R.drawable.bg_blue_corner_20 else R.drawable.bg_grey_corner_20
            )
            binding.offlineMenuIcon.setImageResource(
                if (Data.isOfflineEnabled()) R.drawable.ic_menu_offline_open else R.drawable.ic_menu_offline
            )
            binding.offlineMenuText.setTextColor(
                if (Data.isOfflineEnabled()) Color.parseColor("#1174FF") else Color.parseColor("#57576B")
            )
        }
    }

    /**
     * Public so callers can close the panel. Like expand, it always notifies the listener through
     * updateExpandedViews.
     */
    fun collapse() {
        this.expanded = false
        updateExpandedViews()
    }

    fun expand() {
        this.expanded = true
        updateExpandedViews()
    }
}
