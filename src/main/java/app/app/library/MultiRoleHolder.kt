package app.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.work.impl.WorkDatabase
import bitmapcache.BitmapStore
import bitmaps.Card
import callbacks.HandleCallback
import checks.DiagnosticLog
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import completion.CompletionBinder
import completion.CompletionHandle
import container.ContainerKey
import container.ContainerState
import entries.VectorEntry
import app.network.EmptyBodyException
import app.assistant.FlowContinuation
import imagecache.CacheKey
import imagecache.CachedImage
import imagecache.ImageCache
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import jobs.CoroutineDelay
import jobs.ExceptionType
import jobs.StartMode
import jsontree.TreeArray
import jsontree.TreeNode
import jsontree.TreeNull
import jsontree.TreeObject
import jsontree.TreeValue
import jsontree.TreeValues
import logging.ToolbarLog
import motion.Measured
import motion.Slot
import motion.SlotProvider
import motion.SpacingSource
import node.LayoutNode
import node.NodeAccessor
import node.NodeSortedSet
import painter.ImageRequestPainter
import painter.LoadingState
import parsing.JsonFields
import purchases.AwaitingDelivery
import purchases.AwaitingDeliveryPage
import app.notifications.PushTokenRegistrar
import reflection.ReflectionSupport
import session.AuthRepository
import target.ImageTarget
import taskcallbacks.TaskListener
import toolbar.ToolbarRequester
import vectors.EntryVector

// One class serving several roles; [number] selects the role and [obj] holds that role's state.
class MultiRoleHolder(val number: Int, var obj: Any?) :
    CompletionBinder, ObjectConstructor<Any?>, ImageTarget, ImageCache, TaskListener, SlotProvider {

    constructor(workDatabase: WorkDatabase) : this(2, workDatabase)

    /**
     * Roles without an entry here get an empty HashSet as their state; roles 13 and 19 start with
     * null.
     */
    constructor(number: Int) : this(
        number,
        when (number) {
            1 -> EntryVector(arrayOfNulls<VectorEntry>(16))
            4 -> AtomicInteger(0)
            13 -> null
            17 -> NodeSortedSet(NodeAccessor.depthComparator)
            19 -> null
            else -> HashSet<Any?>()
        }
    )

    constructor(context: Context) : this(22, null) {
        obj = (context.getSharedPreferences("com.google.android.gms.appid", 0).apply {
            context.getNoBackupFilesDir().let { backupDir ->
                val backupFile = File(backupDir, "com.google.android.gms.appid-no-backup")
                if (!backupFile.exists()) {
                    try {
                        // The marker file lives in the no-backup directory, so it is absent after
                        // a restore while restored preferences are present; creating it and
                        // finding existing entries means the state came from another install and
                        // is cleared.
                        if (backupFile.createNewFile() && synchronized(this@MultiRoleHolder) { getAll().isNotEmpty() }) {
                            Log.i("FirebaseMessaging", "App restored, clearing state")
                            synchronized(this@MultiRoleHolder) {
                                // commit is synchronous, so the cleared state is on disk before
                                // this constructor returns.
                                edit().clear().commit()
                            }
                        }
                    } catch (ex: IOException) {
                        // Failing to create the marker is only logged at debug level; preferences
                        // are then kept as they are.
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            Log.d("FirebaseMessaging", "Error creating file in no backup dir: ${ex.message}")
                        }
                    }
                }
            }
        })
    }

    constructor(source: SpacingSource, firstFactor: Float, secondFactor: Float) : this(
        27,
        Array(source.size()) { i -> Slot(firstFactor, secondFactor, source.valueAt(i)) }
    )

    constructor(backend: AuthRepository) : this(26, backend)

    constructor(repository: PushTokenRegistrar) : this(14, repository)

    suspend fun registerPushToken() {
        (obj as PushTokenRegistrar).register()
    }

    override fun invokeWith(completion: CompletionHandle): Any? = (obj as HandleCallback).invoke(completion)

    /**
     * Only attached nodes may be added; DiagnosticLog.fail reports the misuse before the add is
     * still attempted.
     */
    fun addNode(node: LayoutNode) {
        if (!node.isAttached()) {
            DiagnosticLog.fail("DepthSortedSet.add called on an unattached node")
        }
        (obj as NodeSortedSet).add(node)
    }

    override fun setDrawable(d: Drawable?) {
        val bimap = obj as ImageRequestPainter
        val bitmap = if (d != null) bimap.wrapDrawable(d) else null
        bimap.updateState(LoadingState(bitmap))
    }

    override fun toString(): String = when (number) {
        17 -> (obj as NodeSortedSet).toString()
        else -> super.toString()
    }

    /**
     * This cache never holds entries, so every lookup misses.
     */
    override fun resolveRequest(key: CacheKey): CachedImage? = null

    override fun onLevelChanged(level: Int) {}

    override fun storeBitmap(key: CacheKey, bitmap: Bitmap, headers: Map<*, *>) {
        (obj as BitmapStore).put(key, bitmap, headers, Card.byteSize(bitmap))
    }

    fun removeNode(node: LayoutNode): Boolean {
        if (!node.isAttached()) {
            DiagnosticLog.fail("DepthSortedSet.remove called on an unattached node")
        }
        return (obj as NodeSortedSet).remove(node)
    }

    /**
     * Role 27 indexes the slot array built from the spacing source; other roles return their
     * single Measured regardless of idx.
     */
    override fun get(idx: Int): Measured = when (number) {
        27 -> (obj as Array<Slot>)[idx]
        else -> (obj as Measured)
    }

    suspend fun fetchAwaitingDelivery(page: Int, size: Int): Any {
        val endpoint = "/v1/purchases/awaiting-delivery?page=$page&size=$size&includeReturnWindow=true&includeFinalCheck=true"
        val data = (obj as AuthRepository).fetchAccount(endpoint) as TreeNode
        // Only a missing or malformed envelope (object, content array, totalPages) throws;
        // per-item problems never do.
        val o = (data as? TreeObject) ?: throw EmptyBodyException()
        val content = o.get("content") as? TreeArray ?: throw EmptyBodyException()
        // totalPages must be a non-string number that parses as a non-negative Int; "3" as a JSON
        // string, 2.5 or -1 all fail the whole page rather than one entry.
        val totalPages = ((o.get("totalPages") as? TreeValue)?.takeIf { !it.isString() }?.content()?.toIntOrNull()?.takeIf { it >= 0 })
            ?: throw EmptyBodyException()
        val items = buildList<AwaitingDelivery> {
            // Malformed entries are skipped one by one, so the returned page may hold fewer items
            // than content had, while totalPages is still the server's count.
            for (element in content.items) {
                val e = (element as? TreeObject) ?: continue

                val label = JsonFields.string("domain", e)?.takeIf { !it.isBlank() } ?: continue

                val orderID = JsonFields.string("orderId", e)?.takeIf { !it.isBlank() } ?: continue

                // amount must be a JSON number, not a string, and strictly positive; zero or
                // negative amounts skip the entry.
                val amount = (e.get("amount") as? TreeValue)?.takeIf { !it.isString() }?.content()
                    ?.toBigDecimalOrNull()
                    ?.takeIf { it > BigDecimal.ZERO } ?: continue
                val currency = JsonFields.string("currency", e)?.takeIf { !it.isBlank() } ?: continue

                // A present, non-null value that cannot be read drops the whole entry.
                val confirmElement = e.get("confirmAfter")
                // confirmAfter is optional: absent or JSON null gives null, but a non-string or
                // unparseable timestamp skips the entry instead of defaulting.
                val returnsconfirm: Long? = if (confirmElement != null && confirmElement != TreeNull) {
                    val text = (confirmElement as? TreeValue)?.takeIf { it.isString() }?.content() ?: continue
                    // Parses an ISO-8601 offset timestamp to epoch millis, e.g.
                    // "2024-01-01T00:00:00Z" gives 1704067200000; any parse failure is swallowed
                    // and the entry skipped.
                    runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrNull() ?: continue
                } else {
                    null
                }
                val checkElement = e.get("finalCheck")
                // finalCheck follows the same rule as confirmAfter: missing or null gives null,
                // while a present value that is not a boolean skips the entry.
                val lastcheck: Boolean? = if (checkElement != null && checkElement != TreeNull) {
                    val value = (checkElement as? TreeValue) ?: continue
                    TreeValues.booleanOrNull(value) ?: continue
                } else {
                    null
                }
                val result = AwaitingDelivery(
                    label,
                    orderID,
                    amount.toPlainString(),
                    currency,
                    returnsconfirm,
                    lastcheck
                )

                add(result)
            }
        }
        return AwaitingDeliveryPage(items, totalPages)
    }

    fun updateToolbarState() {
        // A null requester is logged and then thrown as ExceptionType, so callers must handle
        // both.
        val toolbar = (obj as ToolbarRequester?)
        if (toolbar == null) {
            ToolbarLog.fail("ToolbarRequester is not initialized.")
            throw ExceptionType()
        }
        if (toolbar.isAttached) {
            val currentJob = toolbar.job
            // A new job is launched only when none exists or the previous one finished, so at most
            // one active job runs per requester.
            if (currentJob == null || !currentJob.isActive()) {
                // Without a local container state there is nothing to observe yet, and the call
                // returns quietly.
                val scope = NodeAccessor.read(toolbar, ContainerKey.local) as ContainerState? ?: return
                toolbar.job = CoroutineDelay.launch(toolbar.coroutineScope(), null, StartMode.UNDISPATCHED, FlowContinuation(toolbar, scope, null, 11), 1)
            }
        }
    }

    /**
     * Each task completion counts the latch down once; a waiter needs as many completions as the
     * latch's initial count.
     */
    override fun onComplete(task: Task<*>) {  (obj as CountDownLatch).countDown() }

    /**
     * Role 7 allocates without running any constructor, so field initializers and init blocks are
     * skipped.
     */
    override fun construct(): Any? = when (number) {
        7 -> {
            val e = obj as Class<*>
            try {
                UnsafeAllocator.INSTANCE.newInstance(e)
            } catch (ex: Exception) {
                throw RuntimeException("Unable to create instance of $e. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex)
            }
        }

        8 -> {
            val t = obj as Type
            if (t !is ParameterizedType) {
                throw JsonIOException("Invalid EnumMap type: $t")
            }
            // The EnumMap key class comes from the first type argument; a raw EnumMap or a
            // wildcard key type is rejected because EnumMap needs a concrete key class.
            val keyType = t.actualTypeArguments[0]
            if (keyType !is Class<*>) {
                throw JsonIOException("Invalid EnumMap type: $t")
            }
            EnumMap<Any, Any?>(
                keyType as Class<Any>
            )
        }

        else -> {
            val ctor = obj as Constructor<*>
            try {
                ctor.newInstance(*emptyArray<Any>())
            } catch (ex: InstantiationException) {
                throw RuntimeException("Failed to invoke constructor '${ReflectionSupport.describeConstructor(ctor)}' with no args", ex)
            } catch (invocationEx: InvocationTargetException) {
                // The constructor's own exception is unwrapped so callers see the real cause
                // instead of the reflection wrapper.
                throw RuntimeException("Failed to invoke constructor '${ReflectionSupport.describeConstructor(ctor)}' with no args", invocationEx.cause)
            } catch (illEx: IllegalAccessException) {
                val recordSupport = ReflectionSupport.recordSupport
                throw RuntimeException(
                    "Unexpected IllegalAccessException occurred (Gson 2.10.1). " + "Certain ReflectionAccessFilter features require Java >= 9 to work correctly. " + "If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", illEx
                )
            }
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: MultiRoleHolder? = null
    }
}
