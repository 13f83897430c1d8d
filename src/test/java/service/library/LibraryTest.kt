/*
 * Exercises the library layer one class at a time, using a plain Robolectric Activity,
 * StubFtpServer and the location fix set through Host. The network tests build a Retrofit service
 * from Probe and route every ConnectService callback into a string, so each outcome becomes one
 * comparable line of callback names. The upload and location tests also collect callback names,
 * then wait for the last one. The dialog and widget tests click through their views and check what
 * the listeners and views show.
 */
package service.library

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.DatePicker
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import backend.StubFtpServer
import com.dalrevio.mobile.epod.AppTestRunner
import com.dalrevio.mobile.epod.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import service.library.app.DialogSignature
import service.library.app.view.TakePhotoView
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import service.library.app.DatePickerDialog
import service.library.app.Dialog
import service.library.app.listener.DateView
import service.library.app.view.DataLayout
import service.library.app.view.TabMenu
import service.library.app.widget.TabLayoutCustom
import service.library.connection.ConnectService
import service.library.connection.FileDetail
import service.library.connection.FileTransfer
import service.library.connection.InternetChecking
import service.library.connection.RetrofitCreate
import service.library.service.LocationServicesApi
import service.library.util.TextViewUtils
import android.text.style.BulletSpan
import java.io.File
import java.util.Calendar

/** The jobs of the library layer, each through its own classes. */
@RunWith(AppTestRunner::class)
class LibraryTest {

    /**
     * Declares two GET calls: one the test server answers with a version, and one path it does not
     * know.
     */
    interface Probe {
        @GET("api/epod/Application/GetVersion")
        fun version(): Call<Map<String, Any>>

        @GET("api/epod/Application/NoSuchCall")
        fun missing(): Call<Map<String, Any>>
    }

    /**
     * Lazy, so each test creates the activity only when it first uses it, with AppTheme applied.
     */
    private val activity: Activity by lazy {
        Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(com.dalrevio.mobile.epod.R.style.AppTheme) }
    }

    /**
     * The test server's base address, read from the same system property RetrofitCreate uses, with
     * a trailing slash. An unset property gives "null/".
     */
    private val server get() = System.getProperty(RetrofitCreate.SERVER_PROPERTY) + "/"

    @Test
    fun dialogButtonsDismissBeforeTheirCallback() {
        var calls = ""
        lateinit var dialog: Dialog
        dialog = Dialog(activity).setMessage("?")
            .setCancelButton("no", object : Dialog.OnClickListener { override fun onClick() { calls += "cancel:${dialog.isShowing} " } })
            .setConfirmButton("yes", object : Dialog.OnClickListener { override fun onClick() { calls += "confirm:${dialog.isShowing}" } })
        dialog.showConfirm()
        dialog.findViewById<View>(R.id.buttonCancel).performClick()
        // showConfirm is called again because the cancel click closed the dialog.
        dialog.showConfirm()
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        // Both callbacks saw the dialog already closed, so each button dismisses the dialog before
        // calling its listener.
        assertEquals("cancel:false confirm:false", calls)
    }

    private fun call(call: Call<Map<String, Any>>): String {
        var result = ""
        // Every callback appends its name and values, so a failure leaves its specific callback
        // followed by "error".
        ConnectService.callService(activity, call, object : ConnectService.ResponseCallBack<Map<String, Any>> {
            override fun onSuccess(res: Map<String, Any>) { result += "success:${res["version"]} " }
            override fun onConnectFail(isErrorConnection: Boolean, t: Throwable?, response: Response<Map<String, Any>>?) {
                result += "fail:$isErrorConnection:${response?.code()} "
            }
            override fun onInternetError(hasInternet: Boolean) { result += "internet:$hasInternet " }
            override fun onError() { result += "error" }
        })
        // Waits for a success or for the closing onError. A failure first calls onConnectFail or
        // onInternetError and only then onError, so stopping at the first text would miss that
        // last part.
        Host.waitFor("an answer") { result.isNotEmpty() && (result.startsWith("success") || result.endsWith("error")) }
        return result.trim()
    }

    @Test
    fun connectServiceReportsEachOutcome() {
        // The test expects requests to go to the server named by RetrofitCreate.SERVER_PROPERTY,
        // not to the base URL given here. Changing the property alone makes the same service fail.
        val api = RetrofitCreate.builderGsonConverter(activity, "https://api.example/", Probe::class.java)
        assertEquals("success:3.1.3", call(api.version()))
        // An unknown path gives onConnectFail with isErrorConnection false and HTTP code 404, then
        // onError.
        assertEquals("fail:false:404 error", call(api.missing()))
        // The property stays pointed at this port for the rest of the test; nothing is expected to
        // listen there.
        System.setProperty(RetrofitCreate.SERVER_PROPERTY, "http://localhost:1")
        // A refused connection gives isErrorConnection true and no response, so the code prints as
        // null.
        assertEquals("fail:true:null error", call(api.version()))
        // With no active network, onInternetError(false) comes instead of a request, followed by
        // onError.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals("internet:false error", call(api.version()))
    }

    @Test
    fun releaseBuildLogsNoBodies() {
        // Clearing FLAG_DEBUGGABLE makes the app look like a release build to RetrofitCreate.
        activity.applicationInfo.flags = activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        assertEquals("success:3.1.3", call(RetrofitCreate.builderGsonConverter(activity, "https://api.example/", Probe::class.java).version()))
        // No OkHttp log line may name the request path or contain the version taken from the body.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").none { it.msg.contains("GetVersion") || it.msg.contains("3.1.3") })
    }

    @Test
    fun internetCheckingReachesAServer() {
        assertTrue(InternetChecking.isConnectedToServer(server, 2000))
        assertFalse(InternetChecking.isConnectedToServer("http://localhost:1/", 2000))
    }

    private fun upload(path: String): String {
        var result = ""
        // The transfer runs with no further call after construction. The folder name becomes a
        // directory under the FTP root.
        FileTransfer(activity, FileDetail(path, "LIBTEST"), object : FileTransfer.OnCallBack {
            override fun onStart() { result += "start " }
            override fun onFinish() { result += "finish" }
            override fun onSuccess() { result += "success " }
            override fun onFileNotFound(file: String) { result += "notfound " }
            override fun onError(error: String) { result += "error:$error " }
        })
        // Waits for finish, which closes every outcome: success, notfound or error.
        Host.waitFor("the upload") { result.endsWith("finish") }
        return result
    }

    @Test
    fun fileTransferUploadsToTheFtpServer() {
        val photo = File(activity.cacheDir, "photo_lib.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        assertEquals("start success finish", upload(photo.path))
        assertTrue(photo.readBytes().contentEquals(File(StubFtpServer.root, "LIBTEST/photo_lib.jpg").readBytes()))
        // A missing local file reports notfound and still finishes.
        assertEquals("start notfound finish", upload(File(activity.cacheDir, "missing.jpg").path))
    }

    /**
     * Builds the API and calls create, leaving connect to the caller. Each callback passes either
     * "lat,lng" or the words failed or mock.
     */
    private fun locate(fix: (String) -> Unit) = LocationServicesApi(activity, object : LocationServicesApi.LocationCallback {
        override fun onLocationConnect(lat: Double, lng: Double) = fix("$lat,$lng")
        override fun onLocationConnectionFailed() = fix("failed")
        override fun onSettingAllowLocationClick() {}
        override fun onMockLocation() = fix("mock")
    }).create()

    @Test
    fun locationFallsBackToLocationManagerWithoutPlayServices() {
        Host.locationFix(13.5, 100.25)
        var fix = ""
        locate { fix = it }.connect()
        Host.waitFor("a fix") { fix.isNotEmpty() }
        // The fix is passed on as Double text, so 13.5 and 100.25 read back unchanged.
        assertEquals("13.5,100.25", fix)
        // Disconnected right after connecting (the screen closed): the lookup stops there.
        fix = ""
        locate { fix = it }.apply { connect(); disconnect() }
        // Lets three seconds of main-looper time pass; the still-empty string shows no callback
        // ran after disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("", fix)
    }

    @Test
    fun signatureCancelTellsTheListener() {
        var result = ""
        val dialog = DialogSignature(activity, "sig_lib", object : DialogSignature.OnSignatureListener {
            override fun onSuccess(image: File) { result = "success" }
            override fun onCancel() { result = "cancel" }
        })
        dialog.show()
        dialog.findViewById<View>(R.id.buttonCancel).performClick()
        // Cancel informs the listener and also closes the dialog.
        assertEquals(listOf("cancel", false), listOf(result, dialog.isShowing))
    }

    @Test
    fun retakeOverARestoredPhotoProcessesThatFileAndKeepsItsOrientation() {
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "restored.jpg")
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // In the EXIF standard, orientation 6 means the image must be turned 90 degrees clockwise
        // for display.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        var result = ""
        val view = TakePhotoView(activity)
        view.setOnTakePhotoListener(object : TakePhotoView.OnTakePhotoListener {
            override fun onPhotoSuccess() { result = "success" }
            override fun onPhotoError() { result = "error" }
        })
        // setImage restores the earlier photo path, so the retake result applies to that same
        // file.
        view.setImage(file.path)
        // The camera app wrote the retaken photo over that file and returns RESULT_OK.
        view.onActivityResult(2009, Activity.RESULT_OK, null)
        assertEquals(listOf("success", file.path), listOf(result, view.imagePath))
        assertEquals("6", ExifInterface(file.path).getAttribute(ExifInterface.TAG_ORIENTATION))
        // The width is still 64, not 48, so the pixels were not rotated; the rotation is left to
        // the EXIF tag checked above.
        assertEquals(64, ImageIO.read(file).width)
    }

    @Test
    fun datePickerReportsThePickedDate() {
        var picked: Calendar? = null
        val picker = DatePickerDialog(activity, object : DateView.DatePickerCallback {
            override fun onPicked(view: DateView, selectedDate: Calendar) { picked = selectedDate }
            override fun onCancel() {}
        })
        picker.setTextTitle("วันที่")
        picker.show()
        val dialog = Host.dialog()!!
        // DatePicker months count from zero, like Calendar.MONTH, so the three numbers read back
        // unchanged.
        dialog.findViewById<DatePicker>(R.id.datePicker).updateDate(2027, 1, 14)
        dialog.findViewById<View>(R.id.buttonConfirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(2027, 1, 14), listOf(picked!!.get(Calendar.YEAR), picked!!.get(Calendar.MONTH), picked!!.get(Calendar.DAY_OF_MONTH)))
    }

    @Test
    fun dataLayoutShowsADashForNoData() {
        val data = DataLayout(activity)
        // An empty value shows "-", while any other value is shown as given.
        data.setData("")
        assertEquals("-", data.findViewById<android.widget.TextView>(R.id.textDetail).text.toString())
        data.setData("B1001")
        assertEquals("B1001", data.findViewById<android.widget.TextView>(R.id.textDetail).text.toString())
    }

    @Test
    fun textViewUtilsBulletsTheParagraph() {
        // 0xFF1565C0 is a Long literal beyond Int range; toInt keeps the same ARGB bits as a
        // negative Int, which is the form the span's color compares against.
        val text = TextViewUtils.textBullet("ส่งก่อนเที่ยง", 0xFF1565C0.toInt())
        val bullets = text.getSpans(0, text.length, BulletSpan::class.java)
        assertEquals(1, bullets.size)
        assertEquals(0xFF1565C0.toInt(), bullets[0].color)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun tabMenuTintsTheSelectedTab() {
        val tab = TabMenu(activity).setMenu("งาน", 0).select()
        // A dimension resource keeps its own size on a dense screen.
        tab.setTextSize(R.dimen._8sdp)
        // The title's textSize must equal the dimension's pixel size, which shows setTextSize
        // takes it as pixels rather than scaling it again.
        assertEquals(activity.resources.getDimensionPixelOffset(R.dimen._8sdp).toFloat(), tab.textTitle.textSize)
        assertEquals(activity.getColor(R.color.colorTabYellow), tab.textTitle.currentTextColor)
        // With icon 0, the icon view stays hidden.
        assertEquals(View.GONE, tab.imageIcon.visibility)
        tab.unselect()
        assertEquals(activity.getColor(R.color.colorTabUnSelect), tab.textTitle.currentTextColor)
    }

    @Test
    fun tabLayoutCustomGivesEveryTabTheBoldFont() {
        val app = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val pager = ViewPager(app)
        // The adapter supplies only a count and titles; setupWithViewPager makes one tab per page.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`
            override fun getPageTitle(position: Int) = "แท็บ $position"
        }
        val tabs = TabLayoutCustom(app)
        tabs.setupWithViewPager(pager)
        // The first child of the tab layout is the strip holding the tab views. The test reads
        // each title as child 1 of a tab view.
        val strip = tabs.getChildAt(0) as android.view.ViewGroup
        for (i in 0 until 2) {
            val title = (strip.getChildAt(i) as android.view.ViewGroup).getChildAt(1) as android.widget.TextView
            // A typeface that is neither null nor the default stands for the bold font.
            assertTrue(title.typeface != android.graphics.Typeface.DEFAULT && title.typeface != null)
        }
    }
}
