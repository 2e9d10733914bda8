package com.alsavik.app.entity.base

/**
 * The backend's answer envelope: code 0 is success, any other code carries its reason in msg.
 */
open class BaseResponse(var code: Int = 0, var msg: String? = null) {
    val isSuccess: Boolean
        get() = code == 0
}

/** An answer carrying one value. */
class DataResponse<T>(var data: T? = null) : BaseResponse()

/** One page of a list; hasMore tells whether a later offset has more items. */
class ListResponse<T>(var list: List<T>? = null, var hasMore: Boolean? = null)
