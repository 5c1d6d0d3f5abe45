// Stand-in for the display SDK's missing ad status: where an ad of a facade stands.
package app.ad2

enum class AdStatus { NOT_AVAILABLE, LOADING, READY, SHOWING }
