// Stand-in for the Smart AdServer SDK's rewarded video state (h6.d_2, an obfuscated name of that SDK).
package h6

enum class d_2 { NOT_AVAILABLE, LOADING, READY, SHOWING }
