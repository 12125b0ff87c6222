/*
 * Packs many unrelated one-argument callbacks into a single function object: each constructor
 * stores up to three captured values plus a selector, and invoke switches on lambdaType to run the
 * matching body, either inline (selectors 0 to 8 and the fallback) or through a private helper (9
 * to 28). The bodies cover push-subscription writing and sending, a preference-backed key history,
 * text-field input, key commands and undo, selection menus, scrolling and flings, web permission
 * prompts, notification deep links and list or grid content. The object itself holds only its four
 * vals; anything that changes lives in the captured refs, state holders and managers. Each branch
 * casts the captured values and p1 to fixed types, so a caller must pair a selector with matching
 * arguments or a ClassCastException is thrown.
 */
package app.ui2

import android.app.RemoteAction
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebView
import analytics.AnalyticsEvent
import analytics.AnalyticsEventName
import analytics.AnalyticsParam
import app.bookmarks.BookmarksUiState
import app.bookmarks.ItemRowLambda
import app.bookmarks.ItemTypeLambda
import app.browser3.SameOriginChecker
import app.cards.state.ReapplyAnswered
import app.code.CodeFormat
import app.incoming.PushLink
import app.notify.NotificationPayload as DeepLink
import app.notify.NotificationTarget.Settings as NotificationsDestination
import app.notify.NotificationTarget.Cashback as OffersDestination
import app.notify.Web as WebDestination
import app.notifications2.NotificationsRoute
import app.cashback.model.CardKind
import app.cashback.model.CardOffer
import app.offers.OfferItem
import profile.ComposeMailUri
import app.profile.MailAppMissing
import profile.MailTarget
import profile.OpenPrivacyLink
import profile.ProfileViewModel
import app.push.PushOpenTracker
import app.cashback.routes.EntryPoint
import app.cashback.routes.CashbackRoute as OffersRoute
import app.search.SearchSubmitted
import app.search.SearchUiState
import app.session.SessionHolder
import app.showcase.ChooseCardClicked
import app.showcase.LoginClicked
import app.showcase.ShowcaseAnalytics
import app.showcase.ShowcaseEvent
import app.tabs.TabsUiState
import app.urls.UrlDetector
import app.home.BrowserRoute
import app.web.KeyEditLambda
import app.ui2.d0_2
import app.ui2.f0_2
import app.ui2.r0
import app.ui2.s0
import app.ui2.x0_2
import app.ui2.z0_2
import com.posthog.internal.PostHogPushSubscriptionRequest
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Serializable
import java.io.Writer
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import app.coroutines.m2
import compose.ui.b4_2

/**
 * Several single-argument lambdas merged into one class. [lambdaType] selects the body,
 * and the captured values are kept in [effect], [callback] and [composable].
 */
class DispatchLambda(
    val effect: Any?,
    val callback: Any?,
    val composable: Any?,
    val lambdaType: Int
) : (Any?) -> Any? {

    /**
     * Only reorders the arguments so the selector can come first; the values are stored exactly as
     * given.
     */
    constructor(lambdaType: Int, effect: Any?, callback: Any?, composable: String?) :
        this(effect, callback, composable, lambdaType)

    /**
     * The store argument is not kept. The selector is fixed at 3, the preference-update branch,
     * which reads effect as the value, composable as the key and callback as the preference key of
     * the key set.
     */
    constructor(store: d9.j_2?, composable: String?, effect: String?, callback: f4.e_2<*>?) :
        this(effect, callback, composable, 3)

    /**
     * The extra argument is dropped; only the type of composable is narrowed to Serializable.
     */
    constructor(effect: Any?, callback: Any?, composable: Serializable?, extra: Any?, lambdaType: Int) :
        this(effect, callback, composable, lambdaType)

    /**
     * The overscroll argument is dropped and the selector is fixed at 19, so the stored fields
     * line up with the casts in animateScrollBy: scrollable in effect, job in callback,
     * scrollScope in composable.
     */
    constructor(scrollable: s.g_2?, overscroll: m2?, job: bc.f1_2?, scrollScope: s.v1_2?) :
        this(scrollable, job, scrollScope, 19)

    /**
     * Fills a lazy list scope passed as p1: an optional header item first, then one registered
     * block covering every bookmark item, with keys, content types and row content all derived
     * from the same items list.
     */
    private fun buildLazyColumn(p1: Any?): Any? {
        val state = effect as BookmarksUiState
        val onAction = callback
        val expanded = composable
        val scope = p1 as y.h_2
        // No header slot is added when header is null, so the item block then starts the list.
        if (state.header != null) {
            val header = b0.m_2(4, onAction, state)
            y.h_2.n(scope, h1.d_2(header, true, 572578197), 2)
        }
        val items = state.items
        val keyFactory = a0.d1_2(19)
        // The size is read from the same list that the key, content-type and row lambdas capture,
        // so the count handed to the scope matches what those lambdas index into.
        val size = items.size
        val key = f0.k0_2(2, keyFactory, items)
        val contentType = ItemTypeLambda(0, items)
        val itemContent = ItemRowLambda(items, onAction, state, expanded)
        val content = h1.d_2(itemContent, true, 2039820996)
        scope.b.a(size, y.f_2(key, contentType, content))
        return Unit
    }

    /**
     * Moves key into holder.b with registry and returns the object i1.e_2 builds from holder, key
     * and registry with tag 0; p1 is not used.
     */
    private fun registerKey(p1: Any?): Any? {
        val holder = effect as i1.f_2
        val registry = composable as i1.k_2
        val registries = holder.b
        val key = callback
        // The duplicate check runs before any change, so a repeated key throws and leaves both
        // holder.a and holder.b untouched.
        if (registries.b(key)) {
            val message = "Key $key was used multiple times "
            throw IllegalArgumentException(message)
        }
        holder.a.remove(key)
        registries.m(key, registry)
        return i1.e_2(holder, key, registry, 0)
    }

    /**
     * Appends one builder entry for each item in menu.a, choosing the label, optional icon and
     * click handler by the item's runtime type; items of other types add nothing.
     */
    private fun addTextActions(p1: Any?): Any? {
        val menu = effect as i0.c_2
        val context = callback as Context?
        val session = composable
        val builder = p1 as r.e_2
        val items = menu.a as List<*>
        val size = items.size
        for (index in 0 until size) {
            val item = items[index] as i0.b_2
            var icon: h1.d_2? = null
            // For i0.d_2 items the icon is built only when item.c is nonzero, and the click
            // handler captures the item together with the session value.
            if (item is i0.d_2) {
                val label = k0.m_2(0, item)
                if (item.c != 0) {
                    val iconContent = f0.b2_2(1, item)
                    icon = h1.d_2(iconContent, true, -1930700965)
                }
                r.e_2.b(builder, label, icon, a0.g1_2(11, item, session), 6)
            } else if (item is i0.h_2) {
                // i0.h_2 items are skipped entirely when no Context was captured, so the built
                // menu can be shorter than menu.a.
                if (context != null) {
                    val actionIndex = item.c
                    val classification = item.b
                    // A negative index means the classification itself is the entry, with its own
                    // label and optional drawable; otherwise the index picks a RemoteAction.
                    // Example: index 0 always gets an icon, while index 2 gets one only when
                    // shouldShowIcon() is true.
                    if (actionIndex < 0) {
                        val label = k0.m_2(1, classification)
                        val drawable: Drawable? = classification.icon
                        if (drawable != null) {
                            val iconContent = f0.b2_2(2, drawable)
                            icon = h1.d_2(iconContent, true, -1123224187)
                        }
                        r.e_2.b(builder, label, icon, a0.g1_2(12, context, classification), 6)
                    } else {
                        val action = classification.actions[actionIndex] as RemoteAction
                        val isPrimary = actionIndex == 0
                        val label = k0.m_2(2, action)
                        if (isPrimary || action.shouldShowIcon()) {
                            val iconContent = f0.b2_2(3, action)
                            icon = h1.d_2(iconContent, true, -1261173016)
                        }
                        r.e_2.b(builder, label, icon, androidx.lifecycle.n0_2(23, action), 6)
                    }
                }
            } else if (item is i0.f_2) {
                // i0.f_2 items add the shared r.b_2.a entry straight to the builder's list, with
                // no label, icon or handler.
                builder.a.add(r.b_2.a)
            }
        }
        return Unit
    }

    /**
     * Turns an incoming PushLink into navigation. Links that came from a notification are first
     * reported to analytics, and they also get an outcome report after routing; other links are
     * only routed.
     */
    private fun handleNotificationOpen(p1: Any?): Any? {
        val tracker = effect as PushOpenTracker
        val navController = callback as androidx.navigation.NavHostController
        val openLink = composable as (Any?) -> Any?
        val link = p1 as PushLink
        val kind = link.kind
        val deepLink = DeepLink(kind, link.url)
        val fromNotification = link.fromNotification
        if (fromNotification) {
            val channel = link.channel
            val analytics = tracker.analytics
            val eventName = AnalyticsEventName.NOTIFICATION_OPENED
            // Normalises the reported kind. Example: null gives "other", a kind missing from
            // DeepLink.KNOWN_KINDS is cleared and then becomes "other", and a known kind is sent
            // unchanged.
            var reportedKind = kind
            if (reportedKind != null) {
                if (!DeepLink.KNOWN_KINDS.contains(reportedKind)) {
                    reportedKind = null
                }
                if (reportedKind == null) {
                    reportedKind = "other"
                }
            } else {
                reportedKind = "other"
            }
            // A null channel is reported as "other"; the link type comes from the DeepLink built
            // above, not from the raw PushLink.
            val params = mapOf(
                AnalyticsParam.KIND to reportedKind,
                AnalyticsParam.CHANNEL to (channel ?: "other"),
                AnalyticsParam.LINK_TYPE to deepLink.linkType()
            )
            analytics.trackEvent(AnalyticsEvent(eventName, params))
        }
        // destination() is computed here and again in the web branch, and the second result
        // decides between dropping and opening.
        when (deepLink.destination()) {
            OffersDestination -> {
                navController.navigate(OffersRoute.INSTANCE)
                if (fromNotification) {
                    tracker.reportOutcome(deepLink, "opened")
                }
            }
            NotificationsDestination -> {
                navController.navigate(NotificationsRoute("push_route"))
                if (fromNotification) {
                    tracker.reportOutcome(deepLink, "opened")
                }
            }
            is WebDestination, null -> {
                // A notification link with no destination opens nothing, and only an "invalid"
                // link type produces the "dropped_invalid" outcome. A link with no destination
                // that did not come from a notification takes the else branch and is opened in the
                // browser.
                if (deepLink.destination() == null && fromNotification) {
                    if (fromNotification && deepLink.linkType() == "invalid") {
                        tracker.reportOutcome(deepLink, "dropped_invalid")
                    }
                } else {
                    // launchSingleTop keeps the browser route from being stacked again when it is
                    // already on top; openLink then receives the original PushLink, not the
                    // DeepLink.
                    navController.navigate(BrowserRoute) { launchSingleTop = true }
                    openLink(link)
                    if (fromNotification) {
                        tracker.reportOutcome(deepLink, "opened")
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Builds an observer from the captured handler and state, adds it to the observer list of
     * owner.g(), and returns what a0.e1_2 builds from the owner and that same observer instance;
     * p1 is not used.
     */
    private fun observeLifecycle(p1: Any?): Any? {
        val owner = effect as androidx.lifecycle.u_2
        val handler = callback
        val state = composable
        val observer = d.h_2(1, handler, state)
        owner.g().a(observer)
        return a0.e1_2(7, owner, observer)
    }

    /**
     * Clears the shown flag before sending the answer, so the prompt is gone even if onAction
     * throws. The answer always uses the REOPEN kind and the SHOWCASE entry point, with p1 as the
     * yes or no.
     */
    private fun onReopenToggled(p1: Any?): Any? {
        val onAction = effect as (Any?) -> Any?
        val offer = callback as CardOffer
        val shown = composable as z0.y0_2<Any?>
        val accepted = p1 as Boolean
        shown.value = false
        onAction(ReapplyAnswered(offer.offerId, CardKind.REOPEN, accepted, EntryPoint.SHOWCASE))
        return Unit
    }

    /**
     * Handles the two profile effects: a mail effect opens a SENDTO intent for its URI, and the
     * privacy effect opens a fixed address through uriHandler.
     */
    private fun handleLinkEffect(p1: Any?): Any? {
        val context = effect as Context
        val viewModel = callback as ProfileViewModel
        val uriHandler = composable as l2.x0_2
        when (val profileEffect = p1 as MailTarget) {
            is ComposeMailUri -> {
                try {
                    context.startActivity(Intent("android.intent.action.SENDTO", Uri.parse(profileEffect.uri)))
                } catch (e: ActivityNotFoundException) {
                    viewModel.onEvent(MailAppMissing)
                }
            }
            is OpenPrivacyLink -> {
                uriHandler.a("https://app.example/privacy")
            }
        }
        return Unit
    }

    /**
     * Consumes the pointer change and raises the shared flag only when detector.b accepts change.c
     * for this observer. The flag is never cleared here, so once set it stays true for whoever
     * owns the ref.
     */
    private fun consumeIfHit(p1: Any?): Any? {
        val detector = effect as q0.m_2
        val observer = callback as q0.y_2
        val consumed = composable as Ref.BooleanRef
        val change = p1 as e2.t_2
        if (detector.b(change.c, observer)) {
            change.a()
            consumed.element = true
        }
        return Unit
    }

    /**
     * Rebuilds the text selection menu from the manager's current value: each of cut, copy, paste,
     * select all and autofill gets its handler built every time, but the item is added only when
     * its own condition holds; builder.a() is called before and after the items.
     */
    private fun buildSelectionMenu(p1: Any?): Any? {
        val manager = effect as q0.n1_2
        val scope = callback
        val context = composable as Context
        val builder = p1 as h0.a_2
        builder.a()
        val items = builder.a

        // Cut needs both a range that v2.o0_2.c rejects and manager.l true, while copy below needs
        // only the first condition.
        val canCut = !v2.o0_2.c(manager.m().b) && (manager.l.value as Boolean)
        val cutAction = q0.g1_2(manager, null, 1)
        val cutLauncher = a0.g1_2(scope, cutAction)
        val onCut = q0.x0_2(cutLauncher, null, 1)
        if (canCut) {
            val label = context.resources.getString(android.R.string.cut)
            items.a(i0.d_2(i0.e_2.a, label, android.R.attr.actionModeCutDrawable, onCut))
        }

        val collapsed = v2.o0_2.c(manager.m().b)
        val copyAction = q0.g1_2(manager, null, 2)
        val copyLauncher = a0.g1_2(scope, copyAction)
        val onCopy = q0.x0_2(copyLauncher, null, 1)
        if (!collapsed) {
            val label = context.resources.getString(android.R.string.copy)
            items.a(i0.d_2(i0.e_2.b, label, android.R.attr.actionModeCopyDrawable, onCopy))
        }

        val canPaste = if (manager.l.value as Boolean) {
            val clip = manager.w.value as l2.g1_2?
            clip != null && clip.a.description.hasMimeType("text/*")
        } else {
            false
        }
        val pasteAction = q0.g1_2(manager, null, 3)
        val pasteLauncher = a0.g1_2(scope, pasteAction)
        val onPaste = q0.x0_2(pasteLauncher, null, 1)
        if (canPaste) {
            val label = context.resources.getString(android.R.string.paste)
            items.a(i0.d_2(i0.e_2.c, label, android.R.attr.actionModePasteDrawable, onPaste))
        }

        // Select all is offered whenever v2.o0_2.d of the range differs from the text length.
        // Example: for a 5-character text, any value other than 5 shows the item.
        val canSelectAll = v2.o0_2.d(manager.m().b) != manager.m().a.b.length
        val afterSelectAll = q0.q1_2(manager, 0)
        val selectAll = q0.q1_2(manager, 1)
        // Unlike the other items, select all pairs two q0.q1_2 handlers, modes 1 and 0, in one
        // q0.x0_2.
        val onSelectAll = q0.x0_2(selectAll, afterSelectAll, 1)
        if (canSelectAll) {
            val label = context.resources.getString(android.R.string.selectAll)
            items.a(i0.d_2(i0.e_2.d, label, android.R.attr.actionModeSelectAllDrawable, onSelectAll))
        }

        // Autofill is the opposite case of cut: it needs manager.l true and a range that v2.o0_2.c
        // accepts. Its icon attribute is 0, so no drawable is attached.
        val canAutofill = (manager.l.value as Boolean) && v2.o0_2.c(manager.m().b)
        val autofill = q0.q1_2(manager, 2)
        val onAutofill = q0.x0_2(autofill, null, 1)
        if (canAutofill) {
            val label = context.resources.getString(android.R.string.autofill)
            items.a(i0.d_2(i0.e_2.e, label, 0, onAutofill))
        }
        builder.a()
        return Unit
    }

    /**
     * Grid version of buildLazyColumn: one registered block for all tabs, with keys and content
     * types taken from the tabs list and z.g_2.d passed as the span argument. There is no header.
     */
    private fun buildLazyGrid(p1: Any?): Any? {
        val state = effect as TabsUiState
        val onItemClick = callback
        val onAction = composable
        val grid = p1 as z.g_2
        val tabs = state.tabs
        val keyFactory = q.c1_2(28)
        val size = tabs.size
        val key = f0.k0_2(6, keyFactory, tabs)
        val contentType = ItemTypeLambda(1, tabs)
        val itemContent = ItemRowLambda(tabs, state, onItemClick, onAction)
        val content = h1.d_2(itemContent, true, -1117249557)
        grid.c.a(size, z.f_2(key, z.g_2.d, contentType, content))
        return Unit
    }

    /**
     * Applies one animation step of delta. The sign is flipped when scrollable.q is false, the
     * value is passed through the logic's conversions to state.c, and the consumed amount is
     * converted back to the caller's sign.
     */
    private fun animateScrollBy(p1: Any?): Any? {
        val scrollable = effect as s.g_2
        val job = callback as bc.f1_2
        val scrollScope = composable as s.v1_2
        val delta = p1 as Float
        // Example: with q false and delta 10, scaled is -10, and the consumed result is multiplied
        // by -1 again, so it is compared in the caller's units.
        val direction = if (scrollable.q) 1.0F else -1.0F
        val scaled = direction * delta
        val logic = scrollable.p
        val offset = logic.e(logic.h(scaled))
        val state = scrollScope.a
        val consumed = logic.g(logic.e(state.c(state.k, offset, 1))) * direction
        // Absolute values make the check work in both directions. Example: delta 10 with 4
        // consumed cancels the job with "(4.0 < 10.0)", while 10 consumed lets the animation
        // continue.
        if (abs(consumed) < abs(delta)) {
            val message = "Scroll animation cancelled because scroll was not consumed ($consumed < $delta)"
            val cancellation = CancellationException(message)
            // Setting the cause to null fixes it, so any later initCause on this exception throws
            // IllegalStateException.
            cancellation.initCause(null)
            job.c(cancellation)
        }
        return Unit
    }

    /**
     * Per-frame handler: dispatches only the change since the last frame, remembers the new value
     * and velocity in the shared refs, and calls animation.a() once the scroll falls behind by
     * more than half a unit.
     */
    private fun updateScrollState(p1: Any?): Any? {
        val previousValue = effect as Ref.FloatRef
        val scrollScope = callback as s.t1_2
        val velocity = composable as Ref.FloatRef
        val animation = p1 as o.h_2
        // Example: previous 100 and current 130 give a delta of 30. If 29.8 is consumed the gap is
        // 0.2 and nothing happens; if 20 is consumed the gap is 10 and animation.a() is called.
        val delta = (animation.e.value as Number).toFloat() - previousValue.element
        val consumed = scrollScope.a(delta)
        // The previous value is updated after the dispatch and read again from the animation, so
        // the next frame's delta starts from this frame's value even when part of it was not
        // consumed.
        previousValue.element = (animation.e.value as Number).toFloat()
        velocity.element = (animation.a.b.invoke(animation.f) as Number).toFloat()
        if (abs(delta - consumed) > 0.5F) {
            animation.a()
        }
        return Unit
    }

    /**
     * Feeds the pointer change to the velocity tracker, reads a velocity capped by the node's
     * maximum on both axes, calls tracker.c(), and sends the result to the draggable's channel if
     * it has one.
     */
    private fun trackFlingVelocity(p1: Any?): Any? {
        val tracker = effect as f2.d_2
        val node = callback as e2.y_2
        val draggable = composable as s.f0_2
        sb.a_2.l(tracker, p1 as e2.t_2, 0L)
        val pointerNode = node as e2.k0_2
        val maxVelocity = k2.f_2.v(pointerNode).z.a()
        val velocity = tracker.b(cd.d_2.e(maxVelocity, maxVelocity))
        tracker.c()
        val channel = draggable.u
        if (channel != null) {
            val velocityX = h3.q_2.b(velocity)
            val velocityY = h3.q_2.c(velocity)
            // NaN components are replaced by 0 before packing, so the channel never receives NaN.
            // Example: (NaN, 250) becomes (0, 250).
            val packed = cd.d_2.e(
                if (velocityX.isNaN()) 0.0F else velocityX,
                if (!velocityY.isNaN()) velocityY else 0.0F
            )
            channel.j(s.n_2(packed))
        }
        return Unit
    }

    /**
     * Adds the entry to the shared list before building the return value from navigator, entry and
     * list, so the returned object sees the entry already present; p1 is not used.
     */
    private fun registerEntry(p1: Any?): Any? {
        val entries = effect as j1.t_2<Any?>
        val entry = callback
        val navigator = composable
        entries.add(entry)
        return i1.e_2(navigator, entry, entries, 2)
    }

    /**
     * Answers a geolocation prompt. It allows access only when the prompt's origin matches the
     * WebView's current URL and at least one value in the result map is true. A null page URL is
     * compared as an empty string, and an empty map denies.
     */
    private fun onGeolocationPermission(p1: Any?): Any? {
        val permissionCallback = effect as GeolocationPermissions.Callback
        val origin = composable as String
        val webView = callback as WebView
        val granted = p1 as Map<*, *>
        val url = webView.url
        val allowed = if (SameOriginChecker.isSameOrigin(origin, url ?: "")) {
            granted.values.any { it as Boolean }
        } else {
            false
        }
        // The third argument is retain; false keeps the WebView from remembering the decision, so
        // the next request for this origin asks again.
        permissionCallback.invoke(origin, allowed, false)
        return Unit
    }

    /**
     * Grants a web permission request only for the page's own origin and only when every requested
     * name maps to true in the result map. A missing name counts as false, and an empty requested
     * list passes the all check.
     */
    private fun onWebPermissionRequest(p1: Any?): Any? {
        val request = effect as PermissionRequest
        val webView = callback as WebView
        val granted = p1 as Map<*, *>
        val origin = request.origin.toString()
        val url = webView.url
        if (SameOriginChecker.isSameOrigin(origin, url ?: "")) {
            val requested = composable as Iterable<*>
            if (requested.all { granted[it as String] == true }) {
                // The grant covers everything in request.resources, not just the names that were
                // checked.
                request.grant(request.resources)
            } else {
                request.deny()
            }
        } else {
            request.deny()
        }
        return Unit
    }

    /**
     * Ignores p1 and returns what i1.e_2 builds from the session, the id and the captured
     * callback.
     */
    private fun observeDisposable(p1: Any?): Any? {
        val session = effect as SessionHolder
        val id = composable as String
        return i1.e_2(session, id, callback)
    }

    /**
     * Sends a click analytics event for the two sign-in related events before forwarding any event
     * unchanged to onEvent, so tracking always comes first.
     */
    private fun onEventReceived(p1: Any?): Any? {
        val onEvent = effect as (Any?) -> Any?
        val item = callback as OfferItem
        val source = composable as String
        val event = p1 as ShowcaseEvent
        if (event == ChooseCardClicked) {
            ShowcaseAnalytics.trackClick(onEvent, item, source, "choose_card")
        }
        if (event == LoginClicked) {
            ShowcaseAnalytics.trackClick(onEvent, item, source, "login")
        }
        onEvent(event)
        return Unit
    }

    /**
     * Starts the work r2.c_2 builds for the sheet state and target through bc.c0_2.w on the scope,
     * then attaches v0.t1_2 with onFinished to the returned object through C.
     */
    private fun launchDragAnimation(p1: Any?): Any? {
        val scope = effect as bc.z_2
        val sheetState = callback as b4_2
        val onFinished = composable
        val target = p1 as Float
        bc.c0_2.w(scope, null, null, r2.c_2(sheetState, target, null), 3)
            .C(v0.t1_2(sheetState, onFinished, 1))
        return Unit
    }

    /**
     * Draws the content with a horizontal band around the label cut out. The label size is a
     * packed long holding the width bits in the high 32 bits and the height bits in the low 32
     * bits, and a zero width simply draws the content.
     */
    private fun drawLabelCutout(p1: Any?): Any? {
        val labelSize = effect as w0.n0_2
        val paddingValues = callback as w.q0_2
        val alignment = composable as l1.d_2
        val drawScope = p1 as k2.k0_2
        val size = (labelSize.get() as r1.e_2).a
        val labelWidth = Float.fromBits((size shr 32).toInt())
        if (labelWidth > 0.0F) {
            val gap = drawScope.w(v0.p2_2.a)
            val canvasScope = drawScope.a_4
            val startPadding = drawScope.w(paddingValues.c(drawScope.layoutDirection))
            val endPadding = drawScope.w(paddingValues.d(drawScope.layoutDirection))
            // The label is aligned inside the canvas width minus both paddings and then shifted by
            // the start padding. Example: width 40, start 16, gap 4 on a 300-wide canvas gives a
            // center of 36, a left edge of 12 and a right edge of 60.
            val labelStart = alignment.a(
                sb.a_2.Z(labelWidth),
                sb.a_2.Z(Float.fromBits((canvasScope.b() shr 32).toInt()) - startPadding - endPadding),
                drawScope.layoutDirection
            ) + startPadding
            val two = 2F
            val halfWidth = labelWidth / two
            val center = labelStart + halfWidth
            val left = center - halfWidth - gap
            // Both edges are clamped to the canvas, so a gap that reaches past either side never
            // produces a negative left or a right edge beyond the width.
            val clipLeft = if (left < 0.0F) 0.0F else left
            val right = center + halfWidth + gap
            val canvasWidth = Float.fromBits((canvasScope.b() shr 32).toInt())
            val clipRight = if (right > canvasWidth) canvasWidth else right
            val labelHeight = Float.fromBits((0xffffffffL and size).toInt())
            // The band is centered on y = 0 with the label's height, so it spans half a label
            // height above and below the top edge.
            val top = -labelHeight / two
            val bottom = labelHeight / two
            val drawContext = canvasScope.b
            val previousSize = drawContext.n()
            // The draw state is saved before the rect goes in with mode 0, and it is restored in
            // finally so the band does not affect later drawing even if the content throws.
            drawContext.l().l()
            try {
                ((drawContext.c as o.z1_2).a_4 as a0.n1_2).l().e(clipLeft, top, clipRight, bottom, 0)
                drawScope.a()
            } finally {
                o.g0_2.u(drawContext, previousSize)
            }
        } else {
            drawScope.a()
        }
        return Unit
    }

    /**
     * Runs the body chosen by lambdaType. Branches that leave the when fall through to the final
     * Unit, and 3 returns null.
     */
    override fun invoke(p1: Any?): Any? {
        when (lambdaType) {
            0 -> {
                val api = effect as f0_2
                val request = callback as PostHogPushSubscriptionRequest
                val token = composable as String?
                val stream = p1 as OutputStream
                // redacted copy of the request; the result is not used
                request.copy(
                    request.component1(),
                    request.component2(),
                    request.component3(),
                    request.component4(),
                    if (token != null) "<redacted>" else null
                )
                // Writes the request with the serializer from api.a_4.b() into p1 through an
                // 8192-character buffered UTF-8 writer. The flush pushes the buffer into the
                // stream, which is left open for the caller.
                val serializer = api.a_4.b()
                val writer: Writer = BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 8192)
                serializer.a.g(request, d0_2().b, writer)
                writer.flush()
            }
            // Runs after an identity token is ready. It aborts silently if manager.a_4.a is set,
            // and it skips with a log message if the stored record or the distinct id changed in
            // the meantime or the app id is not configured. Otherwise it posts the subscription,
            // resets the retry state, stores and persists the updated record, and reports through
            // manager.b.
            1 -> {
                val manager = effect as z0_2
                val record = callback as r0
                val distinctId = composable as String
                val identityToken = p1 as String
                try {
                    try {
                        run {
                            if (manager.a_4.a) {
                                return@run
                            }
                            val stored = manager.d()
                            // The record counts as changed when none is stored or when either d()
                            // or b() differs from the captured record, so a token minted for an
                            // older record is not sent.
                            if (stored == null || stored.d() != record.d() || stored.b() != record.b()) {
                                manager.a_4.y.u("Push subscription send skipped: record changed during identity token mint.")
                                return@run
                            }
                            if (manager.d.b.z() != distinctId) {
                                manager.a_4.y.u("Push subscription send skipped: distinctId changed during identity token mint.")
                                return@run
                            }
                            val appId = record.b()
                            val configuredAppIds = manager.e.invoke() as List<*>?
                            if (configuredAppIds != null && !configuredAppIds.contains(appId)) {
                                manager.a_4.y.u(
                                    "Push subscription send skipped: app_id ${record.b()} is not configured for this project."
                                )
                                return@run
                            }
                            val api = manager.b
                            val deviceToken = record.d()
                            val recordAppId = record.b()
                            api.i("POST", distinctId, deviceToken, recordAppId, identityToken)
                            manager.a_4.y.u("Push notification token registered successfully.")
                            // k and l are reset only after the POST returns, so a throwing request
                            // leaves them as they were and goes to manager.e instead.
                            manager.k = 0
                            manager.l = 0L
                            val updated = r0.a(record, distinctId)
                            manager.g = updated
                            val file = manager.p.value as File?
                            if (file != null) {
                                // A failure to write the file is only logged. The success path
                                // still reaches manager.b, and the error does not reach manager.e.
                                try {
                                    file.parentFile?.mkdirs()
                                    // use closes the file stream even if serialization throws; the
                                    // mkdirs result is not checked, and a missing folder then
                                    // shows up as the logged failure.
                                    FileOutputStream(file).use { stream ->
                                        val serializer = manager.a_4.b()
                                        val writer: Writer =
                                            BufferedWriter(OutputStreamWriter(stream, Charsets.UTF_8), 8192)
                                        serializer.a.g(updated, x0_2().b, writer)
                                        writer.flush()
                                    }
                                } catch (e: Throwable) {
                                    manager.a_4.y.u("Failed to persist push subscription: $e.")
                                }
                            }
                            manager.b(s0(distinctId, record.d(), record.b()))
                        }
                    } catch (e: Throwable) {
                        manager.e(e)
                    }
                } finally {
                    // The flag reset and manager.j() run on every path: after an early skip, after
                    // success and after a reported error.
                    manager.f.set(false)
                    manager.j()
                }
                return Unit
            }
            // Keeps only the ASCII digits of the typed text and formats them with the mask.
            // Example: "12-34 a5" becomes "12345" before masking; other digit scripts are dropped.
            // Editing is then switched off.
            2 -> {
                val format = effect as CodeFormat
                val code = callback as z0.y0_2<Any?>
                val editing = composable as z0.y0_2<Any?>
                val text = p1 as String
                val digits = StringBuilder()
                for (ch in text) {
                    if (ch in '0'..'9') {
                        digits.append(ch)
                    }
                }
                code.value = yb.m_2.j0(format.mask, digits.toString())
                editing.value = false
            }
            // Records a key in the preference store. The same key as the last one only refreshes
            // its entry when the stored value differs; a new key joins the key set, the counter
            // goes up, and it becomes the last key.
            3 -> {
                val key = composable as String
                val value = effect as String
                val setKey = callback as f4.e_2<Set<String>>
                val prefs = p1 as f4.b_2
                val countKey = d9.j_2.c
                val lastKey = d9.j_2.d
                var oldestKeyName = ""
                if ((s5.p_2.j(prefs, lastKey, "") as String) == key) {
                    // For a repeated key, an existing entry whose value equals the new one leaves
                    // the store untouched, and a missing entry also changes nothing.
                    val existing = d9.j_2.c(prefs, key)
                    if (existing != null && existing.a != value) {
                        d9.j_2.d(prefs, key)
                        val stored = s5.p_2.j(prefs, setKey, HashSet<String>()) as Collection<String>
                        val updated = HashSet(stored)
                        updated.add(key)
                        prefs.f(setKey, updated)
                    }
                } else {
                    // A missing counter reads as 0.
                    var count = s5.p_2.j(prefs, countKey, 0L) as Long
                    // at the limit of 30 entries, the smallest stored value is dropped first
                    if (count + 1L == 30L) {
                        val current = s5.p_2.j(prefs, countKey, 0L) as Long
                        var oldestSet: Set<String> = HashSet()
                        var oldest: String? = null
                        // Scans every preference holding a set of strings for the smallest string
                        // by compareTo, keeping the first one seen on ties. Example: sets
                        // {"b","d"} and {"a"} pick "a" and remember the name of the preference it
                        // came from.
                        for (entry in prefs.a().entries) {
                            if (entry.value is Set<*>) {
                                val entryValue = entry.value as Set<String>
                                for (item in entryValue) {
                                    if (oldest != null && oldest.compareTo(item) <= 0) {
                                        continue
                                    }
                                    oldestKeyName = (entry.key as f4.e_2<*>).a
                                    oldest = item
                                    oldestSet = entryValue
                                }
                            }
                        }
                        val trimmed = HashSet(oldestSet)
                        oldest?.let { trimmed.remove(it) }
                        // The trimmed set is written back under a key rebuilt from the name of the
                        // preference it came from.
                        prefs.f(androidx.datastore.preferences.protobuf.p1_2.M(oldestKeyName), trimmed)
                        // Example: a stored count of 29 triggers eviction, drops to 28 here, and
                        // is written back as 29 below once the new key is added.
                        count = current - 1L
                        prefs.f(countKey, count)
                    }
                    val stored = s5.p_2.j(prefs, setKey, HashSet<String>()) as Collection<String>
                    val updated = HashSet(stored)
                    updated.add(key)
                    prefs.f(setKey, updated)
                    prefs.f(countKey, count + 1L)
                    prefs.f(lastKey, key)
                }
                // This branch returns null, unlike the Unit the others return.
                return null
            }
            // Always stores the new field value, but calls onValueChange only when the text
            // differs from the last text seen. A change to the selection or composition alone
            // stores the value without notifying.
            4 -> {
                val onValueChange = effect as (Any?) -> Any?
                val fieldValue = callback as z0.y0_2<Any?>
                val lastText = composable as z0.y0_2<Any?>
                val newValue = p1 as a3.y_2
                fieldValue.value = newValue
                val unchanged = (lastText.value as String?) == newValue.a.b
                val annotated = newValue.a
                lastText.value = annotated.b
                if (!unchanged) {
                    onValueChange(annotated.b)
                }
                return Unit
            }
            // Draws a text field. It fills at most one highlight before the text: the selection
            // first, then the deletion preview, then the field's own range, each mapped through
            // offsetMapping. It then draws the text, clipped when the layout requires it.
            5 -> {
                val unspecifiedStyle = g3.n_2.a
                val state = effect as f0.z0_2
                val fieldValue = callback as a3.y_2
                val offsetMapping = composable as a3.q_2
                val drawScope = p1 as u1.d_2
                val layoutResult = state.d()
                if (layoutResult != null) {
                    val canvas = drawScope.E().l()
                    val selection = (state.A.value as v2.o0_2).a
                    val deletionPreview = (state.B.value as v2.o0_2).a
                    val textLayout = layoutResult.a
                    val multiParagraph = textLayout.b
                    val layoutInput = textLayout.a
                    val paint = state.y
                    val highlightColor = state.z
                    if (!v2.o0_2.c(selection)) {
                        paint.e(highlightColor)
                        val start = offsetMapping.b(v2.o0_2.f(selection))
                        val end = offsetMapping.b(v2.o0_2.e(selection))
                        // Mapping can turn a non-empty range into an empty one, and then nothing
                        // is filled.
                        if (start != end) {
                            canvas.n(textLayout.i(start, end), paint)
                        }
                    } else if (!v2.o0_2.c(deletionPreview)) {
                        val colorBits = layoutInput.b.b()
                        var color: s1.o_2? = s1.o_2(colorBits)
                        // When the color bits equal 16 the color is treated as absent and s1.o_2.b
                        // is used. The preview fill is s1.o_2.c of the base color with 0.2 times
                        // its s1.o_2.e value, so 1.0 becomes 0.2.
                        if (colorBits == 16L) {
                            color = null
                        }
                        val baseColor = if (color != null) color.a else s1.o_2.b
                        paint.e(s1.o_2.c(baseColor, s1.o_2.e(baseColor) * 0.2F))
                        val start = offsetMapping.b(v2.o0_2.f(deletionPreview))
                        val end = offsetMapping.b(v2.o0_2.e(deletionPreview))
                        if (start != end) {
                            canvas.n(textLayout.i(start, end), paint)
                        }
                    } else if (!v2.o0_2.c(fieldValue.b)) {
                        paint.e(highlightColor)
                        val range = fieldValue.b
                        val start = offsetMapping.b(v2.o0_2.f(range))
                        val end = offsetMapping.b(v2.o0_2.e(range))
                        if (start != end) {
                            canvas.n(textLayout.i(start, end), paint)
                        }
                    }
                    // Clipping happens only when textLayout.d() is true and layoutInput.f is not
                    // 3. The bounds run from the origin to the layout's integer width and height,
                    // converted to float bits and packed into one long.
                    val clip = textLayout.d() && layoutInput.f != 3
                    if (clip) {
                        val layoutSize = textLayout.c
                        val bounds = sb.a_2.g(
                            0L,
                            ((layoutSize shr 32).toInt().toFloat().toRawBits().toLong() shl 32) or
                                ((layoutSize and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL)
                        )
                        canvas.l()
                        s1.n_2.s(canvas, bounds)
                    }
                    val spanStyle = layoutInput.b.a
                    val decoration = spanStyle.m
                    val foreground = spanStyle.a
                    val textDecoration = decoration ?: g3.l_2.b
                    val shadow = spanStyle.n ?: s1.g0_2.d
                    val drawStyle = spanStyle.p ?: u1.g_2.a
                    // A brush draws with the foreground's c() value, or 1.0 for the unspecified
                    // style; otherwise a solid color is used. The restore in finally matches the
                    // earlier canvas.l() only when clip is true.
                    try {
                        val brush = foreground.b()
                        if (brush != null) {
                            v2.o_2.j(
                                multiParagraph, canvas, brush,
                                if (foreground !== unspecifiedStyle) foreground.c() else 1.0F,
                                shadow, textDecoration, drawStyle
                            )
                        } else {
                            v2.o_2.i(
                                multiParagraph, canvas,
                                if (foreground !== unspecifiedStyle) foreground.a() else s1.o_2.b,
                                shadow, textDecoration, drawStyle
                            )
                        }
                    } finally {
                        if (clip) {
                            canvas.h()
                        }
                    }
                }
                return Unit
            }
            // Meant to be mapped over a run of ranges while the flag carries over between calls. A
            // range right after one equal to target is swapped for the style, or a default
            // v2.f0_2, when it holds a v2.f0_2 with the same start and end as target.
            6 -> {
                val replaced = effect as Ref.BooleanRef
                val target = callback as v2.e_2
                val style = composable as v2.f0_2?
                val range = p1 as v2.e_2
                val result: v2.e_2
                if (replaced.element) {
                    val item = range.a
                    val end = range.c
                    val start = range.b
                    if (item is v2.f0_2 && start == target.b && end == target.c) {
                        val replacement = style ?: v2.f0_2()
                        result = v2.e_2(start, end, replacement)
                    } else {
                        result = range
                    }
                } else {
                    result = range
                }
                // The flag is updated after the decision, so it affects only the next range.
                // Example: [target, X with the same bounds] replaces X, while [target, Y, X]
                // leaves X alone.
                replaced.element = target == range
                return result
            }
            // Applies the edit commands to get the new value, pushes it to the input session if
            // one is open, and then reports it through onValueChange, in that order.
            7 -> {
                val processor = effect as z7.e_2
                val onValueChange = callback as (Any?) -> Any?
                val sessionRef = composable as Ref.ObjectRef<*>
                val commands = p1 as List<*>
                val session = sessionRef.element as a3.f0_2?
                val newValue = processor.d(commands)
                if (session != null) {
                    session.a(null, newValue)
                }
                onValueChange(newValue)
            }
            // Runs one key command on the selection state. Most cases clear selection.e.a and do
            // nothing on empty text; 29 to 44 repeat the moves of earlier cases and then call
            // selection.p().
            8 -> {
                val command = effect as f0.r0
                val input = callback as f0.q1_2
                val consumed = composable as Ref.BooleanRef
                val selection = p1 as q0.e1_2
                var restored: a3.y_2? = null
                // the command's ordinal is mapped to the case numbers below
                when (f0.p1_2.`$SwitchMap$f0$r0`[command.ordinal]) {
                    1 -> input.b.d(false)
                    2 -> input.b.o()
                    3 -> input.b.f()
                    // With non-empty text: a range that v2.o0_2.c accepts calls selection.i();
                    // otherwise the range collapses to its start when selection.f() is true and to
                    // its end when it is false. Case 5 mirrors this with m() and swapped ends.
                    4 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (v2.o0_2.c(selection.f)) {
                                selection.i()
                            } else if (selection.f()) {
                                val start = v2.o0_2.f(selection.f)
                                selection.q(start, start)
                            } else {
                                val end = v2.o0_2.e(selection.f)
                                selection.q(end, end)
                            }
                        }
                    }
                    5 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (v2.o0_2.c(selection.f)) {
                                selection.m()
                            } else if (selection.f()) {
                                val end = v2.o0_2.e(selection.f)
                                selection.q(end, end)
                            } else {
                                val start = v2.o0_2.f(selection.f)
                                selection.q(start, start)
                            }
                        }
                    }
                    // Picks selection.e() or selection.d() by selection.f() and collapses to that
                    // offset; a null offset leaves the selection unchanged. Case 7 swaps the two
                    // calls.
                    6 -> {
                        val state = selection.e
                        state.a = null
                        val text = selection.g
                        val current = text.b
                        val latest = text.b
                        if (current.length > 0) {
                            if (selection.f()) {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            } else {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            }
                        }
                    }
                    7 -> {
                        val state = selection.e
                        state.a = null
                        val text = selection.g
                        val current = text.b
                        val latest = text.b
                        if (current.length > 0) {
                            if (selection.f()) {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            } else {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            }
                        }
                    }
                    8 -> selection.l()
                    9 -> selection.j()
                    // Cases 10 to 13 move by one step with g or h through the layouts in
                    // selection.c or selection.i; a null layout makes the key do nothing.
                    10 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val position = selection.g(layout, -1)
                                selection.q(position, position)
                            }
                        }
                    }
                    11 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val position = selection.g(layout, 1)
                                selection.q(position, position)
                            }
                        }
                    }
                    12 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val position = selection.h(layout, -1)
                                selection.q(position, position)
                            }
                        }
                    }
                    13 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val position = selection.h(layout, 1)
                                selection.q(position, position)
                            }
                        }
                    }
                    14 -> selection.o()
                    15 -> selection.n()
                    16 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (selection.f()) {
                                selection.o()
                            } else {
                                selection.n()
                            }
                        }
                    }
                    17 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (selection.f()) {
                                selection.n()
                            } else {
                                selection.o()
                            }
                        }
                    }
                    // 18 collapses to offset 0, 19 to the text length, and 28 selects 0 to the
                    // length. Example: for "hello", 19 gives 5 to 5 and 28 gives 0 to 5.
                    18 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            selection.q(0, 0)
                        }
                    }
                    19 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.b.length > 0) {
                            val length = text.b.length
                            selection.q(length, length)
                        }
                    }
                    // Cases 20 to 25 build edit commands from KeyEditLambda codes 9 to 14; a null
                    // result means nothing applies and no command is sent.
                    20 -> {
                        val commands = selection.a(KeyEditLambda(9))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    21 -> {
                        val commands = selection.a(KeyEditLambda(10))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    22 -> {
                        val commands = selection.a(KeyEditLambda(11))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    23 -> {
                        val commands = selection.a(KeyEditLambda(12))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    24 -> {
                        val commands = selection.a(KeyEditLambda(13))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    25 -> {
                        val commands = selection.a(KeyEditLambda(14))
                        if (commands != null) {
                            input.a(commands)
                        }
                    }
                    26 -> {
                        // While input.e is false Enter inserts a newline. Otherwise the IME action
                        // handler decides, and its result tells the caller whether the key was
                        // consumed.
                        if (!input.e) {
                            input.a(cd.l_2.G(a3.a_2("\n", 1)))
                        } else {
                            val fieldState = input.a.x
                            val imeAction = input.l
                            consumed.element = fieldState.b.r.b(imeAction)
                        }
                    }
                    27 -> {
                        if (!input.e) {
                            input.a(cd.l_2.G(a3.a_2("\t", 1)))
                        } else {
                            // Reporting false leaves Tab unconsumed, so it can reach other
                            // handlers instead of being inserted.
                            consumed.element = false
                        }
                    }
                    28 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.b.length > 0) {
                            selection.q(0, text.b.length)
                        }
                    }
                    29 -> {
                        // Unlike 4 and 5, cases 29 and 30 call i() or m() without checking for
                        // empty text.
                        selection.i()
                        selection.p()
                    }
                    30 -> {
                        selection.m()
                        selection.p()
                    }
                    31 -> {
                        val state = selection.e
                        state.a = null
                        val text = selection.g
                        val current = text.b
                        val latest = text.b
                        if (current.length > 0) {
                            if (selection.f()) {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            } else {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            }
                        }
                        selection.p()
                    }
                    32 -> {
                        val state = selection.e
                        state.a = null
                        val text = selection.g
                        val current = text.b
                        val latest = text.b
                        if (current.length > 0) {
                            if (selection.f()) {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.d()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            } else {
                                state.a = null
                                if (latest.length > 0) {
                                    val offset = selection.e()
                                    if (offset != null) {
                                        val position = offset.toInt()
                                        selection.q(position, position)
                                    }
                                }
                            }
                        }
                        selection.p()
                    }
                    33 -> {
                        selection.l()
                        selection.p()
                    }
                    34 -> {
                        selection.j()
                        selection.p()
                    }
                    35 -> {
                        selection.o()
                        selection.p()
                    }
                    36 -> {
                        selection.n()
                        selection.p()
                    }
                    37 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (selection.f()) {
                                selection.o()
                            } else {
                                selection.n()
                            }
                        }
                        selection.p()
                    }
                    38 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            if (selection.f()) {
                                selection.n()
                            } else {
                                selection.o()
                            }
                        }
                        selection.p()
                    }
                    39 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val position = selection.g(layout, -1)
                                selection.q(position, position)
                            }
                        }
                        selection.p()
                    }
                    40 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.c
                            if (layout != null) {
                                val position = selection.g(layout, 1)
                                selection.q(position, position)
                            }
                        }
                        selection.p()
                    }
                    41 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val position = selection.h(layout, -1)
                                selection.q(position, position)
                            }
                        }
                        selection.p()
                    }
                    42 -> {
                        if (selection.g.b.length > 0) {
                            val layout = selection.i
                            if (layout != null) {
                                val position = selection.h(layout, 1)
                                selection.q(position, position)
                            }
                        }
                        selection.p()
                    }
                    43 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            selection.q(0, 0)
                        }
                        selection.p()
                    }
                    44 -> {
                        selection.e.a = null
                        val text = selection.g
                        if (text.b.length > 0) {
                            val length = text.b.length
                            selection.q(length, length)
                        }
                        selection.p()
                    }
                    // Collapses to the low 32 bits of the packed range. Example: a packed range
                    // ending at 7 leaves the caret at 7.
                    45 -> {
                        selection.e.a = null
                        if (selection.g.b.length > 0) {
                            val packed = selection.f
                            val end = (packed and 0xffffffffL).toInt()
                            selection.q(end, end)
                        }
                    }
                    // Undo first records the current text and selection through history.a. It then
                    // moves the undo head back one entry, subtracts that entry's text length from
                    // the size c, pushes it onto the redo list and restores the previous entry
                    // through input.k.
                    46 -> {
                        val history = input.h
                        if (history != null) {
                            history.a(a3.y_2.a(selection.h, selection.g, selection.f, 4))
                        }
                        val undoManager = input.h
                        if (undoManager != null) {
                            val current = undoManager.a
                            if (current != null) {
                                // The head is popped only when it has a previous entry, so the
                                // oldest entry is never removed and undo stops there.
                                val previous = current.b as z7.e_2?
                                if (previous != null) {
                                    undoManager.a = previous
                                    undoManager.c -= (current.c as a3.y_2).a.b.length
                                    val entry = current.c as a3.y_2
                                    val redoHead = undoManager.b
                                    undoManager.b = z7.e_2(8, redoHead, entry)
                                    restored = previous.c as a3.y_2
                                }
                            }
                            if (restored != null) {
                                input.k.invoke(restored)
                            }
                        }
                    }
                    // Redo is the mirror: it pops the redo head, pushes it onto the undo list,
                    // adds its text length to c and restores it through input.k. With no redo
                    // entry nothing is invoked.
                    47 -> {
                        val undoManager = input.h
                        if (undoManager != null) {
                            val redo = undoManager.b
                            if (redo != null) {
                                undoManager.b = redo.b as z7.e_2?
                                val entry = redo.c as a3.y_2
                                val undoHead = undoManager.a
                                undoManager.a = z7.e_2(8, undoHead, entry)
                                val size = undoManager.c
                                undoManager.c = entry.a.b.length + size
                                restored = redo.c as a3.y_2
                            }
                            if (restored != null) {
                                input.k.invoke(restored)
                            }
                        }
                    }
                    // These two commands are accepted and do nothing, while an unmapped case
                    // number throws.
                    48, 49 -> {
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
            // Selectors 9 to 28 delegate to the private helpers and return what they return.
            9 -> return buildLazyColumn(p1)
            10 -> return registerKey(p1)
            11 -> return addTextActions(p1)
            12 -> return handleNotificationOpen(p1)
            13 -> return observeLifecycle(p1)
            14 -> return onReopenToggled(p1)
            15 -> return handleLinkEffect(p1)
            16 -> return consumeIfHit(p1)
            17 -> return buildSelectionMenu(p1)
            18 -> return buildLazyGrid(p1)
            19 -> return animateScrollBy(p1)
            20 -> return updateScrollState(p1)
            21 -> return trackFlingVelocity(p1)
            22 -> return registerEntry(p1)
            23 -> return onGeolocationPermission(p1)
            24 -> return onWebPermissionRequest(p1)
            25 -> return observeDisposable(p1)
            26 -> return onEventReceived(p1)
            27 -> return launchDragAnimation(p1)
            28 -> return drawLabelCutout(p1)
            else -> {
                // Covers every selector not listed above. It reports a suggestion search whose URL
                // flag comes from the current tab's URL, not from the chosen text, then fills the
                // field with the text and the cursor at its end. Example: "cats" gives a cursor at
                // 4 to 4.
                val onAction = effect as (Any?) -> Any?
                val state = callback as SearchUiState
                val fieldValue = composable as z0.y0_2<Any?>
                val text = p1 as String
                var isUrl = false
                val tab = state.tab
                if (tab != null) {
                    if (UrlDetector.isUrl(tab.url)) {
                        isUrl = true
                    }
                }
                onAction(SearchSubmitted("suggestion", isUrl))
                val length = text.length
                val cursor = v2.e0_2.b(length, length)
                fieldValue.value = a3.y_2(text, 4, cursor)
            }
        }
        return Unit
    }
}
