/*
 * Function object that forwards each viewability status to the renderer.
 */
package app.video

import viewability.ViewabilityStatus

internal class ViewabilityStatusChangedReference(private val receiver: VpaidAdRenderer) : (ViewabilityStatus) -> Unit {

    override fun invoke(p1: ViewabilityStatus) {
        receiver.onViewabilityStatusChanged(p1)
    }
}
