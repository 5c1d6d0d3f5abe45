// Stand-in for the image library's mapper type that ComponentRegistry names.
package mapping

interface Mapper<T>
