/*
 * The band generations the code tells apart, Mi Band 4 to 9.
 */
package model

enum class MiBandModel {
    MI_BAND_4,
    MI_BAND_5,
    MI_BAND_6,
    MI_BAND_7,
    MI_BAND_8,
    MI_BAND_9
}
