/*
 * Collects unrelated helpers: a base encoder, Compose UI pieces (a chip label, a settings row, the
 * auth code screen, a pager wrapper, back handling and content hosting), HTTP header merging and
 * error mapping, telemetry provider wiring, layout, text and semantics helpers, and Parcel
 * writers. In the encoder, each typed element write runs a beginElement hook and then a per-type
 * encode method that throws unless a subclass overrides it. The Parcel writers share one scheme:
 * beginVarField writes a header and a placeholder size, the caller writes the payload, and
 * endVarField patches in the size. Each begin must therefore be paired with an end on the same
 * Parcel, with no repositioning in between.
 */
package app.ui6

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.activity.BackEventCompat
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.savedstate.SavedStateRegistryOwner
import com.vffin.browsershell.R
import java.io.Closeable
import java.net.ConnectException
import java.net.SocketException
import java.net.URI
import java.net.UnknownHostException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.flow.Flow
import okhttp3.Headers
import app.network.ApiException
import app.network.ApiFailure
import assistant.AssistantBlock
import authcode.AuthCodeContent
import authcode.AuthCodeHeader
import authcode.CodeScreenEvent
import app.data.query.CodeUiState
import authui.AuthScaffold
import backhandler.BackGestureCallback
import checks.Preconditions
import app.codec.Encoder
import app.codec.ProtoWriter
import continuations.ContinuationBase
import continuations.CoroutineStarts
import coroutines.ScopedCoroutine
import dispatch.SwitchLambda
import draganddrop.DropTargetNode
import enums.EnumEntriesList
import fields.FieldDescriptor
import host.ContentHost
import host.HostDefaults
import host.HostLayout
import image.ScaleMode
import jobs.DispatchFailure
import jobs.FailedState
import jobs.JobStates
import jobs.TimeoutFailure
import lambdas.CaptureLambda
import lambdas.IndexLambda
import lambdas.PairCaptureLambda
import logstore.LogStore
import app.metrics.Descriptor
import app.model.KSerializer
import app.model.SerializationException
import node.NodeUtils
import pagerlayout.PagerSupport
import app.browser.product.BrowserProduct
import runtime.NodeApplier
import runtime.SlotEditor
import screens.BoundLambda
import scrollcapture.CaptureCandidate
import semantics.ScrollRange
import semantics.SemanticsActionKeys
import semantics.SemanticsChecks
import semantics.SemanticsElement
import semantics.SemanticsProps
import store.RecordStore
import telemetry.ApiUploader
import app.ui2.EventsRetriableStatusCheck
import app.ui2.LogsRetriableStatusCheck
import com.posthog.internal.PostHogApi
import app.ui2.ProviderConfig
import telemetry.SnapshotsRetriableStatusCheck
import telemetry.StoreLoader
import telemetry.StoreReader
import telemetry.StoreWriter
import textlayout.TextMath
import theme.LocalAppColors
import theme.LocalAppTypography
import app.utils.CommonUtils
import viewtree.ViewTrees
import work.OperationImpl
import work.OperationResolver
import work.Tracer

/**
 * Base for encoders: each writeX(descriptor, index, value) calls the beginElement hook with the
 * element position, then the matching encodeX. Every encodeX here throws through
 * encodeUnsupported, so a subclass supports a type only by overriding its encodeX. beginStructure
 * and encodeInlineDescriptor return this, so nested values pass through the same instance, and
 * kind selects the toString and hashCode behavior.
 */
abstract class BaseEncoder(@JvmField val kind: Int) : Encoder, ProtoWriter {

    companion object {
        const val NO_FLAGS = 0

        @JvmField
        var cachedIcon: ImageVector? = null
    }

    /**
     * Each writeX method keeps the same order: beginElement first, so a subclass can record or
     * emit the element position, then the value.
     */
    override fun writeDouble(descriptor: FieldDescriptor, index: Int, value: Double) {
        beginElement(descriptor, index)
        encodeDouble(value)
    }

    override fun writeBoolean(descriptor: Descriptor, index: Int, value: Boolean) {
        beginElement(descriptor, index)
        encodeBoolean(value)
    }

    /**
     * Char, like every primitive here, is rejected by default; the thrown message names the boxed
     * value's class and this encoder's class.
     */
    override fun encodeChar(value: Char) {
        encodeUnsupported(value)
    }

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: Descriptor,
        index: Int,
        serializer: KSerializer<T>,
        value: T?
    ) {
        beginElement(descriptor, index)
        // Handles the element position itself, then leaves null handling to the Encoder
        // interface's default rather than calling encodeSerializableValue directly.
        super<Encoder>.encodeNullableSerializableValue(serializer, value)
    }

    override fun encodeString(value: String) {
        encodeUnsupported(value)
    }

    override fun writeFloat(descriptor: FieldDescriptor, index: Int, value: Float) {
        beginElement(descriptor, index)
        encodeFloat(value)
    }

    /**
     * Hook called before every element value with its descriptor and index; the default ignores
     * both, so a subclass that writes field tags must override it.
     */
    open fun beginElement(descriptor: Descriptor, index: Int) {
        // by default do nothing
    }

    /**
     * Example: encodeInt(5) on a subclass that overrides only encodeString throws with a message
     * naming kotlin.Int and that subclass.
     */
    open fun encodeUnsupported(value: Any) {
        throw SerializationException(
            "Non-serializable ${value::class} is not supported by " +
                    "${this::class} encoder"
        )
    }

    /**
     * No group bookkeeping by default, which matches beginStructure returning this.
     */
    override fun startGroup(descriptor: Descriptor) {
    }

    /**
     * Returns the same encoder, so the fields of a nested structure are written through the same
     * hooks with no separate writer state.
     */
    override fun beginStructure(descriptor: Descriptor): ProtoWriter {
        return this
    }

    /**
     * Null is rejected unless a subclass overrides this, so writing an absent value needs that
     * override.
     */
    override fun encodeNull() {
        throw SerializationException("'null' is not supported by default")
    }

    /**
     * No element is skipped by default; the answer does not depend on the descriptor.
     */
    override fun hasFieldSet(descriptor: Descriptor): Boolean {
        return true
    }

    /**
     * Lets the serializer drive the encoding, calling back into this encoder's write and encode
     * methods.
     */
    override fun <T> encodeSerializableValue(serializer: KSerializer<T>, value: T) {
        serializer.serialize(this, value)
    }

    override fun writeString(descriptor: Descriptor, index: Int, value: String) {
        beginElement(descriptor, index)
        encodeString(value)
    }

    /**
     * Enums are rejected with the ordinal as the offending value, so the message names Int rather
     * than the enum type.
     */
    override fun encodeEnum(enumDescriptor: Descriptor, index: Int) {
        encodeUnsupported(index)
    }

    /**
     * When kind is 21 the hash comes from toString, which is then the simple class name, so all
     * instances of one class with that kind hash alike; other kinds keep identity hashing.
     */
    override fun hashCode(): Int = when (kind) {
        21 -> toString().hashCode()
        else -> super.hashCode()
    }

    override fun encodeDouble(value: Double) {
        encodeUnsupported(value)
    }

    override fun encodeShort(value: Short) {
        encodeUnsupported(value)
    }

    /**
     * Writes an int element: index1 is the element position passed to beginElement, and index2 is
     * the int value itself.
     */
    override fun writeTagged(index1: Int, index2: Int, descriptor: Descriptor) {
        beginElement(descriptor, index1)
        encodeInt(index2)
    }

    override fun writeShort(descriptor: FieldDescriptor, index: Int, value: Short) {
        beginElement(descriptor, index)
        encodeShort(value)
    }

    /**
     * Starts an inline element: after the hook, the element's own descriptor picks the encoder,
     * which by default is this instance.
     */
    override fun beginStruct(descriptor: FieldDescriptor, index: Int): Encoder {
        beginElement(descriptor, index)
        return encodeInlineDescriptor(descriptor.getElementDescriptor(index))
    }

    override fun encodeInlineDescriptor(descriptor: Descriptor): Encoder {
        return this
    }

    override fun writeChar(descriptor: FieldDescriptor, index: Int, value: Char) {
        beginElement(descriptor, index)
        encodeChar(value)
    }

    override fun writeLong(descriptor: Descriptor, index: Int, value: Long) {
        beginElement(descriptor, index)
        encodeLong(value)
    }

    override fun encodeByte(value: Byte) {
        encodeUnsupported(value)
    }

    /**
     * Same as beginStructure; the index is not used here.
     */
    override fun beginStructureInline(descriptor: Descriptor, index: Int): ProtoWriter {
        return beginStructure(descriptor)
    }

    override fun encodeBoolean(value: Boolean) {
        encodeUnsupported(value)
    }

    /**
     * simpleName is null for anonymous classes, so with kind 21 an anonymous subclass throws from
     * the non-null assertion.
     */
    override fun toString(): String = when (kind) {
        21 -> this::class.simpleName!!
        else -> super.toString()
    }

    /**
     * General element path for nested serializable values: the hook runs first, then the
     * serializer encodes through this.
     */
    override fun <T> writeMessageField(
        descriptor: Descriptor,
        index: Int,
        serializer: KSerializer<T>,
        value: T
    ) {
        beginElement(descriptor, index)
        encodeSerializableValue(serializer, value)
    }

    override fun encodeInt(value: Int) {
        encodeUnsupported(value)
    }

    override fun encodeFloat(value: Float) {
        encodeUnsupported(value)
    }

    override fun writeByte(descriptor: FieldDescriptor, index: Int, value: Byte) {
        beginElement(descriptor, index)
        encodeByte(value)
    }

    override fun encodeLong(value: Long) {
        encodeUnsupported(value)
    }
}

@Composable
fun SectionLabel(
    title: String,
    selected: Boolean,
    compact: Boolean,
) {
    // Fixed-size chip: 32 by 46 dp when compact, 40 by 46 dp otherwise, with the border switching
    // to the accent color when selected.
    val width = if (compact) 32.dp else 40.dp
    Box(
        modifier = Modifier
            .size(width, 46.dp)
            .background(LocalAppColors.current.chipBackground, RoundedCornerShape(5.dp))
            .border(
                1.dp,
                if (selected) LocalAppColors.current.accent else LocalAppColors.current.cardBorder,
                RoundedCornerShape(5.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // clearAndSetSemantics with an empty block removes the text from the accessibility tree,
        // so the title is not announced from this node.
        Text(title, modifier = Modifier.clearAndSetSemantics { }, style = LocalAppTypography.current.caption)
    }
}

/**
 * Owns the entered code, the error flag and a clock value, hands them to AuthCodeContent, and
 * turns a complete code into a Submit event.
 */
@Composable
fun AuthCodeScreen(
    uiState: CodeUiState,
    onEvent: (CodeScreenEvent) -> Unit,
) {
    // rememberSaveable keeps the typed code and error flag across configuration changes and
    // recreation of the screen.
    val codeState = rememberSaveable { mutableStateOf("") }
    val errorState = rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // This is a stored timestamp, not a ticking clock: it changes only on resume and when the
    // resend time changes, so content reading it sees a fresh value at those points.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        now.longValue = System.currentTimeMillis()
    }
    LaunchedEffect(uiState.resendAvailableAt) {
        now.longValue = System.currentTimeMillis()
    }
    // Focus is requested again each time status changes; the Unit effect below covers first
    // composition.
    LaunchedEffect(uiState.status) {
        focusRequester.requestFocus()
    }
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    // Keyed on the code, so each distinct value that reaches exactly codeLength submits once, and
    // a restored full code submits again when the screen is recreated. Focus is cleared before the
    // event is sent.
    LaunchedEffect(codeState.value) {
        if (codeState.value.length == uiState.codeLength) {
            focusManager.clearFocus()
            onEvent(CodeScreenEvent.Submit(codeState.value))
        }
    }

    AuthScaffold(
        title = stringResource(R.string.auth_code_title),
        onBack = { onEvent(CodeScreenEvent.Back) },
        header = { AuthCodeHeader(uiState) },
        content = { AuthCodeContent(uiState, onEvent, focusRequester, codeState, errorState, now) },
    )
}

/**
 * Vertical pager wrapper: all parameters go to PagerSupport.layoutPager in a different order than
 * they are declared, so any parameter change must be matched by position there. Defaults such as
 * flingBehavior and the nested scroll connection are built from state during composition.
 */
@Composable
fun ScrollableColumn(
    state: PagerState,
    modifier: Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    pageSize: PageSize = PageSize.Fill,
    pageSpacing: Dp = 0.dp,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    flingBehavior: TargetedFlingBehavior = PagerDefaults.flingBehavior(state = state),
    userScrollEnabled: Boolean = true,
    pageNestedScrollConnection: NestedScrollConnection =
        PagerDefaults.pageNestedScrollConnection(state, Orientation.Vertical),
    snapPosition: SnapPosition = SnapPosition.Start,
    overscrollEffect: OverscrollEffect? = rememberOverscrollEffect(),
) {
    PagerSupport.layoutPager(
        modifier,
        state,
        contentPadding,
        flingBehavior,
        userScrollEnabled,
        overscrollEffect,
        pageSpacing,
        pageSize,
        pageNestedScrollConnection,
        verticalAlignment,
        snapPosition,
    )
}

@Composable
fun SettingsRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: Painter? = null,
    iconTint: Color = LocalAppColors.current.iconTint,
    titleStyle: TextStyle = LocalAppTypography.current.rowTitle,
    minHeight: Dp = 56.dp,
    onClick: () -> Unit,
) {
    // clip comes before clickable so the press indication is clipped to the rounded shape;
    // heightIn keeps the row at least minHeight tall even with a single line.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = minHeight)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and its spacer appear only together, so rows without an icon start with the
        // text.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = iconTint)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the text all leftover width, which pushes the chevron to the end edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = titleStyle)
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = LocalAppColors.current.textSecondary,
                    style = LocalAppTypography.current.rowSubtitle,
                )
            }
        }
        // Decorative trailing chevron; the auto-mirrored icon flips in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            tint = LocalAppColors.current.textSecondary,
        )
    }
}

/**
 * Registers one back callback for as long as this is in composition, and keeps its handler, scope
 * and enabled flag in step with the latest arguments.
 */
@Composable
fun BackPressHandler(enabled: Boolean, onBack: suspend (Flow<BackEventCompat>) -> Unit) {
    // rememberUpdatedState lets the callback see the latest onBack even though the callback itself
    // is created only once.
    val currentOnBack by rememberUpdatedState(onBack)
    val scope = rememberCoroutineScope()
    val callback = remember {
        BackGestureCallback(enabled).apply {
            this.scope = scope
            this.onBack = currentOnBack
        }
    }
    // remember with keys runs its block during composition whenever onBack or the scope changes,
    // copying them onto the existing callback instead of registering a new one.
    remember(currentOnBack, scope) {
        callback.onBack = currentOnBack
        callback.scope = scope
    }
    // The enabled flag is applied after composition, so a change takes effect once the effect
    // runs.
    LaunchedEffect(enabled) {
        callback.isEnabled = enabled
    }
    // Throws IllegalStateException with this message when no dispatcher owner is provided above
    // this point.
    val dispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
    }.onBackPressedDispatcher
    val lifecycleOwner = LocalLifecycleOwner.current
    // addCallback with a lifecycle owner ties the callback to that lifecycle. The effect registers
    // again if the owner or dispatcher changes, and removes the callback on dispose.
    DisposableEffect(lifecycleOwner, dispatcher) {
        dispatcher.addCallback(lifecycleOwner, callback)
        onDispose { callback.remove() }
    }
}

/**
 * Creates a ContentHost for the default content, exposes it to descendants through the given
 * composition local, and lays out content in HostLayout with a state holder that starts as null.
 */
@Composable
fun ProvideContent(
    modifier: Modifier,
    local: ProvidableCompositionLocal<ContentHost>,
    content: @Composable () -> Unit,
) {
    val state = remember { mutableStateOf<Any?>(null) }
    val host = rememberHolder(HostDefaults.content)
    CompositionLocalProvider(local provides host) {
        HostLayout(modifier, state, content, host)
    }
}

// True when the position lies inside the node's bounds in root coordinates.
fun isInsideBounds(dropTarget: DropTargetNode, position: Offset): Boolean {
    // A detached node or an unattached coordinator tail yields false. Edges are inclusive: with
    // top-left (10, 20) and size 100 by 50, the point (110, 70) is inside.
    if (dropTarget.node.isAttached) {
        val coordinator = NodeUtils.requireLayoutNode(dropTarget).nodes.outerCoordinator
        if (coordinator.tail.isAttached) {
            // Only the origin is mapped to root coordinates; the far edges are found by adding the
            // node's size to it.
            val topLeft = coordinator.localToRoot(Offset.Zero)
            val size = dropTarget.size
            val bottom = size.height + topLeft.y
            if (topLeft.x <= position.x && position.x <= size.width + topLeft.x) {
                if (topLeft.y <= position.y && position.y <= bottom) {
                    return true
                }
            }
        }
    }
    return false
}

@Composable
fun rememberHolder(content: @Composable () -> Unit): ContentHost {
    // A new host is made whenever the content lambda instance changes. The effect keyed on the
    // host disposes the old host when it is replaced, and the current one when this leaves
    // composition.
    val host = remember(content) { ContentHost(content) }
    DisposableEffect(host) {
        onDispose { host.dispose() }
    }
    return host
}

fun createEventsSource(
    store: RecordStore,
    api: PostHogApi,
    name: String?,
): ProviderConfig {
    // The store reader and writer share store, and the uploader uses api. The integers are passed
    // through as they stand; the snapshots provider uses the same classes with 0 where this one
    // uses 1.
    return ProviderConfig(
        "events", name, SwitchLambda(11), SwitchLambda(13), SwitchLambda(14), SwitchLambda(15),
        StoreReader(store, 1), StoreWriter(store, 1), SwitchLambda(16), ApiUploader(api, 1),
        EventsRetriableStatusCheck, SwitchLambda(17),
    )
}

/**
 * Maps a failure to an error block, checking three cases in order: HTTP 401 from ApiException
 * gives the session message, network-level failures give the network message, and everything else
 * gets the generic one.
 */
fun errorFromException(
    error: Exception,
): AssistantBlock {
    if (error is ApiException && error.statusCode == 401) {
        return AssistantBlock(
            kind = "error",
            text = "Войдите в аккаунт, чтобы продолжить поиск товаров.",
            errorCode = "session",
        )
    }
    // ConnectException is a SocketException subclass, so a refused connection falls into this
    // generic branch. Only UnknownHostException and other SocketExceptions reach the network
    // message below. An ApiFailure supplies its own reason text when it has one.
    if (error !is UnknownHostException && (error !is SocketException || error is ConnectException)) {
        return AssistantBlock(
            kind = "error",
            text = (error as? ApiFailure)?.reason ?: "Не удалось получить ответ. Попробуйте ещё раз.",
            errorCode = "generic",
        )
    }
    return AssistantBlock(
        kind = "error",
        text = "Нет соединения. Проверьте подключение к интернету и повторите.",
        errorCode = "network",
    )
}

fun checkScrollConstraints(constraints: Constraints, orientation: Orientation) {
    // Int.MAX_VALUE marks an unbounded constraint. Only the scroll axis is checked, so the cross
    // axis may still be unbounded.
    if (orientation == Orientation.Vertical) {
        if (constraints.maxHeight == Int.MAX_VALUE) {
            Preconditions.throwIllegalState(
                "Vertically scrollable component was measured with an infinity maximum height constraints, which is disallowed. One of the common reasons is nesting layouts like LazyColumn and Column(Modifier.verticalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyColumn scope. There could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container."
            )
            return
        }
    } else if (constraints.maxWidth == Int.MAX_VALUE) {
        Preconditions.throwIllegalState(
            "Horizontally scrollable component was measured with an infinity maximum width constraints, which is disallowed. One of the common reasons is nesting layouts like LazyRow and Row(Modifier.horizontalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyRow scope. There could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container."
        )
        return
    }
}

/**
 * With no pending cause, a failure from close propagates. With one, it is attached as suppressed
 * so the original failure stays primary, and the caller still has to rethrow cause. A null
 * closeable is ignored.
 */
fun closeFinally(closeable: Closeable?, cause: Throwable?) {
    if (closeable == null) return
    if (cause == null) {
        closeable.close()
        return
    }
    try {
        closeable.close()
    } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
    }
}

/**
 * Builds the result from cached headers first, then network ones. Example: cached ETag a and
 * network ETag b give only b, while a cached Content-Type is kept and a network Content-Type is
 * never added. Hop-by-hop names are never copied from the network; cached ones are kept.
 */
fun mergeHeaders(okhttpProvider: Headers, networkProvider: Headers): Headers {
    val result = Headers.Builder()

    // 1. Заголовки из кэшированного ответа
    for (i in 0 until okhttpProvider.size) {
        val name = okhttpProvider.name(i)
        val value = okhttpProvider.value(i)

        // Пропускаем Warning, начинающиеся с "1"
        if ("Warning".equals(name, ignoreCase = true) && value.startsWith("1")) {
            continue
        }

        // Сквозной заголовок, который есть в сетевом ответе, берём оттуда
        // (кроме Content-Length, Content-Encoding, Content-Type)
        if (networkProvider[name] != null &&
            !"Content-Length".equals(name, ignoreCase = true) &&
            !"Content-Encoding".equals(name, ignoreCase = true) &&
            !"Content-Type".equals(name, ignoreCase = true) &&
            isEndToEnd(name)
        ) {
            // Dropped here because the second loop adds every network value for this name. The
            // lookup above only tests presence, whatever the number of values.
            continue
        }

        result.add(name, value)
    }

    // 2. Сквозные заголовки из сетевого ответа
    for (i in 0 until networkProvider.size) {
        val name = networkProvider.name(i)
        // Content-Length, Content-Encoding and Content-Type are never taken from the network, so
        // the cached values kept above stand.
        if (!"Content-Length".equals(name, ignoreCase = true) &&
            !"Content-Encoding".equals(name, ignoreCase = true) &&
            !"Content-Type".equals(name, ignoreCase = true) &&
            isEndToEnd(name)
        ) {
            result.add(name, networkProvider.value(i))
        }
    }

    return result.build()
}

fun computeScale(
    sourceWidth: Int,
    sourceHeight: Int,
    targetWidth: Int,
    targetHeight: Int,
    contentScale: ScaleMode,
): Double {
    // Computes a scale factor per axis. Ordinal 0 takes the larger so the target is covered;
    // ordinal 1 takes the smaller so the source fits. Example: 200 by 100 into 100 by 100 gives
    // 0.5 and 1.0, so 1.0 for ordinal 0 and 0.5 for ordinal 1. Double division means a zero source
    // size gives Infinity or NaN rather than an exception; other ordinals throw.
    val scaleX = targetWidth.toDouble() / sourceWidth
    val scaleY = targetHeight.toDouble() / sourceHeight
    return when (contentScale.ordinal) {
        0 -> Math.max(scaleX, scaleY)
        1 -> Math.min(scaleX, scaleY)
        else -> throw NoWhenBranchMatchedException()
    }
}

fun <E : Enum<E>> createEnumEntries(entries: Array<E>): EnumEntriesList =
    EnumEntriesList(entries)

fun constrainWidth(
    constraints: Constraints,
    softWrap: Boolean,
    overflow: Int,
    maxIntrinsicWidth: Float,
): Constraints {
    // Width stays bounded by the incoming maximum only when the incoming width is bounded and
    // either softWrap is set or overflow is 2, 4 or 5; otherwise the text may lay out to any
    // width.
    val maxWidth =
        if ((softWrap || overflow == 2 || overflow == 4 || overflow == 5) && constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            Int.MAX_VALUE
        }
    // When min and max differ, the width is the ceiled intrinsic width clamped into range: min 0,
    // max 300 and intrinsic 120.4 give 121. When they are equal, the width is fixed at that value.
    // The result always has min width and min height 0 and keeps the incoming max height.
    val width = if (constraints.minWidth != maxWidth) {
        TextMath.ceilToIntPx(maxIntrinsicWidth).coerceIn(constraints.minWidth, maxWidth)
    } else {
        maxWidth
    }
    return Constraints(minWidth = 0, maxWidth = width, minHeight = 0, maxHeight = constraints.maxHeight)
}

fun getOrCreate(
    url: String,
    data: Map<*, *>,
): BrowserProduct? {
    // Returns a product only when every check passes, and null at the first failure. Example: path
    // /p/item-1234-98765432 has the runs 1234 (too short) and 98765432, so the SKU is 98765432;
    // among runs of equal length the first wins.
    if (!CommonUtils.isTrustedHttpsUrl(url)) return null

    // A malformed URL makes URI throw, which is caught here and becomes null.
    val uri = runCatching { URI(url) }.getOrNull()
    if (uri == null || uri.scheme != "https") return null
    // Locale.ROOT keeps lowercasing independent of the device locale.
    val host = uri.host?.lowercase(Locale.ROOT) ?: return null
    // The leading dot in the suffix check accepts subdomains but rejects other hosts that merely
    // end with the same letters.
    if (host != "ozon.ru" && !host.endsWith(".ozon.ru")) return null
    // The SKU is the longest run of five or more digits in the path.
    val sku = Regex("[0-9]{5,}")
        .findAll(uri.path ?: "")
        .maxByOrNull { it.value.length }
        ?.value
        ?: return null

    val product = data["product"] as? Map<*, *> ?: return null
    val name = (product["name"] as? String)?.trim()?.takeUnless { it.isBlank() } ?: return null
    val image = (product["image"] as? String)?.takeIf { it.startsWith("https://") }
    val price = CommonUtils.parsePrice(url, data)?.toPlainString()
    val brand = (product["brand"] as? String)?.trim()?.takeUnless { it.isBlank() }
    val rating = product["rating"]?.toString()
    // The count is parsed from its string form, so a value such as 12.0 yields null from
    // toIntOrNull and becomes 0, as does a missing value.
    val reviewCount = product["reviewCount"]?.toString()?.toIntOrNull() ?: 0
    return BrowserProduct(sku, name, url, image, price, brand, rating, reviewCount)
}

fun View.findSavedStateOwner(): SavedStateRegistryOwner? {
    // Walks up from this view through ViewTrees.parentOrDisjointParent and returns the first owner
    // found in the tag. Returns null when no ancestor carries one or the chain reaches a parent
    // that is not a View.
    var view: View? = this
    while (view != null) {
        val owner = view.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateRegistryOwner
        if (owner != null) return owner
        view = ViewTrees.parentOrDisjointParent(view) as? View
    }
    return null
}

// Looked up by reflection; any failure or unexpected element type yields an empty set.
fun emojiConsistencySet(): Set<*> {
    try {
        // invoke(null) calls the method as a static one; a missing class or method throws and
        // lands in the catch.
        val result = Class.forName("android.text.EmojiConsistency")
            .getMethod("getEmojiConsistencySet")
            .invoke(null) ?: return Collections.EMPTY_SET
        val set = result as Set<*>
        // Every element must be an IntArray, checked one by one; an empty set passes and is
        // returned as it is.
        for (element in set) {
            if (element !is IntArray) return Collections.EMPTY_SET
        }
        return set
    } catch (_: Throwable) {
        return Collections.EMPTY_SET
    }
}

private val HOP_BY_HOP = setOf(
    "Connection", "Keep-Alive", "Proxy-Authenticate", "Proxy-Authorization",
    "TE", "Trailers", "Transfer-Encoding", "Upgrade"
)

fun isEndToEnd(name: String): Boolean {
    // The comparison ignores case, so connection and Connection both count as hop-by-hop and
    // return false.
    return HOP_BY_HOP.none { name.equals(it, ignoreCase = true) }
}

fun createTracedFlow(
    tracer: Tracer,
    label: String,
    executor: Executor,
    block: () -> Unit,
): OperationImpl {
    val state = MutableLiveData<Any>()
    // getFuture calls the resolver's attachCompleter before returning, so whatever the resolver
    // starts on executor begins before the operation below exists; the future is attached
    // afterward.
    val future = CallbackToFutureAdapter.getFuture(OperationResolver(executor, tracer, label, block, state))
    val operation = OperationImpl(0)
    operation.future = future
    return operation
}

fun createLogsApi(
    logStore: LogStore,
    api: PostHogApi,
    name: String?,
): ProviderConfig {
    // lazy defers StoreLoader until lazyStore is first read, and that one instance is shared
    // through the uploader lambda. Unlike the events and snapshots providers, store access here
    // goes through lambdas bound to logStore.
    val lazyStore = lazy(StoreLoader(logStore, 0))
    return ProviderConfig(
        "logs", name, SwitchLambda(12), SwitchLambda(18), SwitchLambda(19), SwitchLambda(20),
        BoundLambda(2, logStore), CaptureLambda(5, logStore), SwitchLambda(21),
        PairCaptureLambda(3, api, lazyStore), LogsRetriableStatusCheck,
    )
}

// Closes groups until the writer's current parent group contains [index].
fun adjustScrollOffset(
    writer: SlotEditor,
    applier: NodeApplier,
    index: Int,
) {
    // Stops when index lies strictly inside the current parent group, or at the root for index 0;
    // otherwise closes one group per pass. Example: parent 4 ending at 10 with index 12 closes
    // that group, and if the new parent 0 ends at 20 the loop stops.
    while (true) {
        val parent = writer.parent
        if (index > parent && index < writer.currentGroupEnd || parent == 0 && index == 0) {
            return
        }
        // endGroup needs the writer at the group end, so it skips there first. The node check uses
        // the parent before endGroup moves it, and applier.up keeps the applier's current node in
        // step when a node group closes.
        writer.skipToGroupEnd()
        if (writer.isNode(writer.parent)) {
            applier.up()
        }
        writer.endGroup()
    }
}

fun createSnapshotsApi(
    store: RecordStore,
    api: PostHogApi,
    name: String?,
): ProviderConfig {
    return ProviderConfig(
        "snapshots", name, SwitchLambda(22), SwitchLambda(6), SwitchLambda(7), SwitchLambda(8),
        StoreReader(store, 0), StoreWriter(store, 0), SwitchLambda(9), ApiUploader(api, 0),
        SnapshotsRetriableStatusCheck, SwitchLambda(10), IndexLambda(6),
    )
}

// Starts the block without dispatching and returns its result, or COROUTINE_SUSPENDED.
fun runCoroutineBlock(
    coroutine: ScopedCoroutine,
    alwaysRethrow: Boolean,
    receiver: ScopedCoroutine,
    block: (Any?, Any?) -> Any?,
): Any? {
    val result: Any? = try {
        // A ContinuationBase block is called directly, and other lambdas go through
        // startUninterceptedOrReturn. Any throw except DispatchFailure becomes a FailedState
        // result.
        if (block !is ContinuationBase) {
            CoroutineStarts.startUninterceptedOrReturn(block, receiver, coroutine)
        } else {
            block.invoke(receiver, coroutine)
        }
    } catch (e: DispatchFailure) {
        // A DispatchFailure completes the coroutine with its reason and rethrows that reason at
        // once, skipping every step below.
        val reason = e.reason
        coroutine.makeCompleting(FailedState(reason, false))
        throw reason
    } catch (e: Throwable) {
        FailedState(e, false)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completing may have to wait for children, which is reported to the caller as suspension.
    val state = coroutine.makeCompletingOnce(result)
    if (state === JobStates.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    coroutine.afterCompletionUndispatched()
    // Unless alwaysRethrow is set, a TimeoutFailure raised for this very coroutine hands back the
    // block's own outcome: its value, or its exception if the block failed. Every other failure
    // throws the final state's cause.
    if (state is FailedState) {
        if (!alwaysRethrow) {
            val exception = state.cause
            if (exception is TimeoutFailure && exception.coroutine === coroutine) {
                if (result is FailedState) {
                    throw result.cause
                }
                return result
            }
        }
        throw state.cause
    }
    return JobStates.unboxState(state)
}

// Converts a packed pair of ints into a packed pair of floats.
fun packIntsAsFloats(value: Long): Long {
    // Each half is converted by value, not reinterpreted: a high half of 3 and a low half of -2
    // become 3.0f and -2.0f.
    val high = (value shr 32).toInt().toFloat().toRawBits().toLong()
    val low = value.toInt().toFloat().toRawBits().toLong()
    // The mask stops the sign-extended bits of a negative low float, such as -2.0f, from
    // overwriting the high half; shl 32 discards any sign bits of high.
    return (low and 0xffffffffL) or (high shl 32)
}

fun traverseScrollableNodes(
    node: SemanticsElement,
    depth: Int,
    onCandidate: (CaptureCandidate) -> Unit,
) {
    // Depth-first walk with an explicit stack, so the last child pushed is visited first. Hidden
    // or disabled nodes and nodes with empty bounds are skipped together with their subtrees. A
    // node with ScrollByOffset and a vertical range whose maximum exceeds 0 is reported at depth +
    // 1 and searched recursively at that depth; other visible nodes only have their children
    // pushed.
    val stack = ArrayList<SemanticsElement>()
    var children = node.children(false, false, false)
    outer@ while (true) {
        stack.addAll(stack.size, children)
        while (true) {
            if (stack.isEmpty()) return
            val current = stack.removeAt(stack.size - 1)
            val props = current.config.props
            if (SemanticsChecks.isHidden(current) || props.contains(SemanticsProps.Disabled)) continue
            val coordinator = current.findCoordinator()
                ?: throw IllegalStateException("Expected semantics node to have a coordinator.")
            val bounds = coordinator.boundsInRoot().roundToIntRect()
            if (bounds.left < bounds.right && bounds.top < bounds.bottom) {
                val scrollByOffset = current.config.props.get(SemanticsActionKeys.ScrollByOffset)
                val range = props.get(SemanticsProps.VerticalScrollAxisRange) as ScrollRange?
                if (scrollByOffset != null && range != null && range.maxValue() > 0f) {
                    val childDepth = depth + 1
                    onCandidate(CaptureCandidate(current, childDepth, bounds, coordinator))
                    traverseScrollableNodes(current, childDepth, onCandidate)
                    continue
                }
                // Re-entering the outer loop pushes these children on top of the stack, so they
                // are visited before the remaining siblings.
                children = current.children(false, false, false)
                continue@outer
            }
        }
    }
}

fun writeBundle(
    dest: Parcel,
    fieldId: Int,
    value: Bundle?,
) {
    // A null value writes nothing, not even a header, so the field is absent from the Parcel.
    if (value == null) return
    val pos = beginVarField(dest, fieldId)
    dest.writeBundle(value)
    endVarField(dest, pos)
}

fun writeParcelable(
    dest: Parcel,
    fieldId: Int,
    value: Parcelable?,
    parcelableFlags: Int,
) {
    if (value == null) return
    // The payload is framed by begin and end so that its byte length is recorded after it is
    // written.
    val pos = beginVarField(dest, fieldId)
    value.writeToParcel(dest, parcelableFlags)
    endVarField(dest, pos)
}

fun writeString(
    dest: Parcel,
    fieldId: Int,
    value: String?,
) {
    if (value == null) return
    val pos = beginVarField(dest, fieldId)
    dest.writeString(value)
    endVarField(dest, pos)
}

fun writeParcelableArray(
    dest: Parcel,
    fieldId: Int,
    value: Array<Parcelable?>?,
    parcelableFlags: Int,
) {
    // Layout: header, element count, then for each element either 0 for null or a length int
    // followed by the element's bytes.
    if (value == null) return
    val pos = beginVarField(dest, fieldId)
    val count = value.size
    dest.writeInt(count)
    var i = 0
    while (i < count) {
        val element = value[i]
        if (element == null) {
            dest.writeInt(0)
        } else {
            val elementSizePos = dest.dataPosition()
            // The 1 is a placeholder, overwritten below with the element's byte length; an element
            // that writes 12 bytes leaves 12 here.
            dest.writeInt(1)
            val elementPos = dest.dataPosition()
            element.writeToParcel(dest, parcelableFlags)
            val elementEndPos = dest.dataPosition()
            // Seeks back to patch the length, then returns to the end so that later writes append.
            dest.setDataPosition(elementSizePos)
            dest.writeInt(elementEndPos - elementPos)
            dest.setDataPosition(elementEndPos)
        }
        i++
    }
    endVarField(dest, pos)
}

fun writeParcelableList(
    dest: Parcel,
    fieldId: Int,
    list: List<*>?,
) {
    // Same layout as writeParcelableArray, but elements are always written with flags 0, and an
    // element that is not Parcelable throws ClassCastException partway through the field.
    if (list == null) return
    val begin = beginVarField(dest, fieldId)
    val count = list.size
    dest.writeInt(count)
    for (i in 0 until count) {
        val element = list[i] as Parcelable?
        if (element == null) {
            dest.writeInt(0)
        } else {
            val sizePos = dest.dataPosition()
            dest.writeInt(1) // Non-null
            val dataPos = dest.dataPosition()
            element.writeToParcel(dest, 0)
            val endPos = dest.dataPosition()
            dest.setDataPosition(sizePos)
            dest.writeInt(endPos - dataPos) // Write the size
            dest.setDataPosition(endPos)
        }
    }
    endVarField(dest, begin)
}

// Writes a field header: field id in the low 16 bits, size in the high 16 bits.
fun writeShortPair(
    dest: Parcel,
    value1: Int,
    value2: Int,
) {
    // shl 16 drops any bits of value2 above 16, and a value1 above 0xffff would overlap the size
    // half.
    dest.writeInt(value1 or (value2 shl 16))
}

fun beginVarField(
    dest: Parcel,
    fieldId: Int,
): Int {
    // The header's high 16 bits are all ones instead of a size, and the zero int after it is the
    // size slot that endVarField patches. The returned position is where the payload starts. Field
    // id bits above 16 are swallowed by the OR.
    dest.writeInt(fieldId or 0xffff0000.toInt())
    dest.writeInt(0)
    return dest.dataPosition()
}

fun endVarField(
    dest: Parcel,
    startPos: Int,
) {
    // Patches the size slot four bytes before startPos with the payload length, then restores the
    // position. Example: startPos 8 and end 28 write 20 at offset 4.
    val endPos = dest.dataPosition()
    dest.setDataPosition(startPos - 4)
    dest.writeInt(endPos - startPos)
    dest.setDataPosition(endPos)
}
