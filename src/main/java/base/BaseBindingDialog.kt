package base

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import app.base.BaseDialogFragment
import java.lang.reflect.ParameterizedType

/**
 * A BaseDialogFragment whose content is the view binding named by the subclass's type argument
 * (the subclass must extend it directly with a concrete binding type).
 */
abstract class BaseBindingDialog<VB : ViewBinding> : BaseDialogFragment() {
    lateinit var mViewBinding: VB

    val viewBinding: VB get() = mViewBinding

    override fun getContentView(): View {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        mViewBinding = type.getDeclaredMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        return mViewBinding.root
    }
}
