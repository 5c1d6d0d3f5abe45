// Stand-in for the display SDK's missing ad states that a renderer reports to its tracker.
package app

enum class AdState { LOADED }
