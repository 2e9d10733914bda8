/*
 * Builds a dialog whose content view is inflated from the ViewBinding class named as the
 * subclass's generic argument, found by reflection, and then reshapes the window around it.
 * onCreate inflates the binding, sets its root as the content view, applies the window settings
 * and finally calls initViews. Because of that order, subclasses can use binding and the
 * configured window inside initViews. Subclasses change gravity, height, status bar color,
 * fitsSystemWindows, full screen and dimming by overriding the open getters. Without overrides,
 * the getters return the private defaults declared here.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import app.alsavik.call.R
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType

/**
 * 基于ViewBinding的Dialog基类
 */
open class BaseDialog<T : ViewBinding>(context: Context) : Dialog(context, R.style.h1) {
  // 标记为全屏状态
  private var fullScreen = true

  // 获取全屏状态，默认为 true
  open fun isFullScreen(): Boolean = fullScreen

  // 标记是否去掉背景变暗，默认为false
  private var dimEnabled = false

  // 获取dim状态，默认为 false
  open fun isDimEnabled(): Boolean = dimEnabled

  // 状态栏颜色，默认为 0
  private var statusBarColor = 0

  // 根视图是否适配系统窗口，默认为 false
  private var fitsSystemWindows = false

  /**
   * Assigned in onCreate. Reading it before onCreate runs throws
   * UninitializedPropertyAccessException.
   */
  lateinit var binding: T

  protected open fun getGravity(): Int = Gravity.NO_GRAVITY
  protected open fun getStatusBarColor(): Int = statusBarColor
  protected open fun isFitsSystemWindows(): Boolean = fitsSystemWindows
  protected open fun getWindowHeight(): Int = WRAP_CONTENT

  protected open fun initViews() {}

  private fun setupWindow() {
    // 配置窗口属性
    window?.attributes?.let { params ->
      window?.setBackgroundDrawable(null)
      // Clearing the decor view padding and the background lets the content reach the window edges
      // when width is MATCH_PARENT.
      window?.decorView?.setPadding(0, 0, 0, 0)
      params.width = MATCH_PARENT
      params.height = getWindowHeight()
      params.horizontalMargin = 0f
      params.verticalMargin = 0f
      params.gravity = getGravity()
      // A true result sets dimAmount to 0, so the area behind the dialog is not darkened. With the
      // default false, the dim amount from the theme stays in effect.
      if (isDimEnabled()) {
        params.dimAmount = 0f
      }
      // The params object is written back so the window applies the changed width, height, gravity
      // and dim values.
      window?.attributes = params
    }

    // 如果是全屏,则进行沉浸式状态栏设置
    if (isFullScreen() && getGravity() != Gravity.BOTTOM) {
      setImmersiveStatusBar()
    }
  }

  private fun setImmersiveStatusBar() {
    // 设置状态栏透明和布局全屏
    window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) // 关键：允许背景绘制到系统栏区域
    // 设置可见性标志
    val flags = window?.decorView?.systemUiVisibility!!
    window?.decorView?.systemUiVisibility = flags or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or // 保持布局稳定
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or // 允许布局扩展到状态栏区域
            // LIGHT_STATUS_BAR draws dark status bar icons, which suits a light status bar
            // background.
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 浅色状态栏
    window?.statusBarColor = getStatusBarColor() // 设置状态栏颜色
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // 设置ViewBinding
    val superClass = javaClass.genericSuperclass
    // The cast only succeeds when the direct superclass is parameterized. For example, class A :
    // BaseDialog<FooBinding> yields FooBinding, but a subclass of A sees A as its superclass and
    // fails here with ClassCastException.
    val type =
      (superClass as ParameterizedType).actualTypeArguments[0] as Class<*>
    // invoke(null, …) works because the generated inflate(LayoutInflater) is static. A binding
    // class without that exact signature makes getDeclaredMethod throw NoSuchMethodException.
    val method: Method = type.getDeclaredMethod(
      "inflate",
      LayoutInflater::class.java,
    )
    @Suppress("UNCHECKED_CAST")
    binding = method.invoke(null, layoutInflater) as T

    // 获取根视图并处理沉浸式效果
    val rootView = binding.root
    // This is set on the root before setContentView, so the value is in place when the view is
    // attached.
    rootView.fitsSystemWindows = isFitsSystemWindows()
    setContentView(rootView)

    setupWindow()

    initViews()
  }
}
