// Stand-in for what RxHttp's annotation processor (rxhttp-compiler 2.5.x) generates from
// @Parser(name = "Response") on com.zenlator.cgms.http.ResponseParser: toResponse<T>(), which
// parses through that class.
package rxhttp

import com.zenlator.cgms.http.ResponseParser

inline fun <reified T> IRxHttp.toResponse(): IAwait<T> = toParser(object : ResponseParser<T>() {})
