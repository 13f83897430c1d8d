/*
 * Shows the products of one bill as checkable rows, each with an editable delivered amount, and
 * writes the entered amounts back to the bill database. loadProduct reads the products on a
 * background thread, then builds one ProductItemLayout per product on the UI thread and keeps them
 * in products. The layout hides itself when the bill has no products. In view mode the rows are
 * read-only and show the saved delivered amount. A select-all box sets every row's selection at
 * once.
 */
package com.dalrevio.mobile.epod.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dalrevio.mobile.epod.R
import com.dalrevio.mobile.epod.database.bill.BillData
import com.dalrevio.mobile.epod.model.BillProduct

import kotlinx.android.synthetic.main.itemview_product.view.*
import kotlinx.android.synthetic.main.view_product_list.view.*

class ProductLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    // Rows in the order setView added them; selecting, checking and saving all iterate this list,
    // so they only see rows already loaded.
    var products = ArrayList<ProductItemLayout>()

    // Set by loadProduct before any row is built, and read by each row's bind to choose between
    // edit and read-only display.
    var isView = false

    init {
        initialize()
    }

    private fun initialize() {
        // The synthetic view references, such as selectProductAll, resolve only after this layout
        // is added, so the listener must be set after it.
        addView(
            LayoutInflater.from(context).inflate(R.layout.view_product_list, null),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )

        selectProductAll.setOnCheckedChangeListener { buttonView, isChecked ->
            selectProduct(isChecked)
        }
    }

    // context must be an Activity, because the result is posted back with runOnUiThread.
    fun loadProduct(bill_no: String, isView: Boolean) {
        this.isView = isView

        if (isView) {
            selectProductAll.visibility = GONE
        }

        // The database read runs off the UI thread; views are only touched once the result is
        // posted back to it.
        Thread {
            val bill_products = BillData(context).getBillProduct(bill_no)
            (context as Activity).runOnUiThread { setView(bill_products) }
        }.start()
    }

    private fun setView(bill_products: ArrayList<BillProduct>) {
        if (bill_products.isNotEmpty()) {

            for (product in bill_products) {

                val itemView = ProductItemLayout(context).apply { bind(product) }

                layoutProduct.addView(
                    itemView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )

                products.add(itemView)
            }

            visibility = VISIBLE
        } else {
            visibility = GONE
        }

    }

    // Setting each row's checkbox fires that row's listener in edit mode, which fills or clears
    // its amount field.
    private fun selectProduct(isSelect: Boolean) {
        clearFocus()

        for (product in products) {
            product.setSelect(isSelect)
        }
    }

    /** True when every product was written; a failed write or an exception gives false. */
    fun saveProductDelivery(): Boolean {
        var saved = true
        try {

            val billData = BillData(context)

            // Each item's amount is written after capping; the first exception stops the
            // remaining updates.
            for (product in products) {
                // The write call sits to the left of &&, so every row is still written after an
                // earlier one fails, and any false result sticks.
                saved = billData.updateBillProduct(product.getProductDelivery()) && saved
            }
        } catch (e: Exception) {
            saved = false
        }
        return saved
    }

    // Returns false at the first row whose amount field is empty, and true otherwise, including
    // when there are no rows.
    fun checkProductDelivery(): Boolean {

        try {

            for (product in products) {
                if (!product.checkAmountDelivery()) {
                    return false
                }
            }
        } catch (e: Exception) {
        }

        return true
    }

    // Declared inner so that bind can read the outer isView.
    inner class ProductItemLayout(context: Context) : RelativeLayout(context) {

        lateinit var product: BillProduct

        init {
            addView(
                LayoutInflater.from(context).inflate(R.layout.itemview_product, null),
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            )
        }

        fun bind(product: BillProduct) {
            this.product = product

            // A category of "-" is shown as a fixed Thai label instead.
            textCategoryName.text =
                if (product.category_name == "-") "ไม่ทราบประเภทสินค้า"
                else product.category_name

            if (!isView) {
                selectProduct.isChecked = product.isSelect
                selectProduct.isEnabled = true
                // Every "x" in the string resource is replaced by the ordered amount, with
                // case-sensitive matching.
                textProductAmount.text =
                    resources.getString(R.string.text_product_amount)
                        .replace("x", product.amount,false)

                // Checking a row enables its amount field and fills in the full ordered amount.
                // Unchecking disables and empties the field, which checkAmountDelivery then
                // reports as missing.
                selectProduct.setOnCheckedChangeListener { buttonView, isChecked ->
                    product.isSelect = isChecked
                    amountDelivery.isEnabled = isChecked
                    amountDelivery.setText(
                        if (isChecked)
                            product.amount
                        else ""
                    )
                }
            } else {
                // success is a string, and only "true", in any letter case, shows the row as
                // checked.
                selectProduct.isChecked = product.success.toBoolean()
                amountDelivery.isEnabled = false
                selectProduct.isEnabled = false
                textProductAmount.text =
                    resources.getString(R.string.text_product_amount)
                        .replace("x", product.amount_delivery,false)
                amountDelivery.setText(product.amount_delivery)
            }
        }

        fun setSelect(isSelect: Boolean) {
            product.isSelect = isSelect
            selectProduct.isChecked = product.isSelect
        }

        /**
         * Writes the capped amount into the bound product and returns that same object.
         */
        fun getProductDelivery(): BillProduct {

            // amount and the field text must parse as Int, otherwise toInt throws, and
            // saveProductDelivery turns that into false. For example, an order of 5 with 7 typed
            // gives "5", and an empty field gives "0".
            val productAmount = product.amount.toInt()

            val deliveryAmount =
                if (amountDelivery.text.isNotEmpty())
                    amountDelivery.text.toString().toInt()
                else 0

            // The delivered amount is capped at the ordered amount
            product.amount_delivery = if (deliveryAmount > productAmount)
                productAmount.toString()
            else
                deliveryAmount.toString()

            return product
        }

        fun checkAmountDelivery(): Boolean {
            return amountDelivery.text.isNotEmpty()
        }

    }

}
