package com.dalrevio.mobile.epod

import backend.StubFtpServer
import backend.StubServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import service.library.connection.RetrofitCreate
import java.lang.reflect.Method

/**
 * Robolectric as the app's host, with the stand-ins of stubs/ running on this machine: a fresh
 * backend server for each test (so each test starts from data.json) and the FTP server (which
 * holds its port only during a test), and the
 * app pointed at them through RetrofitCreate.SERVER_PROPERTY. Android's VM names itself Dalvik,
 * which is how Retrofit knows to deliver its callbacks on the main thread.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty("java.vm.name", "Dalvik")
        server?.stop()
        server = StubServer().start()
        System.setProperty(RetrofitCreate.SERVER_PROPERTY, "http://localhost:${server!!.port}")
        StubFtpServer.start()
        newProcess(sandbox)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * Each test gets a new Application, as a new process of the app would; its process-wide
     * singletons start anew with it.
     */
    private fun newProcess(sandbox: Sandbox) {
        for ((name, field, value) in listOf(
            Triple("com.dalrevio.mobile.epod.api.repository.EpodApiRepository", "instance", null),
            Triple("com.mellator.qr.repository.KbankApiRepository", "instance", null),
            Triple("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null),
            Triple("androidx.core.content.FileProvider", "sCache", HashMap<String, Any>()),
            Triple("com.dalrevio.mobile.epod.activity.BaseActivity", "isNewTask", true))) {
            sandbox.bootstrappedClass<Any>(Class.forName(name)).getDeclaredField(field).apply {
                isAccessible = true
                set(null, value)
            }
        }
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        StubFtpServer.stop()
    }

    companion object {
        private var server: StubServer? = null
    }
}
