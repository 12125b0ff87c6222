package app.assistant2
