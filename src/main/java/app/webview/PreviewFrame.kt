/*
 * Position, size and URL of a preview area, in integer units.
 */
package app.webview

data class PreviewFrame(val url: String, val x: Int, val y: Int, val width: Int, val height: Int)
