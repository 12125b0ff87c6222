/*
 * Builds one cache-related resource per call, chosen by kind: kinds 0, 1 and 4 return the app
 * cache directory, kind 2 a shared disk cache, kind 3 a new memory cache, and any other kind a
 * preferences file.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cache

import android.content.Context
import androidx.datastore.preferences.preferencesDataStoreFile
import coil.memory.MemoryCache
import coil.util.SingletonDiskCache
import coil.util.VALID_TRANSFORMATION_CONFIGS

/**
 * 按 [kind] 创建对应资源：缓存目录、共享实例或浏览器偏好设置。
 */
class ResourceFactory(val kind: Int, val context: Context) : () -> Any? { override fun invoke(): Any? {
  when (kind) {
    0 -> { val configs = VALID_TRANSFORMATION_CONFIGS
      // A null cacheDir throws IllegalStateException, and mkdirs makes sure the directory exists
      // before it is returned; kind 4 returns it without either step.
      val cacheDir = context.cacheDir ?: throw IllegalStateException("cacheDir == null"); cacheDir.mkdirs(); return cacheDir }
    1 -> { val configs = VALID_TRANSFORMATION_CONFIGS
      val cacheDir = context.cacheDir ?: throw IllegalStateException("cacheDir == null"); cacheDir.mkdirs(); return cacheDir }
    2 -> {  val instance = SingletonDiskCache.get(context)  ; return instance }
    3 -> {  return MemoryCache.Builder(context).build()  }
    4 -> {  return context.cacheDir  }
    else -> {  return context.preferencesDataStoreFile("browser_preferences")  }
  }
}}
