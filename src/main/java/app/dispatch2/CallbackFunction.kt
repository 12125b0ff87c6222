/*
 * Bundles many small one-argument callbacks into one function class. The integer kind, fixed at
 * construction, picks one branch of invoke. That branch casts both the argument and the captured
 * object to the types it needs, so a kind paired with the wrong captured type fails with a
 * ClassCastException. The branches cover several jobs: completion handlers that react to a
 * nullable Throwable, layer-property writers, collection element formatters, semantics setters and
 * a tree-traversal visitor. Only the branch for kind 21 creates further instances of this class,
 * to recurse into children. Apart from the captured objects, the only shared state touched is the
 * FrameScheduler.scheduled flag.
 */
package app.dispatch2

import android.content.res.Configuration
import android.content.res.Resources
import android.os.CancellationSignal

import androidx.compose.ui.draw.ShadowGraphicsLayerElement

import callbacks.ScopeBlock
import channels.SignalChannel
import collection.HashMapView
import collection.HashSetView
import collection.IntKeyMap
import collection.ListView
import colorspace.ColorModel
import colorspace.ColorSpaces
import drawing.DrawingScope
import entries.Entry
import futures.PendingFuture
import graphics.ColorFactory
import graphics.ColorValue
import graphics.LayerScope
import graphics.LayerSettings
import input.Suspension
import layers.Layer
import layout.DisposableCallback
import layout.FloatProvider
import modifier.TargetNode
import motion.DropHandler
import motion.LabComponents
import motion.TransitionState
import node.AlignmentLinesCalculator
import node.AlignmentOwner
import node.RecordingScope
import node.TraversalAction
import node.Traversals
import node.TreeNode
import platform.Descriptions
import platform.FrameScheduler
import platform.LayerHost
import platform.SessionHost
import platform.ViewLink
import runtime.MutableValue
import runtime.ValueState
import semantics.Properties
import semantics.PropertyReceiver
import semantics.RoleHolder
import semantics.SemanticsItem
import textinput.TextSession
import units.Scale
import vector.ItemVector
import views.ViewCollector

/**
 * Captured is not typed, so its expected type is fixed only by the branch that kind selects, and
 * the two must be paired correctly by whoever constructs the instance.
 */
class CallbackFunction(kind: Int, captured: Any?) : (Any?) -> Any? {
    private val kind = kind
    private val captured = captured
    /**
     * Returns Unit for pure side-effect kinds, and a Boolean, String, value or new callback where
     * the caller uses the result.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                // A null cause means normal completion, so the state is left alone and only the
                // connection is closed.
                val cause = arg as Throwable?
                val store = captured as DataStore

                if (cause != null) {
                    store.state.update(FailedState(cause))
                }
                // Checking isInitialized on the lazy connection avoids creating a connection just
                // to close it.
                if (store.connection.isInitialized()) {
                    store.connection.value.close()
                }
                return Unit
            }
            1 -> {
                val cause = arg as Throwable?
                val suspension = captured as Suspension
                // Cancelling with the cause and then clearing the field makes a second invocation
                // a no-op, because the safe call skips a null continuation.
                suspension.continuation?.cancel(cause)

                suspension.continuation = null
                return Unit
            }
            2 -> {
                val owner = arg as AlignmentOwner
                val calculator = captured as AlignmentLinesCalculator

                if (owner.isPlaced()) {
                    // Dirty alignment lines are laid out again first, so the positions read below
                    // are current.
                    if (owner.alignmentLines().dirty) {
                        owner.layoutChildren()
                    }

                    for ((line, position) in owner.alignmentLines().linePositions) {
                        AlignmentLinesCalculator.addLine(
                            calculator,
                            line,
                            position,
                            owner.innerCoordinator()
                        )
                    }

                    // Walk up from the owner's inner coordinator to the calculator's owner
                    var coordinator = owner.innerCoordinator().parent!!
                    while (coordinator != (calculator.owner as AlignmentOwner).innerCoordinator()) {
                        for (line in calculator.linesOf(coordinator).keys) {
                            AlignmentLinesCalculator.addLine(
                                calculator,
                                line,
                                calculator.positionOf(coordinator, line),
                                coordinator,
                            )
                        }

                        coordinator = coordinator.parent!!
                    }
                }
                return Unit
            }
            3 -> {
                val entry = arg as Entry
                val vector = captured as ItemVector
                // Returning true tells the caller to keep going after each entry is added.
                vector.add(entry)

                return true
            }
            4 -> {
                val scale = arg as Scale
                val treeNode = captured as TreeNode
                treeNode.applyScale(scale)

                return Unit
            }
            5 -> {
                // Compares by identity, so a collection that holds itself prints as "(this)"
                // instead of formatting its own contents again.
                return if (arg !== (captured as HashMapView)) {
                    arg.toString()
                } else {
                    "(this)"
                }
            }
            6 -> {
                return if (arg !== (captured as HashSetView)) {
                    arg.toString()
                } else {
                    "(this)"
                }
            }
            7 -> {
                return if (arg !== (captured as ListView)) {
                    arg.toString()
                } else {
                    "(this)"
                }
            }
            8 -> {
                val item = arg as SemanticsItem
                val map = captured as IntKeyMap
                // Looks the item up by its id, not by the item object.
                return map.lookup(item.id)
            }
            9 -> {
                val item = arg as SemanticsItem
                val resources = captured as Resources
                return Descriptions.describe(item, resources)
            }
            10 -> {
                val configuration = arg as Configuration
                val holder = captured as MutableValue
                // Stores a copy made by the Configuration copy constructor, so later changes to
                // the passed-in object do not alter the held value.
                val newConfig = Configuration(configuration)
                holder.value = newConfig
                return Unit
            }
            11 -> {
                val link = captured as ViewLink
                // Ignores arg and returns a new callback of kind 8 that wraps the same link.
                return DisposableCallback(8, link)
            }
            12 -> {
                val result = Unit
                // compareAndSet lets only the call that flips the flag from false to true offer to
                // the channel; later calls send nothing until the flag is reset to false.
                if (FrameScheduler.scheduled.compareAndSet(false, true)) {
                    (captured as SignalChannel).offer(result)
                }
                return result
            }
            13 -> {
                val scope = arg as DrawingScope
                val host = captured as LayerHost

                val surface = scope.context().canvas()
                // Drawing happens only when the host has a draw block; otherwise the canvas is
                // left untouched.
                host.drawBlock?.invoke(surface, scope.context().layer as Layer)
                return Unit
            }
            14 -> {
                val session = arg as TextSession
                // The handle is released and cleared before the session leaves the list, so a
                // removed session keeps no handle.
                val handle = session.handle
                if (handle != null) {
                    session.release(handle)
                    session.handle = null
                }

                val host = captured as SessionHost
                val sessions = host.sessions
                val items = sessions.content
                val size = sessions.size
                var index = 0
                // Linear search using ==, which removes only the first equal session; index -1
                // means no match was found.
                while (true) {
                    if (index >= size) {
                        index = -1
                        break
                    }
                    if (items[index] == session) {
                        break
                    }
                    index++
                }
                if (index >= 0)
                    sessions.removeAt(index)
                // onEmpty runs whenever the list is empty afterwards, even if this session was not
                // in the list.
                if (sessions.size == 0)
                    host.onEmpty.invoke()
                return Unit
            }
            15 -> {
                val views = arg as ArrayList<*>
                val collected = (captured as ViewCollector).collected
                collected.addAll(views)
                // Returns the collector's shared list, which grows with every call.
                return collected
            }
            16 -> {
                val future = captured as PendingFuture
                // Passing false cancels without interrupting work that is already running.
                future.cancel(false)
                return Unit
            }
            17 -> {
                // Uses ==, so it is null-safe and relies on equals.
                return arg == captured
            }
            18 -> {
                val components = arg as LabComponents
                // Components are clamped to the Lab ranges before conversion: for example,
                // lightness 1.3 becomes 1.0 and greenRed -0.7 becomes -0.5.
                val lightness = components.lightness.coerceIn(0.0f, 1.0f)
                val greenRed = components.greenRed.coerceIn(-0.5f, 0.5f)
                val blueYellow = components.blueYellow.coerceIn(-0.5f, 0.5f)
                val alpha = components.alpha.coerceIn(0.0f, 1.0f)
                val converted = ColorValue.convert(
                    ColorFactory.fromComponents(lightness, greenRed, blueYellow, alpha, ColorSpaces.labSpace),
                    captured as ColorModel,
                )
                return ColorValue(converted)
            }
            19 -> {
                // True while arg differs from the transition's current target value.
                return arg != (captured as TransitionState).target.value
            }
            20 -> {
                (arg as LayerScope).setAlpha((captured as ValueState).value.toFloat())
                return Unit
            }
            21 -> {
                val target = arg as TargetNode
                val action: TraversalAction
                // A detached node's subtree is skipped, and its active child and event are left as
                // they are.
                if (!target.baseNode.isAttached) {
                    action = TraversalAction.SkipSubtreeAndContinueTraversal
                } else {
                    val child = target.activeChild
                    if (child != null) {
                        val handler = captured as DropHandler
                        // A new kind-21 visitor is built around the same handler, so the child and
                        // all its descendants are cleared by this same branch.
                        val visitor = CallbackFunction(21, handler)
                        if (visitor.invoke(child) == TraversalAction.ContinueTraversal) {
                            Traversals.visitDescendants(child, visitor)
                        }
                    }

                    // Clearing happens after the descendants have been visited, so the reset runs
                    // from the deepest nodes upward.
                    target.activeChild = null
                    target.activeEvent = null

                    action = TraversalAction.ContinueTraversal
                }
                return action
            }
            22 -> {
                val scope = arg as RecordingScope
                val block = captured as ScopeBlock
                block.invoke(scope)
                // end is called only after the block has finished recording into the scope.
                scope.end()
                return Unit
            }
            23 -> {
                val layerScope = arg as LayerScope
                val element = captured as ShadowGraphicsLayerElement

                val elevation = element.elevation.value
                // Elevation is scaled by density, for example 4 × 2.5 = 10.
                layerScope.setShadowElevation(layerScope.graphicsDensity.density * elevation)
                layerScope.setShape(element.shape)
                layerScope.setClip(element.clip)
                layerScope.setAmbientShadowColor(element.ambientColor)
                layerScope.setSpotShadowColor(element.spotColor)
                return Unit
            }
            24 -> {
                val cause = arg as Throwable?

                if (cause != null) {
                    (captured as CancellationSignal).cancel()
                }
                return Unit
            }
            25 -> {
                val layerScope = arg as LayerScope
                val settings = captured as LayerSettings

                layerScope.setScaleX(settings.scaleX)
                layerScope.setScaleY(settings.scaleY)
                layerScope.setAlpha(settings.alpha)
                layerScope.setTranslationX(settings.translationX)
                layerScope.setTranslationY(settings.translationY)
                layerScope.setShadowElevation(settings.shadowElevation)

                // Changed values are marked in the scope's flags
                val rotationX = settings.rotationX
                // Rotations and compositing strategy are written through their fields, so each
                // comparison both sets the value and ORs a change bit into flags, and only when
                // the value actually changes.
                if (layerScope.rotationX != rotationX) {
                    layerScope.flags = layerScope.flags or 1024
                    layerScope.rotationX = rotationX
                }

                val rotationY = settings.rotationY
                if (layerScope.rotationY != rotationY) {
                    layerScope.flags = layerScope.flags or 2048
                    layerScope.rotationY = rotationY
                }

                layerScope.setTransformOrigin(settings.transformOrigin)
                layerScope.setShape(settings.shape)
                layerScope.setClip(settings.clip)
                layerScope.setAmbientShadowColor(settings.ambientShadowColor)
                layerScope.setSpotShadowColor(settings.spotShadowColor)

                val compositingStrategy = settings.compositingStrategy
                if (layerScope.compositingStrategy != compositingStrategy) {
                    layerScope.flags = layerScope.flags or 524288
                    layerScope.compositingStrategy = compositingStrategy
                }

                return Unit
            }
            26 -> {
                val receiver = arg as PropertyReceiver
                // Writes the holder's id as the role.
                Properties.setRole(receiver, (captured as RoleHolder).id)
                return Unit
            }
            27 -> {
                val receiver = arg as PropertyReceiver
                // The captured String is the text written to the receiver.
                Properties.setText(receiver, captured as String)
                return Unit
            }
            else -> {
                // Any kind not matched above ends up here, appending the provider's current float
                // and returning true.
                val list = arg as MutableList<Float>
                val provider = captured as FloatProvider
                list.add(provider.invoke())
                return true
            }
        }
    }
}
