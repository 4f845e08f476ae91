package com.elrorel.miband.model

data class WatchFilter(
    val languages: ArrayList<String> = arrayListOf(),
    val watchTypes: ArrayList<String> = arrayListOf(),
    var selectedCategory: String? = null,
    var sortByDate:Boolean = true
) {

    /**
     * An empty filter list or empty category matches everything; all three conditions must hold.
     */
    fun applyFilter(watch: WatchFace) =  containsLanguage(watch.language) && containsTypes(watch.watchType)  && containsCategory(watch.category)



    private fun containsCategory(currentCategory: String?): Boolean {
        // Substring match: a face whose category is contained in the selected text passes. A face
        // with no category does not pass when a category is selected.
        return if (selectedCategory.isNullOrEmpty()) true else currentCategory != null && selectedCategory?.contains(currentCategory) == true
    }

    private fun containsLanguage(language: String?): Boolean {
        // Multilingual faces pass any language selection.
        return if (languages.isEmpty() || language =="Multilingual") true else languages.contains(language)
    }

    private fun containsTypes(types: String?): Boolean {
        return if (watchTypes.isEmpty()) true else watchTypes.contains(types)
    }



}
