/*
 * Calls ListState.reconcile directly, with fixed instants in one zone and a three-day bonus board,
 * and checks what it asks to schedule and to cancel, the stored state it returns and the one-time
 * decision it reports. Each plan's stored state is passed into the next reconcile, so the tests
 * follow how a stored job is kept, moved or cancelled as the time, the claim status, the owner,
 * the third argument and the last argument change.
 */
package notify

import app.cashback.model.BonusBoard
import app.cashback.model.BonusDay
import app.cashback.model.CashbackState
import app.notify.HeldOutDecision
import app.notify.ListState
import app.notify.ReminderKind
import app.notify.ScheduledDecision
import app.notify.reconcile
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The daily-bonus reminder planner behind ReminderScheduler. */
class ReminderPlannerTest {
    /**
     * A fixed zone makes local hours such as noon and 20:00 map to the same instants on any
     * machine.
     */
    private val zone = ZoneId.of("Europe/Moscow")
    /**
     * The starting point with nothing planned; the first reconcile fills firstLaunch from the now
     * it is given.
     */
    private val empty = ListState(null, null, emptyList(), emptyList(), null)

    /**
     * Builds an instant from a day of the month and a local hour in zone, so at(14, 9) is 09:00 on
     * day 14.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0) = LocalDateTime.of(2026, 12, day, hour, minute).atZone(zone).toInstant()

    /**
     * Day 2 is the current day, marked by its true flag; currentClaimed switches it between
     * CLAIMED and AVAILABLE and sets canClaim to the opposite value.
     */
    private fun state(currentClaimed: Boolean) = CashbackState(
        bonus = BonusBoard(
            listOf(
                BonusDay(1, BigDecimal(5), "CLAIMED", false),
                BonusDay(2, BigDecimal("10.50"), if (currentClaimed) "CLAIMED" else "AVAILABLE", true),
                BonusDay(3, BigDecimal(15), "LOCKED", false),
            ),
            canClaim = !currentClaimed,
        ),
    )

    @Test
    fun todaysUnclaimedBonusIsPlannedAtTheNextFreeHourAndReportedOnce() {
        // Planning at 09:00 with the bonus unclaimed yields one DAILY_BONUS job at 12:00 the same
        // day.
        val first = empty.reconcile("42:real", at(14, 9), true, state(false), zone, true)

        val item = first.toSchedule.single()
        assertEquals(ReminderKind.DAILY_BONUS, item.entry.kind)
        assertEquals(at(14, 12), item.entry.at)
        // The id ends with the job's local time, so moving the job to another hour also gives it
        // another id.
        assertEquals("reminder.daily_bonus.2026-12-14T12:00", item.entry.id)
        // BigDecimal 10.50 is written as 10,5, with a comma and the trailing zero dropped, and
        // non-breaking spaces before the dash and before the ruble sign.
        assertEquals("Сегодня 2-й день\u00a0\u2014 заберите 10,5\u00a0\u20bd.", item.entry.body)
        assertEquals("42:real", item.owner)
        assertTrue(first.decision is ScheduledDecision)
        // firstLaunch is taken from the now of the first reconcile, here 09:00.
        assertEquals(at(14, 9), first.stored.firstLaunch)

        // Planning again keeps the job and its nonce, and reports nothing new.
        val again = first.stored.reconcile("42:real", at(14, 10), true, state(false), zone, true)
        assertTrue(again.toSchedule.isEmpty() && again.toCancel.isEmpty())
        // The nonce is the same, so the stored job was kept rather than rebuilt.
        assertEquals(item.nonce, again.stored.items.single().nonce)
        assertNull(again.decision)

        // After noon the evening hour is taken; the noon job is replaced.
        val afternoon = first.stored.reconcile("42:real", at(14, 13), true, state(false), zone, true)
        // At 13:00 noon has passed, so the job moves to 20:00 and the noon item comes back for
        // cancellation.
        assertEquals(at(14, 20), afternoon.toSchedule.single().entry.at)
        assertEquals(listOf(item), afternoon.toCancel)
    }

    @Test
    fun aClaimedBonusIsFollowedByTomorrowsDayAtNoon() {
        // At 21:30 with day 2 already claimed, the next reminder is noon the following day, for
        // day 3.
        val plan = empty.reconcile("42:real", at(14, 21, 30), true, state(true), zone, true)
        val entry = plan.toSchedule.single().entry
        assertEquals(at(15, 12), entry.at)
        assertTrue(entry.body, entry.body.startsWith("Сегодня 3-й день"))
    }

    @Test
    fun heldOutPushesOffAndAnotherAccountCancelTheReminder() {
        val planned = empty.reconcile("42:real", at(14, 9), true, state(false), zone, true).stored

        // Same time as the planning call but with false as the last argument: the planned item is
        // cancelled and HeldOutDecision is reported, and a later call with false reports nothing
        // more.
        val heldOut = planned.reconcile("42:real", at(14, 9), true, state(false), zone, false)
        assertEquals(planned.items, heldOut.toCancel)
        assertEquals(HeldOutDecision, heldOut.decision)
        assertNull(heldOut.stored.reconcile("42:real", at(14, 10), true, state(false), zone, false).decision)

        // false as the third argument cancels the planned item.
        assertEquals(planned.items, planned.reconcile("42:real", at(14, 9), false, state(false), zone, null).toCancel)
        // A different owner cancels the previous owner's items, and the stored owner becomes the
        // new one.
        val other = planned.reconcile("7:real", at(14, 9), true, state(false), zone, null)
        assertEquals(planned.items, other.toCancel)
        assertEquals("7:real", other.stored.owner)
        // No fresh data (null) leaves the current account's reminder as it is.
        assertTrue(planned.reconcile("42:real", at(14, 9), true, CashbackState(), zone, null).toCancel.isEmpty())
    }
}
