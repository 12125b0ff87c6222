package app.assistant2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import assistant.Chat;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class FileStore {
    /**
     * Shared config built once when the class is loaded and reused by every FileStore.
     */
    public static final Json defaultConfig = JsonKt.Json(Json.Default, builder -> {
        builder.setIgnoreUnknownKeys(true);
        return kotlin.Unit.INSTANCE;
    });
    public final File file;

    public FileStore(File file) {
        this.file = file;
    }

    /**
     * Chats of the legacy state file; a missing file (or a folder in its place) gives none, an
     * unreadable or malformed one throws.
     */
    public List<Chat> readChats() throws IOException {
        if (!file.isFile()) return Collections.emptyList();
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return defaultConfig.decodeFromString(BrowserStateChatsSerializer.INSTANCE, text).getChats();
    }
}
