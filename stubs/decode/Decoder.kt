// Stand-ins for the image library's decode types that ComponentRegistry and RequestListener name.
package decode

interface Decoder

class DecodeResult

class Options
