/*
 * A UI node that acts as a bring-into-view parent for its children. It also tracks whether it has
 * been placed. A child's request runs through bringChildIntoView, which starts SyncSuspendFunction
 * in a coroutine scope. computeTargetRect then turns the child's bounds into this node's
 * coordinates. The focused flag, set in onPlaced, gates that conversion, so requests that arrive
 * before the first placement get a null rect.
 */
package app.flow;

import app.coroutines.InitBlock;
import app.dispatch.DispatchLambda;

import concurrency.CoroutineDelay;

import geometry.Bounds;

import intrinsics.CoroutineSingletons;

import kotlin.Unit;

import layout.Pos;

import node.Coordinates;
import node.NodeAccessor;
import node.PlacementAwareNode;

import providers.BoundsProvider;

import relocation.BringIntoViewParent;

import suspension.ContinuationImpl;

import ui.Node;

public final class BringIntoViewNode extends Node implements BringIntoViewParent, PlacementAwareNode {
    public InitBlock requesters;
    public boolean focused;

    // Returns the requested bounds in this node's coordinates, or null while either node is detached or this one is not placed yet.
    public static final Bounds computeTargetRect(BringIntoViewNode node, Coordinates layoutCoordinates, BoundsProvider boundsProvider) {
        if (node.isAttached && node.focused) {
            Coordinates layoutCoordinatesRequireCoords = NodeAccessor.coordinatesOf(node);
            // A child coordinate tree whose root is detached is treated the same as no
            // coordinates.
            if (!layoutCoordinates.getRoot().isAttached) {
                layoutCoordinates = null;
            }
            if (layoutCoordinates != null) {
                // The provider may yield null, and in that case no rect is produced.
                Bounds bounds = (Bounds) boundsProvider.invoke();
                if (bounds != null) {
                    // The provided bounds are moved by the bounding box from localBoundingBoxOf.
                    // That box relates the child's coordinates to this node's own.
                    return bounds.translate(layoutCoordinatesRequireCoords.localBoundingBoxOf(layoutCoordinates, false).getBoundingBox());
                }
            }
        }
        return null;
    }

    @Override
    public boolean shouldAutoInvalidate() {
        return false;
    }

    @Override
    public Object bringChildIntoView(Coordinates layoutCoordinates, BoundsProvider boundsProvider, ContinuationImpl continuation) {
        DispatchLambda dispatchLambda = new DispatchLambda(this, layoutCoordinates, boundsProvider, 2);
        Object objCoroutineScope = CoroutineDelay.coroutineScope(new SyncSuspendFunction(this, layoutCoordinates, boundsProvider, dispatchLambda, null), continuation);
        // The suspension marker is passed up unchanged so that the caller suspends as well. Any
        // other result means the scope finished, and Unit is returned.
        if (objCoroutineScope == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return objCoroutineScope;
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onPlaced(Pos pos) {
        // In the shown code this is the only place focused is assigned, and it is always set to
        // true.
        this.focused = true;
    }
}
