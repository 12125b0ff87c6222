package app.cache

import androidx.lifecycle.n0_2
import app.fetch.FetchContext
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 在 [lock] 的许可范围内，以可中断的方式执行阻塞的加载任务。
 */
class PageLoader(
    val cache: CacheBase,
    val store: FetchContext,
    val lock: Semaphore,
    val config: PageConfig,
) {
    /**
     * 获取一个许可后运行加载任务并返回其结果，结束时释放许可。
     */
    suspend fun load(): InitBlock = lock.withPermit { runInterruptible(block = n0_2(15, this)) as InitBlock }
}
