/*
 * Helpers for date text, Thai-style date display, a small upload-state file, local notifications
 * and currency strings, all reached through the companion object with no instance needed. The date
 * methods parse input in the "MM/dd/yyyy hh:mm:ss a" pattern with the device's default locale, and
 * the Thai converters retry with Locale.US when that fails. The only shared state is notifyID,
 * which both notification paths read and then increment.
 */
package com.dalrevio.mobile.epod.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dalrevio.mobile.epod.R

import java.io.File
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Utils {

	companion object {
		/**
		 * Serves as both the notification ID and the PendingIntent request code, then is
		 * incremented after each post. Distinct request codes keep FLAG_UPDATE_CURRENT from
		 * replacing the intent extras of an earlier notification. The counter lives in memory, so
		 * it restarts at 1 with each new process.
		 */
		private var notifyID = 1
		fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
		fun getSendDatetime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().time)
		/**
		 * Returns true when the bill date is at or before now. It also returns true when the text
		 * cannot be parsed.
		 */
		fun compareDate(bill_date: String): Boolean {
			return try {
				val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
				val dateNow = Calendar.getInstance().time
				val date1 = dateFormatCompare.parse(bill_date)
				(date1 <= dateNow)
			} catch (e: Exception) {
				true
			}
		}

		/**
		 * Returns true while now has not passed the confirmation time. A malformed string
		 * propagates the ParseException to the caller.
		 */
		@Throws(ParseException::class)
		fun compareJobConfirmDatetime(jobConfirmDatetime: String): Boolean {
			val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
			val dateConf = dateFormat.parse(jobConfirmDatetime)
			val dateNow = Calendar.getInstance().time
			return (dateNow <= dateConf)
		}

		/**
		 * Calendar.MONTH is zero-based, so January (0) selects the first array entry. A Gregorian
		 * year of 2020 prints as 2563.
		 */
		fun convertDate(date: String): String {
			// Day, Thai month abbreviation and Buddhist-era year (Gregorian + 543)
			val thaiMonths: Array<String> = arrayOf("ม.ค",
					"ก.พ",
					"มี.ค",
					"เม.ย",
					"พ.ค",
					"มิ.ย",
					"ก.ค",
					"ส.ค",
					"ก.ย",
					"ต.ค",
					"พ.ย",
					"ธ.ค")
			try {
				val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
				val dateCal = dateFormatCompare.parse(date)
				val cal = Calendar.getInstance()
				cal.time = dateCal
				val cMonth = cal.get(Calendar.MONTH)
				return String.format("%s %s %s",
						cal.get(Calendar.DAY_OF_MONTH),
						thaiMonths[cMonth],
						cal.get(Calendar.YEAR) + 543)
			} catch (e: ParseException) {
				// A default locale with different AM/PM markers can make the first parse fail, so
				// this retries with Locale.US.
				try {
					val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
					val dateCal = dateFormatCompare.parse(date)
					val cal = Calendar.getInstance()
					cal.time = dateCal
					val cMonth = cal.get(Calendar.MONTH)
					return String.format("%s %s %s",
							cal.get(Calendar.DAY_OF_MONTH),
							thaiMonths[cMonth],
							cal.get(Calendar.YEAR) + 543)

				} catch (e1: Exception) {
					e.printStackTrace()
				}
				// This last step formats the date as plain dd/MM/yyyy without Thai month names.
				val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
				val dateCal = dateFormatCompare.parse(date)
				return SimpleDateFormat("dd/MM/yyyy").format(dateCal)
			}
		}

		/**
		 * Works like convertDate and appends the 24-hour time, so 2:30 PM adds "14:30".
		 */
		fun convertDateTime(date: String): String {
			// Day, Thai month abbreviation and Buddhist-era year (Gregorian + 543), then time
			val thaiMonths: Array<String> = arrayOf("ม.ค",
					"ก.พ",
					"มี.ค",
					"เม.ย",
					"พ.ค",
					"มิ.ย",
					"ก.ค",
					"ส.ค",
					"ก.ย",
					"ต.ค",
					"พ.ย",
					"ธ.ค")
			try {
				val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a")
				val dateRef = dateFormatCompare.parse(date)
				val cal = Calendar.getInstance()
				cal.time = dateRef
				val cMonth = cal.get(Calendar.MONTH)
				val dateStr = String.format("%s %s %s",
						cal.get(Calendar.DAY_OF_MONTH),
						thaiMonths[cMonth],
						cal.get(Calendar.YEAR) + 543)
				return "$dateStr ${SimpleDateFormat("HH:mm").format(dateRef)}"
			} catch (e: ParseException) {
				try {
					val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
					val dateRef = dateFormatCompare.parse(date)
					val cal = Calendar.getInstance()
					cal.time = dateRef
					val cMonth = cal.get(Calendar.MONTH)
					val dateStr = String.format("%s %s %s",
							cal.get(Calendar.DAY_OF_MONTH),
							thaiMonths[cMonth],
							cal.get(Calendar.YEAR) + 543)
					return "$dateStr ${SimpleDateFormat("HH:mm").format(dateRef)}"

				} catch (e1: Exception) {
					e.printStackTrace()
				}
				// This last step formats the date as dd/MM/yyyy HH:mm without Thai names.
				val dateFormatCompare = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)
				val dateCal = dateFormatCompare.parse(date)
				return SimpleDateFormat("dd/MM/yyyy HH:mm").format(dateCal)
			}
		}

		/**
		 * Reads the same filesDir file that the overload below writes. If that file was never
		 * written, the reader throws.
		 */
		fun uploading(context: Context): String {
			val file = File(context.filesDir, "uploading.txt")
			return file.bufferedReader().use {
				it.readText()
			}
		}

		fun uploading(context: Context, data: String) {
			// MODE_PRIVATE without append replaces the file's whole content on each call.
			context.openFileOutput("uploading.txt", Context.MODE_PRIVATE).use {
				it.write(data.toByteArray())
			}
		}
		fun createNotification(context: Context, intent: Intent, contentTitle: String, contentText: String){
			// Android O and later require a channel, so those versions go through
			// createNotificationOreo.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				createNotificationOreo(context, intent, contentTitle, contentText)
			else {
				val logo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)

				val contentIntent = PendingIntent.getActivity(context, notifyID,
						intent, PendingIntent.FLAG_UPDATE_CURRENT)

				val b = NotificationCompat.Builder(context)
				b.setContentTitle(contentTitle).setContentText(contentText).setAutoCancel(true)
					.setSound(
						RingtoneManager.getDefaultUri(
							RingtoneManager.TYPE_NOTIFICATION)
					).setContentIntent(contentIntent).setLargeIcon(logo)
					.setColor(Color.RED).setSmallIcon(R.mipmap.ic_launcher)
				b.setDefaults(Notification.DEFAULT_VIBRATE)
				b.setLights(Color.YELLOW, 1000, 300)
				val notification = b.build()
				// FLAG_NO_CLEAR keeps "clear all" from dismissing the notification. Auto-cancel
				// still removes it on tap.
				notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
				(context.getSystemService(
						Context.NOTIFICATION_SERVICE) as NotificationManager)
						.notify(notifyID, notification)
				notifyID += 1
			}
		}

		fun createNotificationOreo(context: Context, intent: Intent, contentTitle: String, contentText: String){
			val logo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
			val notificationManager: NotificationManager = context.getSystemService(
					Context.NOTIFICATION_SERVICE
			) as NotificationManager
			// The channel is created once, named after the title of the first notification that
			// needs it. Later titles do not rename it.
			if (notificationManager.getNotificationChannel("epod") == null) {
				val name = contentTitle
				val importance: Int = NotificationManager.IMPORTANCE_HIGH
				val mChannel = NotificationChannel("epod", name, importance)
				mChannel.enableVibration(true)
				notificationManager.createNotificationChannel(mChannel)
			}
			val b = NotificationCompat.Builder(context, "epod")
			val contentIntent = PendingIntent.getActivity(context, notifyID,
					intent, PendingIntent.FLAG_UPDATE_CURRENT)
			b.setContentTitle(contentTitle)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentText(contentText)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setLargeIcon(logo)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
			val notification: Notification = b.build()
			notificationManager.notify(notifyID, notification)
			notifyID += 1
		}

		/**
		 * Commas are stripped before parsing, so "1,000" gives "1,000.00" and "1234567.5" gives
		 * "1,234,567.50". Null or empty input gives "0.00", and non-numeric text throws
		 * NumberFormatException.
		 */
		fun displayCurrencyFormat(amount: String?): String{
			return if(amount != null && amount.isNotEmpty())
				DecimalFormat("#,##0.00").format(amount.replace(",", "").toDouble())
			else
				"0.00"
		}
	}

}
