package com.zenberix.live.videomeeting.base

import androidx.lifecycle.z

open class BaseViewModel : z() {
}
