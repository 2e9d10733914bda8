package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * A Fragment whose content is the view binding named by the type argument of the nearest subclass
 * that gives a concrete binding type. Once the view exists the hooks run in this
 * order: initViews (which runs initView), initObservers, initData.
 */
abstract class BaseBindingFragment<VB : ViewBinding> : Fragment() {
    private var mBinding: VB? = null

    val binding: VB get() = mBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var superType = javaClass.genericSuperclass
        while (superType !is ParameterizedType) superType = (superType as Class<*>).genericSuperclass
        val type = superType.actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        mBinding = type.getDeclaredMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        ).invoke(null, inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initObservers(view)
        initData()
    }

    open fun initViews(view: View) = initView(view)

    open fun initView(view: View) {}

    open fun initObservers(view: View) {}

    open fun initData() {}
}
