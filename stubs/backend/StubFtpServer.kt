/*
 * Stand-in for the FTP server that takes the delivery photos and settlement signatures: a real
 * Apache FtpServer on this machine, with the address, user and password that the ftp_ip, ftp_user
 * and ftp_pass string resources name, and its files under target/ftp.
 */
package backend

import org.apache.ftpserver.ConnectionConfigFactory
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission
import java.io.File

object StubFtpServer {

    val root = File("target/ftp")
    private var server: FtpServer? = null

    private fun resource(name: String): String {
        val strings = File("src/main/res/values/strings.xml").readText()
        return Regex("<string name=\"$name\">([^<]*)</string>").find(strings)!!.groupValues[1]
    }

    /** Starts the server; while it runs, later calls do nothing. A port in use is waited for. */
    @Synchronized
    fun start() {
        if (server != null) return
        root.mkdirs()
        val factory = FtpServerFactory()
        factory.listeners["default"] = ListenerFactory().apply {
            port = resource("ftp_ip").substringAfter(":").toInt()
        }.createListener()
        factory.connectionConfig = ConnectionConfigFactory().apply { maxLogins = 1000; maxThreads = 0 }.createConnectionConfig()
        factory.userManager.save(BaseUser().apply {
            name = resource("ftp_user")
            password = resource("ftp_pass")
            homeDirectory = root.absolutePath
            authorities = listOf(WritePermission())
        })
        val created = factory.createServer()
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                created.start()
                break
            } catch (e: Exception) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(200)
            }
        }
        server = created
    }

    @Synchronized
    fun stop() {
        server?.stop()
        server = null
    }
}
