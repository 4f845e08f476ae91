/*
 * Checks WatchFilter.applyFilter on three faces that differ in language, watch type and category.
 * An empty filter shows every face, and language and type filters combine, each narrowing the
 * result. A Multilingual face passes any language choice.
 */
package com.elrorel.miband.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class WatchFilterTest {

    private val faces = listOf(
        WatchFace(1, language = "English", watchType = "Digital", category = "Animals"),
        WatchFace(2, language = "Chinese", watchType = "Analog", category = "Big Numbers"),
        WatchFace(3, language = "Multilingual", watchType = "Analog", category = "Anime")
    )

    /**
     * Returns the ids of the faces that pass, in list order.
     */
    private fun shown(filter: WatchFilter) = faces.filter(filter::applyFilter).map { it.id }

    @Test
    fun rules() {
        assertEquals(listOf(1, 2, 3), shown(WatchFilter()))
        // Face 3 is Multilingual, so it passes along with the Chinese face.
        assertEquals(listOf(2, 3), shown(WatchFilter(languages = arrayListOf("Chinese"))))
        assertEquals(listOf(3), shown(WatchFilter(languages = arrayListOf("Russian"))))
        assertEquals(listOf(1), shown(WatchFilter(watchTypes = arrayListOf("Digital"))))
        // Both conditions must hold: only the Multilingual face is also Analog.
        assertEquals(listOf(3), shown(WatchFilter(languages = arrayListOf("Russian"), watchTypes = arrayListOf("Analog"))))
        // A face passes when its category is part of the selected text.
        assertEquals(listOf(2), shown(WatchFilter(selectedCategory = "Big Numbers")))
        assertEquals(listOf(1, 3), shown(WatchFilter(selectedCategory = "Animals, Anime")))
        // A face with no category is left out of a category selection.
        assertFalse(WatchFilter(selectedCategory = "Animals").applyFilter(WatchFace(4)))
    }
}
