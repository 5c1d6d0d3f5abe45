package app.video

import viewability.SCSViewabilityStatus

/**
 * Function object that forwards each viewability status to this renderer's handler.
 */
internal class ViewabilityStatusChangedReference(private val receiver: VpaidAdRenderer) : (SCSViewabilityStatus) -> Unit {

    override fun invoke(p1: SCSViewabilityStatus) {
        receiver.onViewabilityStatusChanged(p1)
    }
}
