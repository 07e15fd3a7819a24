// Stand-in for RxHttp (rxhttp 2.5.x): a request that can make its OkHttp call, and the
// toParser(..).await() that runs it and parses the response.
package rxhttp

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

interface IRxHttp {
    fun newCall(): Call
}

interface IAwait<T> {
    suspend fun await(): T
}

/**
 * The request runs on OkHttp's threads and is parsed there; await resumes in the caller's
 * dispatcher with the result, or throws what the call or the parser threw. Cancelling the
 * coroutine cancels the call.
 */
fun <T> IRxHttp.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T {
        val call = newCall()
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = try {
                        response.use { parser.onParse(it) }
                    } catch (e: Throwable) {
                        continuation.resumeWithException(e)
                        return
                    }
                    continuation.resume(result)
                }
            })
        }
    }
}
