package com.alsavik.app.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * The activity base: draws behind a transparent status bar and shows the view binding named by
 * the subclass's type argument (the subclass must extend it directly with a concrete binding type).
 * On create it runs initObservers, then initPlayer, then initData.
 */
abstract class TransparentStatusBar2UI<VB : ViewBinding> : AppCompatActivity() {
    private lateinit var viewBinding: VB

    fun getViewBinding(): VB = viewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        viewBinding = type.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        setContentView(viewBinding.root)
        initObservers()
        initPlayer()
        initData()
    }

    open fun initObservers() {}

    open fun initPlayer() {}

    open fun initData() {}
}
