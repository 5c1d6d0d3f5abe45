// Stand-in for Unity Ads' protocol message of a DataStore: the bytes it holds.
package com.unity3d.ads.datastore

class ByteStringStoreOuterClass {
    class ByteStringStore(val data: ByteArray)
}
