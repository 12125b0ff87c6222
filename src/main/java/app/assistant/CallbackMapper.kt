/*
 * Adapts a one-argument callback: each value passed to invoke is cast, wrapped in an event or
 * reduced to one field, and handed to delegate, with the conversion picked by the kind fixed at
 * construction. Most kinds return Unit. Kinds 5 and 6 return what delegate returns, and kind 5
 * also records the returned snapshot's id in the shared openSnapshots set.
 */
package app.assistant

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.runtime.snapshots.lock
import androidx.compose.runtime.snapshots.openSnapshots
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.IntSize
import app.assistant3.Send
import app.auth.email.EmailChanged
import app.auth.email.PromoChanged
import app.cards.state.HideCardClicked
import app.cards.state.StatusClosed
import app.cashback.model.CashbackCard
import app.cashback2.HideCardClicked as CashbackHideCardClicked
import app.cashback2.StatusClosed as CashbackStatusClosed
import app.sync3.OpenUrl

class CallbackMapper(
    val delegate: (Any?) -> Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Nothing checks that the value's type matches kind, so a mismatched value throws
     * ClassCastException at the cast. Every kind outside 0 to 13, negatives included, reaches the
     * else branch.
     */
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                delegate.invoke(LinkClicked(value as String))
                return Unit
            }

            1 -> {
                delegate.invoke(EmailChanged(value as String))
                return Unit
            }

            2 -> {
                delegate.invoke(PromoChanged(value as String))
                return Unit
            }

            3 -> {
                // Only the focus flag is forwarded, so delegate receives a Boolean rather than the
                // FocusState; kinds 4 and 12 do the same.
                delegate.invoke((value as FocusState).isFocused)
                return Unit
            }

            4 -> {
                delegate.invoke((value as FocusState).isFocused)
                return Unit
            }

            5 -> {
                val snapshot = delegate.invoke(value as SnapshotIdSet) as Snapshot
                // The id is added while holding lock, so concurrent updates to the shared
                // openSnapshots set cannot overwrite each other.
                synchronized(lock) {
                    openSnapshots = openSnapshots.set(snapshot.snapshotId)
                }
                return snapshot
            }

            6 -> {
                val millis = value as Long
                // Unlike the Unit-returning branches, whatever delegate produces for the
                // millisecond value goes back to the caller.
                return delegate.invoke(millis)
            }

            7 -> {
                delegate.invoke(HideCardClicked(value as CashbackCard))
                return Unit
            }

            8 -> {
                delegate.invoke(StatusClosed(value as Int))
                return Unit
            }

            9 -> {
                delegate.invoke(CashbackHideCardClicked(value as CashbackCard))
                return Unit
            }

            10 -> {
                delegate.invoke(CashbackStatusClosed(value as Int))
                return Unit
            }

            11 -> {
                delegate.invoke(Send(value as String))
                return Unit
            }

            12 -> {
                delegate.invoke((value as FocusState).isFocused)
                return Unit
            }

            13 -> {
                // Only the height is forwarded, so for a size of 300 by 120, delegate receives
                // 120.
                delegate.invoke((value as IntSize).height)
                return Unit
            }

            else -> {
                delegate.invoke(OpenUrl(value as String))
                return Unit
            }
        }
    }
}
