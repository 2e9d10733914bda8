/*
 * Full-height dialog fragment that closes when the backdrop is tapped, ignores taps on its content
 * area, and runs the onConfirm callback before closing when the confirm view is tapped.
 * getContentView inflates the binding that initData then wires to this click handler, so the
 * binding must exist before initData runs.
 */
package com.alsavik.app.mvp.view.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.base.BaseDialogFragment
import databinding.VipSignBinding

/**
 * Because every parameter has a default, a no-argument constructor exists, and a fragment
 * recreated by the system gets the empty onConfirm instead of the caller's block.
 */
class VipSignDialog(
    private val onConfirm: () -> Unit = {}
) : BaseDialogFragment(), View.OnClickListener {

    private lateinit var mViewBinding: VipSignBinding

    companion object {
        fun show(fragmentManager: FragmentManager, block: () -> Unit) {
            VipSignDialog(block).show(fragmentManager)
        }
    }

    override fun initViews() {

    }

    override fun initData() {
        mViewBinding.run {
            root.setOnClickListener(this@VipSignDialog)
            clPlusContent.setOnClickListener(this@VipSignDialog)
            tvConfig.setOnClickListener(this@VipSignDialog)
        }
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getContentView(): View {
        mViewBinding = VipSignBinding.inflate(
            layoutInflater
        )
        return mViewBinding.root
    }

    override fun initEvents() {
    }

    override fun onClick(v: View) {
        mViewBinding.run {
            when {
                v.id == root.id -> dismissAllowingStateLoss()
                // Having its own listener, the content area consumes the tap, so a tap inside the
                // dialog body does not reach the root handler and close the dialog.
                v.id == clPlusContent.id -> return
                v.id == tvConfig.id -> {
                    onConfirm()
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        setLazyLoad(true)
        super.onViewCreated(v, savedInstanceState)
    }
}
