/*
 * Acts as a launch screen that checks connectivity once, then opens BrowserActivity if any network
 * is connected and OfflineActivity otherwise. It finishes itself on both paths, so Back does not
 * return to it.
 */
package com.lormerex.android.Room

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lormerex.android.eemobileplayer.BrowserActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Connectivity is decided once per creation, and later changes are not rechecked here.
        if (checkInternetConnection(this)) {
            startActivity(Intent(this, BrowserActivity::class.java))
            finish()
        } else {
            val offlineIntent = Intent(this, OfflineActivity::class.java)
            // Tells OfflineActivity that it was opened from this launch screen.
            offlineIntent.putExtra("FromMainActivity",true)
            startActivity(offlineIntent)
            finish()
        }
    }

    companion object {
        /**
         * Returns true at the first network reporting CONNECTED, and false when no network does or
         * the list is null.
         */
        fun checkInternetConnection(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivityManager != null) {
                val allNetworkInfo = connectivityManager.allNetworkInfo
                if (allNetworkInfo != null) {
                    for (networkInfo in allNetworkInfo) {
                        if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}
