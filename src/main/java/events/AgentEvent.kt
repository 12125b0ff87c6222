package events

/**
 * The kind of a described entry (app/metrics/Descriptor.getType); each kind in app/metrics passes
 * its numeric [id] up to here.
 */
abstract class AgentEvent(@JvmField val id: Int)
