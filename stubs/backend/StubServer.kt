/*
 * Stand-in for the servers the app talks to, which can't be had here: the ePOD backend
 * (com.dalrevio.mobile.epod.api.URL), the tracking backend (th.co.dalrevio.pascaltracking.api.URL)
 * and the bank's QR gateway (com.mellator.qr.api.KbankApi, a plain stand-in that creates orders
 * and never reports one paid). It keeps its state in memory, seeded from data.json, and computes
 * every answer from the request and that state. Requests are read with the callers' own models.
 * Run it with main() (HTTP port as argument, 0 for a free one); the app reaches it through the
 * system property epod.server (see service.library.connection.RetrofitCreate).
 */
package backend

import com.dalrevio.mobile.epod.api.request.CreateSettlement
import com.dalrevio.mobile.epod.api.request.GetSettlement
import com.dalrevio.mobile.epod.api.request.Job
import com.dalrevio.mobile.epod.api.request.JobFinish
import com.dalrevio.mobile.epod.api.request.UpdateSettlement
import com.dalrevio.mobile.epod.model.request.BillCancel
import com.dalrevio.mobile.epod.model.request.BillConfirm
import com.dalrevio.mobile.epod.model.request.BillEdit
import com.dalrevio.mobile.epod.model.request.CheckDevice
import com.dalrevio.mobile.epod.model.request.ConfirmJob
import com.dalrevio.mobile.epod.model.request.CreateCodQrCodeByKbank
import com.dalrevio.mobile.epod.model.request.GetBillBooking
import com.dalrevio.mobile.epod.model.request.Login
import com.dalrevio.mobile.epod.model.request.PaymentCodByQrCode
import com.dalrevio.mobile.epod.model.request.PaymentCodCash
import com.dalrevio.mobile.epod.model.request.SaveLog
import com.dalrevio.mobile.epod.model.request.UpdateLocation
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import th.co.dalrevio.pascaltracking.model.request.RequestTruckManifestGetBill
import th.co.dalrevio.pascaltracking.model.request.RequestUpdateBillReceive
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class StubServer(port: Int = 0, dataFile: File = File("stubs/backend/data.json")) {

    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)

    // state
    private val tokens = HashMap<String, String>()
    private val locations = HashMap<String, UpdateLocation>()
    private val logs = ArrayList<SaveLog>()
    private val confirmedJobs = HashMap<String, Confirmation>()
    private val finishedJobs = HashMap<String, String>()
    private val deliveries = HashMap<String, JsonObject>()
    private val bookings = HashMap<String, Booking>()
    private val orders = HashMap<String, JsonObject>()
    private val qrOrders = HashMap<String, String>()
    private val payments = HashMap<String, Payment>()
    private val settlements = ArrayList<Settlement>()
    private val received = HashSet<String>()

    private class Confirmation(val employeeId: String, val time: String)
    private class Booking(val bill: JsonObject, val jobNo: String, val notificationCode: String, var state: String = "WAITING")
    private class Payment(val billNo: String, val type: String, val amount: String, val driver: String, val payDate: String, val id: Int)
    private class Settlement(val id: Int, val no: String, val user: String, val createDate: String, val amount: String,
                             val bills: List<Payment>, var signedImage: String = "")

    val port: Int get() = server.address.port

    init {
        data.getAsJsonArray("manifests").forEach { m -> m.asJsonObject.getAsJsonArray("received").forEach { received.add(it.asString) } }
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val answer = try {
                synchronized(this) { route(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val bytes = (answer?.toString() ?: "{\"error\":\"not found\"}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): StubServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): JsonElement? {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return when (path.substringAfterLast("api/epod/", path)) {
            "Application/GetVersion" -> ok().apply { addProperty("version", data.get("version").asString) }
            "Application/GetReason" -> ok().apply { add("reason_list", data.getAsJsonArray("reasons")) }
            "Application/SaveLog" -> saveLog(read(body))
            "Application/CheckDevice" -> checkDevice(read(body))
            "User/Login" -> login(read(body))
            "User/UpdateLocation" -> updateLocation(read(body))
            "Job/GetJob" -> getJob(read(body))
            "Job/GetJobMV" -> getJobMV(read(body))
            "Job/ConfirmJob" -> confirmJob(read(body))
            "Job/JobFuel" -> jobFuel(read(body))
            "Job/JobFinish" -> jobFinish(read(body))
            "Bill/BillBooking" -> billBooking(read(body))
            "Bill/BillConfirm" -> billConfirm(read(body))
            "Bill/BillCancel" -> billCancel(read(body))
            "Bill/UpdateDeliverySuccess" -> delivery(JsonParser.parseString(body).asJsonObject, "SUCCESS")
            "Bill/UpdateDeliveryFail" -> delivery(JsonParser.parseString(body).asJsonObject, "FAIL")
            "Bill/ApproveEditBill" -> approveEdit(read(body))
            "COD/KbankApiKey" -> ok().apply {
                addProperty("secret_key", bank("secret_key")); addProperty("public_key", bank("public_key"))
            }
            "COD/createCOD-QRCodeByKbank" -> createQr(read(body))
            "COD/paymentCOD-QRCodeByKbank" -> payQr(read(body))
            "COD/paymentCOD-Cash" -> payCash(read(body))
            "COD/GetSettlementBill" -> settlementBills(read<GetSettlement>(body).user)
            "COD/CreateSettlement" -> createSettlement(read(body))
            "COD/GetSettlement" -> getSettlement(read(body))
            "COD/UpdateStatusSettlement" -> updateSettlement(read(body))
            else -> when {
                path.endsWith("pascal_tracking/Truckmanifest/GetBill") -> manifest(read(body))
                path.endsWith("pascal_tracking/Track/Receive") -> receive(read(body))
                path.endsWith("qr/v2/order") -> order(exchange)
                else -> null
            }
        }
    }

    private inline fun <reified T> read(body: String): T = gson.fromJson(body, T::class.java)

    private fun ok(description: String = "success") = result(1, description)

    private fun result(code: Int, description: String) = JsonObject().apply {
        addProperty("return_code", code)
        addProperty("return_description", description)
    }

    private fun now(pattern: String = "MM/dd/yyyy hh:mm:ss a") = SimpleDateFormat(pattern, Locale.US).format(Date())

    private fun bank(key: String) = data.getAsJsonObject("bank").get(key).asString

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun user(username: String) = list("users").firstOrNull { it.get("username").asString == username }

    private fun userById(employeeId: String) = list("users").firstOrNull { it.get("employee_id").asString == employeeId }

    private fun job(jobNo: String) = list("jobs").firstOrNull { it.get("job_no").asString == jobNo }

    private fun mvJob(jobNo: String) = list("mv_jobs").firstOrNull { it.get("job_no").asString == jobNo }

    private fun jobBill(billNo: String) = list("jobs").flatMap { it.getAsJsonArray("bills").map { b -> b.asJsonObject } }
        .firstOrNull { it.get("bill_no").asString == billNo }

    private fun jobHead(job: JsonObject) = JsonObject().apply {
        addProperty("status", 1)
        for (key in listOf("job_no", "job_date", "vehicle_licence", "driver_1", "driver_2")) add(key, job.get(key))
    }

    // --- Application, User

    private fun saveLog(log: SaveLog): JsonObject {
        logs.add(log)
        return ok()
    }

    private fun checkDevice(request: CheckDevice) =
        if (user(request.device_id) != null) ok() else result(403, "device not registered")

    private fun login(request: Login): JsonObject {
        val user = user(request.username)
        if (user == null || user.get("password").asString != request.password)
            return result(0, "username or password incorrect")
        tokens[request.username] = request.device_token
        return ok().apply {
            addProperty("status", "active")
            for (key in listOf("employee_id", "employee_name", "license_vehicle", "route", "user_type")) add(key, user.get(key))
        }
    }

    private fun updateLocation(request: UpdateLocation): JsonObject {
        if (userById(request.employee_id) == null) return result(0, "unknown employee")
        locations[request.employee_id] = request
        return ok()
    }

    // --- Job

    private fun getJob(request: Job): JsonObject {
        val job = job(request.jobNo) ?: return result(0, "job ${request.jobNo} not found")
        return ok().apply {
            add("jobs", JsonArray().apply { add(jobHead(job)) })
            add("bill_list", JsonArray().apply {
                job.getAsJsonArray("bills").forEach { add(it.deepCopy().asJsonObject.apply { addProperty("job_no", request.jobNo) }) }
            })
        }
    }

    private fun getJobMV(request: Job): JsonObject {
        val jobs = list("mv_jobs").filter { it.get("driver").asString == request.username && !confirmedJobs.containsKey(it.get("job_no").asString) }
        if (jobs.isEmpty()) return result(0, "no job for ${request.username}")
        return ok().apply {
            add("jobs", JsonArray().apply { jobs.forEach { add(jobHead(it)) } })
            add("bill_list", JsonArray())
        }
    }

    private fun confirmJob(request: ConfirmJob): JsonObject {
        if (job(request.jobNo) == null && mvJob(request.jobNo) == null) return result(0, "job ${request.jobNo} not found")
        if (userById(request.employeeId) == null) return result(0, "unknown employee")
        val done = confirmedJobs[request.jobNo]
        if (done != null && done.employeeId != request.employeeId) return result(0, "job ${request.jobNo} is confirmed by another driver")
        val confirmation = done ?: Confirmation(request.employeeId, now())
        confirmedJobs[request.jobNo] = confirmation
        return ok(confirmation.time)
    }

    private fun jobFuel(request: Job): JsonObject {
        val job = mvJob(request.jobNo) ?: return result(0, "job ${request.jobNo} not found")
        if (!confirmedJobs.containsKey(request.jobNo)) return result(0, "job ${request.jobNo} is not confirmed")
        return ok().apply {
            addProperty("job_no", request.jobNo)
            addProperty("fuel_status", if (finishedJobs.containsKey(request.jobNo)) "2" else "1")
            addProperty("fuel_amount", job.get("fuel_amount").asString)
        }
    }

    private fun jobFinish(request: JobFinish): JsonObject {
        if (mvJob(request.jobNo) == null) return result(0, "job ${request.jobNo} not found")
        if (!confirmedJobs.containsKey(request.jobNo)) return result(0, "job ${request.jobNo} is not confirmed")
        val closed = request.finishDate.isNotBlank()
        if (closed) finishedJobs[request.jobNo] = request.finishDate
        return ok().apply { addProperty("isClose", closed) }
    }

    // --- Bill

    private fun billBooking(request: GetBillBooking): JsonObject {
        val bills = JsonArray()
        for (wanted in request.bills) {
            val bill = list("booking_bills").firstOrNull { it.get("bill_no").asString == wanted.bill_nos } ?: continue
            val booking = bookings.getOrPut(wanted.bill_nos) { Booking(bill, request.job_no, request.notification_code) }
            bills.add(bill.deepCopy().apply {
                addProperty("job_no", booking.jobNo)
                addProperty("notification_code", booking.notificationCode)
            })
        }
        if (bills.size() == 0) return result(0, "no booking bill found")
        return ok().apply { add("bill_list", bills) }
    }

    private fun billConfirm(request: BillConfirm): JsonObject {
        val booking = bookings[request.bill_no] ?: return result(-1, "bill ${request.bill_no} is not booked")
        if (booking.notificationCode != request.notification_code || booking.state != "WAITING")
            return result(-1, "bill ${request.bill_no} is no longer waiting")
        booking.state = "CONFIRMED"
        return ok(booking.bill.get("carton_all").asString)
    }

    private fun billCancel(request: BillCancel): JsonObject {
        val booking = bookings[request.bill_no] ?: return result(0, "bill ${request.bill_no} is not booked")
        if (request.cancel_reason.isBlank()) return result(0, "a reason is required")
        if (booking.state != "WAITING") return result(0, "bill ${request.bill_no} is no longer waiting")
        booking.state = "CANCELLED"
        return ok()
    }

    private fun delivery(request: JsonObject, result: String): JsonObject {
        val billNo = request.get("bill_no").asString
        val jobNo = request.get("job_no").asString
        val known = jobBill(billNo) != null || bookings[billNo]?.state == "CONFIRMED"
        if (!known) return result(0, "bill $billNo not found")
        if (result == "FAIL" && request.get("reason_id").asString.isBlank()) return result(0, "a reason is required")
        deliveries[billNo] = request.apply { addProperty("result", result) }
        return ok().apply { addProperty("data", jobNo) }
    }

    private fun approveEdit(request: BillEdit): JsonObject {
        deliveries.remove(request.bill_no) ?: return result(0, "bill ${request.bill_no} has no delivery to edit")
        return ok()
    }

    // --- COD

    private fun order(exchange: HttpExchange): JsonObject {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (exchange.requestHeaders.getFirst("x-api-key") != bank("secret_key"))
            return JsonObject().apply { addProperty("object", "error"); addProperty("failure_code", "unauthorized") }
        val id = "order_prod_${orders.size + 1}_${System.currentTimeMillis()}"
        val order = JsonObject().apply {
            addProperty("id", id)
            addProperty("object", "order")
            addProperty("created", now("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"))
            addProperty("livemode", false)
            addProperty("amount", query["amount"]?.toFloat() ?: 0f)
            addProperty("currency", query["currency"])
            addProperty("customer", "")
            addProperty("description", query["description"])
            add("metadata", JsonObject())
            addProperty("status", "created")
            addProperty("reference_order", query["reference_order"])
            addProperty("source_type", query["source_type"])
            add("additional_data", JsonObject())
            addProperty("failure_code", "")
            addProperty("failure_message", "")
            addProperty("expire_time_seconds", 600)
        }
        orders[id] = order
        return order
    }

    private fun codBill(billNo: String) = jobBill(billNo)?.takeIf { (it.get("cod_amount").asString.toDoubleOrNull() ?: 0.0) > 0 }

    private fun pay(billNo: String, type: String, amount: String, driver: String): JsonObject {
        if (payments.containsKey(billNo)) return result(0, "bill $billNo is already paid")
        payments[billNo] = Payment(billNo, type, amount, driver, now(), payments.size + 1)
        return ok()
    }

    private fun createQr(request: CreateCodQrCodeByKbank): JsonObject {
        codBill(request.billNo) ?: return result(0, "bill ${request.billNo} has no COD")
        val order = orders[request.qrCode.id] ?: return result(0, "unknown QR order")
        if (order.get("reference_order").asString != request.billNo) return result(0, "QR order is for another bill")
        qrOrders[request.qrCode.id] = request.driverUsername
        return ok()
    }

    private fun payQr(request: PaymentCodByQrCode): JsonObject {
        val driver = qrOrders[request.qrCode] ?: return result(0, "unknown QR code")
        val order = orders.getValue(request.qrCode)
        if (order.get("reference_order").asString != request.billNo) return result(0, "QR code is for another bill")
        return pay(request.billNo, "QR", order.get("amount").asString, driver)
    }

    private fun payCash(request: PaymentCodCash): JsonObject {
        val bill = codBill(request.billNo) ?: return result(0, "bill ${request.billNo} has no COD")
        if (request.codAmount.toDoubleOrNull() != bill.get("cod_amount").asString.toDouble())
            return result(0, "amount ${request.codAmount} does not match the COD")
        return pay(request.billNo, "CASH", request.codAmount, request.driverUsername)
    }

    private fun unsettled(user: String) = payments.values.filter { p -> p.driver == user && settlements.none { s -> s.bills.contains(p) } }
        .sortedBy { it.id }

    private fun billList(bills: List<Payment>) = JsonArray().apply {
        bills.forEach { p ->
            add(JsonObject().apply {
                addProperty("id", p.id.toString()); addProperty("bill_no", p.billNo)
                addProperty("pay_date", p.payDate); addProperty("cod_amount", p.amount)
            })
        }
    }

    private fun settlementBills(user: String): JsonObject {
        val bills = unsettled(user)
        if (bills.isEmpty()) return result(0, "no bill to settle")
        return ok().apply { add("bill_list", billList(bills)) }
    }

    private fun createSettlement(request: CreateSettlement): JsonObject {
        val open = unsettled(request.user)
        val bills = request.billList.map { b -> open.firstOrNull { it.billNo == b.billNo } ?: return result(0, "bill ${b.billNo} can't be settled") }
        if (bills.isEmpty()) return result(0, "no bill to settle")
        val sum = bills.sumOf { it.amount.toDouble() }
        if (Math.abs(sum - (request.settlementAmount.toDoubleOrNull() ?: -1.0)) > 0.005)
            return result(0, "amount ${request.settlementAmount} does not match the bills ($sum)")
        val id = settlements.size + 1
        settlements.add(Settlement(id, "ST" + now("yyyyMMdd") + String.format("%04d", id), request.user, now(), String.format(Locale.US, "%.2f", sum), bills))
        return ok()
    }

    private fun getSettlement(request: GetSettlement): JsonObject {
        val settlement = settlements.lastOrNull { it.user == request.user && it.signedImage.isEmpty() } ?: return result(0, "no open settlement")
        return ok().apply {
            addProperty("id", settlement.id.toString())
            addProperty("settlement_no", settlement.no)
            addProperty("create_date", settlement.createDate)
            addProperty("settlement_amount", settlement.amount)
            add("bill_list", billList(settlement.bills))
        }
    }

    private fun updateSettlement(request: UpdateSettlement): JsonObject {
        val settlement = settlements.firstOrNull { it.no == request.settlementNo && it.user == request.userUpdate }
            ?: return result(0, "settlement ${request.settlementNo} not found")
        if (request.imageName.isBlank()) return result(0, "a signature is required")
        settlement.signedImage = request.imageName
        return ok("settlement/" + request.imageName)
    }

    // --- tracking

    private fun manifests() = list("manifests")

    private fun manifest(request: RequestTruckManifestGetBill): JsonObject {
        val manifest = manifests().firstOrNull { it.get("truckmanifest_no").asString == request.trackmanifest_no }
            ?: return result(0, "truck manifest ${request.trackmanifest_no} not found")
        return ok().apply {
            add("detail", JsonObject().apply {
                for (key in listOf("truckmanifest_no", "site_code", "site_name", "truckmanifest_date")) add(key, manifest.get(key))
            })
            add("bill_list", manifest.getAsJsonArray("bills"))
        }
    }

    private fun receive(request: RequestUpdateBillReceive): JsonObject {
        val bills = manifests().flatMap { it.getAsJsonArray("bills").map { b -> b.asJsonObject } }
        val answers = JsonArray()
        for (box in request.bill_list) {
            val bill = bills.firstOrNull { it.get("bill_no").asString == box.bill_no }
            val number = box.bill_barcode.substringAfter(box.bill_no, "").take(3).toIntOrNull() ?: 0
            val accepted = bill != null && number in 1..bill.get("bill_amount").asString.toInt() && received.add(box.bill_barcode)
            answers.add(JsonObject().apply {
                addProperty("bill_no", box.bill_no); addProperty("bill_barcode", box.bill_barcode); addProperty("update_success", accepted)
            })
        }
        return ok().apply { add("bill_list", answers) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
            StubFtpServer.start()
            println("stub server on http://localhost:${server.port}")
        }
    }
}
