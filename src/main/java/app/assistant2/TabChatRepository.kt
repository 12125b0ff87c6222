package app.assistant2

/** The container's name for the store of tab-to-chat links. */
typealias TabChatRepository = ChatHistoryRepository
