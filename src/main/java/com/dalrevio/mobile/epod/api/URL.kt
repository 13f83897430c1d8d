/*
 * Builds every server address used by API by concatenating the root address, the api/epod/ prefix,
 * a per-area segment (Application, User, Job, Bill, COD) and the endpoint name. All values are
 * const val so Retrofit annotations can use them. The intermediate prefixes are private, so only
 * the root and the full endpoint addresses are visible outside.
 */
package com.dalrevio.mobile.epod.api

class URL {
    companion object {

        /**
         * Must end with a slash, because every prefix below appends its segment without adding a
         * separator.
         */
        const val END_POINT_API = "https://api.delivery.example/"
        /**
         * For example, GET_VERSION resolves to the root followed by
         * api/epod/Application/GetVersion.
         */
        private const val EPOD_API = END_POINT_API  + "api/epod/"
        private const val APPLICATION = EPOD_API + "Application/"
        private const val USER = EPOD_API + "User/"
        private const val JOB = EPOD_API + "Job/"
        private const val BILL = EPOD_API + "Bill/"
        private const val COD = EPOD_API + "COD/"

        /**
         * Application
         */
        const val GET_VERSION = APPLICATION + "GetVersion"
        // News
        const val GET_NEWS_INFO = APPLICATION + "getNewsInfo"
        const val GET_REASON = APPLICATION + "GetReason"
        // App Log
        const val SAVE_LOG = APPLICATION + "SaveLog"
        // Check Device ID
        const val CHECK_DEVICE = APPLICATION + "CheckDevice"

        /**
         * User
         */
        const val LOGIN = USER + "Login"
        const val UPDATE_LOCATION = USER + "UpdateLocation"

        /**
         * Job
         */
        const val GET_JOB = JOB + "GetJob"
        const val GET_JOB_MV = JOB + "GetJobMV"
        const val JOB_FUEL = JOB + "JobFuel"
        const val CONFIRM_JOB = JOB + "ConfirmJob"
        const val JOB_FINISH = JOB + "JobFinish"

        /**
         * Bill
         */
        const val BILL_CONFIRM = BILL + "BillConfirm"
        const val BILL_CANCEL = BILL + "BillCancel"
        const val UPDATE_DELIVERY_SUCCESS = BILL + "UpdateDeliverySuccess"
        const val UPDATE_DELIVERY_FAIL = BILL + "UpdateDeliveryFail"
        const val APPROVE_EDIT_BILL = BILL + "ApproveEditBill"
        const val BILL_BOOKING = BILL + "BillBooking"

        /**
         * COD
         */
        const val KBANK_API_KEY = COD + "KbankApiKey"
        /**
         * These three segments are sent exactly as written, starting lowercase and containing
         * hyphens, unlike the other endpoint names.
         */
        const val CREATE_COD_QRCODE_BY_KBANK = COD + "createCOD-QRCodeByKbank"
        const val PAYMENT_COD_QRCODE_BY_KBANK = COD + "paymentCOD-QRCodeByKbank"
        const val PAYMENT_COD_CASH = COD + "paymentCOD-Cash"
        // Bill COD
        const val GET_SETTLEMENT_BILL = COD + "GetSettlementBill"
        const val CREATE_SETTLEMENT = COD + "CreateSettlement"
        const val GET_SETTLEMENT = COD + "GetSettlement"
        const val UPDATE_STATUS_SETTLEMENT = COD + "UpdateStatusSettlement"
    }
}
