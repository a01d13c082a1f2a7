package app.utils

import okhttp3.ResponseBody
import retrofit2.Response
import java.io.InputStream

/**
 * The body of a successful response as a stream; null when the response has no body (an error
 * status).
 */
fun Response<ResponseBody>.toInputStream(): InputStream? = body()?.byteStream()

/**
 * The pairs as a form body, "k=v&k=v". The values go in as given, so a caller encodes those that
 * need it.
 */
fun List<Pair<String, String>>.toStringBody(): String = joinToString("&") { it.first + "=" + it.second }
