/*
 * Reply holding a secret key and a public key as strings, built on ResponseReturn rather than
 * ReturnResponse.
 */
package com.dalrevio.mobile.epod.api.resposnse

import com.google.gson.annotations.SerializedName
import th.co.dalrevio.pascaltracking.model.response.ResponseReturn

class KbankApiKeyResponse : ResponseReturn() {

    @SerializedName("secret_key")
    val secretKey = ""
    @SerializedName("public_key")
    val publicKey = ""
}
