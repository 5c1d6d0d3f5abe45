// Stand-in for the Utiq SDK's ID connect data: the adtechpass (atid).
package com.utiq.utiqTech.data.models

class IdConnectData(val atid: String?)
