package app.assistant3

/** The failed run's panel was dismissed: the chat starts over. */
class ChatCleared : AssistantEvent
