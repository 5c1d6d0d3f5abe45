// Stand-in for the image library's size type that RequestListener names.
package tv.melsadex.coil.size

class Size
