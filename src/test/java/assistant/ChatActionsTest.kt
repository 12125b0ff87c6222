/*
 * Unit tests for the run-state functions applyBlock and stopRun. Each streamed agent block is
 * folded into an AssistantRun, which holds the chat messages, run id, streaming flag, error,
 * status and pending question id. The tests apply blocks in order and check the resulting messages
 * and flags.
 */
package assistant

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatActionsTest {
    /**
     * Starts from a run that is already streaming, with one user message tagged with the same run
     * id, as a run looks after a question is sent.
     */
    private fun running(runId: String = "r1") = AssistantRun(
        chat = Chat(messages = listOf(Message(role = "user", text = "наушники", runId = runId))),
        runId = runId,
        streaming = true,
    )

    /**
     * Every block is applied as run r1 at time 1000. That matches running()'s default id, so no
     * block is dropped.
     */
    private fun fold(run: AssistantRun, vararg blocks: AssistantBlock): AssistantRun =
        blocks.fold(run) { state, block -> applyBlock(state, "r1", block, 1000L) }

    @Test
    fun agentEventsFoldIntoBlocks() {
        // The second t1 tool block replaces the first rather than adding one, and its link line
        // becomes a separate links block. The two tokens join into one assistant text, done ends
        // streaming, and the suggestions are trimmed with blanks dropped: a, b, c, d becomes a, b,
        // c.
        val result = fold(
            running(),
            AssistantBlock(kind = "tool", key = "t1", title = "Ищу", status = "running", toolName = "general_web_search"),
            AssistantBlock(kind = "token", text = "Лучшие "),
            AssistantBlock(kind = "token", text = "наушники"),
            AssistantBlock(
                kind = "tool", key = "t1", title = "Нашёл", status = "done", toolName = "general_web_search",
                lines = listOf(AssistantLine(text = "Обзор", url = "https://example.com/a")),
            ),
            AssistantBlock(kind = "done"),
            AssistantBlock(kind = "suggestions", options = listOf(" a ", "", "b", "c", "d")),
        )
        val messages = result.chat.messages
        // the second tool event updates the first block in place; a links block follows it
        val tools = messages.filter { it.block?.kind == "tool" }
        assertEquals(1, tools.size)
        assertEquals("done", tools[0].block!!.status)
        assertEquals(listOf("https://example.com/a"), messages.single { it.block?.kind == "links" }.block!!.lines.map { it.url })
        // tokens extend one plain assistant message
        assertEquals("Лучшие наушники", messages.single { it.role == "assistant" && it.block == null }.text)
        assertFalse(result.streaming)
        assertNull(result.error)
        assertEquals(listOf("a", "b", "c"), result.chat.suggestions)
    }

    @Test
    fun eventsOfAnotherRunAreDropped() {
        val run = running()
        // assertSame shows that a block for another run id returns the very same state object, not
        // an equal copy.
        assertSame(run, applyBlock(run, "other", AssistantBlock(kind = "token", text = "x"), 1L))
    }

    @Test
    fun doneWithoutAnAnswerEndsWithEmptyError() {
        // A done block with no answer before it sets the error to empty and adds an error block as
        // the last message.
        val result = fold(running(), AssistantBlock(kind = "done"))
        assertFalse(result.streaming)
        assertEquals("empty", result.error)
        assertEquals("error", result.chat.messages.last().block!!.kind)
    }

    @Test
    fun stopMarksRunningToolsInterrupted() {
        val during = fold(running(), AssistantBlock(kind = "tool", key = "t1", status = "running"))
        val stopped = stopRun(during)
        assertFalse(stopped.streaming)
        assertEquals("interrupted", stopped.chat.messages.single { it.block?.kind == "tool" }.block!!.status)
        // a plain stop adds no error message and keeps no error code
        assertNull(stopped.error)
        assertEquals(during.chat.messages.size, stopped.chat.messages.size)
        // events after the stop change nothing but suggestions
        assertSame(stopped, applyBlock(stopped, "r1", AssistantBlock(kind = "token", text = "late"), 2L))
    }

    @Test
    fun clarifyWaitsForAnswer() {
        // A clarify block stores its key as the pending question id. The run stays streaming while
        // it waits for the user's answer.
        val result = fold(running(), AssistantBlock(kind = "clarify", key = "q1", text = "Какой бюджет?", options = listOf("до 5000")))
        assertEquals("q1", result.questionId)
        assertTrue(result.streaming)
        assertEquals("Жду вашего ответа", result.status)
    }
}
