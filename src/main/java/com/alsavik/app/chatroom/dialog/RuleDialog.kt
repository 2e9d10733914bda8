/*
 * Shows the score rule text in a centered dialog that is 38 dp narrower than the screen and as
 * tall as its content. The whole text gets a LeadingMarginSpan with no indent on the first line of
 * each paragraph and 17 dp on each following line, so wrapped lines sit indented under the first.
 */
package com.alsavik.app.chatroom.dialog

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.ViewGroup
import app.alsavik.call.R
import base.BaseBindingDialog
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import databinding.DialogRuleBinding

class RuleDialog : BaseBindingDialog<DialogRuleBinding>() {
    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getWidth(): Int {
        // Example: a 1080 px screen at density 3 gives 1080 - 114 = 966 px.
        return ScreenUtils.getScreenWidth() - SizeUtils.dp2px(38f)
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun initViews() {
        super.initViews()

        val span = SpannableString(getString(R.string.score_rule_content))
        span.setSpan(
            LeadingMarginSpan.Standard(0, SizeUtils.dp2px(17f)),
            0, span.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        viewBinding.tvContent.text = span
    }
}
