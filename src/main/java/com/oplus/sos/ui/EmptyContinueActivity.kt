/*
 * Finishes itself at once in onCreate, so starting it shows nothing.
 */
package com.oplus.sos.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class EmptyContinueActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
