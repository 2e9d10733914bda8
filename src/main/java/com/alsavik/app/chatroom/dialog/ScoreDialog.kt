/*
 * Bottom dialog, 609 dp tall, that pages through day, week and month score lists. Each page is an
 * FmChatroomScore built from params whose period comes from its position. A RadioGroup and the
 * ViewPager2 follow each other: a radio check sets the current page and a page swipe checks the
 * matching radio. The rule icon opens RuleDialog over the child fragment manager.
 */
package com.alsavik.app.chatroom.dialog

import app.ui.pager.PageAdapter
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.viewpager2.widget.ViewPager2
import base.BaseBindingDialog
import com.blankj.utilcode.util.SizeUtils
import com.alsavik.app.chatroom.entity.ChatroomScoreFmParams
import com.alsavik.app.chatroom.fm.FmChatroomScore
import databinding.DialogScoreBinding

class ScoreDialog : BaseBindingDialog<DialogScoreBinding>() {
    /**
     * These positions must match the order of the pages built in initViews.
     */
    val dayIndex = 0
    val weekIndex = 1
    val monthIndex = 2

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Any position other than 0 or 1 gives "month", so both 2 and 7 map to "month".
     */
    fun periodOf(position: Int): String {
        return if (position == dayIndex) {
            "day"
        } else if (position == weekIndex) {
            "week"
        } else {
            "month"
        }
    }

    fun buildParams(position: Int): ChatroomScoreFmParams {
        val params = ChatroomScoreFmParams()
        params.period = periodOf(position)
        return params
    }

    override fun initViews() {
        super.initViews()
        // The list order fixes which page holds which period; it has to follow dayIndex, weekIndex
        // and monthIndex.
        val list = arrayListOf(
            FmChatroomScore.newInstance(buildParams(dayIndex)),
            FmChatroomScore.newInstance(buildParams(weekIndex)),
            FmChatroomScore.newInstance(buildParams(monthIndex))
        )
        val adapter = PageAdapter(this, list)

        // Checking a radio moves the pager; the page callback below then checks the same radio,
        // and RadioGroup.check with the id already checked makes no further callback.
        viewBinding.rgTimeSpan.setOnCheckedChangeListener { group, checkedId ->
            onTimeSpanChecked(group, checkedId)
        }

        viewBinding.ivClose.setOnClickListener {
            onCloseClick(it)
        }

        viewBinding.ivRule.setOnClickListener {
            onRuleClick(it)
        }

        viewBinding.vp.adapter = adapter
        viewBinding.vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the radio row in line with swipes, and only the three known positions
                // change the check.
                if (position == dayIndex) {
                    viewBinding.rgTimeSpan.check(viewBinding.rbDay.id)
                } else if (position == weekIndex) {
                    viewBinding.rgTimeSpan.check(viewBinding.rbWeek.id)
                } else if (position == monthIndex) {
                    viewBinding.rgTimeSpan.check(viewBinding.rbMonth.id)
                }
            }
        })
    }

    private fun onTimeSpanChecked(group: RadioGroup?, checkedId: Int) {
        if (checkedId == viewBinding.rbDay.id) {
            viewBinding.vp.setCurrentItem(dayIndex)
        } else if (checkedId == viewBinding.rbWeek.id) {
            viewBinding.vp.setCurrentItem(weekIndex)
        } else if (checkedId == viewBinding.rbMonth.id) {
            viewBinding.vp.setCurrentItem(monthIndex)
        }
    }

    fun onCloseClick(v: View) {
        // Unlike dismiss, this does not throw when the state has already been saved.
        dismissAllowingStateLoss()
    }

    fun onRuleClick(v: View) {
        // Shown as a child, so RuleDialog belongs to this dialog's fragment manager and goes away
        // when this dialog is destroyed.
        RuleDialog().show(childFragmentManager)
    }

    override fun getHeight(): Int {
        // Fixed height, for example 1827 px at density 3.
        return SizeUtils.dp2px(609f)
    }
}
