/*
 * Converts a PostHogThrowable into event properties: $exception_level always, and $exception_list
 * when there is a cause. The cause chain is walked through causeChainSequence into
 * ChainedException records, each pointing at the previous entry. Suppressed throwables of chain
 * members are then appended up to 50 entries, and one identity set shared by both steps keeps any
 * throwable from appearing twice. Each record becomes a map of type, mechanism, message, package,
 * thread id and at most 64 stack frames with in_app and method_synthetic flags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.exception

import com.posthog.internal.errortracking.PostHogThrowable
import java.util.Collections
import java.util.IdentityHashMap

internal object SentryExceptionFactory {
    /**
     * Checked only before each suppressed throwable is added; the cause chain is held to 50 by
     * causeChainSequence's own depth limit, so the list never grows past 50.
     */
    private const val MAX_EXCEPTION_CHAIN_SIZE = 50
    /**
     * Frames are reversed before trimming, so the 64 kept are those nearest the throw point: with
     * 100 frames, original indices 63 down to 0 survive, outermost first.
     */
    private const val MAX_STACK_FRAMES = 64
    private const val LAMBDA_METHOD_PREFIX = "lambda$"
    private const val KOTLIN_LAMBDA_PREFIX = "$\$Lambda"
    /**
     * Matches a trailing $ plus digits, as in Foo$1, and is used only together with an invoke or
     * invokeSuspend method name.
     */
    val lambdaSuffixPattern = Regex("\\$\\d+$")
    val lambdaMethodNames = setOf("invoke", "invokeSuspend")
    val syntheticPrefixes = listOf("\$\$ExternalSynthetic", "\$\$InternalSynthetic")
    val springProxyPrefixes = listOf("\$\$FastClassBySpringCGLIB\$\$", "\$\$EnhancerBySpringCGLIB\$\$", "\$\$SpringCGLIB\$\$")
    val reflectionPackages = listOf("jdk.internal.reflect.", "sun.reflect.")
    val generatedAccessorNames = listOf("GeneratedMethodAccessor", "GeneratedConstructorAccessor")
    val proxyClassPattern = Regex("\\\$Proxy\\d+")

    /**
     * inAppIncludes and inAppExcludes are class-name prefixes; mapId is copied into every frame
     * when it is neither null nor empty.
     */
    fun buildExceptionData(
        info: PostHogThrowable,
        inAppIncludes: List<String>,
        mapId: String?,
        inAppExcludes: List<String>,
    ): LinkedHashMap<String, Any> {
        // Identity based, so distinct throwables that compare equal are all kept.
        val exceptionIds: MutableSet<Throwable> = Collections.newSetFromMap(IdentityHashMap())
        val fatal = info.isFatal
        val mechanismType = info.mechanism
        val cause = info.cause
        // Read once, so every entry in the list carries the same thread_id.
        val threadId = info.thread.id

        val exceptions = ArrayList<ChainedException>()
        // The iterator runs causeChainSequence lazily, and that function adds each throwable to
        // exceptionIds as it yields it, so the set holds the whole chain once the loop ends.
        val chain = iterator {
            causeChainSequence(cause, exceptionIds)
        }
        while (chain.hasNext()) {
            val throwable = chain.next()
            // Entries are linked by index: for A caused by B caused by C, ids are 0, 1, 2 with
            // parents null, 0, 1, and only A gets the info's mechanism while B and C get chained.
            val position = exceptions.size
            exceptions.add(
                ChainedException(
                    throwable,
                    if (position == 0) null else position - 1,
                    if (position == 0) mechanismType else "chained",
                ),
            )
        }

        // Only the cause chain is scanned for suppressed throwables, not the suppressed ones added here.
        val chainSize = exceptions.size
        // run gives the cap check a label, so return@run leaves both loops at once.
        run {
            for (parentId in 0 until chainSize) {
                for (suppressedException in exceptions[parentId].throwable.suppressed) {
                    // Checked before each add: with a 48-entry chain and five suppressed
                    // throwables, only the first two are added.
                    if (exceptions.size >= MAX_EXCEPTION_CHAIN_SIZE) return@run

                    // add returns false for a throwable already in the chain or already added as
                    // suppressed, so it is skipped.
                    if (exceptionIds.add(suppressedException)) {
                        exceptions.add(ChainedException(suppressedException, parentId, "suppressed"))
                    }
                }
            }
        }

        // A lone exception gets neither exception_id nor parent_id in its mechanism.
        val hasChain = exceptions.size > 1
        val exceptionList = exceptions.mapIndexed { index, chainedException ->
            val throwable = chainedException.throwable
            val exceptionId = if (hasChain) index else null
            val parentId = if (hasChain) chainedException.parentId else null

            val exceptionType = chainedException.mechanismType
            // Package can be null; then module is omitted and type keeps the full class name.
            val exceptionPackage = throwable.javaClass.`package`
            val module = exceptionPackage?.name

            val mechanism = mutableMapOf<String, Any>(
                "handled" to false,
                "synthetic" to false,
                "type" to exceptionType,
            )
            if (exceptionId != null) {
                mechanism["exception_id"] = exceptionId
            }
            if (parentId != null) {
                mechanism["parent_id"] = parentId
            }

            val exceptionData = mutableMapOf<String, Any>().apply {

                this["type"] = throwable.javaClass.name.let { typeName ->
                    if (exceptionPackage != null) {
                        // Strips the package prefix: java.lang.IllegalStateException becomes
                        // IllegalStateException, while a nested class keeps its Outer$Inner form.
                        typeName.replace(exceptionPackage.name + ".", "")
                    } else {
                        typeName
                    }
                }

                this["mechanism"] = mechanism

                this["thread_id"] = threadId

                val message = throwable.message
                if (!message.isNullOrEmpty()) {
                    this["value"] = message
                }

                if (!module.isNullOrEmpty()) {
                    this["module"] = module
                }

                val stackTrace = throwable.stackTrace
                val stacktrace = if (stackTrace.isNotEmpty()) {

                    val frames = stackTrace.reversed()

                    val trimmed = if (frames.size > MAX_STACK_FRAMES) {
                        frames.subList(frames.size - MAX_STACK_FRAMES, frames.size)
                    } else {
                        frames
                    }

                    val frameList = trimmed.map { frame ->
                        val mutableFrame = mutableMapOf<String, Any>().apply {

                            this["module"] = frame.className

                            this["function"] = frame.methodName

                            this["platform"] = "java"

                            mapId?.let { id ->
                                if (id.isNotEmpty()) {
                                    this["map_id"] = id
                                }
                            }

                            if (frame.lineNumber >= 0) {
                                this["lineno"] = frame.lineNumber
                            }

                            val fileName = frame.fileName
                            if (!fileName.isNullOrEmpty()) {
                                this["filename"] = fileName
                            }

                            val frameModule = frame.className

                            // Excludes win over includes, and empty includes mean everything not
                            // excluded is in app: with includes app. and excludes app.internal.,
                            // app.ui.Main is true while app.internal.Cache and java.lang.Thread
                            // are false.
                            val isInApp = inAppExcludes.none { prefix ->
                                frameModule.startsWith(prefix)
                            } && (inAppIncludes.isEmpty() || inAppIncludes.any { prefix ->
                                frameModule.startsWith(prefix)
                            })
                            this["in_app"] = isInApp

                            val className = frame.className
                            val methodName = frame.methodName
                            // Catches Java lambda bodies such as lambda$run$0, methods containing
                            // $lambda$, classes containing $$Lambda, and invoke or invokeSuspend
                            // on classes ending in $ and digits such as Foo$2.
                            val isLambdaOrSynthetic = methodName.startsWith(LAMBDA_METHOD_PREFIX)
                                    || methodName.contains("\$lambda\$")
                                    || className.contains(KOTLIN_LAMBDA_PREFIX)
                                    || (methodName in lambdaMethodNames && lambdaSuffixPattern.containsMatchIn(className))

                            val isGeneratedAccessor = reflectionPackages.any { className.startsWith(it) } &&
                                    generatedAccessorNames.any { className.contains(it) }

                            val isDynamicProxy = className.startsWith("com.sun.proxy.") ||
                                    proxyClassPattern.matches(className.substringAfterLast('.'))

                            val isSyntheticMethod = isLambdaOrSynthetic
                                    || syntheticPrefixes.any { className.contains(it) }
                                    || springProxyPrefixes.any { className.contains(it) }
                                    || isGeneratedAccessor
                                    || isDynamicProxy

                            // The key is only written when true, so a missing method_synthetic
                            // means not synthetic.
                            if (isSyntheticMethod) {
                                this["method_synthetic"] = true
                            }
                        }

                        mutableFrame
                    }

                    if (frameList.isNotEmpty()) {
                        mapOf(
                            "frames" to frameList,
                            "type" to "raw",
                        )
                    } else {
                        emptyMap<String, Any>()
                    }
                } else {
                    emptyMap<String, Any>()
                }

                if (stacktrace.isNotEmpty()) {
                    this["stacktrace"] = stacktrace
                }
            }
            exceptionData
        }
        val level = if (fatal) "fatal" else "error"
        val result = linkedMapOf<String, Any>("\$exception_level" to level)
        // With a null cause the chain is empty, so the result holds only $exception_level.
        if (exceptionList.isNotEmpty()) {
            result["\$exception_list"] = exceptionList
        }
        return result
    }
}
