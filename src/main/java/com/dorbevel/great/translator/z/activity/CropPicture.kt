/*
 * Shows the image URI strings it was launched with in a ViewPager2 through an ImageEditAdapter
 * with crop enabled, and sends the edited images and chosen languages back to the caller. Callers
 * build the launch intent with createIntent, and onCreate reads those same extras. onCreate wires
 * the rotate, flip, reset and result buttons, the language bar and the page counter. The insets
 * and layout listeners each remove themselves, so they run once. currentPosition links page
 * changes to the counter text and to the adapter.
 */
package com.dorbevel.great.translator.z.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.dp
import com.tools.app.v7ui.adapter.ImageEditAdapter
import databinding.ActivityCropPictureBinding

class CropPicture : BaseActivity() {
    companion object {
        /**
         * The extra keys set here must match those read in onCreate and by the lazy fromLang and
         * toLang properties.
         */
        fun createIntent(
            context: Context,
            uri: ArrayList<String>,
            fromLang: String,
            toLang: String
        ):Intent {
            val intent = Intent(context, CropPicture::class.java)
            intent.putExtra("uri", uri)
            intent.putExtra("fromLang", fromLang)
            intent.putExtra("toLang", toLang)
            return intent
        }
    }

    override fun isEdgeToEdge(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    private val binding: ActivityCropPictureBinding by lazy {
        ActivityCropPictureBinding.inflate(layoutInflater)
    }

    private val adapter: ImageEditAdapter = ImageEditAdapter(this)

    /**
     * Becomes an empty string when the launch intent has no such extra.
     */
    private val fromLang by lazy {
        intent.getStringExtra("fromLang") ?: ""
    }

    private val toLang by lazy {
        intent.getStringExtra("toLang") ?: ""
    }

    private fun setupLangView() {
        binding.langBar.setType(1)
        binding.langBar.fromLang = fromLang
        binding.langBar.toLang = toLang
    }

    /**
     * Returns only the languages, taken from the language bar rather than the launch extras, so
     * any change the user made there is sent back. No image results are added.
     */
    private fun onConfirmClick(v: View) {
        val intent = Intent()
        intent.putExtra("fromLang", binding.langBar.fromLang)
        intent.putExtra("toLang", binding.langBar.toLang)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Same as onConfirmClick, but also puts the adapter's result list under "resultList".
     */
    private fun onSubmitResult(v: View) {
        val result = adapter.getResultList()
        val intent = Intent()
        intent.putStringArrayListExtra("resultList", result)
        intent.putExtra("fromLang", binding.langBar.fromLang)
        intent.putExtra("toLang", binding.langBar.toLang)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onRotateClick(v: View) {
        adapter.rotate()
    }

    private fun onFlipClick(v: View) {
        adapter.flip()
    }

    private fun onResetClick(v: View) {
        adapter.reset()
    }

    private var imageUris: ArrayList<String>? = null

    // Pushes the language bar below the status bar, then stops listening.
    private fun applyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // The margin is dp(5) plus the status bar's top inset. For example, if dp(5) gives 15 px
        // and the status bar is 72 px tall, the bar sits 87 px from the top.
        val layoutParams = binding.langBar.layoutParams as ConstraintLayout.LayoutParams
        val statusBarHeight = WindowInsetsCompat.toWindowInsetsCompat(insets)
            .getInsets(WindowInsetsCompat.Type.statusBars()).top
        layoutParams.topMargin = dp(5) + statusBarHeight
        binding.langBar.layoutParams = layoutParams
        binding.root.setOnApplyWindowInsetsListener(null)
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = resources.getColor(R.color.F2C2C36)
        setContentView(binding.root)
        binding.root.setOnApplyWindowInsetsListener(::applyWindowInsets)
        val langView = binding.langBar.getViewBinding()
        langView.fromArrow.setImageResource(R.drawable.icon_lang_select)
        langView.toArrow.setImageResource(R.drawable.icon_lang_select)
        langView.exchangeButton.setImageResource(R.drawable.lang_s_v7)

        // When the extra is missing, the pager gets no adapter and no crop listener. The buttons
        // are still bound, and the counter formats a null size.
        imageUris = intent.getStringArrayListExtra("uri")
        if(imageUris != null) {
            binding.viewPager.adapter = adapter
            adapter.setImages(imageUris!!,isCrop = true, isSliding = false)
            // The page callback is registered only for two or more images. A single image hides
            // the counter and keeps currentPosition at 0.
            if(imageUris!!.size > 1) {
                binding.imageCount.visibility = View.VISIBLE
                binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        currentPosition = position
                        updateCountText()
                    }
                })
            }else{
                binding.imageCount.visibility = View.GONE
            }

            adapter.setCropChangeListener(object : ImageEditAdapter.OnCropChangeListener {
                override fun onCropChanged(isCrop: Boolean) {
                    if (isCrop) {
                        binding.cropButton.setText(R.string.crop_text_cancel)
                    } else {
                        binding.cropButton.setText(R.string.crop_text)
                    }
                }
            })
        }

        binding.confirmButton.setOnClickListener(::onConfirmClick)
        binding.submitButton.setOnClickListener(::onSubmitResult)
        binding.rotateButton.setOnClickListener(::onRotateClick)
        binding.flipButton.setOnClickListener(::onFlipClick)
        // The crop button triggers reset. Its label is switched by the adapter's onCropChanged
        // callback.
        binding.cropButton.setOnClickListener(::onResetClick)
        setupLangView()

        // Waits for the first layout, when the pager has a real width and height. The listener
        // removes itself first, so the adapter gets the size only once.
        binding.viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                adapter.setViewSize(binding.viewPager.width, binding.viewPager.height)
            }
        })

        updateCountText()
    }

    /**
     * Starts at 0 and changes only in onPageSelected.
     */
    private var currentPosition = 0
    /**
     * Shows currentPosition plus one, counting from 1. For example, position 2 of 5 images passes
     * 3 and 5 to the multi_count format. It also tells the adapter which page is current.
     */
    fun updateCountText() {
        adapter.setPosition(currentPosition)
        binding.imageCount.text = String.format(
            resources.getString(R.string.multi_count),
            (currentPosition + 1),
            imageUris?.size
        )
    }
}
