/*
 * Declares two empty top-level functions; calling either has no effect.
 */
package com.caltarex.app.webview

fun hideStatusBar(){
}

fun dialogShow(){
}
