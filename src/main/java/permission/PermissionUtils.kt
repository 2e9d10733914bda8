package permission

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionUtils {
    /** Whether the system would show a rationale before asking for the permission again. */
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}
