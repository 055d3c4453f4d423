/*
 * Declares a callback interface with one no-argument method, onDataLoad.
 */
package com.beldatia.bike.utils

interface OnDataLoadListener {

    fun onDataLoad()
}
