/*
 * Base screen for buying products. A subclass supplies the product list, each button's label and
 * the payment data for a chosen product. This class queries PurchaseManager for SKU details, adds
 * one button per product and buys on click. Query and purchase results arrive through rx Observers
 * and go through runOnUiThread before any view is touched. The status text reports no products, a
 * purchase result or an error.
 */
package com.jalnoren.plugin.removeads.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnoren.bean.PurchaseBean
import com.jalnoren.bean.SkuDetailBean
import com.jalnoren.managers.paymethod.PayMethodData
import com.jalnoren.plugin.googleplaypurchases.manager.PurchaseManager
import com.ralbetec.jalnoren.photograph.R
import rx.Observer

/** A purchase screen: its products with their prices, one button each that buys through PurchaseManager. */
abstract class ProductListActivity : Activity() {

    private lateinit var products: LinearLayout
    private lateinit var status: TextView

    protected abstract fun productList(): List<PurchaseBean>

    protected abstract fun label(bean: SkuDetailBean): String

    protected abstract fun payMethod(bean: SkuDetailBean): PayMethodData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.removeads_products)
        // Both views must exist in removeads_products; the !! throws as soon as either lookup
        // returns null.
        products = findViewById<LinearLayout>(R.id.removeads_products)!!
        status = findViewById<TextView>(R.id.removeads_status)!!
        PurchaseManager.querySkuDetails(productList(), object : Observer<List<SkuDetailBean>> {
            override fun onNext(list: List<SkuDetailBean>) = runOnUiThread { show(list) }

            override fun onError(e: Throwable) = showError(e)

            override fun onCompleted() {}
        })
    }

    private fun show(list: List<SkuDetailBean>) {
        // An empty list only sets the status text, and the loop then adds no buttons.
        if (list.isEmpty()) status.setText(R.string.removeads_no_products)
        for (bean in list) {
            val button = Button(this)
            button.text = label(bean)
            button.setOnClickListener { buy(bean) }
            products.addView(button)
        }
    }

    private fun buy(bean: SkuDetailBean) {
        PurchaseManager.purchaseProduct(payMethod(bean), object : Observer<String> {
            override fun onNext(result: String) = runOnUiThread {
                // A result of "1" shows the bought text; any other string shows the owned text.
                status.setText(if (result == "1") R.string.removeads_bought else R.string.removeads_owned)
            }

            override fun onError(e: Throwable) = showError(e)

            override fun onCompleted() {}
        })
    }

    private fun showError(e: Throwable) = runOnUiThread {
        // Uses the cause's message when the error wraps one, otherwise the error's own message.
        status.text = getString(R.string.removeads_failed, e.cause?.message ?: e.message)
    }
}
