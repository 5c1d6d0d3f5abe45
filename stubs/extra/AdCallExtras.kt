// Stand-in for the display SDK's missing extras of an ad call (nothing reads them here).
package extra

class AdCallExtras
