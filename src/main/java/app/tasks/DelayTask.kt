package app.tasks

import app.api.UserApi

/** A call to the user API that UserApi.scheduleDelay runs under its time limit. */
fun interface DelayTask {
    suspend fun send(api: UserApi)
}
