package com.elrorel.miband.model

import com.google.gson.reflect.TypeToken

/** Gson's type for a list of faces (the catalogue, the "fav.list" extra). */
class WatchFaceListToken : TypeToken<ArrayList<WatchFace>>()
