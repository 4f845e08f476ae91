/*
 * Carries one watch face's metadata as a Serializable value whose equality and hash depend only on
 * id.
 */
package com.elrorel.miband.model

import java.io.Serializable

data class WatchFace( val id: Int=-1,  val gif: String?=null,val bin: String?=null,val info: String?=null,val language: String?=null,val downloads: Long=0,val time: Long=0,val category: String?=null,val watchType: String?=null,val timeFormat: String?=null,val author: String?=null): Serializable {

        /**
         * Other fields are ignored, so two faces built with the default id -1 compare equal.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || other is WatchFace && other.id == this.id
        }

        override fun hashCode(): Int {
            return id
        }
    }
