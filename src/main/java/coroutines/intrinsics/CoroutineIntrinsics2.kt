@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a continuation that invokes this function with [receiver] on its first resume, without interception.
 */
@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun (Function2<Any?, Continuation<Any?>, Any?>).createCoroutineUnintercepted(
    receiver: Any?,
    completion: Continuation<Any?>,
): Continuation<Unit> {
    // The probed completion is used in every branch, so coroutine debugging sees this coroutine
    // before any frame exists.
    val probeCompletion = probeCoroutineCreated(completion)
    // A compiled suspend lambda extends BaseContinuationImpl and builds its own frame via create;
    // any other function type is wrapped by hand below.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // An empty context needs no interceptor, so the restricted base is used; any other context
        // must be carried by ContinuationImpl.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    
                    // Label 0 runs the body once, label 1 receives the body's result after it
                    // suspended and resumed, and any later resume is an error.
                    when (label) {
                        0 -> {
                            label = 1
                            // A failed first resume throws here before the body ever runs.
                            result.throwOnFailure()
                            return (this@createCoroutineUnintercepted as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            return result.getOrThrow() // result is the final return value of the lambda
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? {
                    
                    when (label) {
                        0 -> {
                            label = 1
                            result.throwOnFailure()
                            return (this@createCoroutineUnintercepted as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            return result.getOrThrow() // result is the final return value of the lambda
                        }
                        else -> error("This coroutine had already completed")
                    }
                }
            }
        }
    }
}

/**
 * Wraps the given [completion] in a continuation that rethrows a failed result and passes a successful one through.
 */
private fun wrapContinuationForCompiler(completion: Continuation<Any?>): Continuation<Any?> {
    val context = completion.context
    // Same split on the context as in createCoroutineUnintercepted.
    return if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(completion) {
                override fun invokeSuspend(result: Result<Any?>): Any? {
                    return result.getOrThrow()
                }
            } else
            object : ContinuationImpl(completion as Continuation<Any?>, context) {
                override fun invokeSuspend(result: Result<Any?>): Any? {
                    return result.getOrThrow()
                }
            }
}

/**
 * Returns the intercepted continuation of a [ContinuationImpl], or this continuation otherwise.
 */
fun (Continuation<Any?>).intercepted(): Continuation<Any?> =
    (this as? ContinuationImpl)?.intercepted() ?: this

/**
 * Invokes this function with [receiver] and [value] on the current thread, completing into a wrapped [completion].
 */
@Suppress("UNCHECKED_CAST")
fun <R, P, T> (suspend R.(P) -> T).invokeUnintercepted(
    receiver: R,
    value: P,
    completion: Continuation<T>
): Any? = (this as Function3<R, P, Continuation<T>, Any?>).invoke(receiver, value, wrapContinuationForCompiler(probeCoroutineCreated(completion) as Continuation<Any?>))
