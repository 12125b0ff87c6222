/*
 * Runs one of many unrelated actions chosen by an integer code, so a single class implements () ->
 * Any? for all of them. Each call to invoke casts the stored target to the type its code expects
 * and returns a value, or Unit for branches that only have side effects. A target of the wrong
 * type for its code fails with ClassCastException when invoke runs, not when the object is built.
 * Any code outside 0 to 28, negative ones included, falls to the last branch: it treats the target
 * as a progress source and returns 1.0 at or above 1.0, otherwise 0.3, so 0.99 gives 0.3.
 */
package app.core

import account.Account
import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import analytics.CommerceEvent
import analytics.ProductView
import analytics.Purchase
import analytics.Screen
import android.app.job.JobScheduler
import android.content.pm.PackageInfo
import android.os.Build
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import assistant.AssistantDaoImpl
import controller.Controller
import dblambda.StatementBlock
import dbutil.DatabaseUtils
import drawing.DrawNode
import effect.EffectConfig
import effect.EffectLocals
import effect.EffectNode
import effect.EffectState
import app.coroutines.Offset
import geometry.ShapeHolder
import grid.GridState
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.ecommerce.ECommerceAmount
import io.appmetrica.analytics.ecommerce.ECommerceCartItem
import io.appmetrica.analytics.ecommerce.ECommerceEvent
import io.appmetrica.analytics.ecommerce.ECommerceOrder
import io.appmetrica.analytics.ecommerce.ECommercePrice
import io.appmetrica.analytics.ecommerce.ECommerceProduct
import io.appmetrica.analytics.ecommerce.ECommerceScreen
import jobs.JobSchedulerUtils
import jobs.NamespacedJobScheduler
import kotlinx.coroutines.CoroutineScope
import list.ListEvent
import list.ListViewModel
import loader.Loader
import loaderimpl.LoaderAdapter
import modifier.CursorNode
import modifier.ThreeDWrapperNode
import navigation.BackStackEntry
import navigation.NavigationRoute
import navstate.SavedStateViewModel
import node.NodeAccessor
import app.webview.OverlayManager
import progress.FractionProvider
import progress.ProgressDefaults
import progress.ProgressSource
import app.repo.RepositoryView
import ru.misaria.android.feature.assistant.data.AssistantDatabase_Impl
import schema.SchemaDescriptor
import schemautil.SchemaUtils
import screen.ScreenEvent
import screen.ScreenViewModel
import textinput.InputConnectionFactory
import textinput.InputMethodController
import units.FloatDimension
import values.ValueMapper
import values.ValueSource
import widget.ActionHolder
import widget.StateHolder
import work.Interpolation
import work.WorkChain
import work.WorkRuntime
import work.WorkScheduling
import workutil.EnqueueChecks
import workutil.EnqueueHelper

/**
 * Выполняет действие, выбранное по [type], над объектом [target].
 */
class DispatchFunction(val type: Int, val target: Any?) : () -> Any? {

    /**
     * Fixes the code to 19, the branch that turns a commerce event into an AppMetrica e-commerce
     * report.
     */
    constructor(target: CommerceEvent, tracker: AnalyticsTracker) : this(19, target)

    /**
     * Nothing is cached between calls: every invocation recomputes its result and repeats any side
     * effects.
     */
    override fun invoke(): Any? = when (type) {
        0 -> ContextConversions.fromContext((target as CoroutineScope).coroutineContext)
        1 -> {
            val target = target as Tab
            val tabStateFlow = target.tabStateFlow
            // Copies the flow's current numeric value into currentState as a Long, truncating
            // fractions, so 3.7 becomes 3; without a flow the state resets to 0.
            target.currentState = if (tabStateFlow != null) {
                val value = (tabStateFlow.valueState.value as Number).toLong()
                value
            } else 0L
            Unit
        }

        // The system service is looked up through the context of the controller's view, which must
        // be an Android View.
        2 -> ((target as InputMethodController).view as View).context.getSystemService("input_method") as InputMethodManager
        // Passing false for fullEditor gives a basic connection without full editable-text
        // support.
        3 -> BaseInputConnection((target as InputConnectionFactory).view, false)
        4 -> {
            val descriptor = target as SchemaDescriptor
            SchemaUtils.create(descriptor, descriptor.elements)
        }
        5 -> {
            val target = target as CursorNode
            // The cached cursor data is dropped first, then semantics, measurement and draw are
            // invalidated so the node rebuilds from the cleared state; the branch returns true.
            target.cursorDataState = null
            NodeAccessor.invalidateSemantics(target)
            NodeAccessor.invalidateMeasurement(target)
            NodeAccessor.invalidateDraw(target)
            true
        }

        6 -> {
            // Same clear-then-invalidate order as code 5, for the 3D wrapper's data.
            val target = target as ThreeDWrapperNode
            target.threeDWrapperDataState = null
            NodeAccessor.invalidateSemantics(target)
            NodeAccessor.invalidateMeasurement(target)
            NodeAccessor.invalidateDraw(target)
            true
        }

        7 -> {
            val target = target as EffectNode
            // Reads this node's current EffectLocals.localConfig value; config and dataState are
            // both overwritten, with null when no config is present, so earlier state never
            // survives a missing config.
            val delegate = NodeAccessor.currentValueOf(target, EffectLocals.localConfig) as EffectConfig?
            target.config = delegate
            if (delegate != null) {
                val context = delegate.context
                val lifecycle = delegate.lifecycle
                val packedValue = delegate.packedValue
                val params = delegate.params
                EffectState(context, lifecycle, packedValue, params)
            } else {
                null
            }.also {
                target.dataState = it
            }
            Unit
        }

        8 -> {
            (target as Controller).start()
            Unit
        }
        9 -> AssistantDaoImpl(target as AssistantDatabase_Impl)
        10 -> {
            val target = (target as BackStackEntry).state
            // Both checks run before any view model lookup: the entry must have reached CREATED
            // and must not be DESTROYED, otherwise IllegalStateException is thrown.
            if (!target.isCreated) {
                throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
            }
            if (target.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
            }
            (ViewModelProviders.create(target.source, target.viewModelStoreOwner.value as ViewModelStoreOwner, 4)
                .get(SavedStateViewModel::class) as SavedStateViewModel).handle
        }

        11 -> {
            (target as ScreenViewModel).onEvent(ScreenEvent.initial)
            Unit
        }
        12 -> ValueMapper.map((target as ValueSource).current()) as Offset?
        13 -> (target as ShapeHolder).shape
        14 -> {
            val target = target as WorkChain
            val tag = EnqueueHelper.TAG
            val workManagerImpl = target.manager
            val ids = HashSet<String>()
            ids.addAll(target.ids)
            val parentIds = WorkChain.parentIdsOf(target)
            // The chain has a cycle when one of its own ids is also among its prerequisites.
            var hasCycle = true
            val iterator = ids.iterator()
            // The loop exits early, leaving hasCycle true, at the first own id found in parentIds;
            // only when the iterator runs out is the chain accepted. For ids {a, b} and parents
            // {b}, iteration reaches b and the branch throws.
            do {
                if (!iterator.hasNext()) {
                    ids.removeAll(target.ids)
                    hasCycle = false
                    break
                }
            } while (!parentIds.contains(iterator.next()))
            if (hasCycle) {
                throw IllegalStateException(("WorkContinuation has cycles (" + target + ')').toString())
            }
            val configuration = workManagerImpl.configuration
            val workDatabase = workManagerImpl.workDatabase
            // Validation and enqueueing share one transaction; if either throws,
            // setTransactionSuccessful is skipped, while endTransaction in finally still closes
            // it.
            workDatabase.beginTransaction()
            val needsScheduling = try {
                EnqueueChecks.validate(workDatabase, configuration, target)
                val enqueued = EnqueueHelper.enqueue(target)
                workDatabase.setTransactionSuccessful()
                enqueued
            } finally {
                workDatabase.endTransaction()
            }
            // Schedulers run only after the transaction has ended, and only when enqueue returned
            // true.
            if (needsScheduling) {
                WorkScheduling.schedule(configuration, workDatabase, workManagerImpl.schedulers)
            }
            Unit
        }

        15 -> {
            val target = target as WorkRuntime
            val workDatabase = target.workDatabase
            val context = target.context
            val tag = JobSchedulerUtils.TAG
            // On API 34 and later the namespaced scheduler's jobs are cancelled first; the per-job
            // cancellation below runs on every version.
            if (Build.VERSION.SDK_INT >= 34) {
                NamespacedJobScheduler.forContext(context).cancelAll()
            }
            val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
            val jobs = JobSchedulerUtils.pendingJobs(context, jobScheduler)
            // A null or empty pending list skips cancellation; otherwise each job is cancelled by
            // its own id.
            if (jobs != null && !jobs.isEmpty()) {
                for (info in jobs) {
                    JobSchedulerUtils.cancelJob(jobScheduler, info.id)
                }
            }
            (DatabaseUtils.performBlocking(workDatabase.workSpecDao().database, false, true, StatementBlock(8)) as Number).toInt()
            // Schedulers are called only after every cancellation and the blocking database
            // statement above have finished.
            WorkScheduling.schedule(target.configuration, workDatabase, target.schedulers)
            Unit
        }
        16 -> {
            // Yields null when no account is present, otherwise that account's id.
            val account = (target as RepositoryView).getHandler().accountState.value as Account?
            account?.id
        }
        17 -> {
            (target as OverlayManager).overlay.dismiss()
            Unit
        }
        18 -> {
            val target = target as AnalyticsEvent
            val parameters = target.parameters
            val name = target.name
            // Empty parameters use the name-only reportEvent overload; any other map is sent along
            // with the name.
            if (parameters.isEmpty()) {
                AppMetrica.reportEvent(name.value)
            } else {
                AppMetrica.reportEvent(name.value, target.parameters)
            }
            Unit
        }
        19 -> {
            val target = target as CommerceEvent
            val event = when (target) {
                is Screen -> {
                    val screen = ECommerceScreen().setName(target.name)
                    val shop = target.shop
                    // A categories path is set only when the screen has a shop; otherwise the
                    // screen event carries just its name.
                    if (shop != null) {
                        val productCategory1 = shop.category
                        screen.setCategoriesPath(listOf(productCategory1))
                    }
                    ECommerceEvent.showScreenEvent(screen)
                }
                is ProductView -> {
                    val productCategory2 = target.shop.category
                    // The shop category serves both as the product sku and as the single entry of
                    // its categories path, and the screen is always named assistant.
                    val eCommerceProduct = ECommerceProduct(productCategory2)
                        .setCategoriesPath(listOf(productCategory2))
                    ECommerceEvent.showProductCardEvent(eCommerceProduct, ECommerceScreen().setName("assistant"))
                }
                is Purchase -> {
                    val purchase = target
                    val price = ECommercePrice(
                        ECommerceAmount(
                            purchase.amount,
                            purchase.currency
                        )
                    )
                    val productCategory3 = purchase.shop.category
                    val eCommerceProduct2 = ECommerceProduct(productCategory3)
                        .setCategoriesPath(
                            listOf(productCategory3)
                        )
                    // The order holds exactly one cart item of quantity 1 priced at the full
                    // purchase amount, tagged with the order id and a payload of source and
                    // payment_state.
                    val eCommerceCartItem2 = ECommerceCartItem(eCommerceProduct2, price, 1L)
                    val eCommerceOrder = ECommerceOrder(
                        purchase.analyticsOrderId,
                        listOf(eCommerceCartItem2)
                    ).setPayload(
                        mapOf(
                            Pair("source", purchase.source),
                            Pair("payment_state", purchase.paymentState)
                        )
                    )
                    ECommerceEvent.purchaseEvent(eCommerceOrder)
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Any subtype other than Screen, ProductView and Purchase throws
            // NoWhenBranchMatchedException before anything is reported.
            AppMetrica.reportECommerce(event)
            Unit
        }
        20 -> {
            (target as ListViewModel).onEvent(ListEvent.initial)
            Unit
        }
        21 -> {
            NodeAccessor.invalidateDraw(target as DrawNode)
            Unit
        }
        22 -> NavigationRoute(target as String)
        23 -> {
            (target as ActionHolder).onAction.invoke()
            Unit
        }
        24 -> {
            val provider = target as FractionProvider
            // Linear interpolation between the default start and end by the provider's fraction;
            // with start 0, end 100 and fraction 0.25 the result is 25.
            FloatDimension(Interpolation.lerp(ProgressDefaults.startValue, ProgressDefaults.endValue, provider.invoke()))
        }
        25 -> (target as StateHolder).state
        26 -> LoaderAdapter(target as Loader)
        27 -> {
            val state = target as GridState
            // layoutInfo() is called separately for each field, so start and end come from two
            // reads.
            Pair(state.layoutInfo().start, state.layoutInfo().end)
        }
        // Reading value runs the lazy initializer if it has not run yet.
        28 -> (target as Lazy<*>).value as PackageInfo?
        else -> if ((target as ProgressSource).invoke() >= 1.0f) 1.0f else 0.3f
    }
}
