package com.elrorel.miband.feature.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elrorel.miband.R

/** The purchase screen that Settings opens while unpaid; the billing stand-in sells nothing. */
class RatingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only shows the layout; nothing is read from the intent.
        setContentView(R.layout.activity_rating)
    }
}
