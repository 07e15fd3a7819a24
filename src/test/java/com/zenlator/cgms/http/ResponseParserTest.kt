/*
 * Feeds hand-built JSON envelopes through ResponseParser.onParse and checks three things: which
 * part becomes the result, which codes throw a ParseException, and which codes post a TokenExpired
 * event. Each case wraps its JSON in a 200 OkHttp Response for a fixed URL. setUp installs a Gson
 * converter on RxHttp and subscribes to the "Token_expired" bus channel, collecting every posted
 * event in expired. A test can then assert both the returned value and the events raised. The
 * cases show that code 0 with info code 100000 yields content, code 1 yields data, 800 and 806
 * post an expiry and still return content, and other info codes throw.
 */
package com.zenlator.cgms.http

import android.app.Application
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.entity.TokenExpired
import com.zenlator.cgms.entity.UserProferEntity
import com.zenlator.cgms.util.getCode
import com.zenlator.cgms.util.getMsg
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rxhttp.wrapper.converter.GsonConverter
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxHttp

/**
 * The envelope rules every request rests on: {"code","msg","info":{"code","msg"},"content","data"}.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseParserTest {

    /**
     * Every TokenExpired posted during a test, in order. Tests compare it to an exact list, so any
     * unexpected event fails them.
     */
    private val expired = mutableListOf<TokenExpired>()

    @Before
    fun setUp() {
        // Set again before each test, so every parse runs with a plain Gson converter.
        RxHttp.setConverter(GsonConverter.create(Gson()))
        // observeForever subscribes without a lifecycle owner, so events posted while parsing land
        // in expired.
        LiveEventBus.get("Token_expired", TokenExpired::class.java).observeForever { expired.add(it) }
    }

    /**
     * Only the body varies between cases; status, protocol, URL and media type are fixed.
     */
    private fun response(json: String): Response = Response.Builder()
        .request(Request.Builder().url("http://localhost/api/user-preference").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .body(json.toResponseBody("application/json".toMediaType()))
        .build()

    /**
     * Parses as UserProferEntity, the type most cases use. A body with neither content nor data
     * gives null, as the last test shows.
     */
    private fun preference(json: String) = ResponseParser<UserProferEntity>(UserProferEntity::class.java).onParse(response(json))

    /**
     * Returns the ParseException the parse throws. A parse that returns normally fails the test
     * instead.
     */
    private fun failure(json: String): ParseException {
        try {
            preference(json)
        } catch (e: ParseException) {
            return e
        }
        // fail always throws; the throw after it gives the function an ending that returns no
        // value, since fail is declared to return Unit.
        fail("no ParseException for $json")
        throw AssertionError()
    }

    @Test
    fun successReturnsContentAndCode1ReturnsData() {
        // Code 0 with info code 100000 returns content, not data: the entity has id p1, not d1.
        val content = preference("""{"code":0,"msg":"ok","info":{"code":"100000","msg":"ok"},"content":{"id":"p1","guidanceDone":true},"data":{"id":"d1"}}""")
        assertEquals(UserProferEntity("p1", true), content)
        // With top-level code 1, data is returned and info's unknown code does not throw.
        val data = preference("""{"code":1,"msg":"ok","info":{"code":"999999","msg":"ignored"},"content":{"id":"p1"},"data":{"id":"d1"}}""")
        assertEquals("d1", data.id)
        // Neither success path posts an expiry.
        assertEquals(emptyList<TokenExpired>(), expired)
    }

    @Test
    fun codes800To806EndTheSessionWithoutThrowing() {
        // Only the two ends of the range are tried. Both return content even though info carries
        // 120002, which throws under code 0 further down.
        for (code in listOf(800, 806)) {
            val content = preference("""{"code":$code,"msg":"session $code over","info":{"code":"120002","msg":"x"},"content":{"id":"p$code"}}""")
            assertEquals("p$code", content.id)
        }
        // Each event carries true and the top-level msg, not info's msg.
        assertEquals(listOf(TokenExpired(true, "session 800 over"), TokenExpired(true, "session 806 over")), expired)
        // 807 is an ordinary code again: its info code decides
        assertEquals(120002, failure("""{"code":807,"msg":"m","info":{"code":"120002","msg":"x"}}""").getCode())
        // Still two events: 807 throws without posting.
        assertEquals(2, expired.size)
    }

    @Test
    fun otherInfoCodesThrowWithTheirCodeAndMessage() {
        // 120002 and 120003 end the session on the screens (BaseFragment reads getCode())
        assertEquals(120002, failure("""{"code":0,"msg":"m","info":{"code":"120002","msg":"token expired"}}""").getCode())
        // getCode turns the info code of the exception back into an Int.
        assertEquals(120003, failure("""{"code":0,"msg":"m","info":{"code":"120003","msg":"logged in elsewhere"}}""").getCode())
        val wrongPassword = failure("""{"code":0,"msg":"m","info":{"code":"110001","msg":"wrong password"},"content":{"id":"p1"}}""")
        // errorCode keeps the info code as the string it was sent as, and getMsg gives info's msg.
        // A content object in the body does not stop the throw.
        assertEquals("110001", wrongPassword.errorCode)
        assertEquals("wrong password", wrongPassword.getMsg())
    }

    @Test
    fun anEmptyStringOrAnyResultTakesTheMessage() {
        // With a String result, a successful body returns info's msg rather than content.
        val sent = ResponseParser<String>(String::class.java)
            .onParse(response("""{"code":0,"msg":"ok","info":{"code":"100000","msg":"code sent"}}"""))
        assertEquals("code sent", sent)
        // With Any and no info, the top-level msg is returned.
        val done = ResponseParser<Any>(Any::class.java).onParse(response("""{"code":0,"msg":"done"}"""))
        assertEquals("done", done)
        // without info: the top-level message, or null when there is none
        assertEquals("done", ResponseParser<String>(String::class.java).onParse(response("""{"code":0,"msg":"done"}""")))
        // With no msg at all, the result is null rather than an exception.
        assertNull(ResponseParser<Any>(Any::class.java).onParse(response("""{"code":0}""")))
        // An entity type takes no message: with no content the result is null.
        assertNull(preference("""{"code":0,"msg":"ok"}"""))
    }
}
