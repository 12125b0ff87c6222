/*
 * Exposes one backing object in [obj] through several interfaces: a completion callback, a Gson
 * object constructor, a Coil image target, a strong memory cache, a Play Services completion
 * listener and a Compose animation set. Each constructor fixes a role code and builds or stores
 * the matching object. Most methods then cast [obj] to the type their role expects, so calling a
 * method that belongs to another role throws a ClassCastException. Roles share nothing but [obj],
 * and the companion keeps one instance that is visible across threads.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE", "EXPOSED_PARAMETER_TYPE", "UNCHECKED_CAST")

package app.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.internal.throwIllegalStateException
import androidx.compose.ui.node.DepthSortedSet
import androidx.compose.ui.node.LayoutNode
import androidx.work.impl.WorkDatabase
import coil.compose.AsyncImagePainter
import coil.memory.MemoryCache
import coil.memory.StrongMemoryCache
import coil.memory.WeakMemoryCache
import coil.target.Target
import coil.util.allocationByteCountCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import app.network.EmptyBodyException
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
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import purchases.AwaitingDelivery
import purchases.AwaitingDeliveryPage
import app.notifications.PushTokenRegistrar
import session.AuthRepository
import util.stringField

// One class serving several roles; [number] selects the role and [obj] holds that role's state.
class MultiRoleHolder(val number: Int, var obj: Any?) :
    (Throwable?) -> Unit, ObjectConstructor<Any?>, Target, StrongMemoryCache, OnCompleteListener<Any?>, Animations {

    /**
     * Role 2 keeps the database object as it is given.
     */
    constructor(workDatabase: WorkDatabase) : this(2, workDatabase)

    /**
     * Builds the starting state for a bare role code: 1 gets an empty vector, 4 a counter at zero,
     * 17 a DepthSortedSet built with false, and 13 and 19 get null. Every other code gets an empty
     * HashSet.
     */
    constructor(number: Int) : this(
        number,
        when (number) {
            // The backing array has room for 16 items, while the size of 0 marks the vector as
            // empty.
            1 -> MutableVector(arrayOfNulls<Any?>(16), 0)
            4 -> AtomicInteger(0)
            13 -> null
            17 -> DepthSortedSet(false)
            19 -> null
            else -> HashSet<Any?>()
        }
    )

    /**
     * Role 22 leaves [obj] holding the preferences object, because apply returns its receiver. The
     * no-backup directory is not restored from backups. So if the marker file is missing while the
     * preferences already hold entries, those entries came from a restore and are wiped.
     */
    constructor(context: Context) : this(22, null) {
        obj = (context.getSharedPreferences("com.google.android.gms.appid", 0).apply {
            context.getNoBackupFilesDir().let { backupDir ->
                val backupFile = File(backupDir, "com.google.android.gms.appid-no-backup")
                if (!backupFile.exists()) {
                    try {
                        // createNewFile returns false if the marker already exists, so the wipe
                        // can only happen for the caller that creates the marker.
                        if (backupFile.createNewFile() && synchronized(this@MultiRoleHolder) { getAll().isNotEmpty() }) {
                            Log.i("FirebaseMessaging", "App restored, clearing state")
                            synchronized(this@MultiRoleHolder) {
                                // commit writes to disk before the constructor returns, so later
                                // reads see the cleared state.
                                edit().clear().commit()
                            }
                        }
                    } catch (ex: IOException) {
                        // Level 3 is Log.DEBUG. A failure to create the marker is only logged, and
                        // the stored preferences are kept.
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            Log.d("FirebaseMessaging", "Error creating file in no backup dir: ${ex.message}")
                        }
                    }
                }
            }
        })
    }

    /**
     * Role 27 builds one spring spec per vector component, each using the shared damping ratio and
     * stiffness. Each component's value becomes that spec's visibility threshold, so a
     * two-component vector (0.01, 0.5) yields two specs with thresholds 0.01 and 0.5.
     */
    constructor(source: AnimationVector, firstFactor: Float, secondFactor: Float) : this(
        27,
        Array(source.size) { i -> FloatSpringSpec(firstFactor, secondFactor, source.get(i)) }
    )

    constructor(backend: AuthRepository) : this(26, backend)

    constructor(repository: PushTokenRegistrar) : this(14, repository)

    suspend fun registerPushToken() {
        (obj as PushTokenRegistrar).registerPushToken()
    }

    override fun invoke(completion: Throwable?) { (obj as (Throwable?) -> Unit).invoke(completion) }

    /**
     * An unattached node is rejected before the set is touched, so it never enters the set.
     */
    fun addNode(node: LayoutNode) {
        if (!node.isAttached) {
            throwIllegalStateException("DepthSortedSet.add called on an unattached node")
        }
        (obj as DepthSortedSet).add(node)
    }

    /**
     * Converts the placeholder drawable through the painter's own toPainter and publishes a
     * Loading state. A null drawable gives Loading(null).
     */
    override fun onStart(d: Drawable?) {
        val bimap = obj as AsyncImagePainter
        val bitmap = if (d != null) with(bimap) { d.toPainter() } else null
        bimap.updateState(AsyncImagePainter.State.Loading(bitmap))
    }

    /**
     * Only role 17 reports the set's contents; every other role uses the default object text.
     */
    override fun toString(): String = when (number) {
        17 -> (obj as DepthSortedSet).toString()
        else -> super.toString()
    }

    /**
     * Reads always miss. Writes go to the weak cache in [obj], so a bitmap stays reachable only as
     * long as that weak cache holds it.
     */
    override fun get(key: MemoryCache.Key): MemoryCache.Value? = null

    override fun trimMemory(level: Int) {}

    /**
     * The size passed along is the bitmap's allocated byte count.
     */
    override fun set(key: MemoryCache.Key, bitmap: Bitmap, headers: Map<String, Any>) {
        (obj as WeakMemoryCache).set(key, bitmap, headers, bitmap.allocationByteCountCompat)
    }

    // Holding no entries, it reports no size, no keys and nothing to remove.
    override val size: Int get() = 0
    override val maxSize: Int get() = 0
    override val keys: Set<MemoryCache.Key> get() = emptySet()
    override fun remove(key: MemoryCache.Key): Boolean = false
    override fun clearMemory() {}

    /**
     * Returns whether the node was present; it has the same attachment precondition as addNode.
     */
    fun removeNode(node: LayoutNode): Boolean {
        if (!node.isAttached) {
            throwIllegalStateException("DepthSortedSet.remove called on an unattached node")
        }
        return (obj as DepthSortedSet).remove(node)
    }

    /**
     * Role 27 picks the spec for one dimension. Any other role returns the single spec in [obj]
     * for every index.
     */
    override fun get(idx: Int): FloatAnimationSpec = when (number) {
        27 -> (obj as Array<FloatSpringSpec>)[idx]
        else -> (obj as FloatAnimationSpec)
    }

    /**
     * Reads one page of awaiting-delivery purchases; for example, page=0 and size=20 request the
     * first twenty.
     */
    suspend fun fetchAwaitingDelivery(page: Int, size: Int): Any {
        val endpoint = "/v1/purchases/awaiting-delivery?page=$page&size=$size&includeReturnWindow=true&includeFinalCheck=true"
        val data = (obj as AuthRepository).fetchAccount(endpoint) as JsonElement
        // A missing object, a missing content array or an unusable totalPages fails the whole
        // page.
        val o = (data as? JsonObject) ?: throw EmptyBodyException()
        val content = o.get("content") as? JsonArray ?: throw EmptyBodyException()
        // totalPages must be a JSON number, not a string, and a whole number of at least 0. So "3"
        // in quotes, 3.5 or -1 all throw.
        val totalPages = ((o.get("totalPages") as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toIntOrNull()?.takeIf { it >= 0 })
            ?: throw EmptyBodyException()
        val items = buildList<AwaitingDelivery> {
            for (element in content) {
                // A bad entry is skipped and the rest of the page is kept.
                val e = (element as? JsonObject) ?: continue

                val label = stringField("domain", e)?.takeIf { !it.isBlank() } ?: continue

                val orderID = stringField("orderId", e)?.takeIf { !it.isBlank() } ?: continue

                // amount must be an unquoted number greater than zero, so 0 or -5 drop the entry.
                val amount = (e.get("amount") as? JsonPrimitive)?.takeIf { !it.isString }?.content
                    ?.toBigDecimalOrNull()
                    ?.takeIf { it > BigDecimal.ZERO } ?: continue
                val currency = stringField("currency", e)?.takeIf { !it.isBlank() } ?: continue

                // A present, non-null value that cannot be read drops the whole entry.
                val confirmElement = e.get("confirmAfter")
                // Accepts only a quoted timestamp with an offset, converted to epoch milliseconds.
                // An absent or null field means no confirmation time.
                val returnsconfirm: Long? = if (confirmElement != null && confirmElement != JsonNull) {
                    val text = (confirmElement as? JsonPrimitive)?.takeIf { it.isString }?.content ?: continue
                    runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrNull() ?: continue
                } else {
                    null
                }
                val checkElement = e.get("finalCheck")
                // An absent or null flag stays null; a present value that is not a boolean drops
                // the entry.
                val lastcheck: Boolean? = if (checkElement != null && checkElement != JsonNull) {
                    val value = (checkElement as? JsonPrimitive) ?: continue
                    value.booleanOrNull ?: continue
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
        // totalPages comes from the server, not from the kept items, so a page may hold fewer
        // items than requested.
        return AwaitingDeliveryPage(items, totalPages)
    }

    /**
     * Counts down whether the task succeeded or failed, so a thread waiting on the latch is
     * released either way.
     */
    override fun onComplete(task: Task<Any?>) {  (obj as CountDownLatch).countDown() }

    override fun construct(): Any? = when (number) {
        // Role 7 creates the object without running any constructor, so fields keep their default
        // values and no initializers run.
        7 -> {
            val e = obj as Class<*>
            try {
                UnsafeAllocator.INSTANCE.newInstance(e)
            } catch (ex: Exception) {
                throw RuntimeException("Unable to create instance of $e. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex)
            }
        }

        // Role 8 builds an EnumMap keyed by the first type argument. A raw type or a non-class key
        // argument throws JsonIOException.
        8 -> {
            val t = obj as Type
            if (t !is ParameterizedType) {
                throw JsonIOException("Invalid EnumMap type: $t")
            }
            val keyType = t.actualTypeArguments[0]
            if (keyType !is Class<*>) {
                throw JsonIOException("Invalid EnumMap type: $t")
            }
            EnumMap<Nothing, Any?>(
                keyType as Class<Nothing>
            )
        }

        else -> {
            // Other roles call a no-argument constructor.
            val ctor = obj as Constructor<*>
            try {
                ctor.newInstance(*emptyArray<Any>())
            } catch (ex: InstantiationException) {
                throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(ctor)}' with no args", ex)
            } catch (invocationEx: InvocationTargetException) {
                // The exception thrown inside the constructor is unwrapped and attached as the
                // cause.
                throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(ctor)}' with no args", invocationEx.cause)
            } catch (illEx: IllegalAccessException) {
                throw RuntimeException(
                    "Unexpected IllegalAccessException occurred (Gson 2.10.1). " + "Certain ReflectionAccessFilter features require Java >= 9 to work correctly. " + "If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", illEx
                )
            }
        }
    }

    companion object {
        /**
         * Volatile makes a write from one thread visible to readers on others, and JvmField
         * exposes the instance as a plain static field.
         */
        @Volatile
        @JvmField
        var instance: MultiRoleHolder? = null
    }
}
