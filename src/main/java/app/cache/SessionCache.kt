package app.cache

import app.common.UriUtils
import app.utils.CommonUtils
import hd.j_2

/**
 * 作用域缓存的默认实现。
 *
 * @param cacheDir 已有的缓存包装器，可为空。
 * @param factory  保存的延迟工厂函数。
 * @param storage  通过 [metadata] 对外提供的附加信息。
 */
class SessionCache(
  cacheDir: j_2?,
  val factory: () -> Any?,
  val storage: CommonUtils,
) : CacheBase() {
  override val metadata get() = storage

  /** 当前的缓存包装器 */
  val cacheDir: j_2? = cacheDir

  /** 是否已关闭 */
  var closed: Boolean = false

  /** 返回当前缓存包装器；已关闭时抛出异常。
   * 没有包装器时不存在可回退的来源，以空指针异常结束。 */
  @Synchronized
  override fun getCache(): j_2 {
    // The closed check comes first, so a closed cache fails with the same exception whether or not
    // a wrapper exists.
    if (closed) throw IllegalStateException("closed")
    return cacheDir ?: throw NullPointerException()
  }

  /**
   * 标记为已关闭，并静默关闭当前缓存包装器。 */
  @Synchronized
  override fun close() {
    // The flag is set before the wrapper is closed, so a later getCache fails rather than handing
    // out a closed wrapper.
    closed = true
    cacheDir?.let { UriUtils.closeQuietly(it) }
  }
}
