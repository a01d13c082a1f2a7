/*
 * Keeps one lazily created ApiRequest per configured slot, building it reflectively from a name
 * that is picked from integer type codes. setServerTypes maps the codes to names, clears the
 * instance array and builds the current slot at once. getServer builds that slot on demand when it
 * is empty and stores a XiamiServer instead if creation fails. servers, serverNames and
 * serverIndex are shared mutable state, so serverIndex has to stay inside both arrays.
 */
package app.music.servers

import app.SecureConstants
import com.zendarix.payalnik.api.servers.jamendo.JMS
import com.zendarix.payalnik.api.servers.xiami.XiamiServer

object ServerRegistry {

    var servers: Array<ApiRequest?> = arrayOf(
        JMS()
    )
    var serverNames = arrayOf(SecureConstants.instance.jm)

    /**
     * Indexes both servers and serverNames, so an empty type array passed to setServerTypes leaves
     * no slot 0 to use.
     */
    var serverIndex = 0


    fun getServer(): ApiRequest {
        try {
            if (servers[serverIndex] == null) {
                // createServer gives null on failure; !! makes that throw so the fallback below runs
                servers[serverIndex] = createServer(serverNames[serverIndex])!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
            servers[serverIndex] = XiamiServer()
        }

        return servers[serverIndex]!!
    }


    fun setServerTypes(servers: IntArray) {

        serverNames =
            Array(servers.size) { "" }

        for (i in servers.indices) {
            val type = servers[i]

            // For example, codes [4, 9] give names [YT, jm], because any unknown code maps to jm.
            when (type) {
                3 -> serverNames[i] = SecureConstants.instance.jm
                4 -> serverNames[i] = SecureConstants.instance.YT
                5 -> serverNames[i] = SecureConstants.instance.xiamiTag

                else -> serverNames[i] = SecureConstants.instance.jm
            }
        }

        // Replacing the array drops instances built for the old names, so getServer rebuilds them
        // for the new names.
        this.servers = arrayOfNulls(servers.size)
        // Only the current slot is built now, and a null result here is retried by getServer
        // later.
        this.servers[serverIndex] = createServer(serverNames[serverIndex])
    }


    // Instantiates the server implementation reflectively by its class name
    fun createServer(name: String): ApiRequest? {

        try {
            lateinit var c: Class<*>
            when (name) {
                SecureConstants.instance.jm -> {

                    c =
                        Class.forName("com.zendarix.payalnik.api.servers.jamendo.JMS")
                    return c.newInstance() as ApiRequest
                }

                SecureConstants.instance.YT -> {
                    c =
                        Class.forName("com.zendarix.payalnik.api.servers.youtu.YTS")
                }

                SecureConstants.instance.xiamiTag -> {
                    c =
                        Class.forName("com.zendarix.payalnik.api.servers.xiami.XiamiServer")
                    return c.newInstance() as ApiRequest
                }

                else -> {
                    c =
                        Class.forName("com.zendarix.payalnik.api.servers.jamendo.JMS")
                }
            }

            // Reached only by the YT and else branches, which set c without returning.
            return c.newInstance() as ApiRequest
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null

    }
}
