// Stand-in for the display SDK's missing event tracker type (DisplaySdk gives none).
package sdk.tracking

interface Tracker
