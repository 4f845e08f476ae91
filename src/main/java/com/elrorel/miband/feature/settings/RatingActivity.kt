package com.elrorel.miband.feature.settings

import androidx.appcompat.app.AppCompatActivity

/** The purchase screen that Settings opens while unpaid. */
class RatingActivity : AppCompatActivity()
