// Stand-in for MMKV: the served library loads a native library that can't load under Robolectric.
// Only initialize() is called; it sets up the root folder MMKV would keep its files in.
package com.tencent.mmkv

import android.content.Context
import java.io.File

class MMKV {
    companion object {
        @JvmStatic
        fun initialize(context: Context): String = File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
    }
}
