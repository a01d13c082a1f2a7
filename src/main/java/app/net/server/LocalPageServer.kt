/*
 * Serves one HTTP GET per connection on a local socket: the root path gets the HTML page text
 * handed to the handler, and three configured URL prefixes are answered with files from a
 * configured folder. configure must run before requests arrive, because the handler dereferences
 * the prefixes and folder with !!. For each accepted socket, createHandler builds a
 * PageRequestHandler; its parseRequest loads the whole answer into memory, then respond writes the
 * status line, headers and body and closes both streams. The two calls share state through the
 * handler's responseBytes and contentType fields.
 */
package app.net.server

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.Socket

class LocalPageServer (
                    pageCode: String
                                ) : SocketServer("YT localhost", pageCode) {
    /**
     * Request-path prefixes without the leading slash, matched against the text after "GET /".
     */
    private var baseJsUrl                       : String?   = null
    private var desktopPolymerJsUrl             : String?   = null
    private var desktopPolymerHtmlUrl           : String?   = null
    private var folder                          : File?     = null

    /**
     * The three prefixes are compared with startsWith in the order base JS, desktop Polymer JS,
     * then desktop Polymer HTML, so a prefix that is also the start of a later one wins.
     */
    fun configure(folder                : String,
                  baseJsUrl             : String,
                  desktopPolymerJsUrl   : String,
                  desktopPolymerHtmlUrl : String,
    ) {
        this.baseJsUrl              = baseJsUrl
        this.desktopPolymerJsUrl    = desktopPolymerJsUrl
        this.desktopPolymerHtmlUrl  = desktopPolymerHtmlUrl
        this.folder                 = File (folder)
    }

    /**
     * params[1] becomes the root page text for this connection.
     */
    override fun createHandler( accept  : Socket, vararg params: String,) : SocketServer.ConnectionHandler {
        return PageRequestHandler(accept, params[1])
    }

    override fun shouldHandle(): Boolean {
        return true
    }

    /**
     * responseText holds the root page until it is served once; it is then set to null.
     */
    inner class PageRequestHandler( accept              : Socket,
                                    private var responseText          : String?,
        ) : SocketServer.ConnectionHandler(accept) {
        private var responseBytes                           : ByteArray? =null
        private var contentType                 : String?   = null
        private var contentLength               : Long      = 0
        /**
         * Only the first request line beginning with "GET /" is handled; lines before it are
         * skipped, and the loop breaks after it. The return value is the peer address.
         */
        override fun parseRequest(socket: Socket): String {
            try {
                input               = socket.getInputStream()
                val reader          = BufferedReader(InputStreamReader(input))
                var fileName    : String?   = null
                while (true) {
                    val requestLine     = reader.readLine() ?: break
                    if ( !requestLine.startsWith("GET /"))  {
                        responseBytes   = null
                        continue
                    }
                    // Example: "GET / HTTP/1.1" gives " HTTP/1.1", which starts with " H" and
                    // selects the root page; "GET /x.js HTTP/1.1" gives "x.js HTTP/1.1", matched
                    // by prefix.
                    val path            = requestLine.substring(5)
                    if (path.startsWith(" H")) {   // B корне сервера стандартная страница
                        responseBytes   = responseText!!.toByteArray()
                        contentType     = config.htmlContentType
                        // Any non-null name marks the request as answered, so the cleanup after
                        // the loop keeps the bytes.
                        fileName        = "zz"
                        responseText    = null
                    } else {
                        if (path.startsWith(baseJsUrl!!)) {
                            fileName        = baseJsUrl
                            contentType     = config.jsContentType
                        } else if (path.startsWith(desktopPolymerJsUrl!!)) {
                            fileName        = desktopPolymerJsUrl
                            contentType     = config.jsContentType
                        } else if (path.startsWith(desktopPolymerHtmlUrl!!)) {
                            // Ищем в папке последний файл, имя которого содержит адрес
                            for (file in folder!!.list()!!) {
                                if (file.contains(desktopPolymerHtmlUrl!!)) {
                                    fileName    = file
                                }
                            }
                            // Drops trailing empty segments and keeps the final path segment, so
                            // "a/b/" becomes "b"; a plain name stays as it is.
                            val folderPath  = fileName!!.split("/").dropLastWhile {
                                it.isEmpty()
                            }
                            fileName        = folderPath.last()
                            contentType     = config.htmlContentType
                        } else {
                            responseBytes   = null
                            responseText    = null
                            fileName        = null
                        }
                        if (fileName!=null) {
                                val file            = File(folder, fileName)
                                val fis             = FileInputStream(file)
                                // The buffer is sized to the file length, so the whole file is
                                // sent as one body.
                                responseBytes       = ByteArray(file.length().toInt())
                                var size            = 0
                                var read            = 0
                                fis.use {
                                    // The lambda is invoked in place to assign and test the read
                                    // count; reading stops on -1 at end of file or on 0 once the
                                    // buffer is full.
                                    while ({
                                            read = fis.read(responseBytes, size, responseBytes!!.size - size)
                                            read
                                        }() > 0) {
                                        size                += read
                                    }
                                }
                        } else {
                            responseText            = null
                        }
                    }
                    break
                }
                // A request that matched nothing leaves both fields null, which respond turns into
                // the short reply without a body.
                if (fileName == null) {
                    responseText    = null
                    responseBytes   = null
                }
            } catch (ignored: Exception) {

            }
            return socket!!.inetAddress.toString()
        }

        override fun respond(socket: Socket) {  // Отправить ответ
            try {
                socket.setKeepAlive(true)       // Долгая связь
            } catch (e:Exception) {
                e.printStackTrace()
            }
            try {
                output                  = socket.getOutputStream()
                val out                 = output!!
                // The status line from config is followed by "Z\r\n" and nothing else.
                if (responseBytes == null) {    // Не определен ответ
                    contentLength   = 0
                    out.write(config.retLine.toByteArray())
                    out.write("Z\r\n".toByteArray())
                    closeOutput()
                } else {
                    // Example: a 1234-byte file gives the header value "1234", written as "name:
                    // value\r\n".
                    contentLength       = responseBytes!!.size.toLong()
                    // Формируем поля заголовка ответа
                    val responseHeaders = mutableListOf<Pair<String, String>>()
                    responseHeaders.add(Pair(config.contentLengthHeader, contentLength.toString()))
                    responseHeaders.add(Pair(config.acceptRangesHeader, "none"))
                    responseHeaders.add(Pair(config.contentTypeHeader, contentType!!))
                    responseHeaders.add(Pair(config.extraHeader, config.extraHeaderValue))

                    out.write(config.retLine.toByteArray())
                    for (header in responseHeaders) {
                        out.write("${header.first}: ${header.second}\r\n".toByteArray())
                    }
                    // The empty line ends the header block before the body bytes.
                    out.write("\r\n".toByteArray())
                    out.write(responseBytes)
                }
            } catch (ignored: Exception) {
            } finally {
                // Runs on every path, so the streams are closed even after a write failure.
                closeOutput()
                try {
                    input!!.close()
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
