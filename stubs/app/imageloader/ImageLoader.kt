// Stand-in for the image library's loader as MemoryCallbacks uses it: its logger and its memory trimming.
package app.imageloader

interface ImageLoader {
    val logger: Any?

    fun onTrimMemory(level: Int)
}
