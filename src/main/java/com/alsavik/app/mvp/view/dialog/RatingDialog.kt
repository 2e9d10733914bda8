/*
 * Lets the user pick one to five stars and submit the rating. Each star click stores the count in
 * rating and redraws all five star images and the title. Submit writes a fixed value under
 * rating_count in the app's preferences and sends any chosen rating to RatingHelper. It calls the
 * listener from setOnSubmitListener only for five stars, then closes. dismiss clears the listener,
 * so a dialog shown again after closing needs it set again.
 */
package com.alsavik.app.mvp.view.dialog

import android.content.Context
import android.view.View
import app.alsavik.call.R
import com.blankj.utilcode.util.SPUtils
import databinding.RatingBinding
import app.dialog.BaseDialog
import ext.setOnSingleClickListener
import feedback.RatingHelper
import storage.StorageConfig

//自定义Dialog
class RatingDialog(context: Context) : BaseDialog<RatingBinding>(context) {

    private var submitListener: View.OnClickListener? = null
    /**
     * -1 means no star has been chosen yet; submit then skips sending a rating but still writes
     * rating_count and closes.
     */
    private var rating: Int = -1

    fun setOnSubmitListener(listener: View.OnClickListener): RatingDialog {
        submitListener = listener
        return this
    }

    override fun dismiss() {
        super.dismiss()
        submitListener = null
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    private fun onSubmitClicked(v: View) {
        // Written on every submit, whatever the rating and even with no star chosen, so this value
        // never depends on the rating.
        SPUtils.getInstance(StorageConfig.getStorageName())
            .put("rating_count", 4)
        if (rating > 0) {
            RatingHelper.submitRating(rating, null)
        }
        if (rating == 5) {
            // For a rating of 5 the listener must run before dismiss, since dismiss sets it to
            // null; ratings 1 to 4 and the unchosen -1 only close the dialog.
            if (submitListener != null) {
                submitListener!!.onClick(v)
            }
            dismiss()
        } else {
            dismiss()
        }
    }

    private fun onStar1Clicked(v: View) {
        updateStars(1)
    }

    private fun onStar2Clicked(v: View) {
        updateStars(2)
    }

    private fun onStar3Clicked(v: View) {
        updateStars(3)
    }

    private fun onStar4Clicked(v: View) {
        updateStars(4)
    }

    private fun onStar5Clicked(v: View) {
        updateStars(5)
    }

    private fun updateStars(rating: Int) {
        this.rating = rating
        // Stars up to the chosen count get one image and the rest get the other, e.g. rating 3
        // sets stars 1 to 3 to the first image and stars 4 and 5 to the second; a value outside 1
        // to 5 changes no image.
        when (rating) {
            5 -> {
                binding.ivStar1.setImageResource(R.mipmap.mz)
                binding.ivStar2.setImageResource(R.mipmap.mz)
                binding.ivStar3.setImageResource(R.mipmap.mz)
                binding.ivStar4.setImageResource(R.mipmap.mz)
                binding.ivStar5.setImageResource(R.mipmap.mz)
            }
            4 -> {
                binding.ivStar1.setImageResource(R.mipmap.mz)
                binding.ivStar2.setImageResource(R.mipmap.mz)
                binding.ivStar3.setImageResource(R.mipmap.mz)
                binding.ivStar4.setImageResource(R.mipmap.mz)
                binding.ivStar5.setImageResource(R.mipmap.my)
            }
            3 -> {
                binding.ivStar1.setImageResource(R.mipmap.mz)
                binding.ivStar2.setImageResource(R.mipmap.mz)
                binding.ivStar3.setImageResource(R.mipmap.mz)
                binding.ivStar4.setImageResource(R.mipmap.my)
                binding.ivStar5.setImageResource(R.mipmap.my)
            }
            2 -> {
                binding.ivStar1.setImageResource(R.mipmap.mz)
                binding.ivStar2.setImageResource(R.mipmap.mz)
                binding.ivStar3.setImageResource(R.mipmap.my)
                binding.ivStar4.setImageResource(R.mipmap.my)
                binding.ivStar5.setImageResource(R.mipmap.my)
            }
            1 -> {
                binding.ivStar1.setImageResource(R.mipmap.mz)
                binding.ivStar2.setImageResource(R.mipmap.my)
                binding.ivStar3.setImageResource(R.mipmap.my)
                binding.ivStar4.setImageResource(R.mipmap.my)
                binding.ivStar5.setImageResource(R.mipmap.my)
            }
        }
        // Ratings 1 to 4 share one title string and only 5 shows the other.
        if (rating <= 4) {
            binding.tvTitle.text = context.getString(R.string.dk)
        } else {
            binding.tvTitle.text = context.getString(R.string.dj)
        }
    }

    override fun initViews() {
        super.initViews()
        binding.btnCancel.setOnSingleClickListener(this::onCancelClicked)
        binding.btnOK.setOnSingleClickListener(this::onSubmitClicked)
        // The stars use plain click listeners, unlike the two buttons, which use
        // setOnSingleClickListener.
        binding.ivStar1.setOnClickListener(this::onStar1Clicked)
        binding.ivStar2.setOnClickListener(this::onStar2Clicked)
        binding.ivStar3.setOnClickListener(this::onStar3Clicked)
        binding.ivStar4.setOnClickListener(this::onStar4Clicked)
        binding.ivStar5.setOnClickListener(this::onStar5Clicked)
    }

}
