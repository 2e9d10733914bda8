/*
 * The order is fixed by the fragment lifecycle: onCreateView returns getContentView, onViewCreated
 * applies cancelability and runs initViews then initEvents, and onStart styles the dialog window
 * each time the dialog starts. The dataLoaded flag makes initData run at most once per instance,
 * whichever of onViewCreated or onResume reaches it first.
 */
package app.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The dialog base: a DialogFragment showing getContentView() in a window sized by getWidth,
 * getHeight and getGravity. initViews and initEvents run once the view exists; initData runs then
 * too, or on the first resume when lazy loading is set.
 */
abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Read in onViewCreated, so it must be set before the view is created to have any effect.
     */
    private var lazyLoad = false
    /**
     * Never reset, so a view recreated on the same instance does not load data again.
     */
    private var dataLoaded = false

    protected abstract fun getContentView(): View

    protected open fun initViews() {}

    protected open fun initEvents() {}

    protected open fun initData() {}

    protected open fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    protected open fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun getGravity(): Int = Gravity.CENTER

    protected open fun isDialogCancelable(): Boolean = true

    fun setLazyLoad(lazyLoad: Boolean) {
        this.lazyLoad = lazyLoad
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        getContentView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets DialogFragment's cancelable flag, which covers back press and touches outside the
        // dialog.
        isCancelable = isDialogCancelable()
        initViews()
        initEvents()
        // Without lazy loading data loads here, and the later onResume call finds dataLoaded set
        // and returns.
        if (!lazyLoad) loadData()
    }

    override fun onStart() {
        super.onStart()
        // When there is no dialog or window yet, the styling is skipped.
        dialog?.window?.let {
            // Transparent, so only the content view's own drawing shows instead of the default
            // dialog background.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(getWidth(), getHeight())
            it.setGravity(getGravity())
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        if (dataLoaded) return
        dataLoaded = true
        initData()
    }

    fun show(manager: FragmentManager) {
        // The class's simple name becomes the fragment tag, so two dialogs of one class share a
        // tag.
        show(manager, javaClass.simpleName)
    }

    fun requestPermission(requestCode: Int, permissions: Array<String>) {
        // The result arrives in the fragment's onRequestPermissionsResult with this requestCode.
        @Suppress("DEPRECATION")
        requestPermissions(permissions, requestCode)
    }
}
