package app.agent

import app.assistant2.AgentClient
import app.assistant2.AssistantClientInfo
import app.data.Repository

/**
 * What the product card's assistant requests run with: the chat transport, the client-tool runner
 * ([base], the container's product store), the sessions and the client's identity. The view-model
 * factory fills every field before it wraps the context.
 */
class AgentContext {
    lateinit var transport: AgentClient
    var base: Any? = null
    lateinit var sessions: Repository
    lateinit var clientInfo: AssistantClientInfo
}
