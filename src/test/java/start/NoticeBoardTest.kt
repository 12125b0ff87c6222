/*
 * Checks that a second posted notice replaces the first in the board's flow and that dismiss
 * clears it to null.
 */
package start

import app.sync.NoticeBoard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NoticeBoardTest {
    @Test
    fun newerNoticeReplacesTheShownOneUntilDismissed() {
        val board = NoticeBoard()
        board.postNotice("first")
        board.postNotice("second")
        assertEquals("second", board.flow.value)
        board.dismiss()
        assertNull(board.flow.value)
    }
}
