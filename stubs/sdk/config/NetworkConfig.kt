// Stand-in for the display SDK's missing network settings type (DisplaySdk gives none).
package sdk.config

interface NetworkConfig
